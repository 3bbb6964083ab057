/*
 * Records one pending change to an entity as exactly one of add, modify or delete, together with
 * its container and a temporary copy used for validation.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

public class DirtyEntry {
	private final char flag;
	private final Object entity;
	private final Component container;
	private Object tempEntity;

	public DirtyEntry(boolean isNewEntity, boolean isModifyEntity, boolean isDeleteEntity, Object entity,
			Component container, Object tempEntity) {
		// Counts the true flags: new and modify both true gives 2 and throws, while only delete
		// true gives 1 and passes.
		int buf = (isNewEntity ? 1 : 0) + (isModifyEntity ? 1 : 0) + (isDeleteEntity ? 1 : 0);
		if (buf != 1) {
			throw new IllegalArgumentException("One and only one of isAdd,isModify,and isDelete must be true");
		}
		this.flag = isNewEntity ? 'A' : (isModifyEntity ? 'M' : (isDeleteEntity ? 'D' : ' '));
		this.entity = entity;
		this.container = container;
		this.tempEntity = tempEntity;
	}

	public boolean isNewEntity() {
		return flag == 'A' ? true : false;
	}

	public boolean isModifyEntity() {
		return flag == 'M' ? true : false;
	}

	public boolean isDeleteEntity() {
		return flag == 'D' ? true : false;
	}

	public Object getEntity() {
		return entity;
	}

	public Component getContainer() {
		return container;
	}

	public Object getTempEntityForValidate() {
		return tempEntity;
	}

	/**
	 * Package-private so SaveAllEntityEvent can clear the copy to null.
	 */
	void setTempEntity(Object tempEntity) {
		this.tempEntity = tempEntity;
	}
}
