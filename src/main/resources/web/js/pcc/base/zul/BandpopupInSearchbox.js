/* BandpopupInSearchbox.js
	The drop-down of a Searchbox: the stock bandpopup, keeping its CSS class.
*/
pcc.base.zul.BandpopupInSearchbox = zk.$extends(zul.inp.Bandpopup, {
	getZclass: function () {
		return this._zclass != null ? this._zclass : 'z-bandpopup';
	}
});
