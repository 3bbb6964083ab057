/*
 * onAfterDeleteEntity event in which HasEntityEvent keeps the deleted entity and its container,
 * and this class adds the newly selected entity and container, which cannot change once
 * constructed.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class AfterDeleteEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onAfterDeleteEntity";

	/**
	 * getNewSelectedEntity returns this value exactly as it was passed, including null.
	 */
	private final Object newSelectedEntity;
	private final Component newSelectedContainer;

	public AfterDeleteEntityEvent(Component target, Object entity, Component container, Object newSelectedEntity, Component newSelectedContainer) {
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
