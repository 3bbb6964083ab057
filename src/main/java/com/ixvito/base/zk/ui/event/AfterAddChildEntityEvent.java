/*
 * Immutable onAfterAddChildEntity event holding the parent entity and the newly added child, both
 * fixed by the constructor.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class AfterAddChildEntityEvent extends Event {
	public static final String EVENT_NAME = "onAfterAddChildEntity";
	private final Object newEntity;
	private final Object parentEntity;

	public AfterAddChildEntityEvent(Component target, Object parentEntity,
			Object newEntity) {
		super(EVENT_NAME, target);
		this.parentEntity = parentEntity;
		this.newEntity = newEntity;
	}

	public Object getParentEntity() {
		return parentEntity;
	}

	/**
	 * Returns the same value as getNewEntity; it is marked deprecated, so new code should call
	 * getNewEntity.
	 */
	@Deprecated
	public Object getChildEntity() {
		return newEntity;
	}

	public Object getNewEntity() {
		return newEntity;
	}
}
