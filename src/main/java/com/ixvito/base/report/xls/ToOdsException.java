/*
 * Checked exception for ODS conversion, with or without a message.
 */
package com.ixvito.base.report.xls;

public class ToOdsException extends Exception {
    public ToOdsException() {
        super();
    }

    public ToOdsException(String s) {
        super(s);
    }
}
