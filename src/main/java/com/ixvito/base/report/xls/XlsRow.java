/*
 * One spreadsheet row, held as an ordered list of XlsCell that is created on first access.
 */
package com.ixvito.base.report.xls;

import java.util.ArrayList;
import java.util.List;

public class XlsRow {
	private List<XlsCell>cells;

	public List<XlsCell> getCells() {
		if(this.cells==null) {
			this.cells = new ArrayList<XlsCell>();
		}
		return this.cells;
	}

	public void setCells(final List<XlsCell> cells) {
		this.cells = cells;
	}

	/**
	 * A null array adds nothing; cells are appended in argument order, including any null entries.
	 */
	public void addCells(final XlsCell... cells) {
		if(cells!=null){
			for(final XlsCell cell:cells) {
				this.getCells().add(cell);
			}
		}
	}
}
