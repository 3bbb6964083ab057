/* Listheader.js
	The library's list header (com.ixvito.base.zk.zul.Listheader): a required column shows a
	mark, and the header's shown width is sent to the server as clientOffsetWidth whenever the
	list is sized.
*/
pcc.base.zul.Listheader = zk.$extends(zul.sel.Listheader, {
	$define: {
		required: function () {
			this.rerender();
		}
	},
	domContent_: function () {
		var s = this.$supers('domContent_', arguments);
		return this._required ? '<span class="k0b-required">*</span>' + s : s;
	},
	bind_: function () {
		this.$supers(pcc.base.zul.Listheader, 'bind_', arguments);
		zWatch.listen({onSize: this});
	},
	unbind_: function () {
		zWatch.unlisten({onSize: this});
		this.$supers(pcc.base.zul.Listheader, 'unbind_', arguments);
	},
	onSize: function () {
		var n = this.$n();
		if (n && n.offsetWidth != this._clientOffsetWidth)
			this.smartUpdate('clientOffsetWidth', this._clientOffsetWidth = n.offsetWidth);
	}
});
