/*
 * Detail region of a form-style layout that holds either one main content component (Elistbox,
 * Form or Listbox) or a Tabbox, plus a nested Detailarea. beforeChildAdded refuses mixing main
 * content with a Tabbox and any third level of nesting. insertBefore records the child in its
 * field only after the superclass accepts it. Visibility is coordinated with a parent and a nested
 * Detailarea through oldDetailVisible, and the enclosing layout region takes its open state, size
 * and visibility from this area.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.util.BaseLabels;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

public class Detailarea extends FormStyleSizableArea {

	private Component mainComp;
	private Tabbox    tabbox;
	private Detailarea detailarea;
	/**
	 * Visibility the nested Detailarea regains when this area is shown again; the nested area also
	 * writes it when its own visibility is set.
	 */
	private boolean   oldDetailVisible;

	public Detailarea() {
	}
	
	@Override
	public String getDefaultTitle() {
		return BaseLabels.getFormStyleAreaTitleOfDetail();
	}
	@Override
	List<Class> getAcceptableChildClass() {
		return CollectionUtils.newArrayList(
				Elistbox.class,	Form.class, Tabbox.class, Listbox.class, Detailarea.class);
	}
	@Override
	List<Component> getOnlyOneAllowedChild() {
		return CollectionUtils.newArrayList(mainComp, tabbox, detailarea);
	}
	@Override
	boolean canAcceptMoreThanOneChild() {
		return true;
	}
	@Override
	public void beforeChildAdded(Component child, Component insertBefore) {
		super.beforeChildAdded(child, insertBefore);
		// Under a ReportStyleWindow space owner an Elistbox is refused, and the error names
		// Listbox.
		if(this.getSpaceOwner() instanceof ReportStyleWindow && child instanceof Elistbox)
			throw ExceptionHelper.getUnSupportedChildException(this, child, Listbox.class);
		if(ObjectUtils.instanceOfAny(child,Elistbox.class, Form.class, Listbox.class) && tabbox != null){
			String msg = StringUtils.format("{} cannot be used when has Tabbox in the same parent", child);
			throw new UiException(msg);
		}
		if ((child instanceof Tabbox) && mainComp != null) {
			String msg = StringUtils.format("Tabbox cannot be used when has {} in the same parent", mainComp);
			throw new UiException(msg);
		}
		// Only two levels are allowed: a Detailarea already inside a Detailarea cannot take
		// another.
		if ((child instanceof Detailarea) && getZulParent() instanceof Detailarea) {
			String msg = StringUtils.format("Unsupported 3rd level {}", child);
			throw new UiException(msg);
		}
	}
	@Override
	public boolean insertBefore(Component child, Component refChild) {
		boolean result = super.insertBefore(child, refChild);
		if (result) {
			if(ObjectUtils.instanceOfAny(child,Elistbox.class, Form.class, Listbox.class) && mainComp != child)
				mainComp = child;
			else if (child instanceof Tabbox) {
				tabbox = (Tabbox) child;
				tabbox.setVflex("1");
				tabbox.setHflex("1");
			} else if (child instanceof Detailarea)
				detailarea = (Detailarea) child;
		}
		return result;
	}

	@Override
	public boolean setVisible(boolean visible) {
		Component parent = getZulParent();
		if (parent instanceof Detailarea) {
			Detailarea parentArea = (Detailarea) parent;
			// A nested area cannot be shown while its parent is hidden; the request is ignored and
			// the current state returned. Otherwise the parent records the requested value.
			if (visible && !parentArea.isVisible())
				return isVisible();
			parentArea.oldDetailVisible = visible;
		}

		boolean old = super.setVisible(visible);
		if (detailarea != null) {
			if (visible)
				detailarea.setVisible(oldDetailVisible);
			else {
				// Read before hiding, because hiding runs the nested setVisible, which writes
				// false into oldDetailVisible; the saved value is then restored.
				boolean v = detailarea.isVisible();
				detailarea.setVisible(visible);
				oldDetailVisible = v;
			}
		}
		return old;
	}

	@Override
	void setParentAttribute(Component parent) {
		org.zkoss.zul.LayoutRegion region;
		// Inside a Center the layout region is the Center's grandparent; otherwise the parent
		// itself is the region.
		if (parent instanceof Center)
			region = (org.zkoss.zul.LayoutRegion) parent.getParent().getParent();
		else
			region = (org.zkoss.zul.LayoutRegion) parent;
		region.setOpen(isOpen());
		region.setSize(getSize());
		region.setVisible(isVisible());
	}

	@Override
	void setZulParent(Component zulParent) {
		super.setZulParent(zulParent);
		_toCheckMasterIsVisible(zulParent);
	}

	void _toCheckMasterIsVisible(Component zulParent) {
		// With the master hidden, the detail region takes the full size and cannot be split or
		// collapsed.
		if (zulParent instanceof Masterarea && !((Masterarea) zulParent).isVisible()) {
			Component parent = getRealParent();
			org.zkoss.zul.LayoutRegion layourRegion = null;
			if (parent != null) {
				if (parent instanceof Center)
					layourRegion = (org.zkoss.zul.LayoutRegion) parent.getParent().getParent();
				else if (parent instanceof org.zkoss.zul.LayoutRegion)
					layourRegion = (org.zkoss.zul.LayoutRegion) parent;
			}
			if (layourRegion != null) {
				layourRegion.setSize("100%");
				layourRegion.setSplittable(false);
				layourRegion.setCollapsible(false);
			}
		}
	}
}
