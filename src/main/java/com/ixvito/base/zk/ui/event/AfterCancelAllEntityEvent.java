/*
 * Immutable onAfterCancelAllEntity event that reports the entity and container selected after a
 * cancel-all, both fixed by the constructor and returned unchanged by the two getters.
 */
package com.ixvito.base.zk.ui.event;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class AfterCancelAllEntityEvent extends Event{
	public static final String EVENT_NAME = "onAfterCancelAllEntity";

	/**
	 * Either field may be null, since the constructor passes values through without checks.
	 */
	private final Object newSelectedEntity;
	private final Component newSelectedContainer;


	public AfterCancelAllEntityEvent(Component target,
			List<DirtyEntry> entries, Object newSelectedEntity,
			Component newSelectedContainer) {
		super(EVENT_NAME, target);
		this.newSelectedEntity = newSelectedEntity;
		this.newSelectedContainer = newSelectedContainer;
	}

	public Object getNewSelectedEntity() {
		return newSelectedEntity;
	}

	public Component getNewSelectedContainer() {
		return newSelectedContainer;
	}
}
