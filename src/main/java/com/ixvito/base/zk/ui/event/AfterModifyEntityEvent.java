/*
 * onAfterModifyEntity event that only forwards the modified entity and its container to
 * HasEntityEvent.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class AfterModifyEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onAfterModifyEntity";

	public AfterModifyEntityEvent(Component target, Object entity, Component container) {
		super(EVENT_NAME, target, entity, container);
	}
}
