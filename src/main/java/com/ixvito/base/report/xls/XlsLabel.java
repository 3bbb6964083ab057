package com.ixvito.base.report.xls;

/**
 * Text held in a cell; a cell may hold at most one. The value is never null: it starts empty and
 * a null passed to the setter is stored as the empty string.
 */
public class XlsLabel implements XlsElement {

	private String value = "";

	public String getValue() {
		return this.value;
	}

	public void setValue(final String value) {
		this.value = value == null ? "" : value;
	}
}
