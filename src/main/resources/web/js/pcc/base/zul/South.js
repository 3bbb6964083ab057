/* South.js
	The library's South region of a Borderlayout. The second level detail region of
	FormMasterAndTwoLevelTabDetailWindow names the first level one as its masterSouth.
*/
pcc.base.zul.South = zk.$extends(zul.layout.South, {
	$define: {
		/** The South region of the master this region details (a widget) */
		masterSouth: null
	}
});
