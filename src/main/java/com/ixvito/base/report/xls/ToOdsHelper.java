/*
 * Static ODS entry points taking an XlsDoc, or a template path with parameters; both return null
 * and read no argument.
 */
package com.ixvito.base.report.xls;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.Map;

class ToOdsHelper {
    private static final Logger log = LoggerFactory.getLogger(ToOdsHelper.class);

    public static byte[] toOds(XlsDoc xlsDoc) {
        return null;
    }

    public static byte[] toOdsByTemplate(String filePath, Map parameters) {
        return null;
    }
}
