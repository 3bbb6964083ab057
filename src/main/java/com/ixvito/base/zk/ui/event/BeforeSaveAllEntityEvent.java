/*
 * onBeforeSaveAllEntity event on StoppableEditAction2Event carrying the DirtyEntry list passed in;
 * getEntries returns the stored reference.
 */
package com.ixvito.base.zk.ui.event;

import java.util.List;

import org.zkoss.zk.ui.Component;

public class BeforeSaveAllEntityEvent extends StoppableEditAction2Event {
	public static final String EVENT_NAME = "onBeforeSaveAllEntity";

	private final List<DirtyEntry> entries;

	public BeforeSaveAllEntityEvent(Component target, List<DirtyEntry> entries) {
		super(EVENT_NAME, target, null);
		this.entries = entries;
	}

	public List<DirtyEntry> getEntries() {
		return entries;
	}
}
