/*
 * Servlet filter that admits or rejects a request by its client IP address, reading the
 * allow_ip_list and deny_ip_list init parameters on each request. An address passes only when some
 * allow entry matches it and no deny entry does, so a missing allow list rejects every request. A
 * rejected request gets status 403, a line in the servlet context log and on standard output, and
 * the body Access denied !!.
 */
package com.ixvito.base.servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteIPFilter extends HttpServlet implements Filter {
	private FilterConfig filterConfig;
	
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;				
	}
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;

		String s_allowIPs = filterConfig.getInitParameter("allow_ip_list");
		String s_denyIPs = filterConfig.getInitParameter("deny_ip_list");
		String s_remoteIP = request.getRemoteAddr();
		String s_remoteHost = request.getRemoteHost();

		boolean b_allow = false;

		// 檢查可用的IP清單
		if (s_allowIPs != null) {
			// Entries are split on commas with optional surrounding whitespace; an entry
			// containing * is compared segment by segment on dots, any other must equal the
			// address exactly.
			String[] as = s_allowIPs.trim().split("\\s*,\\s*", -1);
			for (int i = 0; i < as.length; i++) {
				if (as[i].indexOf("*") >= 0) {
					String[] as_buf1 = as[i].split("\\.");
					String[] as_buf2 = s_remoteIP.split("\\.");
					boolean b_match = true;
					for (int j = 0; j < as_buf1.length && j < as_buf2.length; j++) {
						if (!as_buf1[j].equals("*") && !as_buf1[j].equals(as_buf2[j])) {
							b_match = false;
						}
					}
					if (b_match) {
						b_allow = true;
						break;
					}
				} else if (as[i].equals(s_remoteIP)) {
					b_allow = true;
					break;
				}
			}
		}

		// 檢查被封鎖的IP清單
		if (s_denyIPs != null) {
			// The deny list runs second and can only clear b_allow, so a deny match overrides an
			// allow match.
			String[] as = s_denyIPs.trim().split("\\s*,\\s*", -1);
			for (int i = 0; i < as.length; i++) {
				if (as[i].indexOf("*") >= 0) {
					String[] as_buf1 = as[i].split("\\.");
					String[] as_buf2 = s_remoteIP.split("\\.");
					boolean b_match = true;
					for (int j = 0; j < as_buf1.length && j < as_buf2.length; j++) {
						if (!as_buf1[j].equals("*") && !as_buf1[j].equals(as_buf2[j])) {
							b_match = false;
						}
					}
					if (b_match) {
						b_allow = false;
						break;
					}
				} else if (as[i].equals(s_remoteIP)) {
					b_allow = false;
					break;
				}
			}
		}

		if (b_allow) {
			filterChain.doFilter(servletRequest, servletResponse);
		} else {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			PrintWriter out = response.getWriter();
			servletResponse.getWriter();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// getSession creates a session when none exists; it is used here only to reach the
			// ServletContext.
			ServletContext app = request.getSession().getServletContext();
			String s_logMsg = sdf.format(new java.util.Date()) + " " + s_remoteIP + "(" + s_remoteHost + ")" + " \ufffd\ufffd\u03e6s\ufffd\ufffd " + request.getRequestURI() + (request.getQueryString() != null ? "?" + request.getQueryString() : "");
			app.log(s_logMsg);
			System.out.println(s_logMsg);
			out.print("Access denied !!");
		}
	}
	public void destroy() {
	}
}
