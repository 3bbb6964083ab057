/*
 * Calendar component offering the default and initial-date constructors.
 */
package com.ixvito.base.zk.zul;

import java.util.Date;

public class Calendar extends org.zkoss.zul.Calendar {
	public Calendar() {
		super();
	}

	public Calendar(Date value) {
		super(value);
	}
}
