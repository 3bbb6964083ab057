/*
 * Event named onSaveAllEntity carrying the list of pending DirtyEntry changes for one batch save.
 */
package com.ixvito.base.zk.ui.event;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class SaveAllEntityEvent extends Event {
	public static final String EVENT_NAME = "onSaveAllEntity";

	private final List<DirtyEntry> entries;

	/**
	 * The list is held by reference, and a null list throws NullPointerException in the loop
	 * below.
	 */
	public SaveAllEntityEvent(Component target, List<DirtyEntry> entries) {
		super(EVENT_NAME, target, null);
		this.entries = entries;
		// 清空容器内保存的副本实体
		for (DirtyEntry entry : entries) {
			entry.setTempEntity(null);
		}
	}

	public List<DirtyEntry> getEntries() {
		return entries;
	}
}
