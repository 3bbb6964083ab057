/*
 * Form cell that swaps between a read-only child and an editable child. On creation, and again
 * after cloning, the first child is remembered as the read-only component and the last as the
 * editable one. Each mode switch clears the cell, re-attaches only the chosen component, and
 * widens validatable inputs to 100%.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.impl.XulElement;

@SuppressWarnings("serial")
public class Formcell extends Cell {
	private boolean immutable = false;

	// READ ONLY MODE 时方便获取
	private Component rcomp;
	// EDITABLE MODE 时方便获取
	private Component ecomp;

	public Formcell() {
		addEventListener(Events.ON_CREATE, OnCreateListener.INSTANCE);
	}

	private static class OnCreateListener implements EventListener {
		static final OnCreateListener INSTANCE = new OnCreateListener();

		public void onEvent(Event event) throws Exception {
			Formcell cell = (Formcell) event.getTarget();
			cell.resetComponentsMapping();
		}
	}

	/**
	 * With a single child both fields point to the same component, so both modes show it.
	 */
	private void resetComponentsMapping() {
		rcomp = getFirstChild();
		ecomp = getLastChild();
	}

	public boolean isImmutable() {
		return immutable;
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}

	public void doReadOnlyMode() {
		getChildren().clear();
		this.getUuid();
		if (rcomp != null) {
			rcomp.setParent(this);
			autoSetWidth(rcomp);
		}
	}

	public void doEditableMode() {
		getChildren().clear();
		if (ecomp != null) {
			ecomp.setParent(this);
			autoSetWidth(ecomp);
		}
	}

	/**
	 * Only a width that is unset or auto is replaced, so an explicit width such as 200px is kept.
	 */
	private void autoSetWidth(Component comp0) {
		if (ObjectUtils.instanceOfAny(comp0, ValidatableElement.class)) {
			XulElement comp = (XulElement) comp0;
			if (comp.getWidth() == null || "auto".equals(comp.getWidth())) {
				comp.setWidth("100%");
			}
		}
	}

	public Form getForm() {
		// Returns null when the cell has no parent; a parent that is not a Formrow fails the cast.
		Formrow row = (Formrow) getParent();
		if (row != null) {
			return row.getForm();
		}
		return null;
	}

	/**
	 * 复制后重新对应只读与编辑模式的组件
	 */
	@Override
	public Object clone() {
		Formcell clone = (Formcell) super.clone();
		clone.resetComponentsMapping();

		return clone;
	}

	/**
	 * Any width passed here is ignored.
	 */
	@Deprecated
	public void setWidth(String width) {
	}
}
