/*
 * Checked exception whose only constructor wraps another throwable as its cause.
 */
package com.ixvito.base.report.pdf;

public class ToPdfException extends Exception {

	public ToPdfException(Throwable e) {
		super(e);
	}

}
