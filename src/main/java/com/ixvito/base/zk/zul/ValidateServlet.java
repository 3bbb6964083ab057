/*
 * Answers client requests to check one value against a component's server-side rules. GET and POST
 * both run doGet, which turns off caching, finds the ZK session without creating one, and wraps
 * process in I18Ns setup and cleanup. process finds the desktop by the dtid parameter and the
 * component by uuid inside a UI engine update. It then checks the data parameter using the rule
 * for that component's type. The reply is a small JSON text: {} when the check passes, or an
 * object whose err field holds the failure message.
 */
package com.ixvito.base.zk.zul;

import bsh.TargetError;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.LocaleUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.zkoss.lang.Exceptions;
import org.zkoss.mesg.Messages;
import org.zkoss.zk.mesg.MZk;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.http.I18Ns;
import org.zkoss.zk.ui.http.WebManager;
import org.zkoss.zk.ui.sys.WebAppCtrl;
import org.zkoss.zul.impl.InputElement;

class ValidateServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(ValidateServlet.class);

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final HttpSession session = request.getSession();
		final ServletContext ctx = session.getServletContext();
		// Passing false means no new ZK session is created, so a request outside a live session
		// gets null here.
		final Session sess = WebManager.getSession(ctx, request, false);
		// These headers stop any cached validation reply from being reused, since each answer
		// depends on the component's current state.
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.addHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "-1");
		if (sess == null) {
			writeError(response.getWriter(), Messages.get(MZk.UPDATE_OBSOLETE_PAGE, request.getParameter("dtid")));
			return;
		}
		// setup returns the earlier request state, and cleanup restores it in the finally block
		// even when process throws.
		final Object old = I18Ns.setup(sess, request, response, sess.getWebApp().getConfiguration().getResponseCharset());
		try {
			process(ctx, sess, request, response);
		} finally {
			I18Ns.cleanup(request, old);
		}
	}

	private void process(ServletContext ctx, Session sess, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final PrintWriter out = response.getWriter();
		try {
			// A locale stored in the session under this key becomes current for the messages
			// produced below; without one, the current locale stays as it is.
			final Locale loginLocale = (Locale) sess.getAttribute("com.ixvito.base.servlets.BaseFilter.currLocale");
			if (loginLocale != null) {
				LocaleUtils.setCurrent(loginLocale);
			}

			final WebApp wapp = sess.getWebApp();
			final WebAppCtrl wappc = (WebAppCtrl) wapp;

			log.debug("{}", request.getParameterMap());
			final String dtid = request.getParameter("dtid");
			final String uuid = request.getParameter("uuid");
			final String data = request.getParameter("data");
			log.debug("dtid={},uuid={},data={}", dtid, uuid, data);

			// An unknown or expired dtid gives null. Throwing WrongValueException sends the
			// obsolete-page message to the client without writing an error log.
			final Desktop desktop = wappc.getDesktopCache(sess).getDesktopIfAny(dtid);
			if (desktop == null) {
				throw new WrongValueException(Messages.get(MZk.UPDATE_OBSOLETE_PAGE, dtid));
			}
			WebManager.setDesktop(request, desktop);

			final Page page = null;
			// The execution has no page; endUpdate sits in a finally block so the update begun
			// here is always ended, even when validation throws.
			final Execution exec = new ExecutionImpl(ctx, request, response, desktop, page);
			wappc.getUiEngine().beginUpdate(exec);
			try {
				final Component comp = desktop.getComponentByUuidIfAny(uuid);
				// An unknown uuid leaves comp null, so no rule runs and {} is returned. A
				// ValidatableElement that is none of the three handled types also returns {}.
				if (comp instanceof ValidatableElement) {
					if (comp instanceof InputElement) {
						final InputElement ie = (InputElement) comp;
						Method m;

						// coerceFromString and validate are not public on InputElement, so they
						// are reached by reflection. Anything they throw arrives wrapped in
						// InvocationTargetException, which the catch block unwraps.
						m = InputElement.class.getDeclaredMethod("coerceFromString", String.class);
						m.setAccessible(true);
						final Object value = m.invoke(ie, data);

						m = InputElement.class.getDeclaredMethod("validate", Object.class);
						m.setAccessible(true);
						m.invoke(ie, value);

					} else if (comp instanceof Select) {
						final Select sel = (Select) comp;
						// data must be a decimal integer: "2" calls validateIndex(2), while "x"
						// throws NumberFormatException, which is logged and returned as err.
						final int index = Integer.parseInt(data);
						sel.validateIndex(index);

					} else if (comp instanceof Radiogroup) {
						final Radiogroup rg = (Radiogroup) comp;
						rg.validate(data);
					}

				} else if (comp != null) {
					throw new WrongValueException(uuid + " is not a validatable component.");
				}
			} finally {
				wappc.getUiEngine().endUpdate(exec);
			}
			out.append("{}");
		} catch (Exception e) {
			Exception cause = e;
			if (cause instanceof InvocationTargetException) {
				final InvocationTargetException ite = (InvocationTargetException) cause;
				cause = (Exception) ite.getTargetException();
			}
			if (cause instanceof TargetError) {
				final TargetError te = (TargetError) cause;
				cause = (Exception) te.getTarget();
			}
			// Expected validation failures and client aborts are not logged. The abort is matched
			// by simple class name only, so a class of that name from any package counts.
			if (!(cause instanceof WrongValueException) && !"ClientAbortException".equals(cause.getClass().getSimpleName())) {
				log.error(cause);
			}
			writeError(out, Exceptions.getMessage(cause));
		}
	}

	/**
	 * JSONObject escapes the message into {"err": ...}; the literal below is written only if
	 * building that object fails.
	 */
	private static void writeError(PrintWriter out, String message) {
		final JSONObject json = new JSONObject();
		try {
			json.put("err", message);
			out.append(json.toString());
		} catch (JSONException jsonEx) {
			log.error(jsonEx);
			out.append("{err:'JSONException'}");
		}
	}
}
