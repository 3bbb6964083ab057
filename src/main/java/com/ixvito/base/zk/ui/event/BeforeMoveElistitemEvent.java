/*
 * onBeforeMoveElistitem event on an Elistbox, built on StoppableActionEvent with a null third
 * argument and holding the Elistitem to move and its reference item.
 */
package com.ixvito.base.zk.ui.event;

import com.ixvito.base.zk.zul.Elistbox;
import com.ixvito.base.zk.zul.Elistitem;

public class BeforeMoveElistitemEvent extends StoppableActionEvent {
	public static final String EVENT_NAME = "onBeforeMoveElistitem";

	private final Elistitem item;
	private final Elistitem refItem;

	public BeforeMoveElistitemEvent(Elistbox target, Elistitem item,
			Elistitem refItem) {
		super(EVENT_NAME, target, null);
		this.item = item;
		this.refItem = refItem;
	}

	public Elistitem getItem() {
		return item;
	}

	public Elistitem getRefItem() {
		return refItem;
	}
}
