/*
 * onAfterAddEntity event that hands the added entity and its container to HasEntityEvent and adds
 * nothing of its own.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class AfterAddEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onAfterAddEntity";

	public AfterAddEntityEvent(Component target, Object entity, Component container) {
		super(EVENT_NAME, target, entity, container);
	}
}
