/* Select.js
	The library's drop-down list (com.ixvito.base.zk.zul.Select, a listbox in mold "select").
	Leaving it sends onBlur with the selectedIndex, and, when it has a constraint (nc), checks the
	selection on the server's /pk0bsv/validate first and shows the error.
*/
pcc.base.zul.Select = zk.$extends(zul.sel.Select, {
	$define: {
		nc: null
	},
	doBlur_: function (evt) {
		this.$supers('doBlur_', arguments);
		var index = this.getSelectedIndex();
		if (this._nc)
			zAu.wrongValue_(this, pcc.base.zul.Global.validate(this, index) || false);
		this.fire('onBlur', {selectedIndex: index}, {toServer: true});
	}
});
