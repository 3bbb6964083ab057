/*
 * Holds one table row as an ordered list of PdfCell. getCells creates an empty list whenever the
 * field is null, so it never returns null, even after setCells(null).
 */
package com.ixvito.base.report.pdf;

import java.util.ArrayList;
import java.util.List;

public class PdfRow {
	
	private List<PdfCell> cells;

	public List<PdfCell> getCells() {
		if (this.cells == null){
			this.cells = new ArrayList<PdfCell>();
		}
		return this.cells;
	}
	public void setCells(List<PdfCell> cells) {
		this.cells = cells;
	}
	
	public void addCells(PdfCell... cells) {
		if (cells != null) {
			for (PdfCell cell : cells) {
				this.getCells().add(cell);
			}
		}
	}
	
	
	/**
	 * 取得table columns 數量<br>
	 * 其中1個cell有跨欄,則改變amount計數
	 */
	public int getNumOfColumns() {
		// Sums each cell's colspan, so cells spanning 1, 2 and 1 give 4; an empty row gives 0.
		int totalCols = 0;
		for (PdfCell cell : this.getCells()) {
			totalCols += cell.getColspan();
		}
		return totalCols;
	}
	
}
