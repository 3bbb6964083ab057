/*
 * Hibernate-backed DAO factory that hands out DAOs bound to itself and runs the transaction they
 * share. The constructor loads a session factory from a configuration file under the runtime
 * class's package. getCurrentSession is the source of sessions here: with a SessionScope injected
 * through setSessionScope, it asks SessionContext for that scope's session and opens a transaction
 * when none is active; otherwise it defers to the session factory wrapper. commit and rollback end
 * that transaction, then run and clear the registered listeners. The listeners are kept per scope
 * in SessionContext.scopeInfos, or per thread when there is no scope.
 */
package com.ixvito.base.dao.hibernate;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.common.dao.DeptDAO;
import com.ixvito.base.common.dao.FactDAO;
import com.ixvito.base.common.dao.UserDAO;
import com.ixvito.base.common.dao.UserSettingDAO;
import com.ixvito.base.common.dao.hibernate.DeptDAOImpl;
import com.ixvito.base.common.dao.hibernate.FactDAOImpl;
import com.ixvito.base.common.dao.hibernate.UserDAOImpl;
import com.ixvito.base.common.dao.hibernate.UserSettingDAOImpl;
import com.ixvito.base.dao.BaseDAOFactory;
import com.ixvito.base.dao.CommitListener;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.GenericDAO;
import com.ixvito.base.dao.RollbackListener;
import com.ixvito.base.dao.SessionScope;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.ClassUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.metadata.ClassMetadata;

/**
 * 基础dao操作工厂实现类，要实现具体操作可定义相关子类.<br>
 * <p>
 * Title:BaseDAOFactoryImpl.java
 * </p>
 *
 * <p>
 * Description:基础dao操作工厂实现类
 * </p>
 *
 */
public class BaseDAOFactoryImpl implements BaseDAOFactory {
    /** logger */
    private static final Logger log = LoggerFactory.getLogger(BaseDAOFactoryImpl.class);

    /**
     * Wrapper for the configuration loaded in the constructor; its sessionFactory field is the raw
     * Hibernate SessionFactory read by setSessionScope and getClassMetadata.
     */
    HibernateSessionFactory sessionFactory;

    /**
     * Null unless setSessionScope ran; decides whether sessions and listener lists come from
     * SessionContext for this scope or from the default per-thread sources.
     */
    private SessionScope sessionScope;

    private SessionContext sessionContext;

    /**
     * Static, so with no scope all factory instances on one thread share the same commit listener
     * list; the rollback list below works the same way.
     */
    private static final ThreadLocal<List<CommitListener>> threadCmtListeners = new ThreadLocal<List<CommitListener>>();

    private static final ThreadLocal<List<RollbackListener>> threadRbkListeners = new ThreadLocal<List<RollbackListener>>();

    /**
     * hibernate配置文件路径(相对于模块包路径).
     */
    private static final String defaultPath = "conf/hibernate.cfg.xml";

    /**
     * Keyed by DAO class; only getInstance stores into it, while the typed getters only read it.
     */
    private final Map<Class,BaseGenericDAOSupport> daoInses = new HashMap<Class,BaseGenericDAOSupport>();

    public BaseDAOFactoryImpl() {

        // The config path is derived from the runtime class, so a subclass in a package with
        // prefix a/b/ reads a/b/conf/hibernate.cfg.xml.
        String useFile = null;
        if (useFile == null) {
            useFile = ClassUtils.getSystemPackageName(getClass(), '/') + defaultPath;
        }

        sessionFactory = HibernateSessionFactory.getInstance(useFile);
    }

    /**
     * Called reflectively by BaseDAOHelper. It reads Hibernate's private currentSessionContext
     * field, which must hold this package's SessionContext; any failure along the way is only
     * logged at debug level and ends in the RuntimeException below.
     */
    private void setSessionScope(SessionScope sessionScope) {
        this.sessionScope = sessionScope;

        SessionFactory f = sessionFactory.sessionFactory;
        if (f instanceof SessionFactoryImpl) {
            SessionFactoryImpl factory = (SessionFactoryImpl)f;
            try {
                Field fld = SessionFactoryImpl.class.getDeclaredField("currentSessionContext");
                fld.setAccessible(true);
                Object csc = fld.get(factory);
                if (csc instanceof SessionContext) {
                    sessionContext = (SessionContext)csc;
                } else {
                    log.debug("CurrentSessionContext not a instanceof SessionContext.");
                }
            } catch (Exception ex) {
                log.debug(ex.toString());
            }
        } else {
            log.debug("SessionFactory not a instanceof SessionFactoryImpl.");
        }
        if (sessionContext == null) {
            throw new RuntimeException("Cannot determine SessionContext.");
        }
    }

