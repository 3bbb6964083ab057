/* Colorbox.js
	Shows its value, a "#RRGGBB" color, as a colored box (com.ixvito.base.zk.zul.Colorbox). Its
	child is the color picker popup that the server opens on a click.
*/
pcc.base.zul.Colorbox = zk.$extends(zul.Widget, {
	$define: {
		value: function (v) {
			var n = this.$n('box');
			if (n)
				n.style.backgroundColor = v || '';
		}
	},
	redraw: function (out) {
		var v = this._value;
		out.push('<div', this.domAttrs_(), '><div id="', this.uuid, '-box" class="',
			this.getZclass(), '-box"', v ? ' style="background-color:' + v + '"' : '', '></div>');
		for (var w = this.firstChild; w; w = w.nextSibling)
			w.redraw(out);
		out.push('</div>');
	}
});
