/* ListboxInSearchbox.js
	The list of candidates in the drop-down of a Searchbox: the stock listbox, keeping its CSS
	class.
*/
pcc.base.zul.ListboxInSearchbox = zk.$extends(pcc.base.zul.Listbox, {
	getZclass: function () {
		return this._zclass != null ? this._zclass : 'z-listbox';
	}
});
