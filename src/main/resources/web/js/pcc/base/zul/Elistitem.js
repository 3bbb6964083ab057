/* Elistitem.js
	A row of an Elistbox (com.ixvito.base.zk.zul.Elistitem). flag is its edit state ("0", "A" or
	"M"). When an input in the row changes, Global.js has the row send onInputableElementChanged
	{input: the input's uuid, value: its text, chkAll: true}, so in multi-row editing the server
	marks the row changed or unchanged.
*/
pcc.base.zul.Elistitem = zk.$extends(zul.sel.Listitem, {
	$define: {
		flag: null
	},
	getZclass: function () {
		return this._zclass != null ? this._zclass : 'z-listitem';
	},
	fireInputChanged_: function (input, value) {
		this.fire('onInputableElementChanged', {input: input.uuid, value: value, chkAll: true},
			{toServer: true});
	}
});
