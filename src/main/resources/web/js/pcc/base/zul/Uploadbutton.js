/* Uploadbutton.js
	The library's upload button (com.ixvito.base.zk.zul.Uploadbutton): its file chooser offers
	only the fileTypes, a list like "jpg,png", "*.jpg;*.png" or "image/*".
*/
pcc.base.zul.Uploadbutton = zk.$extends(pcc.base.zul.Basebutton, {
	$define: {
		fileTypes: function () {
			this._syncAccept();
		}
	},
	bind_: function () {
		this.$supers(pcc.base.zul.Uploadbutton, 'bind_', arguments);
		this._watchUpload();
	},
	setUpload: function () {
		this.$supers('setUpload', arguments);
		this._watchUpload();
	},
	/** The file input is made again after each upload: give each one the accept list */
	_watchUpload: function () {
		var up = this._uplder, wgt = this;
		if (up && !up.k0bInit) {
			var init = up.k0bInit = up.initContent;
			up.initContent = function () {
				init.apply(this, arguments);
				wgt._syncAccept();
			};
		}
		this._syncAccept();
	},
	_syncAccept: function () {
		var up = this._uplder, inp = up && up._outer && jq(up._outer).find('input[type=file]');
		if (!inp)
			return;
		var types = (this._fileTypes || '').split(/[,;\s]+/), acc = [];
		for (var j = 0; j < types.length; j++) {
			var t = types[j].replace(/^\*/, '');
			if (t)
				acc.push(t.indexOf('/') >= 0 || t.charAt(0) == '.' ? t : '.' + t);
		}
		if (acc.length)
			inp.attr('accept', acc.join(','));
		else
			inp.removeAttr('accept');
	}
});
