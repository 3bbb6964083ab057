/*
 * Extends ZK Executions so that a page path prefixed with "cp:" is resolved as a classpath
 * resource, parsed into a PageDefinition and created under the current execution. Parsed
 * definitions live in a ResourceCache kept as a web-app attribute and created lazily under a lock.
 * Cache keys are ResourceInfo objects compared by path alone, and ResourceLoader supplies the
 * cache with modification times and parsing. The class also exposes the current HTTP request,
 * taken from the active execution or from a thread-local.
 */
package com.ixvito.base.zk.ui;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.ResourceUtils;
import com.ixvito.base.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.zkoss.util.resource.Loader;
import org.zkoss.util.resource.Locator;
import org.zkoss.util.resource.ResourceCache;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.metainfo.PageDefinition;
import org.zkoss.zk.ui.metainfo.PageDefinitions;
import org.zkoss.zk.ui.metainfo.Parser;

/**
 * Extends {@link org.zkoss.zk.ui.Executions} with support for creating
 * components from pages on the classpath.
 */
public class Executions extends org.zkoss.zk.ui.Executions {
	/**
	 * Web-app attribute key for the shared page-definition cache.
	 */
	private static final String ATTR_PAGE_CACHE = "com.ixvito.base.zk.PageCache";

	private static final Logger log = LoggerFactory.getLogger(Executions.class);

	/**
	 * Request bound to the current thread, used when no execution is active.
	 */
	private static ThreadLocal<HttpServletRequest> _request = new ThreadLocal<HttpServletRequest>();

	/**
	 * Returns the current HTTP servlet request, or null if none is available.
	 */
	public static HttpServletRequest getCurrentHttpServletRequest() {
		Execution exec = getCurrent();
		if (exec != null) {
			final Object req = exec.getNativeRequest();
			// When an execution exists but its native request is not HTTP, null is returned and
			// the thread-local is not consulted.
			if (req instanceof HttpServletRequest) {
				return (HttpServletRequest) req;
			}
		} else {
			final HttpServletRequest request = _request.get();
			if (request != null)
				return request;
		}
		return null;
	}

	/**
	 * Creates components from the page at the specified path.
	 *
	 * @param path
	 *            the page path; a path starting with "cp:" is loaded from
	 *            the classpath
	 * @param parent
	 *            the parent, or null if no parent.
	 * @param args
	 *            a map of arguments that will be passed to the created
	 *            components. Ignored if null.
	 */
	public static Component createComponent(String path, Component parent, Map args) {
		if (path == null)
			throw new IllegalArgumentException("path cannot be null");
		// Paths without the prefix go to ZK's standard createComponents unchanged.
		if (!path.startsWith("cp:")) {
			return createComponents(path, parent, args);
		}
		// Strips the prefix, so "cp:/pages/a.zul" becomes "/pages/a.zul".
		path = path.substring(3);
		PageDefinition pageDef = getPageDefinition(path);
		// Needs an active execution; getCurrent() returns null outside one.
		return getCurrent().createComponents(pageDef, parent, args);
	}

	private static PageDefinition getPageDefinition(String path) {
		// The resource is located before the cache is consulted, so a page that has disappeared
		// fails with a RuntimeException even if its definition was cached earlier.
		URL url = ResourceUtils.getResource(path);
		if (url == null) {
			String msg = StringUtils.format("Resource page not found:{}", path);
			throw new RuntimeException(msg);
		}
		final Desktop dtp = getCurrent().getDesktop();
		final WebApp wapp = dtp.getWebApp();

		// Runs the configured URI interceptors on the stripped classpath path before the page is
		// loaded.
		wapp.getConfiguration().invokeURIInterceptors(path);

		final Object ctx = wapp.getServletContext();
		// Only web apps backed by a ServletContext are supported; any other context throws
		// UnsupportedOperationException.
		if (ctx instanceof ServletContext)
			return (PageDefinition) getResourceCache(wapp)
					.get(new ResourceInfo(path, url, PageDefinitions.getLocator(wapp, path)));
		throw new UnsupportedOperationException("Unknown context: " + ctx);
	}

