/*
 * Event named onSaveEntity carrying an entity to save, whether it is new, and an optional map of
 * extra data from which the dirty flag is read.
 */
package com.ixvito.base.zk.ui.event;

import java.util.Map;

import org.zkoss.zk.ui.Component;

/**
 * 保存实体的事件
 */
public class SaveEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onSaveEntity";

	private final boolean isNewEntity;

	private final boolean isDirty;

	/**
	 * 额外附加信息
	 */
	private final Map dataInfo;

	/**
	 * Passes a null map, so isDirty becomes true.
	 */
	public SaveEntityEvent(Component target, Object entity, boolean isNewEntity, Component container) {
		this(target, entity, isNewEntity, container, null);
	}

	public SaveEntityEvent(Component target, Object entity, boolean isNewEntity, Component container, Map dataInfo) {
		super(EVENT_NAME, target, entity, container);
		this.isNewEntity = isNewEntity;
		this.dataInfo = dataInfo;

		// 未指定isDirty时默认为true
		Object v;
		// A map holding isDirty=false yields false, while a null map or missing key yields true; a
		// non-Boolean value makes the cast throw ClassCastException.
		if (this.dataInfo != null && (v = this.dataInfo.get("isDirty")) != null) {
			this.isDirty = (Boolean) v;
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
