/*
 * Hyperlink component extending ZK's A, with a constructor that sets label and href together.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zul.A;

public class Link  extends A {
	public Link() {
		super();
	}
	public Link(String label) {
		super(label);
	}
	public Link(String label,String href) {
		super(label);
		super.setHref(href);
	}
	
	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
