/*
 * Table cell with shortcut constructors: a text or number becomes a single Label child, and a
 * component list is appended in order.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.impl.InputElement;

public class Cell extends org.zkoss.zul.Cell {
	public Cell() {
		super();
	}
	
	public Cell(String label) {
		org.zkoss.zul.Label lb = new org.zkoss.zul.Label(label);
		appendChild(lb);
	}
	
	public Cell(int label) {
		this(String.valueOf(label));
	}
	
	public Cell(long label) {
		this(String.valueOf(label));
	}
	
	public Cell(float label) {
		this(String.valueOf(label));
	}
	
	public Cell(double label) {
		this(String.valueOf(label));
	}
	
	public Cell(Component ...childs) {
		if(childs!=null) {
			for(Component child : childs) {
				// Only a lone InputElement child with no width set is stretched to 100%; with two
				// or more children every width stays as given.
				if(childs.length==1 && child instanceof InputElement) {
					InputElement comp = (InputElement)child;
					if(comp.getWidth()==null) {
						comp.setWidth("100%");
					}
				}
				appendChild(child);
			}
		}
	}
	
	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
