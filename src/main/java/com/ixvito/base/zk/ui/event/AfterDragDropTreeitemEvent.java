/*
 * onAfterDragDropTreeitem event whose target must be a Tree, recording the Treeitem that was moved
 * and the component it was dropped on.
 */
package com.ixvito.base.zk.ui.event;

import com.ixvito.base.zk.zul.Tree;
import com.ixvito.base.zk.zul.Treeitem;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class AfterDragDropTreeitemEvent extends Event {
	public static final String EVENT_NAME = "onAfterDragDropTreeitem";

	private final Treeitem movedItem;
	/**
	 * Typed as Component rather than Treeitem, so the drop target may be any component.
	 */
	private final Component goalComponent;

	public AfterDragDropTreeitemEvent(Tree target, Treeitem movedItem,
			Component goalComponent) {
		super(EVENT_NAME, target);
		this.movedItem = movedItem;
		this.goalComponent = goalComponent;
	}

	public Treeitem getMovedItem() {
		return movedItem;
	}

	public Component getGoalComponent() {
		return goalComponent;
	}
}
