/* Window.js
	The library's windows (com.ixvito.base.zk.zul.Window and its patterns). With enterToTab, Enter
	in a one-line input moves the focus to the next input, select or button of the window, unless
	that input listens for onOK. isMainControlWindow is 1 for a window and 0 for a ModalWindow.
*/
pcc.base.zul.Window = zk.$extends(zul.wnd.Window, {
	$define: {
		enterToTab: null,
		isMainControlWindow: null
	},
	doKeyDown_: function (evt) {
		if (evt.keyCode == 13 && !evt.k0bInnerWindow) {
			evt.k0bInnerWindow = true; //only the innermost window handles it
			if (this._enterToTab && this._focusNext(evt)) {
				evt.stop();
				return;
			}
		}
		this.$supers('doKeyDown_', arguments);
	},
	_focusNext: function (evt) {
		var inp = evt.domTarget, wgt = evt.target;
		if (!jq.nodeName(inp, 'input', 'select') || /^(button|submit|reset)$/i.test(inp.type)
		|| (wgt && wgt.isListen('onOK')))
			return false;
		var all = jq(this.$n()).find('input,select,textarea,button').filter(function () {
				return !this.disabled && this.tabIndex >= 0 && this.type != 'hidden'
					&& zk(this).isRealVisible();
			}),
			j = all.index(inp);
		if (j < 0 || j + 1 >= all.length)
			return false;
		var next = all[j + 1];
		next.focus();
		if (next.select && jq.nodeName(next, 'input'))
			next.select();
		return true;
	}
});
