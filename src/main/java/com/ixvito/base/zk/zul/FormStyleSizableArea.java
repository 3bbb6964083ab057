/*
 * Keeps open, size and visible in its own fields and forwards each change to the ZK layout region
 * that holds the area. When the direct parent is a Center, the region two levels up receives the
 * value instead; a parent that is neither gets nothing. Attaching through setParentWithoutValidate
 * first copies all three values onto the new region.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import org.zkoss.zk.ui.Component;

class FormStyleSizableArea extends FormStyleTitlableArea {
private static final Logger log = LoggerFactory.getLogger(FormStyleSizableArea.class);
	private boolean open = true;
	private String size;
	private boolean visible = true;

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
		Component parent = getRealParent();
		if (parent != null) {
			if(parent instanceof Center) {
				((org.zkoss.zul.LayoutRegion)parent.getParent().getParent()).setOpen(open);
			}else if(parent instanceof org.zkoss.zul.LayoutRegion){
				((org.zkoss.zul.LayoutRegion) parent).setOpen(open);
			}
		}
	}

	public String getSize() {
		// Without a set size the default is 30%, which setParentAttribute also pushes to the
		// region.
		if (size == null) {
			return "30%";
		}
		return size;
	}

	public void setSize(String size) {
		this.size = size;
		Component parent = getRealParent();
		if (parent != null) {
			if(parent instanceof Center) {
				((org.zkoss.zul.LayoutRegion)parent.getParent().getParent()).setSize(size);
			}else if(parent instanceof org.zkoss.zul.LayoutRegion){
				((org.zkoss.zul.LayoutRegion) parent).setSize(size);
			}
		}
	}

	/**
	 * Reports the stored flag, not the component's own visibility.
	 */
	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;
		Component parent = getRealParent();
		if (parent != null) {
			if(parent instanceof Center) {
				((org.zkoss.zul.LayoutRegion)parent.getParent().getParent()).setVisible(visible);
			}else if(parent instanceof org.zkoss.zul.LayoutRegion){
				((org.zkoss.zul.LayoutRegion) parent).setVisible(visible);
			}
		}
		return old;
	}

	@Override
	void setParentWithoutValidate(Component parent) {
		setParentAttribute(parent);
		super.setParentWithoutValidate(parent);
	}

	/**
	 * The parent must be a ZK LayoutRegion, or the cast throws before the area is attached.
	 */
	void setParentAttribute(Component parent) {
		org.zkoss.zul.LayoutRegion region = (org.zkoss.zul.LayoutRegion) parent;
		region.setOpen(isOpen());
		region.setSize(getSize());
		region.setVisible(isVisible());
	}
	
	/**
	 * Width and height are ignored; sizing goes through setSize on the region.
	 */
	@Override
	@Deprecated
	public void setWidth(String width) {
		// do nothing
	}
	
	@Override
	@Deprecated
	public void setHeight(String height) {
		// do nothing
	}
}
