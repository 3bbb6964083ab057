/*
 * Event named onRenderEntity announcing that a container is ready to show an entity, carrying
 * whether the entity is new and whether the container is editable.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

/**
 * 实体对应的容器为显示实体做好准备
 */
public class RenderEntityEvent extends HasEntityEvent {
	public static final String EVENT_NAME = "onRenderEntity";
	private final boolean isEditableMode;
	private final boolean isNewEntity;

	public RenderEntityEvent(Component target, Object entity, boolean isNewEntity, Component container,
			boolean isEditableMode) {
		super(EVENT_NAME, target, entity, container);
		this.isEditableMode = isEditableMode;
		this.isNewEntity = isNewEntity;
	}

	public boolean isEditableMode() {
		return isEditableMode;
	}

	/**
	 * Derived as the negation of isEditableMode rather than stored.
	 */
	public boolean isReadOnlyMode() {
		return !isEditableMode;
	}

	/**
	 * Only delegates to the inherited getter.
	 */
	@Override
	public Component getContainer() {
		return super.getContainer();
	}

	public boolean isNewEntity() {
		return isNewEntity;
	}

	@Override
	public Object getEntity() {
		return super.getEntity();
	}

}
