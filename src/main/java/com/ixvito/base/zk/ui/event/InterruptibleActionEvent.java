package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Messagebox;

/**
 * 可中断操作的事件,此类事件支持提示是否确认继续执行操作
 *
 *1.可以在发出事件的一端，设置三个提示，第一个为提示文本消息，第二个为按钮类型，第三个为默认焦点按钮。<br>
 *  若还需要接收通知的一端知道用户点击了什么按钮，则可以再指定一个EventListener非null实例
 *2.可以在操作被完成后或某些异常情况下调用！this.setContinuable(false);  &nbsp;&nbsp;以便后续流程可以被正常中断
 *3.必须要在下面这种形式的代码块中执行
     <code>
      &nbsp;&nbsp; if(!event.isContinuable()){
        return;
      } 
     </code>
     以便可以正常中断
     
 */
public interface InterruptibleActionEvent {

	/**
	 * Every implementation here starts with true. Each handler must check this first and return
	 * when it is false, because nothing in the event itself stops later listeners from running.
	 */
	public boolean isContinuable();

	/**
	 * Setting false is the only way to interrupt the chain. Implementations here never reset it on
	 * their own, so it stays false unless a handler sets it back to true.
	 */
	public void setContinuable(boolean continuable);

	/**
	 * @return  返回自定义的消息
	 */
	public abstract String getConfirmMsg();

	/**
	 *此方法已过时，使用{@link #getConfirmEnumButtons()}代替
	 * 
	 * @return 返回int类型的按钮值
	 * @see  Messagebox
	 */
	@Deprecated
	public int getConfirmButtons();
	/** 
	 * @return 返回自定义按钮样式
	 */
	public Messagebox.Button[] getConfirmEnumButtons();
	/**
	 * @return 返回自定义按钮的label,顺序必须与getConfirmEnumButtons()返回的Button一一对应
	 */
	public String[] getCustomButtonLabels();

	/**
	 * 此方法已过时,使用{@link #getDefaultFocusEnumButton()}代替
	 * @return 返回int类型的按钮值
	 * @see  Messagebox
	 */
	@Deprecated
	public int getDefaultFocusButton();

	/**
	 * @return 返回默认聚焦按钮.
	 */
	public Messagebox.Button getDefaultFocusEnumButton();

	/**
	 * @return 返回自定义的EventListener
	 */
	public EventListener getConfirmListener();

	/**
	 * 此方法已过时，使用{@link #setConfirmListener(String, org.zkoss.zul.Messagebox.Button[], String[], org.zkoss.zul.Messagebox.Button, EventListener)}代替
	 * 
	 * @param customConfirmMsg
	 *            自定义的消息
	 * @param customConfirmBtns
	 *            int类型的按钮值
	 * @param defaultFocusBtn
	 *            默认聚焦按钮
	 * @param listener
	 *            自定义的EventListener
	 */
	@Deprecated
	public void setConfirmListener(String customConfirmMsg, int customConfirmBtns, int defaultFocusBtn,
			EventListener listener);
	/**
	 * setConfirmListener()
	 * @param customConfirmMsg  自定义的消息
	 * @param customConfirmBtns  自定义按钮样式
	 * @param btnLabels   自定义按钮的label,顺序必须与customConfirmBtns一一对应
	 * @param defaultFocusBtn  默认聚焦按钮
	 * @param listener  自定义的EventListener
	 * @see  Messagebox
	 */
	public void setConfirmListener(String customConfirmMsg, Messagebox.Button[] customConfirmBtns, String[] btnLabels,
			Messagebox.Button defaultFocusBtn, EventListener listener);

}
