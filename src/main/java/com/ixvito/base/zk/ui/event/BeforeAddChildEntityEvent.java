/*
 * onBeforeAddChildEntity event built on StoppableActionEvent, passing null as the third superclass
 * argument and keeping the parent entity for listeners to read.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

/**
 * It is sent before adding a child entity.
 */
public class BeforeAddChildEntityEvent extends StoppableActionEvent {
	public static final String EVENT_NAME = "onBeforeAddChildEntity";

	private final Object parentEntity;

	public BeforeAddChildEntityEvent(Component target, Object parentEntity) {
		super(EVENT_NAME, target, null);
		this.parentEntity = parentEntity;
	}

	public Object getParentEntity() {
		return parentEntity;
	}
}
