/*
 * onAfterClearEntity event that passes the cleared entity and its container to HasEntityEvent and
 * also records the entity and container selected afterwards, all fixed at construction.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class AfterClearEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onAfterClearEntity";

	/**
	 * There are no null checks, so the getters return exactly what the caller passed.
	 */
	private final Object newSelectedEntity;
	private final Component newSelectedContainer;

	public AfterClearEntityEvent(Component target, Object entity, Component container, Object newSelectedEntity, Component newSelectedContainer) {
		super(EVENT_NAME, target, entity, container);
		this.newSelectedEntity = newSelectedEntity;
		this.newSelectedContainer = newSelectedContainer;
	}

	public Object getNewSelectedEntity() {
		return newSelectedEntity;
	}

	public Component getNewSelectedContainer() {
		return newSelectedContainer;
	}
}
