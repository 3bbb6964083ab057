/*
 * Event named onAddEntity whose only payload, the new entity, starts null and is supplied after
 * creation through setNewEntity, then read back with getNewEntity.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class AddEntityEvent extends Event {
	public static final String EVENT_NAME = "onAddEntity";

	private Object newEntity;

	public AddEntityEvent(Component target) {
		super(EVENT_NAME, target);
	}

	public Object getNewEntity() {
		return newEntity;
	}

	public void setNewEntity(Object newEntity) {
		this.newEntity = newEntity;
	}
}
