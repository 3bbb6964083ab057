/*
 * Produces Excel bytes from a template file by passing its path and a value map to ToXlsHelper,
 * keeping no state.
 */
package com.ixvito.base.report;

import com.ixvito.base.report.xls.ToXlsException;
import com.ixvito.base.report.xls.ToXlsHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

@Deprecated
public class ToSSByTemplateHelper {

	/**
	 * Use {@link ToXlsHelper#toXlsByTemplate(String, Map)}, which this calls.
	 */
	protected byte[] toXlsByTemp(File templateFile, Map map) throws IOException, ToXlsException {
		// getPath returns the path exactly as the File was built, so a relative path stays
		// relative.
		return ToXlsHelper.toXlsByTemplate(templateFile.getPath(), map);
	}
}
