package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.impl.XulElement;

/** 
 * Cell holding a read view (first child) and an editable view (last child);
 * only one of them is attached at a time.
 */
@SuppressWarnings({"serial"})
public class Elistcell extends Listcell {
	
	private boolean isBtnCell = false;//true if the cell is used for the button-column
	private boolean immutable = false;
	
	//created,update component mapping
	private Component rcomp;//component for read
	private Component ecomp;//editable component
	
	// Button cells skip the onCreate listener, so rcomp and ecomp are mapped only by clone or an
	// explicit resetComponentsMapping.
	Elistcell(boolean isBtnCell) {
		this.isBtnCell = isBtnCell;
	}
	
	public Elistcell() {
		addEventListener("onCreate",OnCreateListener.INSTANCE);
	}
	
	private static class OnCreateListener implements EventListener {
		static final OnCreateListener INSTANCE = new OnCreateListener();
		public void onEvent(Event event) throws Exception {
			Elistcell cell = (Elistcell)event.getTarget();
			cell.resetComponentsMapping();
		}
	}
	
	boolean isBtnCell() {
		return isBtnCell;
	}
	
	void resetComponentsMapping() {
		// With a single child, the read view and the editable view are the same component.
		rcomp = this.getFirstChild();
		ecomp = this.getLastChild();
	}
	
	public boolean isImmutable() {
		return immutable;
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}
	
	/**
	 * set the child to read view.
	 * rcomp as first,ecomp as last
	 */
	public void doReadOnlyMode() {
		// All children are removed first; with no read component the cell stays empty.
		getChildren().clear();
		getUuid();
		if(rcomp!=null) {
			rcomp.setParent(this);//maybe null
			autoSetWidth(rcomp);
		}
	}

	/**
	 * set the child to editable view.
	 */
	public void doEditableMode() {
		getChildren().clear();
		if(ecomp!=null) {
			ecomp.setParent(this);//maybe null
			autoSetWidth(ecomp);
		}
	}
	
	//auto set width to 100% for validatable elements without an explicit width
	private void autoSetWidth(Component comp0) {
		// Only validatable elements with no width or "auto" get 100%; an explicit width is kept.
		if(ObjectUtils.instanceOfAny(comp0,ValidatableElement.class)) {
			XulElement comp = (XulElement)comp0;
			if(comp.getWidth()==null || "auto".equals(comp.getWidth())) {
				comp.setWidth("100%");
			}
		}
	}
	
	
	/**
	 * Re-maps rcomp and ecomp to the clone's own children.
	 */
	public Object clone() {
		Elistcell clone = (Elistcell)super.clone();
		clone.resetComponentsMapping();
		return clone;
	}

	public Elistbox getListbox() {
		return (Elistbox)super.getListbox();
	}
	
	/**
	 * a preceding button cell is not reported as sibling
	 */
	public Component getPreviousSibling() {
		// A preceding button cell is hidden, so the first data cell reports no previous sibling.
		Elistcell prev = (Elistcell)super.getPreviousSibling();
		if(prev!=null && prev.isBtnCell) return null;
		return prev;
	}
}
