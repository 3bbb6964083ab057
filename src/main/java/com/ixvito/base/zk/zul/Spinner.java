/*
 * Integer spinner that can be bound to a named entity field and skips base validation while a
 * client change request is being serviced. service raises a flag around the superclass handling of
 * onChange, and validate(Object) checks that flag, so values typed in the browser are stored
 * without the base constraint checks until validate() is called explicitly. setText notifies
 * EGridLikeEditCtrler after each text change. The field-binding accessors read and write the raw
 * value with no checks.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.mesg.MZul;

public class Spinner extends org.zkoss.zul.Spinner implements
		ValidatableElement {

	/**
	 * True only while service is handling an onChange request; validate(Object) reads it to bypass
	 * the base checks.
	 */
	private boolean isClientOnChange = false;

	/**
	 * Name of the bound entity property, stored as given.
	 */
	private String fld;

	public Spinner() {
		super();
	}

	public Spinner(int value) throws WrongValueException {
		super(value);
	}

	/**
	 * 主动触发校验，用于编辑表格
	 */
	public void validate() {
		// Called for its side effect; the result is discarded, and getTargetValue below throws on
		// a pending user error or a non-integer value.
		this.getValue();
	}

	/**
	 * 对于客户端触发的事件禁用base校验
	 */
	protected void validate(Object value) throws WrongValueException {
		// Skipped while a client onChange is being serviced.
		if (!isClientOnChange) {
			super.validate(value);
		}
	}

	public String getFld() {
		return this.fld;
	}

	public void setFld(String entityPropertyName) {
		this.fld = entityPropertyName;
	}

	// RawFldValue Setter/Getter/////////////////////////////////////////////////////////////////////////

	/**
	 * 绑定字段赋值
	 */
	public void setRawFldValue(Object value) {

		// 字段绑定赋值不进行任何校验
		super.setRawValue(value);
	}

	/**
	 * 获取绑定字段中的值
	 * 
	 * @return 退格后的值
	 */
	public Object getRawFldValue() {
		return this.getRawValue();
	}

	// Value Setter/Getter////////////////////////////////////////////////////////////////////

	/*
	 * @see org.zkoss.zul.impl.InputElement#setRawValue(java.lang.Object)
	 */
	public void setRawValue(Object value) {

		super.setRawValue(value);
	}

	/**
	 * 设置值
	 * 
	 * @param value
	 *            值
	 */
	public void setText(String value) throws WrongValueException {
		super.setText(value);

		// Runs after the superclass has stored the text, so the handler sees the new value.
		EGridLikeEditCtrler.handleChangedEvent(this);
	}

	/**
	 * 文本转换（触发校验）
	 */

	protected Object coerceFromString(String updatedValue)
			throws WrongValueException {

		return super.coerceFromString(updatedValue);
	}

	/**
	 * 获取值（触发校验）
	 */
	protected Object getTargetValue() throws WrongValueException {

		// A pending user error is rethrown before the stored value is inspected.
		checkUserError();

		// Null is allowed and returned as null.
		if (_value == null)
			return null;

		if (_value instanceof Integer) {
			return _value;
		}

		// Any non-Integer value, such as a Long, is reported as an integer-required error through
		// showCustomError.
		throw showCustomError(new WrongValueException(this,
				MZul.INTEGER_REQUIRED, _value));
	}

	public List getChildren() {
		return super.getChildren();
	}

	public void service(AuRequest request, boolean everError) {

		String cmd = request.getCommand();

		// Only onChange raises the flag; other commands keep normal validation.
		if (cmd.equals(Events.ON_CHANGE)) {
			this.isClientOnChange = true;
		}

		try {
			super.service(request, everError);
		} finally {
			// Cleared in finally so an exception from the superclass does not leave validation
			// disabled for later calls.
			if (cmd.equals(Events.ON_CHANGE)) {
				this.isClientOnChange = false;
			}
		}
	}

}
