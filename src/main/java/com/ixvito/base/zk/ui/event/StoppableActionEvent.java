/*
 * Package-private base for events whose listeners can stop later steps: the continuable flag
 * starts true and any listener may set it false for the next reader to check.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * 该事件支持是否可继续执行后续动作
 */
class StoppableActionEvent extends Event {
	private boolean continuable = true;

	public StoppableActionEvent(String name, Component target, Object data) {
		super(name, target, data);
	}

	public boolean isContinuable() {
		return continuable;
	}

	public void setContinuable(boolean continuable) {
		this.continuable = continuable;
	}

}
