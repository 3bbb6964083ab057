/*
 * Gives a Grid's header columns ascending and descending BeanComparator sorters, pairing property
 * names with columns in order from a start index.
 */
package com.ixvito.base.zk.util;

import com.ixvito.base.util.BeanComparator;
import com.ixvito.base.zk.zul.Grid;
import com.ixvito.base.zk.zul.Gridheader;

import java.util.List;

public class ColumnSortHelper {
	/**
	 * Starts at column 0 and takes the case and null-ordering defaults from BeanComparator.
	 */
	public static void addSortsTo(Grid grid, String[] propertyNames) {
		addSortsTo(grid, propertyNames, 0, BeanComparator.getIgnoreCaseDefaultValue(),
				BeanComparator.getNullIsMaxDefaultValue());
	}

	/**
	 * Example: with 5 columns, start 2 and 4 names, columns 2 to 4 get names 0 to 2 and the last
	 * name is dropped; a negative start becomes 0, and a start past the end sets nothing.
	 */
	public static void addSortsTo(Grid grid, String[] propertyNames, int startColumnIndex, boolean ignoreCase,
			boolean nullIsMax) {
		List av_columns = grid.getGridhead().getChildren();

		// clamp start index
		int i_start = startColumnIndex;
		int i_end = av_columns.size();

		if (i_start < 0) {
			i_start = 0;

		} else if (i_start > i_end) {
			i_start = i_end;
		}

		// add sort
		for (int i = 0; i < propertyNames.length && i + i_start < av_columns.size(); i++) {
			// An empty name leaves its column without sorters but still takes up its position.
			if (!propertyNames[i].equals("")) {
				Gridheader col = (Gridheader) av_columns.get(i + i_start);

				col.setSortAscending(new BeanComparator(true, propertyNames[i], ignoreCase, nullIsMax));
				col.setSortDescending(new BeanComparator(false, propertyNames[i], ignoreCase, nullIsMax));
			}
		}
	}
}
