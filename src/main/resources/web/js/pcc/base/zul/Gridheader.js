/* Gridheader.js
	The library's grid and form column header (com.ixvito.base.zk.zul.Gridheader): its shown width
	is sent to the server as clientOffsetWidth whenever the grid is sized.
*/
pcc.base.zul.Gridheader = zk.$extends(zul.grid.Column, {
	bind_: function () {
		this.$supers(pcc.base.zul.Gridheader, 'bind_', arguments);
		zWatch.listen({onSize: this});
	},
	unbind_: function () {
		zWatch.unlisten({onSize: this});
		this.$supers(pcc.base.zul.Gridheader, 'unbind_', arguments);
	},
	getZclass: function () {
		return this._zclass != null ? this._zclass : 'z-column';
	},
	onSize: pcc.base.zul.Listheader.prototype.onSize
});
