/*
 * Current-session context that keeps Hibernate sessions open after commit or rollback, so they are
 * closed explicitly. It extends the thread-local context, turns off auto close, and replaces the
 * end-of-transaction cleanup with one that does nothing. currentSession(SessionScope) gives each
 * scope object its own session, stored in a shared map. A listener closes that session and removes
 * the entry when the scope is finalized, and each call makes sure the returned session has an
 * active transaction.
 */
package com.ixvito.base.dao.hibernate;

import com.ixvito.base.dao.CommitListener;
import com.ixvito.base.dao.RollbackListener;
import com.ixvito.base.dao.SessionScope;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;
import org.hibernate.context.ThreadLocalSessionContext;
import org.hibernate.engine.SessionFactoryImplementor;

/**
 * @link{org.hibernate.context.ThreadLocalSessionContext}
 * add session transport between the classes by SessionScope Object.
 */
public class SessionContext extends ThreadLocalSessionContext {
    private static final Logger log = LoggerFactory.getLogger(SessionContext.class);

    /**
     * Shared by all instances and keyed by scope object; the synchronized wrapper serializes each
     * individual map call.
     */
    static final Map<SessionScope, ScopeInfo> scopeInfos =
        Collections.synchronizedMap(new HashMap<SessionScope, ScopeInfo>());

    public SessionContext(SessionFactoryImplementor factory) {
        super(factory);
    }

    @Override
    protected Session buildOrObtainSession() {
        Session session = super.buildOrObtainSession();

        return session;
    }

    /*
     * close session manual,as we use sessionscope to transport getway between
     * a business unit.
     */
    @Override
    protected boolean isAutoCloseEnabled() {
        return false;
    }

    /**
     * if no transaction opened,use closeSession() instead.
     */
    @Override
    protected CleanupSynch buildCleanupSynch() {
        return new NoCleanupSynch(factory);
    }

    /**
     * Does nothing after completion (no unbinding of the session);
     * closeSession() is used instead.
     */
    protected static class NoCleanupSynch extends CleanupSynch {
        public NoCleanupSynch(SessionFactory factory) {
            super(factory);
        }

        @Override
        public void afterCompletion(int i) {
        }

    }

    /**
     * On the first call for a scope, creates its entry and registers a finalize listener that
     * closes the session and drops the entry; later calls reuse the stored session.
     */
    final Session currentSession(SessionScope sessionScope) throws HibernateException {
        ScopeInfo info = scopeInfos.get(sessionScope);
        if (info == null) {
            info = new ScopeInfo();
            scopeInfos.put(sessionScope, info);
            sessionScope.addListener(new SessionScope.Listener() {
                @Override
                public void onFinalize(SessionScope sessionScope) {
                    ScopeInfo info = scopeInfos.get(sessionScope);
                    if (info != null) {
                        if (info.session != null) {
                            HibernateSessionFactory.closeSession(info.session);
                            info.session = null;
                        }
                        scopeInfos.remove(sessionScope);
                    }
                }
            });
        }
        if (info.session == null) {
            Session current = buildOrObtainSession();
            // The no-op cleanup is registered so the session stays with the scope after the
            // transaction ends.
            current.getTransaction().registerSynchronization(buildCleanupSynch());

            // wrap the session in the transaction-protection proxy
            if (needsWrapping(current)) {
                // Wrapped when the inherited check says so; the stored, possibly wrapped session
                // is the one handed out on every later call.
                current = wrap(current);
            }
            // save the wrapped session
            info.session = current;
        }
        // A stored session outlives its transactions, so a new one is begun whenever the previous
        // transaction has finished.
        if (!info.session.getTransaction().isActive()) {
            info.session.beginTransaction();
        }
        log.debug("scope:{}", sessionScope);
        return info.session;
    }

    /**
     * SessionContext wrapptor
     */
    static class ScopeInfo {
        /**
         * Session bound to the scope; it is null until first use and again after the scope is
         * finalized.
         */
        Session session;
        final List<CommitListener> cmtListeners = new ArrayList<CommitListener>();
        final List<RollbackListener> rbkListeners = new ArrayList<RollbackListener>();
    }

    /**
     * Workaround for superClass's private access
     */
    private boolean needsWrapping(Session session) {
        // Calls the superclass's private needsWrapping through reflection. Runtime exceptions pass
        // through; checked reflection failures are wrapped in RuntimeException, including
        // InvocationTargetException, which carries any exception thrown by the target method.
        try {
            Method m =
                SessionContext.class.getSuperclass().getDeclaredMethod("needsWrapping",
                    Session.class);
            m.setAccessible(true);
            Object rtn = m.invoke(this, (Object) session);
            return ((Boolean) rtn).booleanValue();
        }
        catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }

}
