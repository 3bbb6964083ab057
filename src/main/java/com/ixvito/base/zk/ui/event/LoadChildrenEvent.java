/*
 * Event named onLoadChildren raised on a Tree when a node expands; a listener reads the parent
 * entity and writes the child collection back through setChildren.
 */
package com.ixvito.base.zk.ui.event;

import com.ixvito.base.zk.zul.Tree;

import java.util.Collection;

import org.zkoss.zk.ui.event.Event;

/**
 * 展开树节点的事件
 * 
 */
public class LoadChildrenEvent extends Event {

	public static final String EVENT_NAME = "onLoadChildren";
	// 父节点实体
	private final Object parent;
	/** 返回子节点的集合 */
	private Collection children;

	public LoadChildrenEvent(Tree target, Object parentEntity) {
		super(EVENT_NAME, target, null);
		this.parent = parentEntity;
	}

	public Object getParentEntity() {
		return parent;
	}

	/**
	 * Stays null until a listener sets it.
	 */
	public Collection getChildren() {
		return children;
	}

	public void setChildren(Collection children) {
		this.children = children;
	}

}
