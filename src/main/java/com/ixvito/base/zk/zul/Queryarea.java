/*
 * Keeps the open state of a query area that accepts only Form children, and mirrors each setOpen
 * onto the linked Animatediv when one is set. hadSetOpen lets package code tell an explicit
 * setOpen(false) from the untouched default.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.CollectionUtils;

import java.util.List;

/**
 * 查询界面容器,开合状态会同步到关联的Animatediv<br/>
 * 目前可容纳以下子元素:
 * <ol>
 * <li>Form</li>
 * </ol>
 */
public class Queryarea extends FormStyleArea{
	private boolean open;
	private boolean hadSetOpen;
	private Animatediv linkedDiv;//对应的Animatediv
	/**
	 * 目前可容纳以下类型子元素
	 * <ol>
	 * <li>Form</li>
	 * </ol>
	 */
	@Override
	List<Class> getAcceptableChildClass(){
		return CollectionUtils.newArrayList(Form.class);
	}
	
	public boolean isOpen() {
		return open;
	}

	boolean hadSetOpen(){
		return hadSetOpen;
	}

	public void setOpen(boolean open) {
		this.open = open;
		if(linkedDiv != null){
			if(open){
				linkedDiv.open();
			}else{
				linkedDiv.close();
			}
		}
		this.hadSetOpen = true;
	}

	void setLinkedDiv(Animatediv linkedDiv) {
		this.linkedDiv = linkedDiv;
	}
}
