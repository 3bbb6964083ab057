/* West.js
	The library's West region of a Borderlayout: the stock region.
*/
pcc.base.zul.West = zk.$extends(zul.layout.West, {
});
