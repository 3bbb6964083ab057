/* Basebutton.js
	The library's button (com.ixvito.base.zk.zul.Basebutton). A toXls, toOds or download button
	whose clicks the server does not take itself (as in Internet Explorer) loads its file from
	the server's /pk0bsv/download/ on a click.
*/
pcc.base.zul.Basebutton = zk.$extends(zul.wgt.Button, {
	$define: {
		mode: null
	},
	doClick_: function (evt) {
		if (evt.domEvent && !this._disabled && !this.isListen('onClick', {asapOnly: true})
		&& (this._mode == 'toXls' || this._mode == 'toOds' || this._mode == 'download'))
			pcc.base.zul.Global.download(this);
		this.$supers('doClick_', arguments);
	}
});
