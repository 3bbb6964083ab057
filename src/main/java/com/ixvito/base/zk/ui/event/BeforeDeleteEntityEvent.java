/*
 * onBeforeDeleteEntity event that forwards the entity and container to StoppableEditActionEvent
 * and adds nothing else.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class BeforeDeleteEntityEvent extends StoppableEditActionEvent {
	public static final String EVENT_NAME = "onBeforeDeleteEntity";

	public BeforeDeleteEntityEvent(Component target, Object entity, Component container) {
		super(EVENT_NAME, target, entity, container);
	}
}
