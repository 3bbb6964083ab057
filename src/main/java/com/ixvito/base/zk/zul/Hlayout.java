/*
 * Horizontal layout that only delegates getChildren to the inherited list.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Hlayout extends org.zkoss.zul.Hlayout {
	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
