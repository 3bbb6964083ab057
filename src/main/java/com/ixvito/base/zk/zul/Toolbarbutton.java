/*
 * Package-private toolbar button that forwards its three constructors to ZK's Toolbarbutton and
 * returns the superclass children list unchanged.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class Toolbarbutton extends org.zkoss.zul.Toolbarbutton {

	public Toolbarbutton() {
		super();
	}

	public Toolbarbutton(String label, String image) {
		super(label, image);
	}

	public Toolbarbutton(String label) {
		super(label);
	}

	public List getChildren() {
		return super.getChildren();
	}
}
