/*
 * An integer box bound to an entity property name. It skips constraint validation while a client
 * onChange request is being serviced, and reports each successful setText to the edit controller.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.WrongValueException;

public class Intbox extends org.zkoss.zul.Intbox implements ValidatableElement {
	private boolean	isClientOnChange	= false;
	private String	fld;

	public Intbox() {
		super();
	}

	public Intbox(int value) throws WrongValueException {
		super(value);
	}

	@Override
	public void validate() {
		// Reading the value makes the superclass validate the current input and raise
		// WrongValueException when it is invalid.
		getValue();
		return;
	}

	@Override
	protected void validate(Object value) throws WrongValueException {
		// Suppressed only during a client onChange request; see service.
		if (!isClientOnChange) {
			super.validate(value);
		}
	}

	@Override
	public String getFld() {
		return fld;
	}

	public void setFld(String entityPropertyName) {
		this.fld = entityPropertyName;
	}

	public void setRawFldValue(Object value) {
		super.setRawValue(value);
	}

	public Object getRawFldValue() {
		return getRawValue();
	}

	@Override
	public void setRawValue(Object value) {
		super.setRawValue(value);
	}

	@Override
	public void setText(String value) throws WrongValueException {
		// 抛出异常,避免之后的语句被执行
		super.setText(value);
		EGridLikeEditCtrler.handleChangedEvent(this);
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}

	// 客户端onChange期间跳过校验
	@Override
	public void service(AuRequest request, boolean everError) {
		String cmd = request.getCommand();
		boolean commandResponse = cmd.equals("onChange");
		// The flag is cleared in finally, so an exception during servicing does not leave
		// validation switched off.
		if (commandResponse) {
			isClientOnChange = true;
		}
		try {
			super.service(request, everError);
		} finally {
			if (commandResponse) {
				isClientOnChange = false;
			}
		}
	}
	@Override
	protected Object coerceFromString(String value) throws WrongValueException {
		return super.coerceFromString(value);
	}
}
