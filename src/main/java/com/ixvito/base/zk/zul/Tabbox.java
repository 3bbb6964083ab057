/*
 * Tabbox that fills its container by default and returns its tabs, toolbar, panels and selection
 * as this package's subclasses.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Tabbox extends org.zkoss.zul.Tabbox {
	public Tabbox() {
		super();

		// Both sizes default to 100%; callers can override them after construction.
		setWidth("100%");
		setHeight("100%");
	}

	public Tabs getTabs() {
		return (Tabs) super.getTabs();
	}

	public Toolbar getToolbar() {
		return (Toolbar) super.getToolbar();
	}

	public Tabpanels getTabpanels() {
		return (Tabpanels) super.getTabpanels();
	}

	public Tabpanel getSelectedPanel() {
		return (Tabpanel) super.getSelectedPanel();
	}

	public Tab getSelectedTab() {
		// The cast fails if the selected tab is not this package's Tab.
		return (Tab) super.getSelectedTab();
	}

	public List getChildren() {
		return super.getChildren();
	}
}
