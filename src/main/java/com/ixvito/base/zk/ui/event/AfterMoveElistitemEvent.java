/*
 * onAfterMoveElistitem event fired on an Elistbox, storing the moved Elistitem, its reference item
 * and its index before the move, which updateSequenceField needs.
 */
package com.ixvito.base.zk.ui.event;

import com.ixvito.base.util.BeanUtils;
import com.ixvito.base.zk.zul.Elistbox;
import com.ixvito.base.zk.zul.Elistitem;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.event.Event;

public class AfterMoveElistitemEvent extends Event {
	public static final String EVENT_NAME = "onAfterMoveElistitem";

	private final Elistitem item;
	private final Elistitem refItem;
	private final int oldIndex;

	public AfterMoveElistitemEvent(Elistbox target, Elistitem item,
			Elistitem refItem, int oldIndex) {
		super(EVENT_NAME, target);
		this.item = item;
		this.refItem = refItem;
		this.oldIndex = oldIndex;
	}

	public Elistitem getItem() {
		return item;
	}

	public Elistitem getRefItem() {
		return refItem;
	}

	public int getOldIndex() {
		return oldIndex;
	}

	// Renumbers the items between the old and the new position
	public List updateSequenceField(String fieldName) {
		List beans = new ArrayList();
		// The index is read when the method is called, so the result depends on where the item
		// sits at that moment.
		int now = item.getIndex();
		int old = oldIndex;
		int start = now < old ? now : old;
		int end = now < old ? old : now;
		Object bean;
		Elistbox ebox = item.getListbox();
		// The range is inclusive: moving from index 5 to 2 gives start 2 and end 5, then sets the
		// field to 2, 3, 4 and 5 on four beans.
		for (int i = start; i <= end; ++i) {
			bean = ebox.getItemAtIndex(i).getValue();
			BeanUtils.setProperty(bean, fieldName, i);
			beans.add(bean);
		}
		return beans;
	}
}
