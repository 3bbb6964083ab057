/*
 * ZK North layout region marked as a LayoutRegion and bound to its own client widget class.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class North extends org.zkoss.zul.North implements LayoutRegion{
	public North(){
		super();
		setWidgetClass("pcc.base.zul.North");
	}
	
	public List getChildren() {
        return super.getChildren();
    }
}
