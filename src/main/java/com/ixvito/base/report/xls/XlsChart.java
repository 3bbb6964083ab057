/*
 * Chart element with no data of its own that only marks itself as an XlsElement.
 */
package com.ixvito.base.report.xls;

class XlsChart implements XlsElement{

}
