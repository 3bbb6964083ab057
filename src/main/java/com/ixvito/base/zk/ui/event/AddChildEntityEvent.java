/*
 * Event named onAddChildEntity carrying the parent entity, which is fixed at construction, and a
 * new child entity that starts null and can be supplied later through setNewEntity.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * It is sent when adding a child entity.
 */
public class AddChildEntityEvent extends Event {
	public static final String EVENT_NAME = "onAddChildEntity";

	private final Object parentEntity;
	/**
	 * Not final and stays null until setNewEntity is called.
	 */
	private Object newEntity;

	public AddChildEntityEvent(Component target, Object parentEntity) {
		super(EVENT_NAME, target);
		this.parentEntity = parentEntity;
	}

	public Object getParentEntity() {
		return parentEntity;
	}

	public Object getNewEntity() {
		return newEntity;
	}

	public void setNewEntity(Object newEntity) {
		this.newEntity = newEntity;
	}
}
