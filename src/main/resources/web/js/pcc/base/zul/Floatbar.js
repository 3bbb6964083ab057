/* Floatbar.js
	A floating toolbar (com.ixvito.base.zk.zul.Floatbar): its children lie in a row when orient
	is "horizontal" and one under the other when "vertical". Setting scrollToComponent scrolls
	that component into view.
*/
pcc.base.zul.Floatbar = zk.$extends(zul.wgt.Div, {
	_orient: 'horizontal',
	$define: {
		orient: function () {
			this.rerender();
		},
		scrollToComponent: function (wgt) {
			if (wgt && wgt.$n())
				wgt.scrollIntoView();
		}
	},
	domClass_: function (no) {
		return this.$supers('domClass_', arguments) + ' k0b-floatbar-' + this._orient;
	}
});
