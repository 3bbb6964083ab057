/*
 * Font settings for a cell: name, colour, weight, italic flag and height. The defaults are set at
 * field declaration, so a new font has normal weight 400, is not italic and has height 10. equals
 * and hashCode both use these five fields, which lets XlsCellStyle compare styles by font content
 * rather than by object.
 */
package com.ixvito.base.report.xls;

public class XlsFont {
	private String fontName = "新細明體";
	// 8 is black
	private int fontColor = Color.BLACK;
	private int fontBoldweight = 400;
	private boolean italic = false;
	private int fontHeight = 10;
	public XlsFont() {}
	/**
	 * Sets only name, colour and weight; height and italic keep their defaults of 10 and false.
	 */
	XlsFont(final String fontName, final int fontColor, final int fontBoldweight) {
		this.fontName = fontName;
		this.fontColor = fontColor;
		this.fontBoldweight = fontBoldweight;
	}
	public int getFontBoldweight() {
		return this.fontBoldweight;
	}
	public void setFontBoldweight(final int fontBoldweight) {
		this.fontBoldweight = fontBoldweight;
	}
	public void setFontName(final String fontName) {
		this.fontName = fontName;
	}
	public String getFontName() {
		return this.fontName;
	}
	public void setFontColor(final int fontColor) {
		this.fontColor = fontColor;
	}
	public int getFontColor() {
		return this.fontColor;
	}
	/**
	 * Names match when both are null or equal as strings. After that, colour, weight, height and
	 * italic must all match, and the first difference returns false.
	 */
	@Override
	public boolean equals(final Object obj) {
		if(obj==null) {
			return false;
		} else {
			final XlsFont xlsFont = (XlsFont)obj;
			if(this.getFontName()!=null&&this.getFontName().equals(xlsFont.getFontName())||this.getFontName()==null&&xlsFont.getFontName()==null) {
				if(this.getFontColor()!=xlsFont.getFontColor()) {
					return false;
				}
				if(this.getFontBoldweight()!=xlsFont.getFontBoldweight()) {
					return false;
				}
				if(this.getFontHeight()!=xlsFont.getFontHeight()) {
					return false;
				}
				if(this.isItalic()!=xlsFont.isItalic()) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Combines colour, weight, height and italic in that order with multiplier 31, counting italic
	 * as 1 when true and 0 when false, and folds in the name's hash last.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + this.fontColor;
		result = 31 * result + this.fontBoldweight;
		result = 31 * result + this.fontHeight;
		result = 31 * result + (this.italic ? 1: 0);
		result = 31 * result + this.fontName.hashCode();
		return result;
	}
	public void setItalic(final boolean italic) {
		this.italic = italic;
	}
	public boolean isItalic() {
		return this.italic;
	}
	public void setFontHeight(final int fontHeight) {
		this.fontHeight = fontHeight;
	}
	public int getFontHeight() {
		return this.fontHeight;
	}
}
