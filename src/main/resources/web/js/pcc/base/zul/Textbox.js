/* Textbox.js
	The library's textbox (com.ixvito.base.zk.zul.Textbox). The text it sends is trimmed when
	trim is true, turned to upper or lower case by letterCase, and cut to maxBytelength bytes
	(UTF-8) when that is above 0; case and length are also kept while typing.
*/
pcc.base.zul.Textbox = zk.$extends(zul.inp.Textbox, {
	_maxBytelength: 0,
	_letterCase: 'normal',
	$define: {
		maxBytelength: null,
		letterCase: null,
		trim: null
	},
	coerceFromString_: function (v) {
		v = this.$supers('coerceFromString_', arguments);
		if (typeof v == 'string') {
			if (this._trim)
				v = jq.trim(v);
			v = this._fit(v);
		}
		return v;
	},
	doKeyUp_: function () {
		var inp = this.getInputNode(), v = inp.value, fit = this._fit(v);
		if (fit != v) {
			var pos = zk(inp).getSelectionRange()[0];
			inp.value = fit;
			zk(inp).setSelectionRange(pos, pos);
		}
		this.$supers('doKeyUp_', arguments);
	},
	/** The text in the letter case and byte length asked for */
	_fit: function (v) {
		var lc = this._letterCase, max = this._maxBytelength;
		if (lc == 'upper')
			v = v.toUpperCase();
		else if (lc == 'lower')
			v = v.toLowerCase();
		if (max > 0)
			for (var j = 0, len = 0; j < v.length; j++) {
				var c = v.charCodeAt(j);
				len += c < 0x80 ? 1 : c < 0x800 ? 2 : c >= 0xD800 && c < 0xDC00 ? 4 : 3;
				if (len > max)
					return v.substring(0, j);
				if (c >= 0xD800 && c < 0xDC00)
					j++;
			}
		return v;
	}
});
