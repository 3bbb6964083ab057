/*
 * Event named onEditModeChange telling listeners that an entity's container switched between
 * editable and read-only, and whether that entity is new.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

/**
 * 实体对应的容器编辑模式发生了改变
 * 
 * 
 */
public class EditModeChangeEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onEditModeChange";
	private final boolean isEditableMode;
	private final boolean isNewEntity;

	public EditModeChangeEvent(Component target, Object entity, boolean isNewEntity, Component container,
			boolean isEditableMode) {
		super(EVENT_NAME, target, entity, container);
		this.isEditableMode = isEditableMode;
		this.isNewEntity = isNewEntity;
	}

	public boolean isEditableMode() {
		return isEditableMode;
	}

	/**
	 * Always the negation of isEditableMode, so the two getters never agree.
	 */
	public boolean isReadOnlyMode() {
		return !isEditableMode;
	}

	public boolean isNewEntity() {
		return isNewEntity;
	}

	/**
	 * Only delegates to the inherited getter.
	 */
	@Override
	public Component getContainer() {
		return super.getContainer();
	}

	@Override
	public Object getEntity() {
		return super.getEntity();
	}

}
