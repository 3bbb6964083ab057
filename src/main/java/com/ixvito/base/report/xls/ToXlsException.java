/*
 * Checked exception thrown by ToXlsHelper; it can carry a message, a wrapped cause, both, or
 * neither.
 */
package com.ixvito.base.report.xls;

public class ToXlsException extends Exception {
    public ToXlsException() {
        super();
    }

    public ToXlsException(String s) {
        super(s);
    }

    public ToXlsException(Throwable cause) {
        super(cause);
    }

    public ToXlsException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
