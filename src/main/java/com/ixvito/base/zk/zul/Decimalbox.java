/*
 * A decimal input bound to an entity field; its raw field value is the component's raw value
 * itself. Like the other boxes, it skips the inherited constraint check while service handles a
 * client onChange. setText reports each change to EGridLikeEditCtrler.
 */
package com.ixvito.base.zk.zul;

import java.math.BigDecimal;
import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.WrongValueException;

public class Decimalbox extends org.zkoss.zul.Decimalbox implements
    ValidatableElement {

  private boolean isClientOnChange = false;
  private String fld;
  
  public Decimalbox() {
    super();
  }

  public Decimalbox(BigDecimal value) throws WrongValueException {
    super(value);
  }

  @Override
  public void validate() {
    // Run for the check alone: getValue raises WrongValueException on invalid content, and the
    // result is dropped.
    getValue();
  }
  
  @Override
  protected void validate(Object value) throws WrongValueException {
    // Only the flag set by service turns the check off; every other call validates.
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
    super.setRawValue(value);
  }

  /**
   * 接口定义方法，返回未格式化值
   * @return Object 未格式化值
   */
  @Override
  public Object getRawFldValue() {
    return getRawValue();
  }

  @Override
  public void setRawValue(Object value) {
    super.setRawValue(value);
  }
  

  @Override
  public void setText(String value) throws WrongValueException {
    super.setText(value);
    EGridLikeEditCtrler.handleChangedEvent(this);
  }
  
  @Override
  public void service(AuRequest request, boolean everError) {
    String cmd = request.getCommand();
    if (cmd.equals("onChange")) {
      isClientOnChange = true;
    }
    // The flag is cleared in finally, so an exception from the inherited handling does not leave
    // validation switched off.
    try {
      super.service(request, everError);
    } finally {
      if (cmd.equals("onChange")) {
        isClientOnChange = false;
      }
    }
  }
  
  @Override
  public List getChildren() {
    return super.getChildren();
  }

  @Override
  protected Object coerceFromString(String value) throws WrongValueException {
    return super.coerceFromString(value);
  }
  
}
