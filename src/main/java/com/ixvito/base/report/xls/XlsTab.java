/*
 * One sheet of the report, holding its name, ordered rows, per-column widths and a freeze
 * position. Column widths live in a map keyed by column index, so only columns given a width are
 * stored.
 */
package com.ixvito.base.report.xls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XlsTab {
	private List<XlsRow> rows;
	private String tabName;
	private final Map<Integer, Integer> colWidthMap;

	/**
	 * Index 0 holds the row and index 1 the column passed to setFrozen; both start at 0.
	 */
	private final int[] frozen;

	public XlsTab() {
		this.frozen = new int[2];
		this.colWidthMap = new HashMap<Integer, Integer>();
	}


	public List<XlsRow> getRows() {
		if(this.rows==null) {
			this.rows = new ArrayList<XlsRow>();
		}
		return this.rows;
	}

	public void setRows(final List<XlsRow> rows) {
		this.rows = rows;
	}

	/**
	 * A second call for the same column replaces the earlier width.
	 */
	public void setColWidth(final int columnIndex, final int colWidth) {
		this.colWidthMap.put(columnIndex, colWidth);
	}

	/**
	 * Returns -1 for any column never given a width, for example column 3 when only column 0 was
	 * set.
	 */
	public int getColWidth(final int columnIndex) {
		final Integer columnWidth = this.colWidthMap.get(columnIndex);
		if(columnWidth==null) {
			return -1;
		} else {
			return columnWidth.intValue();
		}
	}

	public void addRows(final XlsRow... rows) {
		if(rows!=null){
			for(final XlsRow row:rows) {
				this.getRows().add(row);
			}
		}
	}

	public void setTabName(final String tabName) {
		this.tabName = tabName;
	}

	public String getTabName() {
		return this.tabName;
	}

	public void setFrozen(final int row, final int col) {
		this.frozen[0] = row;
		this.frozen[1] = col;
	}


	/**
	 * Returns the tab's own array rather than a copy, so writing into it changes the stored freeze
	 * position.
	 */
	public int[] getFrozen() {
		return this.frozen;
	}

}
