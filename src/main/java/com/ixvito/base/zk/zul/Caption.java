/*
 * Caption component that only passes the library constructors through and returns the library's
 * children list.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class Caption extends org.zkoss.zul.Caption {
	public Caption() {
		super();
	}

	public Caption(String label, String src) {
		super(label, src);
	}

	public Caption(String label) {
		super(label);
	}
	
	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
