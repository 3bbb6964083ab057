/*
 * Time input that can be bound to a field held in another representation. When a dbFormat pattern
 * is set, string values are parsed into Date on the way in and dates are formatted back to strings
 * on the way out. setRawValue and setValue both route through setRawFldValue, so assignments
 * through them accept a String, a Date or null and reject anything else. Both constructors set the
 * display format to BaseConf.getTimeFormat. As in the other inputs here, onChange requests are
 * serviced with base validation switched off.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.conf.BaseConf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;

/**
 * 时间选择框。
 * 
 * <ul>
 * <li>设计时默认格式{@link BaseConf#getTimeFormat()}</li>
 * </ul>
 * 
 */
public class Timebox extends org.zkoss.zul.Timebox implements
		ValidatableElement, FormatInputableElement {

	/**
	 * 数据库值格式
	 */
	private SimpleDateFormat dbSdf;

	/**
	 * True only while service handles an onChange request.
	 */
	private boolean isClientOnChange = false;

	/**
	 * 数据库value格式
	 */
	private String dbFormat;

	/**
	 * Bound property name, stored as given.
	 */
	private String fld;

	public Timebox() {
		super();
		// Replaces the superclass default display format.
		setFormat(BaseConf.getTimeFormat());
	}

	public Timebox(Date date) throws WrongValueException {
		super(date);
		setFormat(BaseConf.getTimeFormat());
	}

	public String getDbFormat() {
		return dbFormat;
	}

	public void setDbFormat(String dbFormat) {
		// A null pattern clears the parser, after which setRawFldValue rejects string values.
		if (dbFormat == null) {
			dbSdf = null;
		} else {
			// The pattern is compiled once here; an invalid pattern throws from SimpleDateFormat
			// before either field changes.
			dbSdf = new SimpleDateFormat(dbFormat);
		}
		this.dbFormat = dbFormat;
	}

	/**
	 * 主动触发校验，用于编辑表格
	 */
	public void validate() {
		// Called for its side effect; the result is discarded.
		this.getValue();
	}

	/**
	 * 对于客户端触发的事件禁用base校验
	 */
	protected void validate(Object value) throws WrongValueException {
		// Skipped while service has set isClientOnChange.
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

	/**
	 * 绑定字段赋值，此处进行格式解析
	 */
	public void setRawFldValue(Object value) {

		// Strings need the parser, e.g. with dbFormat HH:mm, "09:30" becomes a Date for 9:30,
		// while "9h30" fails with a UiException wrapping the ParseException.
		if (value instanceof String) {

			// Checked before parsing so a string without a pattern fails with an explicit message.
			if (this.dbSdf == null) {
				throw new NullPointerException(
						"The dbFormat property cannot be null when value is string");
			}

			try {
				Date d = this.dbSdf.parse((String) value);
				super.setRawValue(d);
			} catch (ParseException e) {
				throw new UiException("invalid value for " + this
						+ "(dbFormat:" + this.getDbFormat() + "):" + value, e);
			}
		} else if (value instanceof Date || value == null) {
			// Dates and null are stored without conversion.
			super.setRawValue(value);
		} else {
			// Any other type, such as a Long, is rejected.
			throw new UiException("invalid value for " + this + ":" + value);
		}
	}

	/**
	 * 获取绑定字段中的值，此处进行格式转换
	 * 
	 * @return 格式转化后的值
	 */
	public Object getRawFldValue(Class fldType) {
		// A String target is formatted through the parser; any other target type gets the raw Date
		// or null.
		if (fldType == String.class) {

			// A null value needs no pattern and yields null; a non-null value without a pattern
			// throws.
			if (getRawValue() != null && this.dbSdf == null) {
				throw new NullPointerException(
						"The dbFormat property cannot be null when value is string");
			}

			String rtn = (getRawValue() == null) ? null : this.dbSdf
					.format((Date) getRawValue());
			return rtn;
		} else {
			return getRawValue();
		}
	}

	public Object getRawFldValue() {

		Object rawValue = getRawValue();

		// With no value or no pattern the raw value is returned as is; otherwise it is formatted,
		// e.g. 9:30 with HH:mm gives "09:30".
		if (rawValue == null || this.dbSdf == null) {
			return rawValue;
		}

		String rtn = this.dbSdf.format((Date) rawValue);

		return rtn;

	}

	// Value Setter/Getter////////////////////////////////////////////////////////////////////

	/*
	 * @see org.zkoss.zul.impl.InputElement#setRawValue(java.lang.Object)
	 */
	public void setRawValue(Object value) {

		// Routes raw assignments through the String/Date handling, so with dbFormat set this
		// setter accepts strings too.
		setRawFldValue(value);
	}

	/**
	 * 校验后设定值
	 * 
	 * @param value
	 *            值
	 */
	public void setValue(Object value) {
		// Validation runs on the value as given, before any string is parsed.
		validate(value);
		setRawFldValue(value);
	}

	public void setText(String value) throws WrongValueException {
		super.setText(value);

		// Notifies the edit controller after the text has been applied.
		EGridLikeEditCtrler.handleChangedEvent(this);
	}

	public List getChildren() {
		return super.getChildren();
	}

	public void service(AuRequest request, boolean everError) {

		String cmd = request.getCommand();

		if (cmd.equals(Events.ON_CHANGE)) {
			this.isClientOnChange = true;
		}

		try {
			super.service(request, everError);
		} finally {
			if (cmd.equals(Events.ON_CHANGE)) {
				// Cleared in finally so an exception does not leave validation disabled.
				this.isClientOnChange = false;
			}
		}
	}

	protected Object coerceFromString(String updatedValue)
			throws WrongValueException {
		return super.coerceFromString(updatedValue);
	}

	protected String coerceToString(Object value) {
		return super.coerceToString(value);
	}
}
