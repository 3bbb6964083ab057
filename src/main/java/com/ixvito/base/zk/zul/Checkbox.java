/*
 * Checkbox that carries the name of an entity property and exchanges its value as a Boolean;
 * checking it through the public setter reports a change, while loading a raw value does not.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Checkbox extends org.zkoss.zul.Checkbox implements InputableElement {
	private String fld;

	public Checkbox() {
	}

	public Checkbox(String label, String image) {
		super(label, image);
	}

	public Checkbox(String label) {
		super(label);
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
	public void setRawFldValue(Object lastFldValue) {
		if (lastFldValue == null) {
			setChecked(false, false);
			return;
		}
		// Other types go through their string form, so "TRUE" gives true and "1" or "yes" gives
		// false.
		if (!(lastFldValue instanceof Boolean)) {
			lastFldValue = Boolean.valueOf(lastFldValue.toString());
		}
		setChecked(((Boolean) lastFldValue).booleanValue(), false);
	}

	@Override
	public Object getRawFldValue() {
		return isChecked();
	}

	/**
	 * <p>
	 * Sets checked or not. Then cause EGridLikeEditCtrler#handleChangedEvent if needed
	 */
	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, true);
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}

	/**
	 * setRawFldValue passes false so that loading a stored value is not treated as a user change.
	 */
	void setChecked(boolean checked, boolean handleChange) {
		super.setChecked(checked);
		if (handleChange)
			EGridLikeEditCtrler.handleChangedEvent(this);
	}
}
