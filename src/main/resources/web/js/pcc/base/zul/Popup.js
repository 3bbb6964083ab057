/* Popup.js
	The library's popup (com.ixvito.base.zk.zul.Popup). Its Java side opens it at one of its own
	positions: left_of_top, left_of_bottom, top_of_left, top_of_right and after_pointer. They are
	turned into ZK's position names here; ZK's own names pass unchanged.
*/
pcc.base.zul.Popup = zk.$extends(zul.wgt.Popup, {
	_posInfo: function (ref, offset, position, opts) {
		return this.$supers('_posInfo', [ref, offset,
			pcc.base.zul.Popup.positions[position] || position, opts]);
	}
}, {
	/** The library's positions: above or below the reference, aligned on its left side, or
	 * beside it, aligned on its top */
	positions: {
		left_of_top: 'before_start',
		left_of_bottom: 'after_start',
		top_of_left: 'start_before',
		top_of_right: 'end_before'
	}
});
