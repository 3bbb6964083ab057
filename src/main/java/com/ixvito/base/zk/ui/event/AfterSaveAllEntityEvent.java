/*
 * onAfterSaveAllEntity event carrying the list of DirtyEntry records it was given; getEntries
 * returns that same list reference.
 */
package com.ixvito.base.zk.ui.event;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class AfterSaveAllEntityEvent extends Event{
	public static final String EVENT_NAME = "onAfterSaveAllEntity";

	private final List<DirtyEntry> entries;

	public AfterSaveAllEntityEvent(Component target, List<DirtyEntry> entries) {
		super(EVENT_NAME, target);
		this.entries = entries;
	}

	public List<DirtyEntry> getEntries() {
		return entries;
	}
}
