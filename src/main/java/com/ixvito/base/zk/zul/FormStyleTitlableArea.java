/*
 * Keeps a title for a form area and pushes it to the enclosing ZK layout region, both when the
 * area is attached and whenever the title changes. A Detailarea placed under a Center is titled
 * through the region two levels above that Center, not through the Center itself.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import org.zkoss.zk.ui.Component;

@SuppressWarnings({"serial" })
class FormStyleTitlableArea extends FormStyleArea {
	private static final Logger log = LoggerFactory
			.getLogger(FormStyleTitlableArea.class);
	// Explicit title; while it is null, getTitle falls back to getDefaultTitle, which returns null
	// here.
	private String title;

	public String getDefaultTitle() {
		return null;
	}

	public String getTitle() {
		if (title == null) {
			return getDefaultTitle();
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		Component parent = getRealParent();
		if (parent != null && parent instanceof org.zkoss.zul.LayoutRegion) {
			if (this instanceof Detailarea && parent instanceof Center) {
				((org.zkoss.zul.LayoutRegion) parent.getParent().getParent())
						.setTitle(title);
			} else {
				((org.zkoss.zul.LayoutRegion) parent).setTitle(title);
			}
		}
	}

	@Override
	void setParentWithoutValidate(Component parent) {
		org.zkoss.zul.LayoutRegion region;
		if (this instanceof Detailarea && parent instanceof Center) {
			// 对于明细，我们挂到了Center下的Borderlayout，所以得访问其父Editarea
			region = (org.zkoss.zul.LayoutRegion) parent.getParent().getParent();
		} else {
			region = (org.zkoss.zul.LayoutRegion) parent;
		}
		region.setTitle(getTitle());
		super.setParentWithoutValidate(parent);
	}

}
