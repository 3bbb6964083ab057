package com.ixvito.base.zk.servlet;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lets the browser reuse its cached copy of a resource: a request whose If-Modified-Since is not
 * older than the resource's last-modified date is answered with 304 Not Modified, any other
 * request gets the Last-Modified header and goes on down the chain.
 */
public abstract class AbstractCacheFilter implements Filter {

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		Date lastModified = getLastModified(request.getRequestURI(), request);
		// Without a date the resource is not cacheable by this filter, so the request passes
		// unchanged.
		if (lastModified != null) {
			// HTTP dates carry whole seconds only, so the milliseconds are dropped before
			// comparing.
			long modifiedTime = lastModified.getTime() / 1000 * 1000;
			long ifModifiedSince = getIfModifiedSince(request);
			if (ifModifiedSince >= 0 && ifModifiedSince >= modifiedTime) {
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
			response.setDateHeader("Last-Modified", modifiedTime);
		}
		chain.doFilter(request, response);
	}

	/**
	 * Returns -1 when the header is missing or cannot be parsed as a date.
	 */
	private long getIfModifiedSince(HttpServletRequest request) {
		try {
			return request.getDateHeader("If-Modified-Since");
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	/**
	 * Returns the last-modified date of the requested resource.
	 * @param uri the request URI
	 * @param request the request
	 * @return the last-modified date, or null if the resource is not handled by this filter
	 */
	protected abstract Date getLastModified(String uri, HttpServletRequest request);

}
