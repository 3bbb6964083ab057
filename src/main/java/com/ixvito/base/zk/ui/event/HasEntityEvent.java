/*
 * Package-private base for entity events: it fixes the event data to null and keeps the entity and
 * its container in separate final fields that subclass getters read.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

class HasEntityEvent extends Event {
	private final Component container;
	private final Object entity;

	public HasEntityEvent(String name, Component target, Object entity, Component container) {
		super(name, target, null);
		this.container = container;
		this.entity = entity;
	}

	public Component getContainer() {
		return container;
	}

	public Object getEntity() {
		return entity;
	}

}
