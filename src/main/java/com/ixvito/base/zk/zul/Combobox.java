/*
 * A combobox bound to an entity field that keeps the field value apart from the displayed text.
 * setRawFldValue stores the object and shows its string form, and a client onChange replaces the
 * stored value with the typed or chosen text. While service handles that onChange,
 * validate(Object) skips the inherited constraint check. setText and setSelectedItem report each
 * change to EGridLikeEditCtrler.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.WrongValueException;

public class Combobox extends org.zkoss.zul.Combobox implements
    MultiFldRelactionComponent {
  private boolean isClientOnChange = false;
  private Object fldValue;
  private String fld;
  
  public Combobox() {
    super();
  }

  public Combobox(String value) throws WrongValueException {
    super(value);
  }

  @Override
  public void validate() {
    // Called only for the check: getValue raises WrongValueException when the content is invalid,
    // and its result is dropped.
    getValue();
  }
  
  @Override
  protected void validate(Object value) throws WrongValueException {
    if (isClientOnChange == false) {
      super.validate(value);
    }
  }
  /**
   * 接口定义方法，获取字段名
   * @return String 字段名，无设置字段名返回null
   */
  @Override
  public String getFld() {
    return fld;
  }

  /**
   * 接口定义方法，设置本组件取对应实体bean属性名称
   * @param entityPropertyName
   */
  @Override
  public void setFld(String entityPropertyName) {
    fld = entityPropertyName;
  }

  /**
   * 接口定义方法，设置未格式化的值
   * @param value 值
   */
  @Override
  public void setRawFldValue(Object value) {
    // For example, an Integer 5 is kept as is in fldValue and shown as "5"; null clears both.
    fldValue = value;
    super.setRawValue(value == null ? null : value.toString());
  }

  /**
   * 接口定义方法，返回通过setRawFldValue存储的未格式化值，未调用过该方法时返回null
   * @return Object 未格式化值
   */
  @Override
  public Object getRawFldValue() {
    return fldValue;
  }

  /**
   * 重写setRawValue，直接交由父类处理，不更新fldValue
   * @param value 设置值
   */

  @Override
  public void setRawValue(Object value) {
    // Unlike setRawFldValue, this leaves fldValue unchanged, so getRawFldValue still returns the
    // last field value.
    super.setRawValue(value);
  }

  @Override
  public void setText(String value) throws WrongValueException {
    super.setText(value);
    EGridLikeEditCtrler.handleChangedEvent(this);
  }

  @Override
  public void setSelectedItem(org.zkoss.zul.Comboitem item) {
    super.setSelectedItem(item);
    EGridLikeEditCtrler.handleChangedEvent(this);
  }

  @Override
  public ListModel getModel() {
    return (ListModel) super.getModel();
  }
  
  @Deprecated
  @Override
  public void setModel(org.zkoss.zul.ListModel model) {
    // Casts to the framework's ListModel, so any other model type fails with ClassCastException.
    setModel((ListModel) model);
  }

  public void setModel(ListModel model) {
    super.setModel(model);
  }
  
  @Override
  public void service(AuRequest request, boolean everError) {
    String cmd = request.getCommand();
    // 客户端正常触发的改变事件不检查内容属于下拉项中的一项
    if (cmd.equals("onChange")) {
      isClientOnChange = true;
    }
    try {
      super.service(request, everError);
    } finally {
      if (cmd.equals("onChange")) {
        isClientOnChange = false;
      }
    }
    if (cmd.equals("onChange")) {
      // what the user typed or picked is the field's value from now on
      fldValue = getRawValue();
    }
  }

  @Override
  public List getChildren() {
    return super.getChildren();
  }

  @Override
  public List getItems() {
    return super.getItems();
  }
  
}
