package com.ixvito.base.report.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPTableEvent;

/**
 * 最底部的直線
 */
class PdfTableEventBottomWidth implements PdfPTableEvent {

	@Override
	public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] canvases) {
		int columns = widths[0].length - 1;// 最後一欄的x座標
		// widths[0] holds the first row's x boundaries and the last entry of heights is the bottom y
		// of the last row, so this flat rectangle draws one 0.5pt light gray line across the table there.
		float bottom = heights[heights.length - 1];
		Rectangle rect = new Rectangle(widths[0][0], bottom, widths[0][columns], bottom);
		
		rect.setBorderWidthTop(0.5f);
		rect.setBorderColorTop(BaseColor.LIGHT_GRAY);
		
		canvases[0].rectangle(rect);
	}
	
	
}
