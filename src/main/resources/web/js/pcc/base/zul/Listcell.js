/* Listcell.js
	The library's list cell (com.ixvito.base.zk.zul.Listcell): align sets its own alignment.
*/
pcc.base.zul.Listcell = zk.$extends(zul.sel.Listcell, {
	$define: {
		align: function () {
			this.rerender();
		}
	},
	domStyle_: function (no) {
		var s = this.$supers('domStyle_', arguments);
		return this._align ? s + 'text-align:' + this._align + ';' : s;
	}
});