    /**
     * With a scope, the session comes from SessionContext for that scope and a transaction is
     * begun if none is active, which is how a new transaction starts after commit or rollback;
     * without one the wrapper's current session is returned as is.
     */
    Session getCurrentSession() {
        if (sessionScope != null) {
            Session session = sessionContext.currentSession(sessionScope);

            if (!session.getTransaction().isActive()) {
                session.beginTransaction();
            }

            return session;
        }

        return sessionFactory.getCurrentSession();
    }

    public final void addCommitListener(CommitListener listener) {
        List<CommitListener> listeners = getCmtListeners();
        listeners.add(listener);

        log.debug("threadCmtListeners={}", threadCmtListeners);
    }

    /**
     * In scope mode the list lives in SessionContext.scopeInfos, and an entry for the scope must
     * already exist; otherwise a per-thread list is created on first use and kept for the thread.
     */
    private List<CommitListener> getCmtListeners() {
        List<CommitListener> listeners = null;

        if (sessionScope != null) {
            SessionContext.ScopeInfo info = SessionContext.scopeInfos.get(sessionScope);
            listeners = info.cmtListeners;
        } else {
            listeners = threadCmtListeners.get();
            if (listeners == null) {
                listeners = new ArrayList<CommitListener>();
                threadCmtListeners.set(listeners);
            }
        }

        return listeners;
    }

    public final void addRollbackListener(RollbackListener listener) {
        List<RollbackListener> listeners = getRbkListeners();
        listeners.add(listener);

        log.debug("threadRbkListeners={}", threadRbkListeners);
    }

    private List<RollbackListener> getRbkListeners() {
        List<RollbackListener> listeners = null;

        if (sessionScope != null) {
            SessionContext.ScopeInfo info = SessionContext.scopeInfos.get(sessionScope);
            listeners = info.rbkListeners;
        } else {
            listeners = threadRbkListeners.get();
            if (listeners == null) {
                listeners = new ArrayList<RollbackListener>();
                threadRbkListeners.set(listeners);
            }
        }

        return listeners;
    }

    /**
     * Listeners are fetched before the transaction is touched. A transaction that has already
     * ended is only logged, and the listeners still run; a Hibernate failure during commit throws
     * DAOException before they run, leaving them registered.
     */
    public final void commit() throws DAOException {
        try {
            List<CommitListener> listeners = getCmtListeners();

            Transaction tx = this.getCurrentSession().getTransaction();
            try {
                if (tx.isActive() && !tx.wasCommitted() && !tx.wasRolledBack()) {
                    tx.commit();
                    log.debug("commit & begin new tx...");
                } else {
                    log.error(
                            "Transaction was already rolled back or commit! Please make sure the location of the commit/rollback code statement! Begin new tx now!");
                }
            } catch (HibernateException ex) {
                log.error(ex, "Commit occurs error.");
                throw new DAOException("Commit occurs error.", ex);
            }

            if (listeners != null) {
                log.debug("{} CommitListeners for {}", listeners.size(), getClass().getName());
                // Each listener's exception is logged and swallowed so the rest still run;
                // clearing the list afterwards means a listener fires for one commit only.
                for (CommitListener listener : listeners) {
                    try {
                        listener.onAfterCommit();
                    } catch (Exception ex) {
                        log.error(ex);
                    }
                }

                listeners.clear();
            } else {
                log.debug("No CommitListener for {}", getClass().getName());
            }
        }
        catch (HibernateException ex) {
            throw new DAOException(ex.toString(), ex);
        }
    }

