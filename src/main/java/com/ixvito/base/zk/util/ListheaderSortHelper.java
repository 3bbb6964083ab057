/*
 * Attaches ascending and descending BeanComparator sorters to the headers of a Listbox, matching
 * property names in order to header columns starting at a chosen index.
 */
package com.ixvito.base.zk.util;

import com.ixvito.base.util.BeanComparator;
import com.ixvito.base.zk.zul.Listbox;
import com.ixvito.base.zk.zul.Listheader;

import java.util.List;

public class ListheaderSortHelper {
	
	public static void addSortsTo(Listbox listbox, String[] propertyNames) {
		addSortsTo(listbox, propertyNames, 0, BeanComparator.getIgnoreCaseDefaultValue(), BeanComparator.getNullIsMaxDefaultValue());
	}
	
	public static void addSortsTo(Listbox listbox, String[] propertyNames, int startColumnIndex, boolean ignoreCase, boolean nullIsMax) {
		List av_header = listbox.getListhead().getChildren();
		
		// The start index is clamped to the range from 0 to the number of headers. A start past
		// the end leaves no headers to fill.
		int i_start = startColumnIndex, i_end = av_header.size();
		if (i_start < 0) {
			i_start = 0;
		} else if (i_start > i_end) {
			i_start = i_end;
		}
		
		// Stops at whichever runs out first. For example, with 5 headers, start 3 and 4 names,
		// only names 0 and 1 are applied, to headers 3 and 4.
		for (int i = 0; i < propertyNames.length && i + i_start < av_header.size(); i++) {
			// An empty name leaves that header's sorting unchanged but still uses up its column.
			if (!propertyNames[i].equals("")) {
				Listheader listheader = (Listheader) av_header.get(i + i_start);
				listheader.setSortAscending(new BeanComparator<>(true, propertyNames[i], ignoreCase, nullIsMax));
				listheader.setSortDescending(new BeanComparator<>(false, propertyNames[i], ignoreCase, nullIsMax));
			}
		}
	}
	
}
