/*
 * Listens to HTTP session lifecycle events and writes a debug log entry each time a session is
 * destroyed; session creation is not logged.
 */
package com.ixvito.base.servlets;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

class BaseListener implements HttpSessionListener {
	private static final Logger log = LoggerFactory.getLogger(BaseListener.class);
	
	@Override
	public void sessionCreated(HttpSessionEvent event) {
		event.getSession();
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		log.debug("SessionDestroyed");
		event.getSession();
	}
}
