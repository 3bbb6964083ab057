/*
 * onAfterModifyAllEntity event with no payload beyond its name and target component.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class AfterModifyAllEntityEvent extends Event {
	public static final String EVENT_NAME = "onAfterModifyAllEntity";

	public AfterModifyAllEntityEvent(Component target) {
		super(EVENT_NAME, target);
	}
}
