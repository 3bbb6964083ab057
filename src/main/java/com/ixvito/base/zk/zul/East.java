/*
 * Border-layout east region rendered on the client with the pcc.base.zul.East widget class.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class East extends org.zkoss.zul.East implements LayoutRegion {

	public East() {
		setWidgetClass("pcc.base.zul.East");
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
