/*
 * Double spinner bound to the entity property named by fld, which tells EGridLikeEditCtrler
 * whenever its text is set. While the client's onChange request is being serviced the constraint
 * check is skipped, and validate() runs it on demand. getTargetValue accepts only Double values.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.mesg.MZul;

public class Doublespinner extends org.zkoss.zul.Doublespinner implements
		ValidatableElement {
	private boolean isClientOnChange = false;
	private String fld;

	public Doublespinner() {
	}

	public Doublespinner(double value) throws WrongValueException {
		super(value);
	}

	@Override
	public void validate() {
		// Relies on getValue raising WrongValueException for invalid input.
		getValue();
	}

	@Override
	protected void validate(Object value) throws WrongValueException {
		// Skipped only during a client onChange request; all other calls still check.
		if (!isClientOnChange)
			super.validate(value);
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
	public void setRawFldValue(Object value){
		// Bypasses setText, so EGridLikeEditCtrler is not notified.
		super.setRawValue(value);
	}
	
	@Override
	public Object getRawFldValue() {
		return getRawValue();
	}
	@Override
	public void setRawValue(Object value){
		super.setRawValue(value);
	}

	@Override
	public void setText(String value) throws WrongValueException {
		super.setText(value);
		// Runs only after the superclass accepted the text, so invalid input throws before the
		// controller hears of it.
		EGridLikeEditCtrler.handleChangedEvent(this);
	}

	protected Object getTargetValue() throws WrongValueException {
		// Any pending input error is raised first. A null value yields null and a Double is
		// returned as is; anything else becomes a WrongValueException passed through
		// showCustomError.
		checkUserError();
		if (_value == null) {
			return null;
		}
		if (_value instanceof Double) {
			return _value;
		}
		throw showCustomError(new WrongValueException(this, 
				MZul.NUMBER_REQUIRED, _value));
    }
	
	@Override
	protected Object[] toNumberOnly(String val) {
		return super.toNumberOnly(val);
	}
	
	@Override
	public void service(AuRequest request, boolean everError) {
		String cmd;
		// The flag is set only for an onChange request and cleared once servicing ends,
		// whether it returns normally or throws.
		if ((cmd = request.getCommand()).equals("onChange"))
			isClientOnChange = true;
		try {
			super.service(request, everError);
		} finally {
			if (cmd.equals("onChange"))
				isClientOnChange = false;
		}
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}

	@Override
	protected Object coerceFromString(String value)
			throws WrongValueException {		
		return super.coerceFromString(value);
	}
}
