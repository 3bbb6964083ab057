/*
 * Holds a table as optional column widths plus head, body and foot row lists, each created on
 * first add. setWidths sorts each width entry: a positive value adds to the total width, -1 counts
 * a column for automatic sizing, and any other value counts a hidden column. getColumns takes the
 * column count from widths when set, otherwise from the colspan sum of the first body row.
 */
package com.ixvito.base.report.pdf;

import java.util.ArrayList;
import java.util.List;

public class PdfTable implements PdfElement {
	private float width;
	private float[] widths; // 若無指定寬度，給-1
	
	private List<PdfRow> headRows;
	private List<PdfRow> bodyRows;
	private List<PdfRow> footRows;
	
	private int useAutowidthCols;// 用自動分配之欄位數
	private int invisibelCols;
	
	public PdfTable() {
		super();
	}


	public float[] getWidths() {
		return widths;
	}
	/**
	 * 設定寬度, 並計算自動分配之欄位數
	 */
	public void setWidths(float[] widths) {
		this.widths = widths;
		// The width and both counters add to their earlier values instead of replacing them. For
		// example, {100, -1, 0, 50} adds 150 to width, one auto column and one hidden column; -0.5
		// would also count as hidden.
		if (widths != null) {
			for (int i = 0; i < this.widths.length; i++) {
	            if (this.widths[i] > 0) {
	            	width += this.widths[i];// 寬度
	            } else if (this.widths[i] == -1) {
	            	useAutowidthCols++;
	            } else {
	            	invisibelCols++;
	            }
	        }
		}
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	
	
	public List<PdfRow> getBodyRows() {
		return bodyRows;
	}
	public void setBodyRows(List<PdfRow> bodyRows) {
		this.bodyRows = bodyRows;
	}
	public void addBodyRows(PdfRow... bodyRows) {
		// A null varargs array throws NullPointerException here. The list is created inside the
		// loop, so a call with no rows leaves it null.
		for (PdfRow row : bodyRows) {
			if (this.getBodyRows() == null){
				this.bodyRows = new ArrayList<PdfRow>();
			}
			this.getBodyRows().add(row);
		}
	}
	
	
	public List<PdfRow> getHeadRows() {
		return headRows;
	}
	public void setHeadRows(List<PdfRow> headRows) {
		this.headRows = headRows;
	}
	public void addHeadRows(PdfRow... headRows) {
		for (PdfRow headRow : headRows) {
			if (this.getHeadRows() == null) {
				this.headRows = new ArrayList<PdfRow>();
			}
			this.getHeadRows().add(headRow);
		}
	}
	
	
	public List<PdfRow> getFootRows() {
		return footRows;
	}
	public void setFootRows(List<PdfRow> footRows) {
		this.footRows = footRows;
	}
	public void addFootRows(PdfRow... footRows) {
		for (PdfRow footRow : footRows) {
			if (this.getFootRows() == null) {
				this.footRows = new ArrayList<PdfRow>();
			}
			this.getFootRows().add(footRow);
		}
	}
	
	public int getColumns() {
		// The widths length includes auto and hidden columns, so {100, -1, 0} gives 3.
		if (this.getWidths() != null) {// 若依表格比例寬度計算
			return this.getWidths().length;
		} else if (this.getBodyRows() != null && this.getBodyRows().size() > 0) {// 從第一列
			return this.getBodyRows().get(0).getNumOfColumns();
		}
		
		return 0;
	}
	
	int getUseAutowidthCols() {
		return this.useAutowidthCols;
	}
	
	int getInvisibelCols() {
		return this.invisibelCols;
	}
	
	/**
	 * 取得有合計的那一橫列index number, 0相當於第1橫列<br>
	 * 有表頭時回傳表頭最後一列, 找不到則回傳-1
	 */
	int getRowHasTotalColumns() {
		int ridx = 0;// body row idx
		// The body is not examined when head rows are present. Two head rows give 1, and an empty
		// head list gives -1.
		if (this.getHeadRows() != null) {
			return this.getHeadRows().size() - 1;
		} else if (this.getBodyRows() != null) {
			for (ridx = 0; ridx < this.getBodyRows().size(); ridx++) {
				// This compares the raw cell count, not the colspan sum, so a 4-column row holding
				// one colspan-2 cell has 3 cells and doesn't match.
				int numOfCols = this.getBodyRows().get(ridx).getCells().size();
				if (numOfCols == this.getColumns()) {
					return ridx;
				}
			}
		} else {
			return -1;
		}

		return -1;
	}
	
	
}
