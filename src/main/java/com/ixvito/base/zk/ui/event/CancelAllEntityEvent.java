/*
 * onCancelAllEntity event carrying the DirtyEntry list given to its constructor, which getEntries
 * returns as the same reference.
 */
package com.ixvito.base.zk.ui.event;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class CancelAllEntityEvent extends Event {
	public static final String EVENT_NAME = "onCancelAllEntity";

	private final List<DirtyEntry> entries;

	public CancelAllEntityEvent(Component target, List<DirtyEntry> entries) {
		super(EVENT_NAME, target);
		this.entries = entries;
	}

	public List<DirtyEntry> getEntries() {
		return entries;
	}
}
