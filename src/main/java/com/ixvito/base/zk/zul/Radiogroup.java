/*
 * Radio group whose value is the string value of the checked Radio, with an optional ZK constraint
 * applied when the value is read or set through the validating accessors. The raw accessors skip
 * validation. setRawSelectedValue checks the radio whose value equals the given string, unchecks
 * the rest, and then notifies EGridLikeEditCtrler once. An onCheck listener clears the error mark
 * and revalidates after the user picks a radio, and the fld accessors bind the group to an entity
 * property without a change notification.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ConstraintHelper;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.ext.Constrainted;

/**
 * 改造实现以达到以下目的：
 * <ol>
 * <li>可增强onCheck情况下的焦点显示</li>
 * <li>可返回应用端的值</li>
 * </ol>
 */
public class Radiogroup extends org.zkoss.zul.Radiogroup implements ValidatableElement, Constrainted{
	private static final Logger log = LoggerFactory.getLogger(Radiogroup.class);
	protected org.zkoss.zul.Constraint constraint;
	/**
	 * Kept here rather than in the superclass; setDisabled also pushes the flag to each child
	 * Radio.
	 */
	private boolean isDisabled;

	public Radiogroup(){
		addEventListener("onCheck", OnCheckListener.INS);
	}
	
	private static final class OnCheckListener implements EventListener{
		private static final OnCheckListener INS = new OnCheckListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Component target = event.getTarget();
			Radiogroup grp;
			// The event can target either a Radio or the group itself, so the group is resolved
			// from both cases.
			if(target instanceof Radio){
				Radio rdo = (Radio)target;
				grp = rdo.getRadiogroup();
			}else{
				grp = (Radiogroup)target;
			}
			grp._onCheck();
		}
	}
	
	private void _onCheck(){
		log.debug("onCheck");
		List<Component> rdos = getItems();
		// Takes the last radio in the group as the component whose error mark is cleared, then
		// revalidates the current selection.
		Component targetComp = rdos.get(rdos.size()-1);
		Clients.clearWrongValue(targetComp);
		validate();
	}
	
	@Override
	public boolean isDisabled() {
		return isDisabled;
	}
	
	@Override
	public List getItems() {
		return super.getItems();
	}
	
	@Override
	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
		for(Object child:getItems()){
			Radio rdo = (Radio)child;
			rdo.setDisabled(isDisabled);
		}
	}

	public String getSelectedValue() {
		String value = getRawSelectedValue();
		validate(value);
		return value;
	}
	
	public void setSelectedValue(String value) {
		validate(value);
		setRawSelectedValue(value);
	}
	
	public void setRawSelectedValue(String value) {
		setRawSelectedValue(value, true);
	}
	
	private void setRawSelectedValue(String value, boolean handleChange) {
		for(Object child:getItems()){
			Radio rdo = (Radio)child;
			// Matches each radio's value against the given string; for example, value "B" with
			// radios valued A, B and C checks only B and unchecks the other two.
			boolean checked = ObjectUtils.equals(rdo.getValue(), value);
			rdo.setChecked(checked, false);
		}
		if (handleChange) {
			EGridLikeEditCtrler.handleChangedEvent(this);
		}
	}
	
	public String getRawSelectedValue() {
		Radio item = (Radio)super.getSelectedItem();
		String value = null;
		if(item != null){
			value = (String)item.getValue();
		}
		return value;
	}
	
	protected void validate(Object value) {
		if (constraint != null){
			constraint.validate(this, value);
		}
	}
	
	@Override
	public void validate() {
		getSelectedValue();
	}
	
	/**
	 * Retruns the constraint
	 */
	public org.zkoss.zul.Constraint getConstraint() {
		return constraint;
	}
	
	/**
	 * Sets the constraint.
	 * @param constraint the constraint that this radiogroup is based on.
	 */
	public void setConstraint(org.zkoss.zul.Constraint constraint) {
		this.constraint = constraint;
	}
	
	public void setConstraint(String constraint) {
		setConstraint(ConstraintHelper.getConstraint(constraint,
				"required"));
	}
	
	private String fld;
	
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
		String strValue;
		// Non-string values go through toString, so Integer 3 selects the radio valued "3"; the
		// change is applied without notifying the edit controller.
		if(value !=null && !(value instanceof String)){
			strValue = value.toString();
		}else{
			strValue = (String) value;
		}
		setRawSelectedValue(strValue, false);
	}
	
	@Override
	public Object getRawFldValue() {
		return getRawSelectedValue();
	}
}
