/*
 * Top of the report model: a document holding an ordered list of XlsTab sheets and a default font
 * name, both stored as given.
 */
package com.ixvito.base.report.xls;

import java.util.ArrayList;
import java.util.List;

public class XlsDoc {

	private String defaultFontName;

	private List<XlsTab> tabs;


	/**
	 * Unlike the row and cell getters, this one is not lazy and returns null until tabs are set or
	 * added.
	 */
	public List<XlsTab> getTabs() {
		return this.tabs;
	}

	public void setTabs(final List<XlsTab> tabs) {
		this.tabs = tabs;
	}

	/**
	 * Starts a list when none exists, then appends the tabs in argument order after any existing
	 * ones.
	 */
	public void addTabs(final XlsTab... tabs) {
		if(this.getTabs()==null) {
			this.tabs = new ArrayList<XlsTab>();
		} else {
			this.tabs = this.getTabs();
		}
		for(final XlsTab tab:tabs) {
			this.tabs.add(tab);
		}
	}

	public void setDefaultFontName(final String defaultFontName) {
		this.defaultFontName = defaultFontName;
	}

	public String getDefaultFontName() {
		return this.defaultFontName;
	}

}
