package com.ixvito.base.report.pdf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 一個PDF表格儲存格。<br>
 * Holds the elements drawn in the cell plus its span, alignment, padding, borders and colors.
 * Defaults: colspan and rowspan 1, left and top alignment, border on with every width 1, no
 * border or background color, width rearranging allowed.
 */
public class PdfCell {

	private List<PdfElement> elements;

	private int colspan = 1;
	private int rowspan = 1;

	private int align = PdfElement.ALIGN_LEFT;
	private int valign = PdfElement.ALIGN_TOP;

	private float leftPadding;

	private boolean border = true;
	private float borderWidthsTop = 1;
	private float borderWidthsBottom = 1;
	private float borderWidthsLeft = 1;
	private float borderWidthsRight = 1;

	private Color borderColorTop;
	private Color borderColorBottom;
	private Color borderColorLeft;
	private Color borderColorRight;

	private Color bgColor;

	/** 表格寬度小於頁寬時，是否可將多出的寬度分配給此欄 */
	private boolean rearrangeWidth = true;

	/**
	 * Never returns null; the list is created on first access.
	 */
	public List<PdfElement> getElements() {
		if (this.elements == null) {
			this.elements = new ArrayList<PdfElement>();
		}
		return this.elements;
	}

	/**
	 * A null array adds nothing, and null entries inside it are skipped, so callers may pass the
	 * result of a lookup that found nothing.
	 */
	public void addElements(PdfElement... elements) {
		if (elements != null) {
			for (PdfElement element : elements) {
				if (element != null) {
					this.getElements().add(element);
				}
			}
		}
	}

	public int getColspan() {
		return colspan;
	}
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getRowspan() {
		return rowspan;
	}
	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	/**
	 * 水平對齊: 0 = left, 1 = center, 2 = right
	 */
	public int getAlign() {
		return align;
	}
	public void setAlign(int align) {
		this.align = align;
	}

	/**
	 * 垂直對齊: 4 = top, 5 = middle, 6 = bottom
	 */
	public int getValign() {
		return valign;
	}
	public void setValign(int valign) {
		this.valign = valign;
	}

	public float getLeftPadding() {
		return leftPadding;
	}
	public void setLeftPadding(float leftPadding) {
		this.leftPadding = leftPadding;
	}

	public boolean isBorder() {
		return border;
	}
	/**
	 * false sets all four border widths to 0; true sets them back to the default 1.
	 */
	public void setBorder(boolean border) {
		this.border = border;
		float width = border ? 1 : 0;
		this.borderWidthsTop = width;
		this.borderWidthsBottom = width;
		this.borderWidthsLeft = width;
		this.borderWidthsRight = width;
	}

	public float getBorderWidthsTop() {
		return borderWidthsTop;
	}

	public float getBorderWidthsBottom() {
		return borderWidthsBottom;
	}

	public float getBorderWidthsLeft() {
		return borderWidthsLeft;
	}

	public float getBorderWidthsRight() {
		return borderWidthsRight;
	}

	/**
	 * Sets the same color on all four sides.
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColorTop = borderColor;
		this.borderColorBottom = borderColor;
		this.borderColorLeft = borderColor;
		this.borderColorRight = borderColor;
	}

	public Color getBorderColorTop() {
		return borderColorTop;
	}

	public Color getBorderColorBottom() {
		return borderColorBottom;
	}

	public Color getBorderColorLeft() {
		return borderColorLeft;
	}

	public Color getBorderColorRight() {
		return borderColorRight;
	}

	/**
	 * May be null, meaning no background is painted.
	 */
	public Color getBgColor() {
		return bgColor;
	}
	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public boolean isRearrangeWidth() {
		return rearrangeWidth;
	}
	public void setRearrangeWidth(boolean rearrangeWidth) {
		this.rearrangeWidth = rearrangeWidth;
	}

}
