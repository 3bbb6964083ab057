/*
 * onBeforeAddEntity event on StoppableEditAction2Event, also tagged InterruptibleActionEvent, with
 * null passed as the third constructor argument.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class BeforeAddEntityEvent extends StoppableEditAction2Event implements InterruptibleActionEvent {
	public static final String EVENT_NAME = "onBeforeAddEntity";

	public BeforeAddEntityEvent(Component target) {
		super(EVENT_NAME, target, null);
	}
}
