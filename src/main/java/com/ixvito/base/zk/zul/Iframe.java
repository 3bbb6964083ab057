/*
 * Inline frame with no-argument and source constructors; getChildren only delegates upward.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Iframe extends org.zkoss.zul.Iframe {
	public Iframe() {
	}

	public Iframe(String src) {
		super(src);
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
