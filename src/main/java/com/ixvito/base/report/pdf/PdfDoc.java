/*
 * Describes a PDF page layout as plain data: page width and height in points, four margins, and
 * three ordered lists of PdfTable for the head, body and foot areas. The constructor sets A4 with
 * 36-point margins. Each add method creates its list on first use, so the matching getter returns
 * null until that add has been called once.
 */
package com.ixvito.base.report.pdf;

import java.util.ArrayList;
import java.util.List;

public class PdfDoc {
	
	/**
	 * 資訊頁面
	 */
	private List<PdfTable> pageHeadTables;
	/**
	 * 表格頁面
	 */
	private List<PdfTable> pageBodyTables;
	/**
	 * 資訊頁面
	 */
	private List<PdfTable> pageFootTables;
	
	/**
	 * 頁面寬, 高<br>
	 * 預設 A4
	 */
	private float[] pageSize;
	/**
	 * Margins use the same units as pageSize; the default 36 equals half an inch at 72 points per
	 * inch.
	 */
	private float leftMargin;
	private float rightMargin;
	private float topMargin;
	private float bottomMargin;
	
	public PdfDoc() {
		super();
		// The shared PAGESIZE_A4 array is stored by reference, so every default PdfDoc points at
		// the same array object.
		setPageSize(PAGESIZE_A4);
		setLeftMargin(36);
		setRightMargin(36);
		setTopMargin(36);
		setBottomMargin(36);
	}
	
	public void setMargins(float left, float right, float top, float bottom) {
		this.setLeftMargin(left);
		this.setRightMargin(right);
		this.setTopMargin(top);
		this.setBottomMargin(bottom);
	}

	public void addToPageHead(PdfTable... pdfTables) {
		// The list is created before the null check, so even addToPageHead() with no tables leaves
		// an empty list rather than null. Null elements inside the array are added as they are.
		// The body and foot methods below follow the same rules.
		if (this.pageHeadTables == null){
			this.pageHeadTables = new ArrayList<PdfTable>();
		}
		if (pdfTables != null) {
			for (PdfTable pdfTable : pdfTables) {
				this.getPageHeadTables().add(pdfTable);
			}
		}
	}
	
	public void addToPageBody(PdfTable... pdfTables) {
		if (this.pageBodyTables == null){
			this.pageBodyTables = new ArrayList<PdfTable>();
		}
		if (pdfTables != null) {
			for (PdfTable pdfTable : pdfTables) {
				this.getPageBodyTables().add(pdfTable);
			}
		}
	}
	
	public void addToPageFoot(PdfTable... pdfTables) {
		if (this.pageFootTables == null){
			this.pageFootTables = new ArrayList<PdfTable>();
		}
		if (pdfTables != null) {
			for (PdfTable pdfTable : pdfTables) {
				this.getPageFootTables().add(pdfTable);
			}
		}
	}
	
	public List<PdfTable> getPageHeadTables() {
		return pageHeadTables;
	}
	public List<PdfTable> getPageBodyTables() {
		return pageBodyTables;
	}
	public List<PdfTable> getPageFootTables() {
		return pageFootTables;
	}
	public float[] getPageSize() {
		return pageSize;
	}
	/**
	 * There is no length check. getPageWidth and getPageHeight read indexes 0 and 1, so a shorter
	 * array or null throws there.
	 */
	public void setPageSize(float[] pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * For example, setPageSize(842, 595) gives the same size as PAGESIZE_A4_LANDSCAPE but in a new
	 * array.
	 */
	public void setPageSize(float width, float height) {
		this.setPageSize(new float[]{width, height});
	}
	public float getPageWidth() {
		return this.pageSize[0];
	}
	public float getPageHeight() {
		return this.pageSize[1];
	}
	public float getLeftMargin() {
		return this.leftMargin;
	}
	public void setLeftMargin(float leftMargin) {
		this.leftMargin = leftMargin;
	}
	public float getRightMargin() {
		return this.rightMargin;
	}
	public void setRightMargin(float rightMargin) {
		this.rightMargin = rightMargin;
	}
	public float getTopMargin() {
		return this.topMargin;
	}
	public void setTopMargin(float topMargin) {
		this.topMargin = topMargin;
	}
	public float getBottomMargin() {
		return this.bottomMargin;
	}
	public void setBottomMargin(float bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	/**
	 * Width then height in points; each landscape variant swaps the pair, so A4 595x842 becomes
	 * 842x595.
	 */
	public static final float[] PAGESIZE_A4 = { 595, 842 };
	public static final float[] PAGESIZE_A4_LANDSCAPE = { 842, 595 };
	public static final float[] PAGESIZE_HALFLETTER = { 396, 612 };
	/** 横 **/
	public static final float[] PAGESIZE_HALFLETTER_LANDSCAPE = { 612, 396 };
	
}
