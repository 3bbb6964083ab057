package com.ixvito.base.zk.servlet;

import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

@WebFilter(filterName = "ZKCacheFilter", urlPatterns = { "/zkau/web/*" })
public class ZKCacheFilter extends AbstractCacheFilter {
	private static final Logger log = LoggerFactory.getLogger(ZKCacheFilter.class);

	private static Date BASE_VERSION_DATE;

	private final static String[] files = { "/zk.wpd", "/zk.wcs", "/zul.inp.wpd", "/zul.lang.wpd", "/zul.mesh.wpd", "/zul.med.wpd", "/js/pcc/base/zul/FixZKBug.js", "/js/pcc/base/zul/Global.js", "/js/pcc/base/zul/css/base.css.dsp", "/aqua/theme-reset.css.dsp", ".css", ".gif", ".jpg", ".png" };

	static {
		// "Undetected" and any version that fails to parse both fall back to the time the class
		// loaded.
		String version = BaseConf.getVersion();
		if (!"Undetected".equals(version)) {
			// Only the text before the first comma is used as the version.
			int pos = version.indexOf(',');
			if (pos > 0) {
				version = version.substring(0, pos);
			}
			String[] patterns = { "yyyy", "MM", "dd", "HH", "mm" };
			StringBuilder format = new StringBuilder();
			String[] parts = version.split("\\.", -1);
			StringBuilder sb = new StringBuilder();
			int count = 0;
			// Parts are skipped until the first four-character part. That part and up to four
			// later parts are joined, whatever their length, while the pattern grows in step:
			// seven parts whose third has four characters give pattern yyyyMMddHHmm over the last
			// five.
			for (int i = 0; i < parts.length && count < patterns.length; i++) {
				String part = parts[i];
				if (count > 0 || part.length() == 4) {
					sb.append(part);
					format.append(patterns[count]);
					count++;
				}
			}
			try {
				// With no four-character part, both the pattern and the text are empty, and
				// parsing throws ParseException.
				SimpleDateFormat formatter = new SimpleDateFormat(format.toString());
				BASE_VERSION_DATE = formatter.parse(sb.toString());
			} catch (ParseException e) {
				log.error(e);
				BASE_VERSION_DATE = new Date();
			}
		} else {
			BASE_VERSION_DATE = new Date();
		}
	}

	@Override
	protected Date getLastModified(String uri, HttpServletRequest request) {
		// Matching is by suffix, so ".png" covers every PNG and "/zk.wpd" covers any path ending
		// in it.
		for (String file : files) {
			if (uri.endsWith(file)) {
				return BASE_VERSION_DATE;
			}
		}
		return null;
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void destroy() {
	}
}
