/* TR.js
	A row of a Table: its cells are TD widgets.
*/
pcc.base.zul.TR = zk.$extends(zul.Widget, {
	redraw: function (out) {
		out.push('<tr', this.domAttrs_(), '>');
		for (var w = this.firstChild; w; w = w.nextSibling)
			w.redraw(out);
		out.push('</tr>');
	}
});
