package com.ixvito.base.log;

/**
 * log4j's HTML layout with its header split in two, so that SMTPAppender can put the list of
 * suppressed times between the page header and the table header.
 */
public class HTMLLayout extends org.apache.log4j.HTMLLayout {

	private static final String TABLE_START = "<table ";

	@Override
	public String getHeader() {
		String header = super.getHeader();
		return header.substring(0, header.indexOf(TABLE_START));
	}

	public String getTableHeader() {
		String header = super.getHeader();
		return header.substring(header.indexOf(TABLE_START));
	}
}
