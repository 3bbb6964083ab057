/*
 * onBeforeMoveTreeitem event on a Tree, built on StoppableActionEvent with a null third argument
 * and holding the Treeitem to move and its reference item.
 */
package com.ixvito.base.zk.ui.event;

import com.ixvito.base.zk.zul.Tree;
import com.ixvito.base.zk.zul.Treeitem;

public class BeforeMoveTreeitemEvent extends StoppableActionEvent {
	public static final String EVENT_NAME = "onBeforeMoveTreeitem";

	private final Treeitem item;
	private final Treeitem refItem;

	public BeforeMoveTreeitemEvent(Tree target, Treeitem item,
			Treeitem refItem) {
		super(EVENT_NAME, target, null);
		this.item = item;
		this.refItem = refItem;
	}

	public Treeitem getItem() {
		return item;
	}

	public Treeitem getRefItem() {
		return refItem;
	}
}
