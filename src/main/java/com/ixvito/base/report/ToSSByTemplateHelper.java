package com.ixvito.base.report;

import com.ixvito.base.report.xls.ToXlsException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

@Deprecated
public class ToSSByTemplateHelper {

	/**
	 * Always returns null, so callers must check before using the bytes.
	 */
	protected byte[] toXlsByTemp(File templateFilePathNm, Map map) throws IOException, ToXlsException {
		return null;
	}
}
