/* Emailbox.js
	A textbox for an e-mail address (com.ixvito.base.zk.zul.Emailbox): a text not matching
	regExpStr is refused with localMsg before it is sent.
*/
pcc.base.zul.Emailbox = zk.$extends(pcc.base.zul.Textbox, {
	$define: {
		regExpStr: null,
		localMsg: null
	},
	validate_: function (val) {
		if (val && this._regExpStr && !new RegExp(this._regExpStr).test(val))
			return this._localMsg;
		return this.$supers('validate_', arguments);
	}
});
