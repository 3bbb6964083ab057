package com.ixvito.base.report.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPTableEvent;

/**
 * 處理各欄上邊線。<br>
 */
class PdfTableEventTopBorder implements PdfPTableEvent {

	/** 原始那PdfTable */
	private PdfTable orgTable;
	/** 計算目前多少Rows */
	private int amtRows = 0;
	/** 是否換頁了 */
	private boolean pageChanged = false;

	public void setOrgTable(PdfTable orgTable) {
		this.orgTable = orgTable;
	}

	@Override
	public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] canvases) {
		// widths has one entry per row laid out in this call, repeated header and footer rows
		// included; amtRows counts the body rows of earlier calls, so it indexes this call's first.
		int firstRow = this.amtRows;
		this.amtRows += widths.length - headerRows;

		// 上邊線
		int columns = widths[0].length - 1;
		// The first call draws nothing. Later calls need orgTable set and body row firstRow to
		// exist with at least as many cells as columns.
		if (pageChanged) {

			// 從第1欄起，每欄依原始Cell的上框線寬度與顏色繪製
			for (int i = 1; i <= columns; i++) {
				Rectangle rect = new Rectangle(widths[0][i - 1], heights[0], widths[0][i], heights[0]);
				rect.setBorderWidthTop(this.orgTable.getBodyRows().get(firstRow).getCells().get(i - 1).getBorderWidthsTop());

				if (this.orgTable.getBodyRows().get(firstRow).getCells().get(i - 1).getBorderColorTop() != null){
					rect.setBorderColorTop(new BaseColor(this.orgTable.getBodyRows().get(firstRow).getCells().get(i - 1).getBorderColorTop()));
				}
				canvases[0].rectangle(rect);
			}

		}
		pageChanged = true;
	}
}
