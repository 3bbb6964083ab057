/* Global.js
	What the library's client needs beyond one widget:
	- validate: an input whose constraint is checked only on the server (a ValidatableElement)
	  asks the server's /pk0bsv/validate before its value is taken, and shows the error it gets;
	- download: a button loads its file from the server's /pk0bsv/download/;
	- a change of an input, check box, radio or select inside an Elistitem makes the row send
	  onInputableElementChanged.
*/
pcc.base.zul.Global = {
	/** Returns the server's error message for the data of the component, or null */
	validate: function (wgt, data) {
		var dt = wgt.desktop, err = null;
		jq.ajax({
			url: zk.ajaxURI('/pk0bsv/validate', {desktop: dt}),
			type: 'POST',
			async: false,
			dataType: 'text',
			data: {dtid: dt.id, uuid: wgt.uuid, data: data},
			success: function (txt) {
				var json = txt ? jq.evalJSON(txt) : null;
				err = json && json.err || null;
			}
		});
		return err;
	},
	/** Loads the button's file; a message the server answers instead is shown in a box */
	download: function (wgt) {
		var dt = wgt.desktop, ifr = jq('#k0b-download')[0];
		if (!ifr) {
			jq(document.body).append('<iframe id="k0b-download" name="k0b-download" src="about:blank"'
				+ ' style="display:none"></iframe>');
			ifr = jq('#k0b-download')[0];
			jq(ifr).load(function () {
				try {
					var body = jq(ifr.contentWindow.document.body), msg = body.find('.z-label').text();
					if (msg)
						jq.alert(msg, {title: body.find('.z-window-highlighted-header').text()});
				} catch (e) { //a file from another host: nothing to show
				}
			});
		}
		ifr.src = zk.ajaxURI('/pk0bsv/download/?dtid=' + dt.id + '&uuid=' + wgt.uuid, {desktop: dt});
	}
};

(function () {
	//Constraints the client can't check ("[s") are checked on the server
	var inputs = [zul.inp.Textbox, zul.inp.Intbox, zul.inp.Longbox, zul.inp.Decimalbox,
		zul.inp.Doublebox, zul.inp.Spinner, zul.inp.Doublespinner, zul.inp.Combobox,
		zul.inp.Bandbox, zul.db.Datebox, zul.db.Timebox];
	for (var j = inputs.length; j--;)
		(function (pt) {
			var validate_ = pt.validate_;
			pt.validate_ = function (val) {
				var msg = validate_.apply(this, arguments);
				return msg === false && this.desktop ?
					pcc.base.zul.Global.validate(this, this.getInputNode().value) : msg;
			};
		})(inputs[j].prototype);

	//Every event to the server passes here: changes inside an Elistitem are told to the row
	var send = zAu.send;
	zAu.send = function (aureq, timeout) {
		send.apply(this, arguments);
		var wgt = aureq.target, nm = aureq.name;
		if (wgt && (nm == 'onChange' || nm == 'onCheck' || nm == 'onSelect'))
			for (var p = wgt.parent; p; p = p.parent)
				if (p.$instanceof(pcc.base.zul.Elistitem)) {
					var inp = wgt.getInputNode && wgt.getInputNode();
					p.fireInputChanged_(wgt, inp ? inp.value : null);
					break;
				}
	};
})();
