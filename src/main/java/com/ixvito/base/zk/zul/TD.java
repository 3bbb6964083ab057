/*
 * Server-side table cell that may only sit under a TR and carries colspan, rowspan, nowrap, align
 * and valign for the pcc.base.zul.TD widget. Each setter normalises or validates its input and
 * returns early when the value is unchanged. Otherwise it stores the value and pushes it to the
 * client with smartUpdate. renderProperties sends all five values when the cell is first rendered.
 * The align and valign checks are static package methods that throw for unsupported keywords.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.io.IOException;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.impl.XulElement;

class TD extends XulElement {

	/**
	 * Starts at 0 until set; setColspan never stores a value below 1.
	 */
	private int colspan;

	private int rowspan;

	private boolean nowrap = false;

	private String align;

	private String valign;

	public TD() {
		setWidgetClass("pcc.base.zul.TD");
	}

	public void beforeParentChanged(Component parent) {
		// A null parent means detaching and is always allowed; any other parent must be a TR.
		if (parent != null && !(parent instanceof TR)) {
			throw ExceptionHelper.getUnSupportedParentException(this, parent);
		}

		super.beforeParentChanged(parent);
	}

	public List getChildren() {
		return super.getChildren();
	}

	/**
	 * 获得列数目。
	 */
	public int getColspan() {
		return colspan;
	}

	/**
	 * 设置列数目。
	 */
	public void setColspan(int colspan) {

		// Values below 1 are raised to 1, e.g. setColspan(0) or setColspan(-5) stores 1.
		if (colspan < 1) {
			colspan = 1;
		}

		// Compared after clamping, so setColspan(-3) on a cell already at 1 sends no update.
		if (this.colspan == colspan) {
			return;
		}

		this.colspan = colspan;

		super.smartUpdate("colspan", this.colspan);
	}

	/**
	 * 获得行数目。
	 */
	public int getRowspan() {

		return rowspan;
	}

	/**
	 * 设置行数目。
	 */
	public void setRowspan(int rowspan) {

		// Same clamping as colspan: setRowspan(-2) stores 1.
		if (rowspan < 1) {
			rowspan = 1;
		}

		if (this.rowspan == rowspan) {
			return;
		}

		this.rowspan = rowspan;

		super.smartUpdate("rowspan", this.rowspan);
	}

	/**
	 * 判断内容是否换行。
	 */
	public boolean isNowrap() {

		return nowrap;
	}

	/**
	 * 设置内容是否换行。
	 */
	public void setNowrap(boolean nowrap) {

		// No client update when the flag is unchanged.
		if (this.nowrap == nowrap) {
			return;
		}

		this.nowrap = nowrap;

		super.smartUpdate("nowrap", this.nowrap);
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {

		// Null-aware comparison; an unchanged value returns before validation.
		if (ObjectUtils.equals(this.align, align)) {
			return;
		}

		// Validation runs before assignment, so a rejected value leaves the previous align and the
		// client untouched.
		validateAlign(align);

		this.align = align;

		super.smartUpdate("align", this.align);
	}

	static void validateAlign(String align) {
		// Only null or one of the four listed keywords pass; anything else throws.
		if (!ObjectUtils
				.equalsAny(align, null, "left", "right", "center", "justify")) {
			throw ExceptionHelper.getUnSupportedValueException("align", align);
		}
	}

	public String getValign() {
		return this.valign;
	}

	public void setValign(String valign) {

		if (ObjectUtils.equals(this.valign, valign)) {
			return;
		}

		// As with align, a rejected value throws before the field changes.
		validateValign(valign);

		this.valign = valign;

		super.smartUpdate("valign", this.valign);
	}

	static void validateValign(String valign) {
		// Null and five keywords pass, including center alongside middle.
		if (!ObjectUtils.equalsAny(valign, null, "baseline", "bottom",
				"middle", "top", "center")) {
			throw ExceptionHelper
					.getUnSupportedValueException("valign", valign);
		}
	}

	protected void renderProperties(ContentRenderer renderer)
			throws IOException {

		// Base properties are rendered first, then the cell's own attributes.
		super.renderProperties(renderer);

		render(renderer, "align", align);
		render(renderer, "nowrap", nowrap);
		render(renderer, "valign", valign);

		render(renderer, "colspan", colspan);
		render(renderer, "rowspan", rowspan);
	}

}
