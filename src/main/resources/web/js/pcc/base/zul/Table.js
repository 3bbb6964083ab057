/* Table.js
	An HTML table (com.ixvito.base.zk.zul.Table), bordered when border is true; its rows are TR
	widgets.
*/
pcc.base.zul.Table = zk.$extends(zul.Widget, {
	$define: {
		border: function () {
			this.rerender();
		}
	},
	redraw: function (out) {
		out.push('<table', this.domAttrs_(), ' cellspacing="0" cellpadding="2"',
			this._border ? ' border="1"' : '', '><tbody id="', this.uuid, '-cave">');
		for (var w = this.firstChild; w; w = w.nextSibling)
			w.redraw(out);
		out.push('</tbody></table>');
	}
});
