/*
 * Integer codes for alignment and font style; vertical codes 4–6 never overlap horizontal codes
 * 0–2.
 */
package com.ixvito.base.report.pdf;

public interface PdfElement {

	int ALIGN_LEFT = 0;
    int ALIGN_CENTER = 1;
    int ALIGN_RIGHT = 2;

    int ALIGN_TOP = 4;
    int ALIGN_MIDDLE = 5;
    int ALIGN_BOTTOM = 6;
	
    int FONTSTYLE_NORMAL = 0;
    int FONTSTYLE_BOLD = 1;
    int FONTSTYLE_ITALIC = 2;
}
