/*
 * Horizontal box with the inherited constructors, one of which adds an array of children.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;

public class Hbox extends org.zkoss.zul.Hbox {
	public Hbox() {
	}

	public Hbox(Component[] children) {
		super(children);
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
