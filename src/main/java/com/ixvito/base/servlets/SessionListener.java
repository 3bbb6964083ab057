package com.ixvito.base.servlets;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Keeps the live sessions of this web application, so that cached per-session data can be cleared
 * for all users.
 */
@WebListener
public class SessionListener implements HttpSessionListener {
	private static final Logger log = LoggerFactory.getLogger(SessionListener.class);

	/**
	 * A set, so a listener registered twice still keeps each session once.
	 */
	private static final Set<HttpSession> sessions = Collections.synchronizedSet(new LinkedHashSet<HttpSession>());

	/**
	 * Returns a copy of the live sessions; later creations or destructions do not change it, and a
	 * session in it may have been invalidated meanwhile.
	 */
	public static List<HttpSession> getSessions() {
		synchronized (sessions) {
			return new ArrayList<HttpSession>(sessions);
		}
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		sessions.add(event.getSession());
		if (log.isDebugEnabled())
			log.debug("session created, count={}", sessions.size());
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		sessions.remove(event.getSession());
		if (log.isDebugEnabled())
			log.debug("session destroyed, count={}", sessions.size());
	}
}
