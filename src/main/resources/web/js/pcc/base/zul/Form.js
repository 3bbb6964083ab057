/* Form.js
	The library's form (com.ixvito.base.zk.zul.Form): the stock grid, whose mold leaves out any
	other child. Its inner toolbar (its add, modify, delete, save and cancel buttons, a child of
	the form) is drawn after the body, inside the form; a toolbar added later is drawn too, as
	the grid draws itself again on any child added.
*/
pcc.base.zul.Form = zk.$extends(zul.grid.Grid, {
	getZclass: function () {
		return this._zclass != null ? this._zclass : 'z-grid';
	},
	redraw: function (out) {
		this.$supers(pcc.base.zul.Form, 'redraw', arguments);
		pcc.base.zul.Form.redrawBar(this, out);
	},
	/** The body's height leaves room for the toolbar */
	_vflexSize: function () {
		return this.$supers(pcc.base.zul.Form, '_vflexSize', arguments)
			- pcc.base.zul.Form.barHeight(this);
	}
}, {
	/** Returns the toolbar child of the widget, or null */
	getBar: function (wgt) {
		for (var w = wgt.lastChild; w; w = w.previousSibling)
			if (w.$instanceof(zul.wgt.Toolbar))
				return w;
		return null;
	},
	/** Draws the toolbar child before the closing tag of the widget that was just drawn */
	redrawBar: function (wgt, out) {
		var bar = this.getBar(wgt);
		if (bar && out[out.length - 1] == '</div>') {
			out.pop();
			bar.redraw(out);
			out.push('</div>');
		}
	},
	barHeight: function (wgt) {
		var bar = this.getBar(wgt), n = bar && bar.$n();
		return n ? n.offsetHeight : 0;
	}
});
