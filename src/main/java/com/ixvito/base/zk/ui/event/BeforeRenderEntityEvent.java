/*
 * onBeforeRenderEntity event that adds a new-entity flag to HasEntityEvent's entity and container.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class BeforeRenderEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onBeforeRenderEntity";

	private final boolean isNewEntity;

	public BeforeRenderEntityEvent(Component target, Object entity, boolean isNewEntity, Component container) {
		super(EVENT_NAME, target, entity, container);
		this.isNewEntity = isNewEntity;
	}

	/**
	 * Only delegates to HasEntityEvent, so the result is identical to the inherited method's.
	 */
	@Override
	public Component getContainer() {
		return super.getContainer();
	}

	/**
	 * Returns if the entity is a new one.
	 */
	public boolean isNewEntity() {
		return isNewEntity;
	}
}
