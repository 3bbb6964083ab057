/*
 * Hooks one listener into the ZK web app, execution and page lifecycles. At startup it rereads
 * java.util.logging configuration when the root logger has no handlers, then registers two
 * servlets; at shutdown it closes all DAO connections. Each execution first resolves the session's
 * locale into LocaleUtils and, when it ends, closes that thread's DAO connections. After each page
 * is composed, it adds standard head tags and a version comment that the page does not already
 * declare.
 */
package com.ixvito.base.zk.listener;

import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.sql.DAO;
import com.ixvito.base.util.LocaleUtils;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogManager;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;
import javax.servlet.http.HttpServletRequest;

import org.zkoss.lang.Classes;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.sys.PageCtrl;
import org.zkoss.zk.ui.util.ExecutionCleanup;
import org.zkoss.zk.ui.util.ExecutionInit;
import org.zkoss.zk.ui.util.Initiator;
import org.zkoss.zk.ui.util.InitiatorExt;
import org.zkoss.zk.ui.util.ThemeProvider;
import org.zkoss.zk.ui.util.WebAppCleanup;
import org.zkoss.zk.ui.util.WebAppInit;

public class WebAppListener implements WebAppInit, WebAppCleanup,
		ExecutionInit, ExecutionCleanup, Initiator, InitiatorExt {
	private static final Logger log = LoggerFactory.getLogger(WebAppListener.class);
	/**
	 * Session key caching the locale resolved on the session's first execution, so later
	 * executions reuse it instead of reading the request again.
	 */
	private static final String CURRENT_LOCALE_SESSION_KEY =
			"com.ixvito.base.servlets.BaseFilter.currLocale";
	/**
	 * ZK's own session key for the preferred locale; setting it together with the cached locale
	 * keeps ZK's locale in step with LocaleUtils.
	 */
	private static final String ZK_PREFERRED_LOCALE_SESSION_KEY =
			"org.zkoss.web.preferred.locale";
	
	public void init(WebApp webapp) throws Exception {
		initWebApp(webapp);
	}

	/**
	 * Check the root logger and register the framework servlets
	 * @param webapp
	 */
	private void initWebApp(WebApp webapp) throws Exception {
		checkRootLogger();
		addServlets(webapp);
	}

	public void cleanup(WebApp webapp) throws Exception {
		cleanupWebApp(webapp);
	}
	
	private void cleanupWebApp(WebApp webapp) throws Exception {
		log.debug("====WebAppListener.cleanup WebApp====");
		DAO.closeAllConnections();
	}
	
	private static void setDefaultTheme(WebApp webapp) {
		String themeProviderName = "zkthemer.ThemeProvider";
		try {
			Class themeProviderClass = (Class)Classes.forNameByThread(themeProviderName);
			if (!ThemeProvider.class.isAssignableFrom(themeProviderClass)) {
				String msg = themeProviderName + " must implement "
						+ ThemeProvider.class.getName();
				log.error(msg);
			} else {
				// force default theme
				ThemeProvider provider = (ThemeProvider)themeProviderClass.newInstance();
				webapp.getConfiguration().setThemeProvider(provider);
				log.debug("Load {} success.", themeProviderName);
			}
		} catch(Throwable ex) {
			String msg = ex instanceof ClassNotFoundException ?
					themeProviderName + " not found" :
					"Unable to load " + themeProviderName;
			log.error(msg);
		}
	}
	
	private static void addServlets(WebApp webapp) {
		ServletContext context = webapp.getServletContext();
		
		Class servletClass;
		Constructor constructor;
		Servlet servlet;
		ServletRegistration.Dynamic reg;
		
		// Each servlet is loaded through the context class loader without running static
		// initializers, built through its no-arg constructor even when that is not public, and set
		// to load on startup; each sits in its own try, so a failure on one is logged and the
		// other is still registered.
		try {
			servletClass = Class.forName("com.ixvito.base.zk.zul.LoadMediaServlet", false, context.getClassLoader());
			constructor = servletClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			servlet = (Servlet)constructor.newInstance();
			// By the Servlet API, addServlet returns null when a servlet of that name already
			// exists, so the next line throws a NullPointerException that the catch logs; calls
			// made after context initialization throw IllegalStateException instead.
			reg = context.addServlet("LoadMediaServlet", servlet);
			reg.setLoadOnStartup(1);
			reg.addMapping("/pk0bsv/download/");
		} catch (Exception e) {
			log.error(e);
		}
		
		try {
			servletClass = Class.forName("com.ixvito.base.zk.zul.ValidateServlet", false, context.getClassLoader());
			constructor = servletClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			servlet = (Servlet)constructor.newInstance();
			reg = context.addServlet("ValidateServlet", servlet);
			reg.setLoadOnStartup(1);
			reg.addMapping("/pk0bsv/validate");
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * 如果root logger沒有設定handler，重新讀取logging設定
	 */
	private static void checkRootLogger() {
		LogManager logmgr = LogManager.getLogManager();
		java.util.logging.Logger rootlog = logmgr.getLogger("");
		Handler[] handlers = rootlog.getHandlers();
		// Reread only when no handler is attached, so a configuration already set up is left
		// alone; a failed reread just prints its stack trace and startup goes on.
		if (handlers==null || handlers.length==0) {
			try {
				logmgr.readConfiguration();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void init(Execution exec, Execution parent) throws Exception {
		initExecution(exec, parent);
	}

	private void initExecution(Execution exec, Execution parent) throws Exception {
		Session session = exec.getSession();
		Locale locale = (Locale)session.getAttribute(CURRENT_LOCALE_SESSION_KEY);
		// Only the first execution of a session reads request.getLocale(), which by the Servlet
		// API falls back to the server default when the request sends no Accept-Language header;
		// the result is stored under both keys, and a locale already in the session wins over the
		// request.
		if (locale == null) {
			HttpServletRequest request = (HttpServletRequest)exec.getNativeRequest();
			locale = request.getLocale();
			session.setAttribute(CURRENT_LOCALE_SESSION_KEY, locale);
			session.setAttribute(ZK_PREFERRED_LOCALE_SESSION_KEY, locale);
		}
		LocaleUtils.setCurrent(locale);
	}
	
	public void cleanup(Execution exec, Execution parent, List errs) throws Exception {
		cleanupExecution(exec, parent, errs);
	}
	
	private void cleanupExecution(Execution exec, Execution parent, List errs) throws Exception {
		log.debug("====WebAppListener.cleanup Execution====");
		// Runs after every execution, failed or not, since errs is not checked.
		DAO.closeThreadLocalConnections();
	}
	
	public void doInit(Page page, Map mapArg) throws Exception {
	}
	
	public void doAfterCompose(Page page, Component[] comps) throws Exception {
		PageCtrl ctrl = (PageCtrl)page;
		if (ctrl == null) return;
		// Existing head tags are lowercased once so each check matches regardless of case, e.g. a
		// page already holding <META HTTP-EQUIV="Content-Type" ...> gets no second charset tag;
		// every check uses this one snapshot, so tags added below are not seen by later checks.
		String beforeHeadTags = ctrl.getBeforeHeadTags().toLowerCase();
		//自動加入meta_tag
		if (!beforeHeadTags.contains("http-equiv=\"content-type\"")) {
			ctrl.addBeforeHeadTags("<meta http-equiv=\"Content-Type\" content=\""
					+"text/html; charset=UTF-8\" />");
		}
		if (!beforeHeadTags.contains("name=\"skype_toolbar\"")) {
			ctrl.addBeforeHeadTags("<meta name=\"SKYPE_TOOLBAR\" content=\""
					+"SKYPE_TOOLBAR_PARSER_COMPATIBLE\" />");
		}
		if (!beforeHeadTags.contains("http-equiv=\"x-ua-compatible\"")) {
			ctrl.addBeforeHeadTags("<meta http-equiv=\"X-UA-Compatible\" content=\""
					+"IE=edge,chrome=1\" />");
		}
		if (!beforeHeadTags.contains("name=\"robots\"")) {
			ctrl.addBeforeHeadTags("<meta name=\"robots\" content=\""
					+"noindex, nofollow, noarchive\" />");
		}
		if (!beforeHeadTags.contains("name=\"google-site-verification\"")) {
			ctrl.addBeforeHeadTags("<meta name=\"google-site-verification\" content=\""
					+"YOUR_GOOGLE_SITE_VERIFICATION_TOKEN\" />");
		}
		// Matches the lowercased form of the comment added below, so a page that already carries
		// it does not get a second version comment.
		if (!beforeHeadTags.contains(" pcc fw v")) {
			ctrl.addBeforeHeadTags("<!-- PCC FW V"
					+ BaseConf.getVersion() + " -->");
		}
	}
	
	/**
	 * Returning false leaves the exception to be handled as usual instead of marking it handled.
	 */
	public boolean doCatch(Throwable ex) throws Exception {
		return false;
	}
	
	public void doFinally() throws Exception {
	}
}
