/*
 * ZK Panel whose getters return this package's Caption, Toolbar and Panelchildren types by casting
 * the superclass results.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class Panel extends org.zkoss.zul.Panel {
	public Panel(){
		super();
	}
	/**
	 * Each cast expects this package's subclass: a plain ZK child throws ClassCastException, while
	 * null passes through.
	 */
	public Caption getCaption() {
		return (Caption) super.getCaption();
	}
	
	public Toolbar getTopToolbar() {
		return (Toolbar) super.getTopToolbar();
	}
	
	public Toolbar getBottomToolbar() {
		return (Toolbar) super.getBottomToolbar();
	}
	
	public Toolbar getFootToolbar() {
		return (Toolbar) super.getFootToolbar();
	}
	
	public Panelchildren getPanelchildren() {
		return (Panelchildren) super.getPanelchildren();
	}
	
	public List getChildren() {
        return super.getChildren();
    }
}
