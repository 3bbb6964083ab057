/*
 * Tab strip whose getTabbox casts the superclass result to this package's Tabbox.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Tabs extends org.zkoss.zul.Tabs {

	public Tabbox getTabbox() {
		return (Tabbox) super.getTabbox();
	}

	public List getChildren() {
		return super.getChildren();
	}

}
