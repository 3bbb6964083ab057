/* East.js
	The library's East region of a Borderlayout: the stock region.
*/
pcc.base.zul.East = zk.$extends(zul.layout.East, {
});
