/* Label.js
	The library's label (com.ixvito.base.zk.zul.Label): the server formats its value by mode;
	a number (isNum) is aligned right.
*/
pcc.base.zul.Label = zk.$extends(zul.wgt.Label, {
	_mode: 'auto',
	$define: {
		mode: null,
		isNum: function (v) {
			jq(this.$n()).toggleClass('k0b-num', !!v);
		}
	},
	domClass_: function (no) {
		var s = this.$supers('domClass_', arguments);
		return this._isNum ? s + ' k0b-num' : s;
	}
});
