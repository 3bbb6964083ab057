/*
 * onBeforeModifyAllEntity event on StoppableEditAction2Event, carrying only its name, its target
 * and a null third argument.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class BeforeModifyAllEntityEvent extends StoppableEditAction2Event {
	public static final String EVENT_NAME = "onBeforeModifyAllEntity";

	public BeforeModifyAllEntityEvent(Component target) {
		super(EVENT_NAME, target, null);
	}
}
