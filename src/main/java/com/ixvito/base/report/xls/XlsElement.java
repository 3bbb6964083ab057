/*
 * Marker interface with no methods; XlsCell keeps lists of these, and XlsChart implements it.
 */
package com.ixvito.base.report.xls;

public interface XlsElement {
}
