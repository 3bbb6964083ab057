/*
 * Center layout region that sets its own client widget class and counts as a LayoutRegion for
 * Borderlayout.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class Center extends org.zkoss.zul.Center 
	implements LayoutRegion {
	public Center() {
		setWidgetClass("pcc.base.zul.Center");
	}
	
	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
