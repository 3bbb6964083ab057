/*
 * Grid item for forms that accepts only Formcell and Coltitle children and only a Form or Gridrows
 * as parent, and throws otherwise. Sibling navigation skips anything that is not a Formrow, and
 * while its visibility changes the row reports no parent.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Group;

@SuppressWarnings("serial")
public class Formrow extends Griditem {
	private boolean isNeedNullParent;

	@Override
	public void beforeChildAdded(Component child, Component insertBefore) {
		if (child != null
				&& !ObjectUtils
						.instanceOfAny(child, Formcell.class, Coltitle.class)) {
			throw ExceptionHelper.getUnSupportedChildException(this, child,
					Formcell.class, Coltitle.class);
		}
		super.beforeChildAdded(child, insertBefore);
	}

	@Override
	public void beforeParentChanged(Component parent) {
		if (parent != null
				&& !ObjectUtils.instanceOfAny(parent, Form.class, Gridrows.class)) {
			throw ExceptionHelper.getUnSupportedParentException(this, parent);
		}
	}

	@Override
	public Component getNextSibling() {
		Component comp = super.getNextSibling();
		// Walks forward past non-Formrow siblings and returns null when none remain.
		while (comp != null && !(comp instanceof Formrow)) {
			comp = comp.getNextSibling();
		}
		return comp;
	}

	@Override
	public Component getPreviousSibling() {
		Component comp = super.getPreviousSibling();
		while (comp != null && !(comp instanceof Formrow)) {
			comp = comp.getPreviousSibling();
		}
		return comp;
	}

	public Group getGroup() {
		return null;
	}

	public Form getForm() {
		// Fails with a cast error if the grid this row belongs to is not a Form.
		return (Form) super.getGrid();
	}

	@Override
	public Component getParent() {
		if (isNeedNullParent) {
			return null;
		}
		return super.getParent();
	}

	@Override
	public boolean setVisible(boolean visible) {
		// The flag makes getParent return null only while super.setVisible runs, so code inside it
		// that asks for the parent sees none.
		isNeedNullParent = true;
		boolean b = super.setVisible(visible);
		isNeedNullParent = false;
		return b;
	}
}
