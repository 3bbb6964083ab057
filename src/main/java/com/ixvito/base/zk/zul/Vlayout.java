/*
 * Subclass of ZK's Vlayout whose getChildren returns the inherited list.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Vlayout extends org.zkoss.zul.Vlayout {
	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
