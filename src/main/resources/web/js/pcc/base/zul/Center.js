/* Center.js
	The library's Center region of a Borderlayout: the stock region.
*/
pcc.base.zul.Center = zk.$extends(zul.layout.Center, {
});
