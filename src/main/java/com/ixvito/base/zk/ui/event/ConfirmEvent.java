/*
 * Carries the outcome of a confirmation as a ZK event named onConfirm, keeping the event that
 * triggered the confirmation next to the chosen button so a handler can resume the original
 * action.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Messagebox;

/**
 * 通知confirm的结果
 * 
 */
public class ConfirmEvent extends Event {
	public static final String EVENT_NAME = "onConfirm";

	private final org.zkoss.zk.ui.event.Event fromEvent;
	private final Object result;

	/**
	 * No target is given, and the result also becomes the event data.
	 */
	public ConfirmEvent(org.zkoss.zk.ui.event.Event fromEvent, Object result) {
		super(EVENT_NAME, null, result);
		this.fromEvent = fromEvent;
		this.result = result;
	}

	/**
	 * Messagebox.Button
	 */
	@Deprecated
	public Object getResult() {
		return com.ixvito.base.zk.zul.Messagebox.toIntType((Messagebox.Button) result);
	}

	public Messagebox.Button getResultButton() {
		return (Messagebox.Button) result;
	}

	public org.zkoss.zk.ui.event.Event getFromEvent() {
		return fromEvent;
	}

}
