package com.ixvito.base.report.pdf;

import java.awt.Color;

/**
 * 頁碼文字。<br>
 * The format is filled in when the page is drawn, with the current page number and the total
 * number of pages as its two arguments, e.g. "Page %d of %d". Defaults: font size 12, normal
 * style, black.
 */
public class PdfPageIndexLabel implements PdfElement {

	private String format = "%d / %d";
	private float fontSize = 12;
	/** FONTSTYLE_NORMAL, FONTSTYLE_BOLD or FONTSTYLE_ITALIC */
	private int fontStyle = FONTSTYLE_NORMAL;
	private Color fontColor = Color.BLACK;

	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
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
