package com.ixvito.base.report.pdf;

import java.awt.Color;

/**
 * 儲存格中的一段文字。<br>
 * Defaults: font size 12, normal style, left alignment, black.
 */
public class PdfLabel implements PdfElement {

	private String value;
	private float fontSize = 12;
	/** FONTSTYLE_NORMAL, FONTSTYLE_BOLD or FONTSTYLE_ITALIC */
	private int fontStyle = FONTSTYLE_NORMAL;
	private int align = ALIGN_LEFT;
	private Color fontColor = Color.BLACK;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	public float getFontSize() {
		return fontSize;
	}
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getAlign() {
		return align;
	}
	public void setAlign(int align) {
		this.align = align;
	}

	/**
	 * Never returns null; a null passed to the setter falls back to black.
	 */
	public Color getFontColor() {
		return fontColor;
	}
	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor == null ? Color.BLACK : fontColor;
	}

}
