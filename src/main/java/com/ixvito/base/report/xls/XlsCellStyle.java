/*
 * Holds the full formatting of a cell as plain fields: background, alignment, per-side border
 * styles and colours, font and number format. Nothing is set beyond Java's zero and null defaults.
 * equals compares every one of these formatting fields, with the font checked through
 * XlsFont.equals, so two separately built styles with the same settings compare equal. The font is
 * held by reference and is normally shared with an XlsCell, so editing that cell's font changes
 * this style's equality and hash.
 */
package com.ixvito.base.report.xls;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

public class XlsCellStyle {
	private int bgColor;
	private int align;
	private int borderStyleLeft;
	private int borderStyleRight;
	private int borderStyleTop;
	private int borderStyleBottom;
	private int borderColorLeft;
	private int borderColorRight;
	private int borderColorTop;
	private int borderColorBottom;
	/**
	 * Stored by reference, not copied, so it is the same object a cell's font setters modify.
	 */
	private XlsFont xlsFont;
	private String format;
	private final static Logger log = LoggerFactory.getLogger(XlsCellStyle.class);

	public int getBgColor() {
		return this.bgColor;
	}

	public void setBgColor(final int bgColor) {
		this.bgColor = bgColor;
	}

	public int getAlign() {
		return this.align;
	}

	public void setAlign(final int align) {
		this.align = align;
	}

	public int getBorderStyleLeft() {
		return this.borderStyleLeft;
	}

	public void setBorderStyleLeft(final int borderStyleLeft) {
		this.borderStyleLeft = borderStyleLeft;
	}

	public int getBorderStyleRight() {
		return this.borderStyleRight;
	}
	public void setBorderStyleRight(final int borderStyleRight) {
		this.borderStyleRight = borderStyleRight;
	}

	public int getBorderStyleTop() {
		return this.borderStyleTop;
	}
	public void setBorderStyleTop(final int borderStyleTop) {
		this.borderStyleTop = borderStyleTop;
	}

	public int getBorderStyleBottom() {
		return this.borderStyleBottom;
	}
	public void setBorderStyleBottom(final int borderStyleBottom) {
		this.borderStyleBottom = borderStyleBottom;
	}

	public int getBorderColorLeft() {
		return this.borderColorLeft;
	}
	public void setBorderColorLeft(final int borderColorLeft) {
		this.borderColorLeft = borderColorLeft;
	}

	public int getBorderColorRight() {
		return this.borderColorRight;
	}
	public void setBorderColorRight(final int borderColorRight) {
		this.borderColorRight = borderColorRight;
	}

	public int getBorderColorTop() {
		return this.borderColorTop;
	}
	public void setBorderColorTop(final int borderColorTop) {
		this.borderColorTop = borderColorTop;
	}

	public int getBorderColorBottom() {
		return this.borderColorBottom;
	}
	public void setBorderColorBottom(final int borderColorBottom) {
		this.borderColorBottom = borderColorBottom;
	}

	public void setXlsFont(final XlsFont xlsFont) {
		this.xlsFont = xlsFont;
	}

	XlsFont getXlsFont() {
		return this.xlsFont;
	}

	public String getFormat() {
		return this.format;
	}

	public void setFormat(final String format) {
		this.format = format;
	}

	/**
	 * Returns false for null and true for the same object. It then compares the ten int settings
	 * one at a time and returns false at the first difference. Font and format count as matching
	 * when both are null or when equals holds on them.
	 */
	@Override
	public boolean equals(final Object obj) {
		if(obj==null) {
			return false;
		}
		if(this==obj) {
			return true;
		}
		final XlsCellStyle cs = (XlsCellStyle)obj;
		if(this.getAlign()!=cs.getAlign()) {
			return false;
		}
		if(this.getBgColor()!=cs.getBgColor()) {
			return false;
		}
		if(this.getBorderColorBottom()!=cs.getBorderColorBottom()) {
			return false;
		}
		if(this.getBorderColorLeft()!=cs.getBorderColorLeft()) {
			return false;
		}
		if(this.getBorderColorRight()!=cs.getBorderColorRight()) {
			return false;
		}
		if(this.getBorderColorTop()!=cs.getBorderColorTop()) {
			return false;
		}
		if(this.getBorderStyleBottom()!=cs.getBorderStyleBottom()) {
			return false;
		}
		if(this.getBorderStyleLeft()!=cs.getBorderStyleLeft()) {
			return false;
		}
		if(this.getBorderStyleRight()!=cs.getBorderStyleRight()) {
			return false;
		}
		if(this.getBorderStyleTop()!=cs.getBorderStyleTop()) {
			return false;
		}
		if(this.xlsFont==null ? cs.xlsFont!=null : !this.xlsFont.equals(cs.xlsFont)) {
			return false;
		}
		if(this.format==null ? cs.format!=null : !this.format.equals(cs.format)) {
			return false;
		}
		return true;

	}
	/**
	 * Folds the ten ints in order with multiplier 31, then adds the font and format hashes when
	 * they are non-null, so the same fields feed both this and equals. For example, with bgColor 0
	 * and align 2: 17*31+0 = 527, then 527*31+2 = 16339. Later steps overflow and wrap in int
	 * arithmetic.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + this.bgColor;
		result = 31 * result + this.align;
		result = 31 * result + this.borderStyleLeft;
		result = 31 * result + this.borderStyleRight;
		result = 31 * result + this.borderStyleTop;
		result = 31 * result + this.borderStyleBottom;
		result = 31 * result + this.borderColorLeft;
		result = 31 * result + this.borderColorRight;
		result = 31 * result + this.borderColorTop;
		result = 31 * result + this.borderColorBottom;
		if(this.xlsFont!=null) {
			result+=this.xlsFont.hashCode();
		}
		if(this.format!=null) {
			result+=this.format.hashCode();
		}
		return result;
	}

}
