/*
 * onAfterSaveEntity event that adds a new-entity flag and a dirty flag to HasEntityEvent's entity
 * and container.
 */
package com.ixvito.base.zk.ui.event;

import java.util.Map;

import org.zkoss.zk.ui.Component;

public class AfterSaveEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onAfterSaveEntity";

	private final boolean isNewEntity;
	private final boolean isDirty;
	private final Map dataInfo;

	public AfterSaveEntityEvent(Component target, Object entity,
			boolean isNewEntity, Component container) {
		this(target, entity, isNewEntity, container, null);
	}

	public AfterSaveEntityEvent(Component target, Object entity,
			boolean isNewEntity, Component container, Map dataInfo) {
		super(EVENT_NAME, target, entity, container);
		this.isNewEntity = isNewEntity;
		this.dataInfo = dataInfo;

		// The dirty flag comes from the "isDirty" key: a Boolean value is used as is, a null map
		// or missing key gives true, and a non-Boolean value throws ClassCastException.
		Object v;
		if (this.dataInfo != null && (v = this.dataInfo.get("isDirty")) != null) {
			this.isDirty = (Boolean)v;
		} else {
			this.isDirty = true;
		}
	}

	public boolean isNewEntity() {
		return isNewEntity;
	}

	public boolean isDirty() {
		return isDirty;
	}
}
