/* Animatediv.js
	A div that opens and closes (com.ixvito.base.zk.zul.Animatediv): in mode "slide" it slides
	down and up in duration milliseconds, in mode "default" it shows and hides at once. Its
	children sit in an inner div drawn with innerSClass and innerStyle.
*/
pcc.base.zul.Animatediv = zk.$extends(zul.wgt.Div, {
	_mode: 'default',
	_duration: 400,
	$define: {
		mode: function () {
			this._syncActions();
		},
		duration: function () {
			this._syncActions();
		},
		innerSClass: function () {
			this.rerender();
		},
		innerStyle: function () {
			this.rerender();
		}
	},
	/** Opening shows the div, closing hides it (the server sends open=false only as a change) */
	setOpen: function (open) {
		this.setVisible(open);
	},
	isOpen: function () {
		return this.isVisible();
	},
	_syncActions: function () {
		var opts = {duration: this._duration};
		this.actions_ = this._mode == 'slide' ?
			{show: [zk.eff.Actions.slideDown, opts], hide: [zk.eff.Actions.slideUp, opts]} : {};
	},
	redraw: function (out) {
		var v;
		out.push('<div', this.domAttrs_(), '><div id="', this.uuid, '-cave"');
		if (v = this._innerSClass)
			out.push(' class="', zUtl.encodeXML(v), '"');
		if (v = this._innerStyle)
			out.push(' style="', zUtl.encodeXML(v), '"');
		out.push('>');
		for (var w = this.firstChild; w; w = w.nextSibling)
			w.redraw(out);
		out.push('</div></div>');
	}
});
