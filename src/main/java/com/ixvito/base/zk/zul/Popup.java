/*
 * Popup with its own client widget class that only opens at one of five named positions, checked
 * before delegating to ZK.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;

import java.util.List;

import org.zkoss.zk.ui.Component;

public class Popup extends org.zkoss.zul.Popup {
	
	public static final String LEFT_OF_TOP = "left_of_top";
	public static final String LEFT_OF_BOTTOM = "left_of_bottom";
	public static final String TOP_OF_LEFT = "top_of_left";
	public static final String TOP_OF_RIGHT = "top_of_right";
	public static final String AFTER_POINTER = "after_pointer";
	
	public Popup(){
		super();
		setWidgetClass("pcc.base.zul.Popup");
	}
	
	@Deprecated
	public void open(String x, String y) {
		super.open(x, y);
	}
	
	@Deprecated
	public void open(int x, int y) {
		super.open(x, y);
	}
	
	//opens the popup after the pointer
	public void open() {
		// With no reference component, the popup anchors to itself and opens after the pointer.
		open(this,"after_pointer");
	}
	
	@Deprecated
	public void open(Component ref) {
		open(ref,"after_pointer");
	}
	
	public void open(Component ref, String position) {
		
		// Any position other than the five constants, such as "end_before", is rejected with
		// IllegalArgumentException before opening.
		if(!ObjectUtils.equalsAny(position, AFTER_POINTER, LEFT_OF_TOP, LEFT_OF_BOTTOM, TOP_OF_LEFT, TOP_OF_RIGHT)){
			throw new IllegalArgumentException(position+" is not a available position.");
		}
		
		super.open(ref,position);
	}
	
	public List getChildren() {
		return super.getChildren();
	}

}
