/*
 * Extends the ZK list item so that text does not wrap, clones keep their value, and an item
 * becomes unselected when it is made non-checkable. When no value has been set, getValue reads it
 * once from the listbox model at this item's index and stores it. Inside a Select, setValue
 * converts each value to the Select's declared value type.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;

public class Listitem extends org.zkoss.zul.Listitem {
	public Listitem() {
		init();
	}

	public Listitem(String label, Object value) {
		super(label, value);
		init();
	}

	public Listitem(String label) {
		super(label);
		init();
	}
	
	private void init() {
		// Every constructor calls init, so each item starts with text kept on one line.
		setStyle("white-space:nowrap;");
	}

	@Override
	public Object clone() {
		Listitem item = (Listitem)super.clone();
		// The value is copied onto the clone by an explicit call, so the clone returns the same
		// value object.
		item.setValue(getValue());
		return item;
	}
	
	/* (non-Javadoc)
	 * @see org.zkoss.zk.ui.ComponentCtrl#getChildren()
	 */
	@Override
	public List getChildren() {
		return super.getChildren();
	}

	public Component getComponent(String id) {
		return ComponentUtils.getFellow(id, this);
	}
	
	/* (non-Javadoc)
	 * @see org.zkoss.zul.Listitem#getListbox()
	 */
	@Override
	public Listbox getListbox() {
		return (Listbox)super.getListbox();
	}
	
	@Override
	public void setCheckable(boolean checkable) {
		// A selected item is unselected before it becomes non-checkable, so it cannot stay
		// selected with no checkbox to clear it.
		if(!checkable && isSelected()) setSelected(false);
		super.setCheckable(checkable);
	}

	/**
	 * 返回值
	 * <p>如果当前尚未设置值，且还未从listModel中获取，则先尝试从listModel中获取。</p>
	 * 
	 * @return 值
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue() {
		Object value = super.getValue();
		// The model is read only when no value is set, the item is not yet loaded, and it belongs
		// to a listbox. setValue stores the element, so later calls skip the model, and the Select
		// conversion below also applies.
		if (value == null && !isLoaded() && getListbox() != null) {
			ListModel model = getListbox().getModel();
			if (model != null) {
				value = model.getElementAt(getIndex());
				setValue(value);
			}
		}
		return (T) value;
	}
	
	/**
	 * 设置值
	 * <p>如果父元素是{@link Select}，则根据其值类型设置值，否则直接设置到父类方法中。</p>
	 * 
	 * @param value 值
	 */
	@Override
	public void setValue(Object value) {
		// Example: valueType "int" and value "42" give Integer 42, and "char" keeps the first
		// character. A bad number throws NumberFormatException, an empty string with "char" throws
		// StringIndexOutOfBoundsException, and any other type leaves the value unchanged.
		if (value != null && getParent() instanceof Select) {
			Select sel = (Select) this.getParent();
			// 根据选项值类型，转换选项值
			String valueType = sel.getValueType();
			if ("boolean".equals(valueType)) {
				value = Boolean.valueOf(value.toString());
			}else if ("char".equals(valueType)) {
				value = value.toString().charAt(0);
			}else if ("short".equals(valueType)) {
				value = Short.valueOf(value.toString());
			}else if ("int".equals(valueType)) {
				value = Integer.valueOf(value.toString());
			}else if ("long".equals(valueType)) {
				value = Long.valueOf(value.toString());
			}else if ("float".equals(valueType)) {
				value = Float.valueOf(value.toString());
			}else if ("double".equals(valueType)) {
				value = Double.valueOf(value.toString());
			}
		}
		super.setValue(value);
	}

}
