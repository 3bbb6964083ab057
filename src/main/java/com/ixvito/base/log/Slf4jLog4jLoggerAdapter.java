/*
 * Implements the package Logger on top of an SLF4J LocationAwareLogger. It passes its own class
 * name as the boundary, so the caller location reported skips this adapter. Pattern forms are
 * formatted with StringUtils.format after each argument's toString has been tried. The info, debug
 * and warn forms check their level first; the error forms do not. Each error message gets a
 * "[#user=...]" suffix when the current org.zkoss session holds a "userMB" attribute; SMTPAppender
 * later strips that suffix for grouping and reads it back.
 */
package com.ixvito.base.log;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.util.StringUtils;

import java.lang.reflect.Method;

import org.slf4j.Marker;
import org.slf4j.spi.LocationAwareLogger;

class Slf4jLog4jLoggerAdapter implements Logger {

	private static final String FQCN;
	private final LocationAwareLogger log;
	private static final Marker doNothingMaker = null;

	static {
		FQCN = Slf4jLog4jLoggerAdapter.class.getName();
	}

	/**
	 * Calls toString on each non-null argument up front. An argument that throws is replaced, in
	 * the caller's own array, by the exception's message, and the failure is logged at error
	 * level, so the later formatting cannot fail on it.
	 */
	private Object[] getSafeArgs(Object[] args) {
		for (int i = 0; i < args.length; i++) {
			try {
				if (args[i] != null) {
					args[i].toString();
				}
			} catch (Exception e) {
				args[i] = e.getLocalizedMessage();
				error(e);
			}
		}

		return args;
	}

	Slf4jLog4jLoggerAdapter(String name) {
		// The cast needs the SLF4J binding to return a LocationAwareLogger; if it does not,
		// construction throws ClassCastException.
		this.log = (LocationAwareLogger) org.slf4j.LoggerFactory.getLogger(name);
	}

	@Override
	public void info(String msg) {
		if (isInfoEnabled()) {
			log.log(doNothingMaker, FQCN, org.slf4j.spi.LocationAwareLogger.INFO_INT, msg, null, null);
		}
	}

	@Override
	public void info(String msgPattern, Object... args) {
		if (isInfoEnabled()) {
			msgPattern = StringUtils.format(msgPattern, getSafeArgs(args));
			info(msgPattern);
		}
	}

	@Override
	public void debug(String msg) {
		if (isDebugEnabled()) {
			log.log(doNothingMaker, FQCN, org.slf4j.spi.LocationAwareLogger.DEBUG_INT, msg, null, null);
		}
	}

	@Override
	public void debug(String msgPattern, Object... args) {
		if (isDebugEnabled()) {
			msgPattern = StringUtils.format(msgPattern, getSafeArgs(args));
			debug(msgPattern);
		}
	}

	/**
	 * The session classes are reached by reflection. If they are absent, if there is no current
	 * session, or if any call fails, the result is null.
	 */
	static MapBean getUserInSession() {
		try {
			Class sessionsCls = Class.forName("org.zkoss.zk.ui.Sessions");
			Method getCurrentMethod = sessionsCls.getMethod("getCurrent");
			Class sessionCls = Class.forName("org.zkoss.zk.ui.Session");
			Method getAttributeMethod = sessionCls.getMethod("getAttribute", String.class);

			Object session = getCurrentMethod.invoke(null);
			if (session == null) {
				return null;
			}

			return (MapBean) getAttributeMethod.invoke(session, "userMB");
		} catch (Exception e) {
		}
		return null;
	}

	private String rebuildErrorMsg(String msg) {
		MapBean user = getUserInSession();
		if (user == null) {
			return msg;
		}
		// Appends a suffix such as "[#user=u1]", the form that SMTPAppender removes and parses.
		return msg + "[#user=" + user.get("login_id") + "]";
	}

	@Override
	public void error(String msg) {
		error((Throwable) null, msg);
	}

	@Override
	public void error(String msgPattern, Object... args) {
		msgPattern = StringUtils.format(msgPattern, getSafeArgs(args));
		error((Throwable) null, msgPattern);
	}

	@Override
	public void error(Throwable e, String msg) {
		msg = rebuildErrorMsg(msg);
		log.log(doNothingMaker, FQCN, org.slf4j.spi.LocationAwareLogger.ERROR_INT, msg, null, e);
	}

	@Override
	public void error(Throwable e, String msgPattern, Object... args) {
		msgPattern = StringUtils.format(msgPattern, getSafeArgs(args));
		error(e, msgPattern);
	}

	@Override
	public void error(Throwable throwable) {
		// Falls back from the localized message to the message and then to toString, so the text
		// logged is never null.
		String msg = throwable.getLocalizedMessage();
		if (msg == null) {
			msg = throwable.getMessage();
		}
		if (msg == null) {
			msg = throwable.toString();
		}
		error(throwable, msg);
	}

	@Override
	public void warn(String msg) {
		if (isWarnEnabled()) {
			log.log(doNothingMaker, FQCN, org.slf4j.spi.LocationAwareLogger.WARN_INT, msg, null, null);
		}
	}

	@Override
	public void warn(String msgPattern, Object... args) {
		if (isWarnEnabled()) {
			msgPattern = StringUtils.format(msgPattern, getSafeArgs(args));
			warn(msgPattern);
		}
	}

	@Override
	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	@Override
	public boolean isErrorEnabled() {
		return log.isErrorEnabled();
	}

	@Override
	public boolean isInfoEnabled() {
		return log.isInfoEnabled();
	}

	@Override
	public boolean isWarnEnabled() {
		return log.isWarnEnabled();
	}

}
