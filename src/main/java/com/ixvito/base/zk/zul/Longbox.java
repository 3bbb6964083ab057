/*
 * Extends the ZK long box to fit the package's validatable-field scheme. It stores a field name
 * and exposes the raw value. While the client sends an onChange, validation is turned off, and
 * every setText notifies EGridLikeEditCtrler. validate() checks the value by reading it.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.WrongValueException;

public class Longbox extends org.zkoss.zul.Longbox implements ValidatableElement {
	/**
	 * True only while service is handling an onChange request from the client.
	 */
	private boolean isClientOnChange = false;
	
	private String fld;
	
	public Longbox() {
		super();
	}

	public Longbox(int value) throws WrongValueException {
		super(value);
	}

	public Longbox(long value) throws WrongValueException {
		super(value);
	}

	@Override
	public void validate() {
		// Validation happens as a side effect of reading the value; the result itself is not used.
		getValue();
	}

	@Override
	protected void validate(Object value) throws WrongValueException {
		// During a client onChange, the value is accepted without the superclass's constraint
		// check.
		if (!isClientOnChange) super.validate(value);
	}

	@Override
	public String getFld() {
		return fld;
	}

	@Override
	public void setFld(String entityPropertyName) {
		this.fld = entityPropertyName;
	}

	@Override
	public void setRawFldValue(Object value) {
		super.setRawValue(value);
	}
	
	@Override
	public Object getRawFldValue() {
		return super.getRawValue();
	}
	
	@Override
	public void setRawValue(Object value) {
		super.setRawValue(value);
	}

	@Override
	public void setText(String value) throws WrongValueException {
		super.setText(value);
		// Runs only after super.setText returns, so text that is rejected does not reach the edit
		// controller.
		EGridLikeEditCtrler.handleChangedEvent(this);
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zul.Longbox#service(org.zkoss.zk.au.AuRequest, boolean)
	 */
	@Override
	public void service(AuRequest request, boolean everError) {
		final String cmd = request.getCommand();
		// Set only for onChange and cleared in finally, so an exception in service cannot leave
		// validation turned off.
		if(cmd.equals("onChange"))
			isClientOnChange = true;
		try {
			super.service(request, everError);
		} finally {
			if(cmd.equals("onChange"))
				isClientOnChange = false;
		}
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zul.Longbox#coerceFromString(java.lang.String)
	 */
	@Override
	protected Object coerceFromString(String value) throws WrongValueException {
		return super.coerceFromString(value);
	}
	
}
