/*
 * Entity-bearing counterpart of StoppableEditAction2Event: it extends HasEntityEvent so listeners
 * also receive the entity and its container, and it implements InterruptibleActionEvent by storing
 * a continuable flag plus confirmation settings. Every button setting is kept both as a legacy int
 * and as a Messagebox.Button. Both setConfirmListener overloads write both forms, so either getter
 * family reflects the latest call.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Messagebox;

/**
 * 可编缉操作的事件,若该事件代表的某个动作不可继续执行，则事件的接收端只需要设置
 * this.setContinuable(false)即可以便其他的接收端可以正常地跳过该次动作
 * 
 */
class StoppableEditActionEvent extends HasEntityEvent implements InterruptibleActionEvent {
	/**
	 * Starts true; any receiver may set it false so later receivers skip the action.
	 */
	private boolean continuable = true;

	private String customConfirmMsg;
	private int customConfirmBtns;
	private String[] btnLabels;
	private Messagebox.Button[] customConfirmEnumBtns;
	private int defaultFocusBtn;
	private Messagebox.Button defaultFocusEnumBtn;
	private EventListener listener;

	public StoppableEditActionEvent(String name, Component target, Object entity, Component container) {
		super(name, target, entity, container);
	}

	@Override
	public boolean isContinuable() {
		return continuable;
	}

	@Override
	public void setContinuable(boolean continuable) {
		this.continuable = continuable;
	}

	@Override
	@Deprecated
	public void setConfirmListener(String customConfirmMsg, int customConfirmBtns, int defaultFocusBtn,
			EventListener listener) {
		this.customConfirmMsg = customConfirmMsg;
		this.customConfirmBtns = customConfirmBtns;
		// Clears labels left by an earlier call, since int-based buttons carry no labels.
		this.btnLabels = null;
		this.defaultFocusBtn = defaultFocusBtn;
		// The enum values come from the int values through the project's Messagebox helper, so
		// both forms describe the same buttons.
		customConfirmEnumBtns = com.ixvito.base.zk.zul.Messagebox.toButtonTypes(customConfirmBtns);
		defaultFocusEnumBtn = com.ixvito.base.zk.zul.Messagebox.toButtonType(defaultFocusBtn);

		this.listener = listener;
	}

	@Override
	public void setConfirmListener(String customConfirmMsg, Messagebox.Button[] customConfirmBtns, String[] btnLabels,
			Messagebox.Button defaultFocusBtn, EventListener listener) {
		this.customConfirmMsg = customConfirmMsg;
		// Converts the given enums back to ints, so callers of the deprecated int getters see the
		// same buttons as enum readers.
		this.customConfirmBtns = com.ixvito.base.zk.zul.Messagebox.toIntType(customConfirmBtns);
		this.btnLabels = btnLabels;
		this.defaultFocusBtn = com.ixvito.base.zk.zul.Messagebox.toIntType(defaultFocusBtn);
		this.customConfirmEnumBtns = customConfirmBtns;
		this.defaultFocusEnumBtn = defaultFocusBtn;

		this.listener = listener;
	}

	@Override
	public String getConfirmMsg() {
		return customConfirmMsg;
	}

	@Override
	@Deprecated
	public int getConfirmButtons() {
		return customConfirmBtns;
	}

	@Override
	public Messagebox.Button[] getConfirmEnumButtons() {
		return customConfirmEnumBtns;
	}

	@Override
	public String[] getCustomButtonLabels() {
		return btnLabels;
	}

	@Override
	@Deprecated
	public int getDefaultFocusButton() {
		return defaultFocusBtn;
	}

	@Override
	public Messagebox.Button getDefaultFocusEnumButton() {
		return defaultFocusEnumBtn;
	}

	@Override
	public EventListener getConfirmListener() {
		return listener;
	}

}
