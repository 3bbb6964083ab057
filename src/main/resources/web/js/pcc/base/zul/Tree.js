/* Tree.js
	The library's tree (com.ixvito.base.zk.zul.Tree): the stock tree, whose mold leaves out any
	other child. Its toolbar (btns), the tree's last child, is drawn after the body, inside the
	tree, as the form draws its own.
*/
pcc.base.zul.Tree = zk.$extends(zul.sel.Tree, {
	redraw: function (out) {
		this.$supers(pcc.base.zul.Tree, 'redraw', arguments);
		pcc.base.zul.Form.redrawBar(this, out);
	},
	/** The body's height leaves room for the toolbar (vflex or a height in %) */
	_vflexSize: function () {
		return this.$supers(pcc.base.zul.Tree, '_vflexSize', arguments)
			- pcc.base.zul.Form.barHeight(this);
	},
	/** The body's height leaves room for the toolbar (a height in px) */
	_calcHgh: function () {
		this.$supers(pcc.base.zul.Tree, '_calcHgh', arguments);
		var hgh = this.$n().style.height, bar = pcc.base.zul.Form.barHeight(this);
		if (bar && hgh && hgh != 'auto' && hgh.indexOf('%') < 0)
			this.ebody.style.height = Math.max(zk.parseInt(this.ebody.style.height) - bar, 0) + 'px';
	}
});
