/*
 * Closes Hibernate resources at the ends of ZK lifecycles: after each execution it closes the
 * sessions held for the current thread, and at web app shutdown it closes all session factories.
 */
package com.ixvito.base.zk.listener;

import com.ixvito.base.dao.hibernate.HibernateSessionFactory;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.List;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.ExecutionCleanup;
import org.zkoss.zk.ui.util.WebAppCleanup;

public class HibernateListener implements WebAppCleanup, ExecutionCleanup {
	private static final Logger log = LoggerFactory.getLogger(HibernateListener.class);

	
	public HibernateListener() {
		super();
	}
	
	public void cleanup(WebApp webapp) throws Exception {
		log.debug("====WebAppCleanup.cleanup====");
		HibernateSessionFactory.closeAllSessionFactory();
	}

	/**
	 * The errs list is ignored, so thread sessions are closed whether the execution failed or not.
	 */
	public void cleanup(Execution exec, Execution parent, List errs) throws Exception {
		log.debug("====ExecutionCleanup.cleanup====");
		HibernateSessionFactory.closeThreadLocalSessions();
	}
}
