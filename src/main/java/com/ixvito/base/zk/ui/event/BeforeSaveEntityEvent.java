/*
 * onBeforeSaveEntity event on StoppableEditActionEvent that adds a new-entity flag, a separate
 * object for validation, and a dirty flag read once from an optional dataInfo map.
 */
package com.ixvito.base.zk.ui.event;

import java.util.Map;

import org.zkoss.zk.ui.Component;

public class BeforeSaveEntityEvent extends StoppableEditActionEvent {
	public static final String EVENT_NAME = "onBeforeSaveEntity";

	private final boolean isNewEntity;
	private final boolean isDirty;
	/**
	 * Kept apart from the entity held by the superclass, and stored and returned as passed.
	 */
	private final Object tempEntityForValidate;
	private final Map dataInfo;

	public BeforeSaveEntityEvent(Component target, Object entity,
			boolean isNewEntity, Component container, Object tempEntityForValidate) {
		this(target, entity, isNewEntity, container, tempEntityForValidate, null);
	}

	public BeforeSaveEntityEvent(Component target, Object entity,
			boolean isNewEntity, Component container, Object tempEntityForValidate, Map dataInfo) {
		super(EVENT_NAME, target, entity, container);
		this.isNewEntity = isNewEntity;
		this.tempEntityForValidate = tempEntityForValidate;
		this.dataInfo = dataInfo;

		// A Boolean under "isDirty" sets the flag, a null map or missing key makes it true, and a
		// non-Boolean value throws ClassCastException.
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

	public Object getTempEntityForValidate() {
		return tempEntityForValidate;
	}

	public boolean isDirty() {
		return isDirty;
	}
}