	private static ResourceCache getResourceCache(final WebApp wapp) {
		// Double-checked creation: the first read takes no lock, and the second read inside the
		// lock stops two racing threads from each installing a cache.
		ResourceCache cache = (ResourceCache) wapp.getAttribute(ATTR_PAGE_CACHE);
		if (cache == null)
			synchronized (PageDefinitions.class) {
				cache = (ResourceCache) wapp.getAttribute(ATTR_PAGE_CACHE);
				if (cache == null) {
					cache = new ResourceCache(new ResourceLoader(wapp), 167);
					// Holds at most 1024 definitions, each with a lifetime of 1*60*60*1000 =
					// 3,600,000 ms, one hour.
					cache.setMaxSize(1024);
					cache.setLifetime(1 * 60 * 60 * 1000);
					wapp.setAttribute(ATTR_PAGE_CACHE, cache);
				}
			}
		return cache;
	}

	/**
	 * Used to encapsulate the resource URL, file and extra info
	 *
	 */
	private static class ResourceInfo {
		/**
		 * Exactly one of file and url is non-null; each constructor enforces its own argument.
		 */
		private final String path;
		private final File file;
		private final URL url;
		private final Object extra;

		public ResourceInfo(String path, File file, Object extra) {
			if (file == null)
				throw new IllegalArgumentException("file cannot be null");
			this.path = path;
			this.file = file;
			this.url = null;
			this.extra = extra;
		}

		public ResourceInfo(String path, URL url, Object extra) {
			if (url == null)
				throw new IllegalArgumentException("url cannot be null");
			this.path = path;
			this.file = null;
			this.url = url;
			this.extra = extra;
		}

		/**
		 * Equality and hash use only the path, so two infos for the same path with different URLs
		 * share one cache entry.
		 */
		public boolean equals(Object o) {
			if (o instanceof ResourceInfo && path.equals(((ResourceInfo) o).path))
				return true;
			return false;
		}

		public int hashCode() {
			return path.hashCode();
		}

		public String toString() {
			return path;
		}
	}

	private static class ResourceLoader implements Loader {
		private final WebApp _wapp;

		public ResourceLoader(WebApp wapp) {
			_wapp = wapp;
		}

		/**
		 * Returns -1 for http, https and ftp URLs and for any failure. Other URLs, such as jar or
		 * file, open a connection, read its timestamp and close the input stream in finally.
		 */
		public long getLastModified(Object src) {
			final ResourceInfo si = (ResourceInfo) src;
			if (si.url != null) {
				String protocol = si.url.getProtocol().toLowerCase();
				if ("http".equals(protocol) || "https".equals(protocol) || "ftp".equals(protocol)) {
					return -1;// not support
				}
				try {
					final URLConnection conn = si.url.openConnection();
					try {
						return conn.getLastModified();
					} finally {
						conn.getInputStream().close();
					}
				} catch (Throwable ex) {
					return -1;
				}
			} else {
				return si.file.lastModified();
			}
		}

		public Object load(Object src) throws Exception {
			final ResourceInfo si = (ResourceInfo) src;
			if (si.url != null) {
				return parse(si.path, si.url, si.extra);
			} else { // otherwise load from file
				// A missing file, or one that vanishes before parsing, yields null instead of an
				// exception.
				if (!si.file.exists()) {
					log.debug("Not found: ", si.file);
					return null;
				}

				log.debug("Loading ", si.file);
				try {
					return parse(si.path, si.file, si.extra);
				} catch (FileNotFoundException ex) {
					return null;
				}
			}
		}

		/**
		 * The modification time is checked again only when expiredMillis is positive.
		 */
		public boolean shallCheck(Object src, long expiredMillis) {
			if (expiredMillis > 0)
				return true;

			return false;
		}

		protected PageDefinition parse(String path, File file, Object extra) throws Exception {
			// extra is the Locator passed when the key was built; when it is null, the web app's
			// default locator for the path is used.
			final Locator locator = extra != null ? (Locator) extra : PageDefinitions.getLocator(_wapp, path);
			return new Parser(_wapp, locator).parse(file, path);
		}

		protected PageDefinition parse(String path, URL url, Object extra) throws Exception {
			final Locator locator = extra != null ? (Locator) extra : PageDefinitions.getLocator(_wapp, path);
			return new Parser(_wapp, locator).parse(url, path);
		}
	}
}
