/*
 * Include component with no-argument and source constructors; getChildren only delegates to the
 * inherited implementation.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Include extends org.zkoss.zul.Include {
	public Include() {
	}

	public Include(String src) {
		super(src);
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
