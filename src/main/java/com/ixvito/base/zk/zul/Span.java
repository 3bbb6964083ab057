/*
 * Extends ZK's Span, overriding getChildren only to return the superclass list unchanged.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Span extends org.zkoss.zul.Span {
	
	/**
	 * API一致
	 */
	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
