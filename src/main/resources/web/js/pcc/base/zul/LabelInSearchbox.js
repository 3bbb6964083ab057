/* LabelInSearchbox.js
	The "data not found" message in the drop-down of a Searchbox: the stock label, keeping its
	CSS class.
*/
pcc.base.zul.LabelInSearchbox = zk.$extends(pcc.base.zul.Label, {
	getZclass: function () {
		return this._zclass != null ? this._zclass : 'z-label';
	}
});
