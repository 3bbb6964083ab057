/*
 * Package-private toolbar bound to the pcc.base.zul.Toolbar widget. Both constructors set the
 * widget class; the second does so after passing the orientation to the superclass.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class Toolbar extends org.zkoss.zul.Toolbar {

	public Toolbar() {
		setWidgetClass("pcc.base.zul.Toolbar");
	}

	public Toolbar(String orient) {
		super(orient);

		setWidgetClass("pcc.base.zul.Toolbar");
	}

	public List getChildren() {
		return super.getChildren();
	}
}
