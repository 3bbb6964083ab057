/* Coltitle.js
	The title cell of a form field (com.ixvito.base.zk.zul.Coltitle): a required field's title
	shows a mark. Its label is shown by the server as the tooltip.
*/
pcc.base.zul.Coltitle = zk.$extends(zul.wgt.Cell, {
	$define: {
		required: function () {
			this.rerender();
		},
		label: null
	},
	getZclass: function () {
		return this._zclass != null ? this._zclass : 'z-cell';
	},
	_colHtmlPre: function () {
		var s = this.$supers('_colHtmlPre', arguments);
		return this._required ? s + '<span class="k0b-required">*</span>' : s;
	}
});
