/*
 * Panel container whose getTabbox casts the superclass result to this package's Tabbox.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Tabpanels extends org.zkoss.zul.Tabpanels {

	public Tabbox getTabbox() {
		return (Tabbox) super.getTabbox();
	}

	public List getChildren() {
		return super.getChildren();
	}
}
