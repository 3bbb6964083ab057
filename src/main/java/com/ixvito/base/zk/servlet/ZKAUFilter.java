package com.ixvito.base.zk.servlet;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zkoss.util.CacheMap;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.http.SimpleWebApp;
import org.zkoss.zk.ui.http.WebManager;
import org.zkoss.zk.ui.impl.SimpleDesktopCache;
import org.zkoss.zk.ui.sys.DesktopCache;

@WebFilter(filterName = "ZKAUFilter", urlPatterns = { "/zkau/*" })
public class ZKAUFilter implements Filter {
	private static final Logger log = LoggerFactory.getLogger(ZKAUFilter.class);

	// Set once when the class loads; it stays null if the lookup failed, and doFilter checks for
	// that before reading through it.
	private static Field cachedDesktopsField;

	static {
		try {
			// Reads the private "_desktops" field of SimpleDesktopCache; setAccessible lets the
			// later get call read it despite its access modifier.
			cachedDesktopsField = SimpleDesktopCache.class.getDeclaredField("_desktops");
			cachedDesktopsField.setAccessible(true);
		} catch (Exception e) {
			logWarnException(e);
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		// The chain runs first so that the status checked below is the one set by downstream
		// processing.
		chain.doFilter(request, response);
		try {
			// Responses with any other status pass through with no logging.
			if (response.getStatus() == 467) {
				StringBuilder sb = new StringBuilder();
				sb.append("ZK Response HTTP ").append(response.getStatus()).append('\n');
				sb.append("Request URL:").append(request.getRequestURL()).append('\n');
				sb.append("Request Headers:\r\n");
				for (Enumeration<String> headers = request.getHeaderNames(); headers.hasMoreElements();) {
					String name = headers.nextElement();
					sb.append('\t').append(name).append('=').append(request.getHeader(name)).append('\n');
				}
				sb.append("Request attributes:\r\n");
				for (Enumeration<String> attrs = request.getAttributeNames(); attrs.hasMoreElements();) {
					String name = attrs.nextElement();
					sb.append('\t').append(name).append('=').append(request.getAttribute(name)).append('\n');
				}
				sb.append("Request params:\r\n");
				for (Enumeration<String> params = request.getParameterNames(); params.hasMoreElements();) {
					String name = params.nextElement();
					String[] values = request.getParameterValues(name);
					sb.append('\t').append(name).append('=');
					// One value "a" is written as "name=a", two values as "name=[a, b]", and an
					// empty array as just "name=".
					if (values.length == 0) {
						// nothing to append
					} else if (values.length == 1) {
						sb.append(values[0]);
					} else if (values.length > 1) {
						sb.append(Arrays.toString(values));
					}
					sb.append('\n');
				}

				if (cachedDesktopsField != null) {
					Session zksession = Sessions.getCurrent();
					zksession = (Session) request.getSession().getAttribute("javax.zkoss.zk.ui.Session");
					// A web app that is not a SimpleWebApp throws ClassCastException here, which
					// the catch below logs.
					SimpleWebApp wapp = (SimpleWebApp) WebManager.getWebApp(request.getServletContext());
					DesktopCache dtCache = wapp.getDesktopCache(zksession);
					// Field.get throws IllegalArgumentException if the cache is not a
					// SimpleDesktopCache; the catch below logs that too.
					CacheMap cacheMap = (CacheMap) cachedDesktopsField.get(dtCache);
					sb.append("Desktop cacheMap=" + cacheMap);
				} else {
					sb.append("cachedDesktopsField==null");
				}
				log.warn(sb.toString());
			}
		} catch (Exception e) {
			logWarnException(e);
		}
	}

	public void destroy() {
	}

	// Renders the stack trace into an in-memory buffer so it reaches the logger as one warning
	// message.
	private static void logWarnException(Exception e) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(stream);
		e.printStackTrace(ps);
		log.warn(stream.toString());
	}
}
