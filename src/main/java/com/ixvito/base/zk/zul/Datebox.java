/*
 * A date input bound to an entity field. It holds a Date internally, while the field side may be a
 * Date or a string in dbFormat. setRawFldValue converts incoming values, and setRawValue goes
 * through it. The two getRawFldValue variants convert back, formatting with dbFormat when a string
 * is wanted. getRawValue trims each stored Date to the fields of the display format, which the
 * constructors set from BaseConf. As in the other input boxes, validation is skipped while service
 * handles a client onChange.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;

public class Datebox extends org.zkoss.zul.Datebox implements
    ValidatableElement, FormatInputableElement {
  private static final Logger log = LoggerFactory.getLogger(Datebox.class);

  /**
   * Parser and formatter for dbFormat; null whenever dbFormat is null.
   */
  private SimpleDateFormat dbSdf;
  private boolean isClientOnChange = false;
  private String dbFormat;
  private String fld;

  public Datebox() {
    super();
    setFormat(BaseConf.getDateFormat());
  }

  public Datebox(Date date) throws WrongValueException {
    super(date);
    setFormat(BaseConf.getDateFormat());
  }

  public String getDbFormat() {
    return dbFormat;
  }

  public void setDbFormat(String dbFormat) {
    if (dbFormat == null) {
      dbSdf = null;
    } else {
      // Built eagerly, so an invalid pattern fails here rather than on the first conversion.
      dbSdf = new SimpleDateFormat(dbFormat);
    }
    this.dbFormat = dbFormat;
  }
  
  @Override
  public void validate() {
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
    // Strings are parsed with dbFormat. Dates are stored as a new Date with the same time, so
    // later changes to the caller's object do not reach this box. Null clears the value, and any
    // other type throws UiException.
    if (value instanceof String) {
      if (dbSdf == null) {
        throw new NullPointerException(
            "The dbFormat property cannot be null when value is string");
      }
      try {
        Date d = dbSdf.parse((String) value);
        super.setRawValue(d);
      } catch (ParseException e) {
        throw new UiException(new StringBuilder().append("invalid value for ")
            .append(this).append("(dbFormat:").append(getDbFormat()).append(
                "):").append(value).toString(), e);
      }
    } else if (value instanceof Date) {
      Date d = (Date) value;
      super.setRawValue(new Date(d.getTime()));
    } else if (value == null) {
      super.setRawValue(value);
    } else {
      throw new UiException(new StringBuilder().append("invalid value for ")
          .append(this).append(":").append(value).toString());
    }
  }

  /**
   * 接口定义方法，按照传入类型返回未格式化值，字符串类型时按dbFormat格式化
   * @param fldType 该属性对于的对象类型
   */
  @Override
  public Object getRawFldValue(Class fldType) {
    if (fldType == String.class) {
      // A null value returns null even without dbFormat; a stored Date with no dbFormat throws.
      if (getRawValue() != null && dbSdf == null) {
        throw new NullPointerException(
            "The dbFormat property cannot be null when value is string");
      }
      String rtn = getRawValue() == null ? null : dbSdf
          .format((Date) getRawValue());
      return rtn;
    } else {
      return getRawValue();
    }

  }

  /**
   * 接口定义方法，返回未格式化值。设置了dbFormat时返回按其格式化后的字符串，
   * 否则返回日期对象
   * @return Object 未格式化值，一般为字符串或java.util.Date类型
   */
  @Override
  public Object getRawFldValue() {
    Object rawValue = getRawValue();
    if (rawValue == null || dbSdf == null) {
      return rawValue;
    } else {
      return dbSdf.format((Date) rawValue);
    }
  }

  @Override
  public void setRawValue(Object value) {
    // Every raw write, including ones made by inherited code, goes through the same type dispatch.
    // A string here is therefore read with dbFormat, not the display format.
    setRawFldValue(value);
  }

  /**
   * 获取值，日期值将按显示格式重新解析，去除格式中未包含的部分
   * @return Object 日期对象或字符串对象
   */
  @Override
  public Object getRawValue() {
    Object v = super.getRawValue();
    if (v instanceof Date) {
      try {
        // Formatting and parsing again drops fields the display format lacks; with "yyyy-MM-dd"
        // the time of day becomes midnight. On any failure the error is logged and the stored Date
        // is returned unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat(getFormat());
        String s = sdf.format((Date) v);
        v = sdf.parse(s);
      } catch (Exception e) {
        log.error(e);
      }
    }
    return v;
  }

  /**
   * 设置值
   * @param value 格式化字符串或java.util.Date实例
   */
  public void setValue(Object value) {
    // Validation comes first, so a value that fails it leaves the stored value unchanged.
    validate(value);
    setRawFldValue(value);
  }

  /**
   * 获取值
   * @return 返回java.util.Date实例
   */
  public Date getValue() throws WrongValueException {
    Date d =(Date) getRawValue();
    validate(d);
    return d;
  }

  /**
   * 设置输入框文本，并通知编辑控制器值已改变
   * 
   * @param value
   * @throws WrongValueException
   */
  @Override
  public void setText(String value) throws WrongValueException {
    super.setText(value);
    EGridLikeEditCtrler.handleChangedEvent(this);
  }

  /**
   * 重写是为了记录当前正在处理客户端触发的onChange事件
   */
  @Override
  public void service(AuRequest request, boolean everError) {
    String cmd = request.getCommand();
    // Flags the onChange so validate(Object) skips the constraint check during the inherited
    // handling. The finally block clears the flag even if that handling throws.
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
  }

  @Override
  public List getChildren() {
    return super.getChildren();
  }

  @Override
  protected Object coerceFromString(String value) throws WrongValueException {
    return super.coerceFromString(value);
  }

  @Override
  protected String coerceToString(Object value) {
    return super.coerceToString(value);
  }

}
