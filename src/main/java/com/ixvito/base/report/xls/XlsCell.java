/*
 * Describes one spreadsheet cell for the report model: a value, optional embedded elements, span
 * counts, and formatting that the accessors forward to an XlsCellStyle and an XlsFont. Each
 * constructor links the font into the style, so the cell and its style share one font object. As a
 * result, font setters called here also change what the style compares and hashes on. Each
 * constructor ends by giving all four sides a thin black border, so later border calls override
 * that starting state.
 */
package com.ixvito.base.report.xls;

import java.util.ArrayList;
import java.util.List;

public class XlsCell {

	public static final int BORDER_NONE = 0;
	public static final int BORDER_THIN = 1;
	public static final int BORDER_MEDIUM = 2;
	public static final int BORDER_THICK = 5;

	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_FILL = 4;
	public static final int ALIGN_GENERAL = 0;
	public static final int ALIGN_JUSTIFY = 5;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 3;

	/**
	 * The normal weight matches the 400 that XlsFont starts with, so a new cell is not bold until
	 * a setter changes it.
	 */
	public static int BOLDWEIGHT_NORMAL = 400;
	public static int BOLDWEIGHT_BOLD = 700;

	private XlsCellStyle xlsCellStyle;
	private XlsFont xlsFont;

	XlsCellStyle getXlsCellStyle() {
		return xlsCellStyle;
	}

	/**
	 * Swaps only the style reference. The cell's font is not linked into the new style here, so
	 * font setters on this cell reach the new style only if it already holds the same font object.
	 */
	public void setXlsCellStyle(XlsCellStyle xlsCellStyle) {
		this.xlsCellStyle = xlsCellStyle;
	}

	XlsFont getXlsFont() {
		return xlsFont;
	}

	/**
	 * Replaces only the cell's own font reference; the style keeps the font it was linked to in
	 * the constructor.
	 */
	void setXlsFont(XlsFont xlsFont) {
		this.xlsFont = xlsFont;
	}

	/**
	 * Span counts are stored as given, with no range check; a new cell holds 0 for both.
	 */
	private int colspan;
	private int rowspan;

	/**
	 * Created on the first call to getElements, so it stays null for cells that never receive
	 * elements.
	 */
	private List<XlsElement> elements;

	private Object value;


	/**
	 * Builds a fresh style and font with their own field defaults and ties the font into the style
	 * before the border call writes to the style.
	 */
	public XlsCell() {
		this.xlsCellStyle = new XlsCellStyle();
		this.xlsFont = new XlsFont();
		this.xlsCellStyle.setXlsFont(this.xlsFont);
		this.setBorder(true);
	}

	/**
	 * Keeps the given objects as they are passed. The passed style is given the passed font and
	 * thin black borders, overwriting the font and border values it held. Later setters on this
	 * cell also change those caller-owned objects.
	 */
	public XlsCell(final XlsCellStyle xlsCellStyle, final XlsFont xlsFont) {
		this.xlsCellStyle = xlsCellStyle;
		this.xlsFont = xlsFont;
		this.xlsCellStyle.setXlsFont(this.xlsFont);
		this.setBorder(true);
	}

	public int getBgColor() {
		return this.xlsCellStyle.getBgColor();
	}

	public void setBgColor(final int bgColor) {
		this.xlsCellStyle.setBgColor(bgColor);
	}

	public int getAlign() {
		return this.xlsCellStyle.getAlign();
	}

	public void setAlign(final int align) {
		this.xlsCellStyle.setAlign(align);
	}

	/**
	 * Both branches set the colour to black on all four sides; only the style differs, thin when
	 * true and none when false.
	 */
	public void setBorder(final boolean border) {
		// border color 8 is black
		if (border) {
			this.setBorderStyle(BORDER_THIN);
			this.setBorderColor(Color.BLACK);
		} else {
			this.setBorderStyle(BORDER_NONE);
			this.setBorderColor(Color.BLACK);
		}
	}

	/**
	 * Writes the same style to all four sides; call the per-side setters afterwards to make one
	 * side differ.
	 */
	public void setBorderStyle(final int borderStyle) {
		this.xlsCellStyle.setBorderStyleBottom(borderStyle);
		this.xlsCellStyle.setBorderStyleTop(borderStyle);
		this.xlsCellStyle.setBorderStyleLeft(borderStyle);
		this.xlsCellStyle.setBorderStyleRight(borderStyle);
	}

	public void setBorderColor(final int borderColor) {
		this.xlsCellStyle.setBorderColorRight(borderColor);
		this.xlsCellStyle.setBorderColorLeft(borderColor);
		this.xlsCellStyle.setBorderColorTop(borderColor);
		this.xlsCellStyle.setBorderColorBottom(borderColor);
	}

