/*
 * Servlet filter that adds headers telling clients and proxies not to cache a response, either for
 * every request or only for URIs matched by the regular expressions in the URI_RegExps init
 * parameter. init stores one trimmed pattern per line of that parameter, doFilter tests the
 * request URI against them, and the request always continues down the chain.
 */
package com.ixvito.base.servlets;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoCacheFilter implements Filter {
	private static final Logger log = LoggerFactory.getLogger(NoCacheFilter.class);
	
	/**
	 * Null when URI_RegExps is absent, which makes doFilter mark every response as uncacheable.
	 */
	private String[] regexps;
	
	public void destroy() {
	}

	private void addNoCacheHeader(HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-cache");
		response.addHeader("Cache-Control","no-store");
		response.setDateHeader("Expires",0);
	}
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String regexpParam = filterConfig.getInitParameter("URI_RegExps");
		if (regexpParam != null) {
			regexps = regexpParam.split("\\n", -1);
			for (int i = 0; i < regexps.length; i++) {
				regexps[i] = regexps[i].trim();
			}
			if (log.isDebugEnabled())
				log.debug("regexps count={}", regexps.length);
		}
	}
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		if (regexps != null) {
			StringBuilder logMsg = null;
			if (log.isDebugEnabled()) {
				logMsg = new StringBuilder(request.getRequestURI());
				logMsg.append("\r\n");
			}

			for (String regex: regexps) {
				// Pattern.matches needs the whole URI to match: /api/.* matches /api/x but not
				// /api.
				boolean isMatched = Pattern.matches(regex, request.getRequestURI());
				if (log.isDebugEnabled())
					logMsg.append(" matchs [").append(regex).append("] ? ").append(isMatched).append("\r\n");
				// Several matches call this again, but setHeader resets Cache-Control before
				// no-store is appended, so the headers end the same.
				if (isMatched)
					addNoCacheHeader(response);
			}
			if (log.isDebugEnabled())
				log.debug(logMsg.toString());
		} else {
			addNoCacheHeader(response);
		}
		filterChain.doFilter(request, response);
	}

}
