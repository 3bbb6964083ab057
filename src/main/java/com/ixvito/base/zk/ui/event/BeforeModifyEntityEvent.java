/*
 * onBeforeModifyEntity event that only forwards the entity and its container to
 * StoppableEditActionEvent.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class BeforeModifyEntityEvent extends StoppableEditActionEvent {
	public static final String EVENT_NAME = "onBeforeModifyEntity";

	public BeforeModifyEntityEvent(Component target, Object entity, Component container) {
		super(EVENT_NAME, target, entity, container);
	}
}
