package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class AfterRefreshEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onAfterRefreshEntity";

	/**
	 * 'D' marks a delete and 'M' a modify before the refresh; any other code makes both checks
	 * false.
	 */
	private final char actionBeforeRefresh;

	public AfterRefreshEntityEvent(Component target, Object entity, Component container, char actionBeforeRefresh) {
		super(EVENT_NAME, target, entity, container);
		this.actionBeforeRefresh = actionBeforeRefresh;
	}

	/**
	 * Tells whether the entity is deleted before refreshing
	 */
	public boolean isDeleteEntity() {
		if (actionBeforeRefresh == 'D')
			return true;
		return false;
	}

	/**
	 * Tells whether the entity is modified before refreshing
	 */
	public boolean isModifyEntity() {
		if (actionBeforeRefresh == 'M')
			return true;
		return false;
	}
}
