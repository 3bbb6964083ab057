/*
 * onBeforeDragDropTreeitem event on a Tree that extends StoppableActionEvent with null as its
 * third argument, recording the dragged Treeitem and the component it is being dropped onto.
 */
package com.ixvito.base.zk.ui.event;

import com.ixvito.base.zk.zul.Tree;
import com.ixvito.base.zk.zul.Treeitem;

import org.zkoss.zk.ui.Component;

public class BeforeDragDropTreeitemEvent extends StoppableActionEvent {
	public static final String EVENT_NAME = "onBeforeDragDropTreeitem";

	private final Treeitem movedItem;
	private final Component goalComponent;

	public BeforeDragDropTreeitemEvent(Tree target, Treeitem movedItem,
			Component goalComponent) {
		super(EVENT_NAME, target, null);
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
