/*
 * Text input that adds a byte-length limit, a letter-case mode and a trim flag. All three are sent
 * to the client widget by smartUpdate when changed and by renderProperties at first render. The
 * character and byte limits exclude each other: once one is set to a positive value, the other
 * setter throws. Text and raw values pass through EditCtrler.fix0char before storage, and setText
 * then notifies EGridLikeEditCtrler. As in the other inputs here, an onChange request is serviced
 * with base validation switched off by a flag that service clears in finally.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;

import java.io.IOException;
import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class Textbox extends org.zkoss.zul.Textbox implements
		ValidatableElement {

	/**
	 * Set only while service handles an onChange request.
	 */
	private boolean isClientOnChange = false;

	/**
	 * 最大可容纳字节长度
	 */
	private int maxByteLength;

	/**
	 * Local copy of the character limit, kept so setMaxByteLength can see whether one was set.
	 */
	private int maxlength;

	/**
	 * 默认普通模式
	 */
	private String letterCase = "normal";

	/**
	 * 是否trim
	 */
	private boolean trim = true;

	private String fld;

	public Textbox() {
		super();
	}

	public Textbox(String value) throws WrongValueException {
		super(value);
	}

	public int getMaxByteLength() {
		return maxByteLength;
	}

	public void setMaxByteLength(int maxByteLength) {
		// Any positive character limit blocks a byte limit, e.g. after setMaxlength(10),
		// setMaxByteLength(20) throws UiException.
		if (this.maxlength > 0)
			throw new UiException(this
					+ " not allow to set maxlength and maxByteLength at the same time.");

		this.maxByteLength = maxByteLength;
		// Sent under the client name maxBytelength, the same key renderProperties uses.
		smartUpdate("maxBytelength", this.maxByteLength);
	}

	public String getLetterCase() {
		return this.letterCase;
	}

	public void setLetterCase(String letterCase) {
		// Null and the empty string both mean normal.
		if (letterCase == null || "".equals(letterCase)) {
			letterCase = "normal";
		}

		// Only upper, lower and normal pass; any other value throws IllegalArgumentException
		// before the field changes.
		if (!ObjectUtils.equalsAny(letterCase, "upper", "lower", "normal"))
			throw new IllegalArgumentException(
					"Unsupported letterCase:\"" + letterCase + "\","
							+ " expect \"normal\",\"upper\",\"lower\".");

		this.letterCase = letterCase;
		smartUpdate("letterCase", this.letterCase);
	}

	public boolean isTrim() {
		return this.trim;
	}

	public void setTrim(boolean trim) {
		// There is no equality check, so every call sends an update.
		this.trim = trim;
		smartUpdate("trim", this.trim);
	}

	public void setMaxlength(int maxlength) {
		// Mirrors setMaxByteLength: a positive byte limit blocks this call.
		if (this.maxByteLength > 0)
			throw new UiException(this
					+ " not allow to set maxlength and maxByteLength at the same time.");

		// Stored locally as well as in the superclass so setMaxByteLength can check it.
		this.maxlength = maxlength;
		super.setMaxlength(maxlength);
	}

	/**
	 * 设值时，过滤不可见字符
	 * 
	 * @param value
	 *            值
	 */
	public void setText(String value) throws WrongValueException {

		// Filtering first means both the stored text and the change handler see the filtered
		// value.
		value = EditCtrler.fix0char(value);

		super.setText(value);

		EGridLikeEditCtrler.handleChangedEvent(this);
	}

	/**
	 * 设值时，过滤不可见字符
	 */
	public void setRawValue(Object value) {

		// Same filtering for raw values; setRawFldValue bypasses it by calling the superclass
		// directly.
		value = EditCtrler.fix0char(value);

		super.setRawValue(value);
	}

	/**
	 * 主动触发校验，用于编辑表格的状态同步
	 */
	public void validate() {
		// Called for its side effect; the value read is discarded.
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
	 * 绑定字段赋值
	 */
	public void setRawFldValue(Object value) {

		// 字段绑定赋值不进行任何校验
		super.setRawValue(value);
	}

	/**
	 * 获取绑定字段中的值
	 * 
	 * @return 退格后的值
	 */
	public Object getRawFldValue() {
		// Returns the stored raw value as is, with no conversion.
		return this.getRawValue();
	}

	public List getChildren() {
		return super.getChildren();
	}

	protected void renderProperties(ContentRenderer renderer)
			throws IOException {

		super.renderProperties(renderer);

		// Sent at first render so the client starts with the same limits and modes that
		// smartUpdate sends on later changes.
		render(renderer, "maxBytelength", this.maxByteLength);
		render(renderer, "letterCase", this.letterCase);
		render(renderer, "trim", this.trim);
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

}