	public int getBorderStyleLeft() {
		return this.xlsCellStyle.getBorderStyleLeft();
	}

	public void setBorderStyleLeft(final int borderStyleLeft) {
		this.xlsCellStyle.setBorderStyleLeft(borderStyleLeft);
	}

	public int getBorderStyleRight() {
		return this.xlsCellStyle.getBorderStyleRight();
	}

	public void setBorderStyleRight(final int borderStyleRight) {
		this.xlsCellStyle.setBorderStyleRight(borderStyleRight);
	}

	public int getBorderStyleTop() {
		return this.xlsCellStyle.getBorderStyleTop();
	}

	public void setBorderStyleTop(final int borderStyleTop) {
		this.xlsCellStyle.setBorderStyleTop(borderStyleTop);
	}

	public int getBorderStyleBottom() {
		return this.xlsCellStyle.getBorderStyleBottom();
	}

	public void setBorderStyleBottom(final int borderStyleBottom) {
		this.xlsCellStyle.setBorderStyleBottom(borderStyleBottom);
	}

	public int getBorderColorLeft() {
		return this.xlsCellStyle.getBorderColorLeft();
	}

	public void setBorderColorLeft(final int borderColorLeft) {
		this.xlsCellStyle.setBorderColorLeft(borderColorLeft);
	}

	public int getBorderColorRight() {
		return this.xlsCellStyle.getBorderColorRight();
	}

	public void setBorderColorRight(final int borderColorRight) {
		this.xlsCellStyle.setBorderColorRight(borderColorRight);
	}

	public int getBorderColorTop() {
		return this.xlsCellStyle.getBorderColorTop();
	}

	public void setBorderColorTop(final int borderColorTop) {
		this.xlsCellStyle.setBorderColorTop(borderColorTop);
	}

	public int getBorderColorBottom() {
		return this.xlsCellStyle.getBorderColorBottom();
	}

	public void setBorderColorBottom(final int borderColorBottom) {
		this.xlsCellStyle.setBorderColorBottom(borderColorBottom);
	}

	/**
	 * Creates the list lazily, so after setElements(null) the next call starts a new empty list
	 * instead of returning null.
	 */
	public List<XlsElement> getElements() {
		if (this.elements == null) {
			this.elements = new ArrayList<XlsElement>();
		}
		return this.elements;
	}

	public void setElements(final List<XlsElement> elements) {
		this.elements = elements;
	}

	/**
	 * A null array adds nothing, while null entries inside a non-null array are added as they are.
	 * Elements are appended after existing ones in argument order.
	 */
	public void addElements(final XlsElement... elements) {
		if (elements != null) {
			for (final XlsElement element : elements) {
				this.getElements().add(element);
			}
		}
	}

	public void setColspan(final int colSpan) {
		this.colspan = colSpan;
	}

	public int getColspan() {
		return this.colspan;
	}

	public void setRowspan(final int rowSpan) {
		this.rowspan = rowSpan;
	}

	public int getRowspan() {
		return this.rowspan;
	}

	/**
	 * Sets five font attributes in one call through the shared font, so the style linked to that
	 * font sees every change.
	 */
	public void setFontStyle(final String fontName, final int fontHeight, final int fontColor, final int fontBoldweight, final boolean italic) {
		this.setFontName(fontName);
		this.setFontHeight(fontHeight);
		this.setFontColor(fontColor);
		this.setFontBoldweight(fontBoldweight);
		this.setItalic(italic);
	}

	public void setFontName(final String fontName) {
		this.xlsFont.setFontName(fontName);
	}

	public String getFontName() {
		return this.xlsFont.getFontName();
	}

	public void setFontColor(final int fontColor) {
		this.xlsFont.setFontColor(fontColor);
	}

	public int getFontColor() {
		return this.xlsFont.getFontColor();
	}

	public void setFontBoldweight(final int fontBoldweight) {
		this.xlsFont.setFontBoldweight(fontBoldweight);
	}

	public int getFontBoldweight() {
		return this.xlsFont.getFontBoldweight();
	}

	public void setItalic(final boolean italic) {
		this.xlsFont.setItalic(italic);
	}

	public boolean isItalic() {
		return this.xlsFont.isItalic();
	}

	public void setFontHeight(final int fontHeight) {
		this.xlsFont.setFontHeight(fontHeight);
	}

	public int getFontHeight() {
		return this.xlsFont.getFontHeight();
	}

	public String getFormat() {
		return this.xlsCellStyle.getFormat();
	}

	public void setFormat(final String format) {
		this.xlsCellStyle.setFormat(format);
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * The value is kept as any Object with no conversion; the display format is held separately in
	 * the style.
	 */
	public void setValue(final Object value) {
		this.value = value;
	}
}
