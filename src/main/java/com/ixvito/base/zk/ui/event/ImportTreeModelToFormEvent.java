/*
 * Event named onImportTreeModelToForm, sent to a Window with the entity selected in a tree,
 * letting a listener veto importing it into the form.
 */
package com.ixvito.base.zk.ui.event;

import com.ixvito.base.zk.zul.Window;

import org.zkoss.zk.ui.event.Event;

/**
 * Tree类似DetailBox,可以导入数据至表单
 */
public class ImportTreeModelToFormEvent extends Event {
	public static final String EVENT_NAME = "onImportTreeModelToForm";

	/**
	 * Starts true, so the event reports importable unless a listener calls setImportable(false).
	 */
	private boolean importable = true;
	private final Object selectedEntity;

	public ImportTreeModelToFormEvent(Window target, Object selectedEntity) {
		super(EVENT_NAME, target, null);
		this.selectedEntity = selectedEntity;
	}

	public boolean isImportable() {
		return importable;
	}

	public void setImportable(boolean importable) {
		this.importable = importable;
	}

	public Object getSelectedEntity() {
		return selectedEntity;
	}

}
