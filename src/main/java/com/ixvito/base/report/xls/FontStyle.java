/*
 * Deprecated package-private holder that pairs a start index and an end index with an XlsFont
 * through plain getters and setters. Nothing relates or checks the two indexes, and the fields
 * start at 0, 0 and null.
 */
package com.ixvito.base.report.xls;

@Deprecated
class FontStyle {
    private int fontStyleStartIndex;
    private int fontStyleEndIndex;
    private XlsFont xlsFont;

    public int getFontStyleStartIndex() {
        return fontStyleStartIndex;
    }

    public void setFontStyleStartIndex(int fontStyleStartIndex) {
        this.fontStyleStartIndex = fontStyleStartIndex;
    }

    public int getFontStyleEndIndex() {
        return fontStyleEndIndex;
    }

    public void setFontStyleEndIndex(int fontStyleEndIndex) {
        this.fontStyleEndIndex = fontStyleEndIndex;
    }

    public XlsFont getXlsFont() {
        return xlsFont;
    }

    public void setXlsFont(XlsFont xlsFont) {
        this.xlsFont = xlsFont;
    }
}
