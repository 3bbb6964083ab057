/*
 * Event named onDeleteEntity that carries the entity to delete and its container in the shared
 * HasEntityEvent fields.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

/**
 * 删除实体的事件
 */
public class DeleteEntityEvent extends HasEntityEvent {

	public static final String EVENT_NAME = "onDeleteEntity";

	public DeleteEntityEvent(Component target, Object entity, Component container) {
		super(EVENT_NAME, target, entity, container);
	}
}