    /**
     * Never throws for failures inside: the exception is returned, and null means the rollback and
     * its listeners completed, so callers must check the result.
     */
    public final DAOException rollback() {
        try {
            List<RollbackListener> listeners = getRbkListeners();

            Transaction tx = this.getCurrentSession().getTransaction();

            // Rolls back only a live transaction; an inactive one is just warned about, and the
            // listeners still run.
            if (!tx.isActive()) {
                log.warn(
                        "Transaction was already rolled back or commit in rollback()! Begin new tx now!");
            } else {
                if (!tx.wasCommitted() && !tx.wasRolledBack()) {
                    log.debug("rollback & begin new tx...");
                    tx.rollback();
                }
            }

            if (listeners != null) {
                log.debug("{} RollbackListeners for {}", listeners.size(), getClass().getName());
                for (RollbackListener listener : listeners) {
                    try {
                        listener.onAfterRollback();
                    } catch (Exception ex) {
                        log.error(ex);
                    }
                }
                listeners.clear();
            } else {
                log.debug("No RollbackListener for {}", getClass().getName());
            }

        } catch (Exception ex) {
            log.warn(ex.getLocalizedMessage());
            ex.printStackTrace();
            return new DAOException(ex.toString(), ex);
        }

        return null;
    }

    /**
     * 关闭当前Session.
     *
     */
    public void closeConnection() {
        // Errors are logged, not thrown. In scope mode getCurrentSession begins a transaction
        // first if none is active.
        try {
            Session session = getCurrentSession();
            HibernateSessionFactory.closeSession(session);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * True when this exact instance is attached to the current session; BaseGenericDAOSupport
     * checks it before refresh.
     */
    public final boolean isPersist(BaseBean entity) {
        return getCurrentSession().contains(entity);
    }

    final ClassMetadata getClassMetadata(Class entityClass) {
        return sessionFactory.sessionFactory.getClassMetadata(entityClass);
    }

    /**
     * Lazily creates one DAO per class for this factory, binding it to this factory before caching
     * it; instantiation failures become RuntimeException.
     */
    protected final <E extends BaseGenericDAOSupport> E getInstance(Class<E> clazz) {
        E dao = (E)daoInses.get(clazz);
        if (dao == null) {
            try {
                dao = clazz.newInstance();
                dao.setDAOFactory(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            daoInses.put(clazz, dao);
        }

        return dao;
    }

    /**
     * On a miss this returns a new DAO bound to this factory on every call; a plain
     * BaseGenericDAOSupport has no entity type, so only its Class-taking methods work.
     */
    public final GenericDAO getDAO() {
        Class clazz = GenericDAO.class;
        BaseGenericDAOSupport dao = daoInses.get(clazz);
        if (dao == null) {
            dao = new BaseGenericDAOSupport();
            dao.setDAOFactory(this);
        }
        return dao;
    }


    /**
     * Same lookup as getDAO; the implementation must extend BaseGenericDAOSupport for the cast
     * that binds it to this factory.
     */
    public final FactDAO getFactDAO() {
        Class clazz = FactDAO.class;
        FactDAO dao = (FactDAO) daoInses.get(clazz);
        if (dao == null)  {
            dao = new FactDAOImpl();
            ((BaseGenericDAOSupport)dao).setDAOFactory(this);
        }

        return dao;
    }

    public final DeptDAO getDeptDAO() {
        Class clazz = DeptDAO.class;
        DeptDAO dao = (DeptDAO) daoInses.get(clazz);
        if (dao == null)  {
            dao = new DeptDAOImpl();
            ((BaseGenericDAOSupport)dao).setDAOFactory(this);
        }

        return dao;
    }

    public final UserDAO getUserDAO() {
        Class clazz = UserDAO.class;
        UserDAO dao = (UserDAO) daoInses.get(clazz);
        if (dao == null) {
            dao = new UserDAOImpl();
            ((BaseGenericDAOSupport)dao).setDAOFactory(this);
        }

        return dao;
    }

    public final UserSettingDAO getUserSettingDAO() {

        Class clazz = UserSettingDAO.class;
        UserSettingDAO dao = (UserSettingDAO) daoInses.get(clazz);
        if (dao == null) {
            dao = new UserSettingDAOImpl();
            ((BaseGenericDAOSupport)dao).setDAOFactory(this);
        }

        return dao;
    }
}
