/*
 * ZK Panelchildren subclass that returns its children as a plain List.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class Panelchildren extends org.zkoss.zul.Panelchildren {
	public Panelchildren(){
		super();
	}
	public List getChildren() {
        return super.getChildren();
    }
}
