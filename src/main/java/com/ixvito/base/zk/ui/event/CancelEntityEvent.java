/*
 * onCancelEntity event that adds a flag to HasEntityEvent's entity and container telling whether
 * the cancelled entity was new.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class CancelEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onCancelEntity";

	private final boolean isNewEntity;

	public CancelEntityEvent(Component target, Object entity, boolean isNewEntity, Component container) {
		super(EVENT_NAME, target, entity, container);
		this.isNewEntity = isNewEntity;
	}

	public boolean isNewEntity() {
		return isNewEntity;
	}
}
