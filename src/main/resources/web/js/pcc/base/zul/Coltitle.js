/* Coltitle.js
	The title cell of a form field (com.ixvito.base.zk.zul.Coltitle): shows its label, after a
	mark when the field is required; the server also gives the label as the tooltip.
*/
pcc.base.zul.Coltitle = zk.$extends(zul.wgt.Cell, {
	$define: {
		required: function () {
			this.rerender();
		},
		label: function () {
			this.rerender();
		}
	},
	getZclass: function () {
		return this._zclass != null ? this._zclass : 'z-cell';
	},
	_colHtmlPre: function () {
		var s = this.$supers('_colHtmlPre', arguments);
		if (this._required)
			s += '<span class="k0b-required">*</span>';
		return this._label ? s + '<span class="z-label">' + zUtl.encodeXML(this._label) + '</span>' : s;
	}
});
