/* Mask.js
	The page's mask (com.ixvito.base.zk.zul.Mask): covers each masked component with a
	translucent layer that takes its clicks. The server lists the components by uuid in addMask
	and removeMask and keeps them until this widget answers onAfterAddMask / onAfterRemoveMask
	with the uuids it has done. A masked component drawn again gets its layer back after the
	response that drew it.
*/
pcc.base.zul.Mask = zk.$extends(zk.Widget, {
	$init: function () {
		this.$supers('$init', arguments);
		this._masked = {};
	},
	setAddMask: function (uuids) {
		this._update(uuids, true);
	},
	setRemoveMask: function (uuids) {
		this._update(uuids, false);
	},
	_update: function (uuids, add) {
		if (!uuids || !uuids.length)
			return;
		for (var j = uuids.length; j--;)
			if (add)
				this._masked[uuids[j]] = true;
			else {
				delete this._masked[uuids[j]];
				jq('#' + uuids[j] + '-k0bmask').remove();
			}
		var self = this;
		zk.afterMount(function () {
			self.onResponse();
			self.fire(add ? 'onAfterAddMask' : 'onAfterRemoveMask', uuids, {toServer: true});
		});
	},
	/** Puts the layer back on each masked component shown without one */
	onResponse: function () {
		for (var uuid in this._masked) {
			var n = jq('#' + uuid)[0];
			if (n && !jq('#' + uuid + '-k0bmask')[0] && !jq.nodeName(n, 'input', 'textarea', 'select', 'img', 'tr')) {
				if (jq(n).css('position') == 'static')
					n.style.position = 'relative';
				jq(n).append('<div id="' + uuid + '-k0bmask" class="k0b-mask"></div>');
			}
		}
	},
	redraw: function (out) {
		out.push('<div id="', this.uuid, '" style="display:none"></div>');
	},
	bind_: function () {
		this.$supers(pcc.base.zul.Mask, 'bind_', arguments);
		zWatch.listen({onResponse: this});
	},
	unbind_: function () {
		zWatch.unlisten({onResponse: this});
		for (var uuid in this._masked)
			jq('#' + uuid + '-k0bmask').remove();
		this.$supers(pcc.base.zul.Mask, 'unbind_', arguments);
	}
});
