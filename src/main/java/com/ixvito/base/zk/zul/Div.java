/*
 * ZK Div whose varargs constructor appends the given components as children.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;

public class Div extends org.zkoss.zul.Div {

	public Div() {
	}

	public Div(Component... components) {
		// A null array adds nothing; components are appended in order.
		if (components != null) {
			for (Component comp : components)
				super.insertBefore(comp, null);
		}
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
