/*
 * Keeps one Hibernate SessionFactory per configuration file path and hands out the current session
 * with an active transaction. The constructor loads the configuration and sets SessionContext as
 * the current-session context, so getCurrentSession on the factory is served by that class. Each
 * session handed out is also recorded in a per-thread map keyed by configuration path.
 * closeThreadLocalSessions later uses that map to roll back and close every session the thread
 * touched, and closeAllSessionFactory shuts down all cached factories.
 */
package com.ixvito.base.dao.hibernate;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.exception.GenericJDBCException;

/**
 * Configures and provides access to Hibernate sessions, tied to the
 * current thread of execution.
 */
public class HibernateSessionFactory {

    private static final Logger log = LoggerFactory.getLogger(HibernateSessionFactory.class);

    final static String CONFIG_FILE_KEY = "hibernate.config.file";

    final SessionFactory sessionFactory;
    final String hbCfgFilePath;
    final Configuration hbConfig;

    /**
     * Sessions of the current thread, keyed by config file path.
     */
    private final static ThreadLocal<Map<String, Session>> threadSessions =
        new ThreadLocal<Map<String, Session>>();

    /**
     * Shared cache of factories by configuration path. Hashtable locks each call, and getInstance
     * adds its own lock around the check-then-put.
     */
    private static Map<String, HibernateSessionFactory> instances =
        new Hashtable<String, HibernateSessionFactory>();

    private HibernateSessionFactory(String hbCfgFilePath) {
        try {
            this.hbCfgFilePath = hbCfgFilePath;
            this.hbConfig = new Configuration().configure(hbCfgFilePath);
            this.hbConfig.setProperty("hibernate.current_session_context_class",
                SessionContext.class.getName());
            sessionFactory = hbConfig.buildSessionFactory();
        }
        catch (HibernateException ex) {
            // Logged, then rethrown unchecked. Because getInstance caches only after construction
            // returns, a failed path is tried again on the next call.
            log.error(ex, ex.getLocalizedMessage());
            throw new RuntimeException(ex);
        }
    }

    /**
     * Synchronized so two threads asking for the same path cannot both build a factory.
     */
    static synchronized HibernateSessionFactory getInstance(String hbCfgFilePath) {
        HibernateSessionFactory ins = instances.get(hbCfgFilePath);
        if (ins == null) {
            ins = new HibernateSessionFactory(hbCfgFilePath);
            instances.put(hbCfgFilePath, ins);
        }
        return ins;
    }

    Session getCurrentSession() {
        Session session = sessionFactory.getCurrentSession();

        // make sure the session has an active transaction
        if (!session.getTransaction().isActive()) {
            // Retries only when opening the connection fails with the message Cannot open
            // connection. That allows up to 10 attempts with a 30-second sleep between them, so at
            // most 9 sleeps (270 seconds) before the tenth failure is rethrown; any other error is
            // rethrown at once.
            int count = 0;
            while (count < 10) {
                try {
                    session.beginTransaction();
                    break;
                }
                catch (GenericJDBCException e) {
                    if ("Cannot open connection".equals(e.getMessage())) {
                        // The connection may be temporary-broken
                        if (count >= 9) {
                            throw e;
                        }
                        try {
                            Thread.sleep(1000 * 30);
                            count++;
                        }
                        catch (InterruptedException e1) {
                            // An interruption stops the retries and rethrows the original
                            // connection error.
                            log.error(e1);
                            throw e;
                        }
                    }
                    else {
                        throw e;
                    }
                }
                catch (HibernateException e) {
                    throw e;
                }
            }
        }
        Map<String, Session> sessions = threadSessions.get();
        if (sessions == null) {
            sessions = new HashMap<String, Session>();
            threadSessions.set(sessions);
        }
        // Recorded by config path, so one session per factory per thread is tracked; a later call
        // for the same path replaces the entry.
        sessions.put(hbCfgFilePath, session);
        return session;
    }

    /**
     * Rolls back any open transaction and closes each session recorded for this thread, then
     * empties the map; the emptied map stays bound to the thread.
     */
    public static void closeThreadLocalSessions() throws HibernateException {
        log.debug("closing threadlocal sessions...");
        Map<String, Session> sessions = threadSessions.get();
        if (sessions == null) {
            log.debug("there are no sessions in this thread.");
            return;
        }
        Set<String> keySet = sessions.keySet();
        log.debug("Close Sessions in this thread. count={}", keySet.size());
        for (String key : keySet) {
            log.debug("Close Session (created with {})", key);
            Session session = sessions.get(key);
            HibernateSessionFactory.closeSession(session);
        }
        sessions.clear();
    }


    /**
     * An active transaction is rolled back before closing; an inactive one only produces a
     * warning. Exceptions from these steps are ignored, and the finally block still closes an open
     * session, so this call does not throw.
     */
    static void closeSession(Session session) {
        try {
            if (session.isOpen()) {
                Transaction tx = session.getTransaction();
                if (!tx.isActive()) {
                    log.warn("Transaction was already rolled back or commit.");
                }
                else {
                    // An active transaction that already reports commit or rollback is logged as
                    // an error and left as it is.
                    if (tx.wasCommitted() || tx.wasRolledBack() == true) {
                        log.error("tx is not in rollback state! Please check code!");
                    }
                    else {
                        log.debug("rollback & will close session...");
                        tx.rollback();
                    }
                }
            }
            log.debug("close session...");
        }
        catch (Exception e) {
        }
        finally {
            try {
                if (session != null && session.isOpen()) {
                    session.close();
                }
            }
            catch (Exception e) {
            }

        }
    }

    /**
     * Logs each cached factory's statistics summary, then closes that factory.
     */
    public static void closeAllSessionFactory() throws HibernateException {
        Set<Map.Entry<String, HibernateSessionFactory>> entries = instances.entrySet();
        for (Map.Entry entry : entries) {
            log.debug("Close Session Factory (created with {})", entry.getKey());
            HibernateSessionFactory ins = (HibernateSessionFactory) entry.getValue();
            ins.sessionFactory.getStatistics().logSummary();
            ins.sessionFactory.close();
        }

    }
}
