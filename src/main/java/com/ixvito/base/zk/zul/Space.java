/*
 * Extends ZK's Space without new behaviour; getChildren simply returns the superclass list.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

/**
 * API一致
 */
class Space extends org.zkoss.zul.Space {
	public Space() {
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
