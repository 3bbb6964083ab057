/* Toolbar.js
	The toolbar of the library's windows, forms and trees: the stock toolbar.
*/
pcc.base.zul.Toolbar = zk.$extends(zul.wgt.Toolbar, {
});
