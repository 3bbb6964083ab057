/*
 * onAfterCancelEntity event in which HasEntityEvent holds the cancelled entity and its container,
 * while this class adds whether that entity was new, plus the entity and container selected
 * afterwards.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class AfterCancelEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onAfterCancelEntity";

	private final Object newSelectedEntity;
	private final Component newSelectedContainer;
	/**
	 * Copied unchanged from the constructor argument; the class never derives it.
	 */
	private final boolean isNewEntity;

	public AfterCancelEntityEvent(Component target, Object entity,
			boolean isNewEntity, Component container, Object newSelectedEntity, Component newSelectedContainer) {
		super(EVENT_NAME, target, entity, container);
		this.isNewEntity = isNewEntity;
		this.newSelectedEntity = newSelectedEntity;
		this.newSelectedContainer = newSelectedContainer;
	}

	public boolean isNewEntity() {
		return isNewEntity;
	}

	public Object getNewSelectedEntity() {
		return newSelectedEntity;
	}

	public Component getNewSelectedContainer() {
		return newSelectedContainer;
	}
}
