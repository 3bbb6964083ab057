/*
 * Subclass of ZK's Vbox that keeps both constructors and returns the inherited children list.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;

public class Vbox extends org.zkoss.zul.Vbox {
	public Vbox() {
	}

	public Vbox(final Component[] children) {
		super(children);
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
