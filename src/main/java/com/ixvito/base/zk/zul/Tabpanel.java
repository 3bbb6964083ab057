/*
 * Tab panel whose tabbox and linked-tab getters cast the superclass results to this package's
 * Tabbox and Tab.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Tabpanel extends org.zkoss.zul.Tabpanel {

	public Tabbox getTabbox() {
		return (Tabbox) super.getTabbox();
	}

	public Tab getLinkedTab() {
		return (Tab) super.getLinkedTab();
	}

	public List getChildren() {
		return super.getChildren();
	}

}
