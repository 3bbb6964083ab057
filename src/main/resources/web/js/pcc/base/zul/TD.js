/* TD.js
	A cell of a Table row: colspan and rowspan (left out below 1), nowrap, align and valign.
*/
pcc.base.zul.TD = zk.$extends(zul.Widget, {
	$define: {
		colspan: function () {
			this.rerender();
		},
		rowspan: function () {
			this.rerender();
		},
		nowrap: function () {
			this.rerender();
		},
		align: function () {
			this.rerender();
		},
		valign: function () {
			this.rerender();
		}
	},
	domAttrs_: function (no) {
		var v, attr = this.$supers('domAttrs_', arguments);
		if ((v = this._colspan) > 1)
			attr += ' colspan="' + v + '"';
		if ((v = this._rowspan) > 1)
			attr += ' rowspan="' + v + '"';
		if (this._nowrap)
			attr += ' nowrap="nowrap"';
		if (v = this._align)
			attr += ' align="' + v + '"';
		if (v = this._valign)
			attr += ' valign="' + (v == 'center' ? 'middle' : v) + '"';
		return attr;
	},
	redraw: function (out) {
		out.push('<td', this.domAttrs_(), '>');
		for (var w = this.firstChild; w; w = w.nextSibling)
			w.redraw(out);
		out.push('</td>');
	}
});
