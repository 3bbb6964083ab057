/*
 * Tab that returns this package's Tabbox and Tabpanel types and can show an info icon beside its
 * label. setInfo builds a Caption holding the label plus an Infoicon. After that, setLabel keeps
 * the caption label and the tab's tooltip in step with the new text.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Tab extends org.zkoss.zul.Tab {

	private Caption caption;

	public Tab() {
		super();
	}

	public Tab(String label, String image) {
		super(label, image);
	}

	public Tab(String label) {
		super(label);
	}

	public Tabbox getTabbox() {
		// The cast assumes the enclosing box is this package's Tabbox; any other type throws
		// ClassCastException.
		return (Tabbox) super.getTabbox();
	}

	public Tabpanel getLinkedPanel() {
		return (Tabpanel) super.getLinkedPanel();
	}

	public List getChildren() {
		return super.getChildren();
	}

	public void setLabel(String label) {

		super.setLabel(label);
		// The tooltip always mirrors the label.
		super.setTooltiptext(label);

		// The caption exists only after setInfo has been called.
		if (this.caption != null) {
			this.caption.setLabel(label);
		}
	}

	public void setInfo(String info) {

		// Creates a fresh Caption on each call and keeps the latest one in the field for setLabel.
		this.caption = new Caption();
		this.caption.setParent(this);
		this.caption.setLabel(getLabel());

		Infoicon icon = new Infoicon();
		icon.setHeight("15px");
		icon.setWidth("16px");
		icon.setStyle("margin-left: 5px");
		icon.setParent(this.caption);
		icon.setInfo(info);

	}
}
