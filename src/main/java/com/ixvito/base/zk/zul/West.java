/*
 * ZK West layout region that sets its own client widget class and implements LayoutRegion.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class West extends org.zkoss.zul.West implements LayoutRegion {
	public West() {
		setWidgetClass("pcc.base.zul.West");
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
