/* North.js
	The library's North region of a Borderlayout: the stock region.
*/
pcc.base.zul.North = zk.$extends(zul.layout.North, {
});
