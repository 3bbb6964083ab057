/* Listbox.js
	The library's listbox (com.ixvito.base.zk.zul.Listbox): while selectionChangeable is false (a
	row is being edited) clicks and keys don't move the selection. Its paging bar, which holds
	its buttons, is shown whatever its mold.
*/
pcc.base.zul.Listbox = zk.$extends(zul.sel.Listbox, {
	$define: {
		selectionChangeable: null
	},
	/** Its paging bar holds its button bar, so the bar is drawn in every mold */
	inPagingMold: function () {
		return !!this.paging || this.$supers('inPagingMold', arguments);
	},
	_doItemSelect: function (row, evt) {
		if (this._selectionChangeable || row.isSelected())
			this.$supers('_doItemSelect', arguments);
	},
	_doKeyDown: function (evt) {
		if (this._selectionChangeable)
			return this.$supers('_doKeyDown', arguments);
	}
});
