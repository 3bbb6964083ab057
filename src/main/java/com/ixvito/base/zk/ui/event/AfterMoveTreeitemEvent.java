/*
 * onAfterMoveTreeitem event on a Tree storing the moved Treeitem, its reference item and its index
 * before the move; updateSequenceField renumbers siblings using that index.
 */
package com.ixvito.base.zk.ui.event;

import com.ixvito.base.util.BeanUtils;
import com.ixvito.base.zk.zul.Tree;
import com.ixvito.base.zk.zul.Treechildren;
import com.ixvito.base.zk.zul.Treeitem;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.event.Event;

public class AfterMoveTreeitemEvent extends Event {
	public static final String EVENT_NAME = "onAfterMoveTreeitem";

	private final Treeitem item;
	private final Treeitem refItem;
	private final int oldIndex;

	public AfterMoveTreeitemEvent(Tree target, Treeitem item,
			Treeitem refItem, int oldIndex) {
		super(EVENT_NAME, target);
		this.item = item;
		this.refItem = refItem;
		this.oldIndex = oldIndex;
	}

	public Treeitem getItem() {
		return item;
	}

	public Treeitem getRefItem() {
		return refItem;
	}

	public int getOldIndex() {
		return oldIndex;
	}

	// Renumbers the items between the old and the new position
	public List updateSequenceField(String fieldName) {
		List beans = new ArrayList();
		// The index is taken when the method is called, so the result reflects the item's position
		// at that moment.
		int now = item.getIndex();
		int old = oldIndex;
		int start = now < old ? now : old;
		int end = now < old ? old : now;
		Object bean;
		// These are the siblings under the item's Treechildren parent; the cast throws
		// ClassCastException if the parent is another type, and old must be a valid index in this
		// list or get throws.
		List<Treeitem> list = ((Treechildren) item.getParent()).getChildren();
		for (int i = start; i <= end; ++i) {
			bean = list.get(i).getValue();
			BeanUtils.setProperty(bean, fieldName, i);
			beans.add(bean);
		}
		return beans;
	}
}
