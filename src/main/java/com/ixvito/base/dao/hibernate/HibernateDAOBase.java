/*
 * Generic base for Hibernate DAOs that runs HQL, native SQL and named queries against the session
 * supplied by a DAO factory, which must be set on the instance before any query. Each protected
 * query method only builds a Query from the current session and passes it, with a parameter map
 * and an optional entity map or result class, to one of three private runners: list (with or
 * without paging), unique result, or update. The runners bind parameters, declare entities or
 * scalar columns, and apply an alias-to-bean transformer when a result class is given. They then
 * run the query, log a summary at debug level, and wrap any HibernateException they catch in a
 * DAOException whose message carries the same summary. Two further helpers log an entity's primary
 * key or its full property values for debugging.
 */
package com.ixvito.base.dao.hibernate;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.LazyInitializationException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 *
 * @param <T> Entity Class Type
 * @param <PK> Entity Class Primary key Type
 */
class HibernateDAOBase<T extends BaseBean, PK extends Serializable> {

    private static final Logger log = LoggerFactory.getLogger(HibernateDAOBase.class);

    /**
     * Query kinds passed to the shared runners. They only decide whether paging is applied and
     * which prefix the debug and error summary gets; NO_PAGING gets no prefix.
     */
    private static final int NO_PAGING = 1;
    private static final int PAGING = 2;
    private static final int UNIQUE = 3;
    private static final int UPDATE = 4;

    /**
     * Set by setDAOFactory after construction. Every query path goes through getDAOFactory, so an
     * instance without a factory fails on first use.
     */
    private BaseDAOFactoryImpl daoFactory;

    protected HibernateDAOBase() {
    }

    /**
     * Returns the factory, or throws a RuntimeException telling the caller to obtain the DAO
     * through the factory, because a directly constructed instance has none.
     */
    BaseDAOFactoryImpl getDAOFactory() {
        if (daoFactory == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Please create ").append(this.getClass().getSimpleName()).append(" instance by DAOFactoryImpl" +
                ".getInstance(Class<E> clazz)");
            throw new RuntimeException(sb.toString());
        }
        return daoFactory;
    }

    void setDAOFactory(BaseDAOFactoryImpl daoFactory) {
        this.daoFactory = daoFactory;
    }

    /**
     * Looks up the named query in the current session only to return its HQL or SQL text; nothing
     * is executed.
     */
    protected final String getNamedQueryString(String queryName) {
        Query query = getNamedQuery(queryName);
        return query.getQueryString();
    }

    /**
     * Runs a named bulk update or delete and returns the affected row count from
     * Query.executeUpdate; the query name appears in the debug and error messages.
     */
    protected final int executeNamedUpdate(String queryName, Map paramMap) throws DAOException {
        Query query = this.getNamedQuery(queryName);
        return executeUpdate(query, queryName, paramMap, null);
    }

    protected final int executeUpdate(String hql, Map paramMap) throws DAOException {
        Query query = this.createQuery(hql);
        return executeUpdate(query, null, paramMap, null);
    }

    protected final int executeNativeUpdate(String sql, Map paramMap) throws DAOException {
        Query query = this.createSQLQuery(sql);
        return executeUpdate(query, null, paramMap, null);
    }


    protected final List getQueryResult(String hql, Map paramMap) throws DAOException {
        Query query = this.createQuery(hql);
        return doGetQueryResults(query, null, paramMap, null, null);
    }


    protected final List getNativeQueryResult(String sql, Map paramMap) throws DAOException {
        SQLQuery query = this.createSQLQuery(sql);
        return doGetQueryResults(query, null, paramMap, null, null);
    }

    /**
     * entityMap declares result aliases: entity classes become addEntity mappings, and Integer,
     * Long, Float, Double or Date classes become typed scalar columns (see setEntity).
     */
    protected final List getNativeQueryResult(String sql, Map paramMap, Map entityMap) throws DAOException {
        SQLQuery query = this.createSQLQuery(sql);
        return doGetQueryResults(query, null, paramMap, entityMap, null);
    }

    /**
     * Each row is mapped onto a new voClass instance by column alias, so the aliases must match
     * the bean's property names.
     */
    protected final List getNativeQueryVOResult(String sql, Map paramMap, Class voClass)
        throws DAOException {
        SQLQuery query = this.createSQLQuery(sql);
        return doGetQueryResults(query, null, paramMap, null, voClass);
    }

    protected final List getNamedQueryResult(String queryName, Map paramMap) throws DAOException {
        Query query = this.getNamedQuery(queryName);
        return doGetQueryResults(query, queryName, paramMap, null, null);
    }

    protected final List getNamedQueryVOResult(String queryName, Map paramMap, Class voClass)
        throws DAOException {
        Query query = this.getNamedQuery(queryName);
        return doGetQueryResults(query, queryName, paramMap, null, voClass);
    }

    /**
     * Returns null when the named query yields no row. More than one row makes Hibernate throw,
     * and that error arrives as a DAOException.
     */
    protected final Object getUniqueNamedQueryResult(String queryName, Map paramMap)
        throws DAOException {
        Query query = this.getNamedQuery(queryName);
        return doGetUniqueResult(query, queryName, paramMap, null, null);
    }

    protected final Object getUniqueNamedQueryVOResult(String queryName, Map paramMap, Class voClass)
        throws DAOException {
        Query query = this.getNamedQuery(queryName);
        return doGetUniqueResult(query, queryName, paramMap, null, voClass);
    }


    protected final Object getUniqueResult(String hql, Map paramMap) throws DAOException {
        Query query = this.createQuery(hql);
        return doGetUniqueResult(query, null, paramMap, null, null);
    }


    /**
     * Delegates with a null entity map, so no aliases are declared and Hibernate decides the
     * result types.
     */
    protected final Object getUniqueNativeQueryResult(String sql, Map paramMap)
        throws DAOException {
        return getUniqueNativeQueryResult(sql, paramMap, null);
    }

    protected final Object getUniqueNativeQueryResult(String sql, Map paramMap, Map entityMap)
        throws DAOException {
        Query query = this.createSQLQuery(sql);
        return doGetUniqueResult(query, null, paramMap, entityMap, null);
    }

    protected final Object getUniqueNativeQueryVOResult(String sql, Map paramMap, Class voClass)
        throws DAOException {
        Query query = this.createSQLQuery(sql);
        return doGetUniqueResult(query, null, paramMap, null, voClass);
    }

    /**
     * firstResult is the zero-based offset and maxResults is the page size; for example, 20 and 10
     * return rows 20 to 29 of the full result.
     */
    protected final List getPagingQueryResult(String hql, Map paramMap, int firstResult,
                                              int maxResults) throws DAOException {
        Query query = this.createQuery(hql);
        return doGetPagingQueryResult(query, null, paramMap, null, null, firstResult, maxResults, PAGING);
    }

    protected final List getPagingNativeQueryResult(String sql, Map paramMap, int firstResult,
                                                    int maxResults) throws DAOException {
        SQLQuery query = this.createSQLQuery(sql);
        return doGetPagingQueryResult(query, null, paramMap, null, null, firstResult, maxResults, PAGING);
    }

    protected final List getPagingNativeQueryVOResult(String sql, Map paramMap, Class voClass, int firstResult,
                                                      int maxResults) throws DAOException {
        SQLQuery query = this.createSQLQuery(sql);
        return doGetPagingQueryResult(query, null, paramMap, null, voClass, firstResult, maxResults, PAGING);
    }

    protected final List getPagingNamedQueryResult(String queryName, Map paramMap, int firstResult,
                                                   int maxResults) throws DAOException {
        Query query = this.getNamedQuery(queryName);
        return doGetPagingQueryResult(query, queryName, paramMap, null, null, firstResult, maxResults, PAGING);
    }

    protected final List getPagingNamedQueryVOResult(String queryName, Map paramMap, Class voClass,
                                                     int firstResult,
                                                     int maxResults) throws DAOException {
        Query query = this.getNamedQuery(queryName);
        return doGetPagingQueryResult(query, queryName, paramMap, null, voClass, firstResult, maxResults, PAGING);
    }


    /**
     * Logs the action, class name and key at debug level; the level check skips the formatting
     * when debug is off.
     */
    final void logPKInfo(PK pk, Class clazz, String action) {
        if (log.isDebugEnabled()) {
            log.debug("{} {},PK={}", action, clazz.getName(), pk);
        }
    }

    /**
     * Builds a debug dump of a bean. With fullInfo false it holds only the class and id; with
     * fullInfo true it holds the real entity class, its identifier and every mapped property, read
     * through Hibernate class metadata.
     */
    @SuppressWarnings("deprecation")
    final void logBeanInfo(T bean, String action, boolean fullInfo) {
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append(action);
            sb.append(" ");
            if (fullInfo) {
                Class beanClass = bean.getClass();
                // Walks up past javassist proxy subclasses, whose generated simple names contain
                // this marker after the original name, to reach the mapped entity class that
                // metadata is registered for.
                while (beanClass.getSimpleName().indexOf("_$$_javassist_") > 0) {
                    beanClass = beanClass.getSuperclass();
                }
                sb.append(beanClass.getName());
                sb.append("\r\n");
                // Metadata comes from the Hibernate SessionFactory reached through the DAO
                // factory. It is null for a class Hibernate does not map, and the else branch then
                // prints only the bean's own id.
                ClassMetadata md = getDAOFactory().sessionFactory.sessionFactory.getClassMetadata(beanClass);
                if (md != null) {
                    Serializable id = md.getIdentifier(bean, EntityMode.POJO);
                    sb.append("id").append("=").append(id).append("\r\n");
                    String[] properties = md.getPropertyNames();
                    for (String propertyName : properties) {
                        Object value = null;
                        try {
                            // A failed read, such as an uninitialized lazy property, is logged and
                            // its message printed in place of the value, so one bad property
                            // cannot abort the dump.
                            value = md.getPropertyValue(bean, propertyName, EntityMode.POJO);
                        }
                        catch (Exception e) {
                            log.error(e);
                            value = e.getLocalizedMessage();
                        }
                        sb.append(propertyName).append("=");
                        // Related entities are shown only as class and id, and collections only by
                        // class name, so nothing is loaded for the dump; if a lazy proxy's id
                        // cannot be read, the exception message is shown instead.
                        if (value instanceof BaseBean) {
                            Object pbeanId;
                            try {
                                pbeanId = ((BaseBean) value).getId();
                            }
                            catch (LazyInitializationException e) {
                                pbeanId = e.getLocalizedMessage();
                            }
                            sb.append(value.getClass().getName()).append("[id=").append(pbeanId).append("]");
                        }
                        else if (value instanceof Collection) {
                            sb.append(value.getClass().getName());
                        }
                        else {
                            sb.append(value);
                        }
                        sb.append("\r\n");
                    }
                } else {
                    log.debug("ClassMetadata of [{}({})] is null", beanClass, bean.getClass().getName());
                    Serializable id = (Serializable) bean.getId();
                    sb.append("id").append("=").append(id).append("\r\n");
                }
            }
            else {
                sb.append(bean.getClass().getName());
                sb.append("[id=");
                sb.append(bean.getId());
                sb.append("]");
            }
            log.debug(sb.toString());
        }
    }


    /**
     * All three builders take their session from the DAO factory's getCurrentSession, so every
     * query runs in that session.
     */
    private SQLQuery createSQLQuery(String sql) {
        return this.getDAOFactory().getCurrentSession().createSQLQuery(sql);
    }

    private Query createQuery(String hql) {
        return this.getDAOFactory().getCurrentSession().createQuery(hql);
    }

    private Query getNamedQuery(String queryName) {
        return this.getDAOFactory().getCurrentSession().getNamedQuery(queryName);
    }

    private List doGetQueryResults(Query query, String queryName,
                                   Map paramMap, Map entityMap, Class voClass) throws DAOException {
        // -1 for both paging values marks them as unused; NO_PAGING keeps them off the query and
        // out of the debug message.
        return doGetPagingQueryResult(query, queryName, paramMap, entityMap, voClass, -1, -1, NO_PAGING);
    }


    /**
     * Order of steps: bind parameters, declare entities or scalars, set the transformer, set
     * paging, then list. All of it runs inside the try, so any HibernateException, including one
     * from binding, becomes a DAOException carrying the query summary.
     */
    private List doGetPagingQueryResult(Query query, String queryName, Map paramMap, Map entityMap,
                                        Class voClass, int firstResult, int maxResults, int queryType)
        throws DAOException {
        try {
            setQueryParameters(query, paramMap);
            setEntity(query, entityMap);
            if (voClass != null) {
                query.setResultTransformer(Transformers.aliasToBean(voClass));
            }
            if (queryType == PAGING) {
                query.setMaxResults(maxResults);
                query.setFirstResult(firstResult);
            }

            List rtn = query.list();
            if (log.isDebugEnabled()) {
                String msg = generateDebugMsg(query, queryName, paramMap, entityMap, voClass,
                    firstResult, maxResults, queryType);
                log.debug(msg);
                log.debug("result count={}", rtn.size());
            }

            return rtn;
        }
        catch (HibernateException ex) {
            throw generateException(query, queryName, paramMap, entityMap, voClass,
                firstResult, maxResults, queryType, ex);
        }
    }

    /**
     * Unlike the list runner, binding and transformer setup happen before the try, so a
     * HibernateException raised there propagates as is; only errors from uniqueResult are
     * converted.
     */
    private Object doGetUniqueResult(Query query, String queryName, Map paramMap, Map entityMap, Class voClass)
        throws DAOException {
        setQueryParameters(query, paramMap);
        setEntity(query, entityMap);
        if (voClass != null) {
            query.setResultTransformer(Transformers.aliasToBean(voClass));
        }

        try {
            Object rtn = query.uniqueResult();

            if (log.isDebugEnabled()) {
                String msg = generateDebugMsg(query, queryName, paramMap, entityMap, voClass,
                    -1, -1, UNIQUE);
                log.debug(msg);
            }

            return rtn;
        }
        catch (HibernateException ex) {
            throw generateException(query, queryName, paramMap, entityMap, voClass,
                -1, -1, UNIQUE, ex);
        }
    }

    /**
     * The callers in this class pass a null entityMap, and the result-class slot is null because
     * an update returns a row count.
     */
    private int executeUpdate(Query query, String queryName, Map paramMap, Map entityMap)
        throws DAOException {
        setQueryParameters(query, paramMap);
        setEntity(query, entityMap);

        try {
            int rtn = query.executeUpdate();

            if (log.isDebugEnabled()) {
                String msg = generateDebugMsg(query, queryName, paramMap, entityMap, null,
                    -1, -1, UPDATE);
                log.debug(msg);
            }

            return rtn;
        }
        catch (HibernateException ex) {
            throw generateException(query, queryName, paramMap, entityMap, null,
                -1, -1,
                UPDATE, ex);
        }
    }


    /**
     * Binds every map entry. Collection values go to setParameterList by name (for IN lists),
     * Boolean values go to setBoolean, and everything else, null included, goes to setParameter.
     * An Integer key binds a positional parameter; any other key binds by its toString name. A
     * null map binds nothing, and the same query is returned.
     */
    private Query setQueryParameters(Query query, Map paramMap) {
        if (paramMap == null) {
            return query;
        }

        for (Object key : paramMap.keySet()) {
            Object value = paramMap.get(key);

            if (value instanceof Collection) {
                query.setParameterList(key.toString(), (Collection) value);
            }
            else if (value instanceof Boolean) {
                if (key instanceof Integer) {
                    query.setBoolean(((Integer) key).intValue(), ((Boolean) value).booleanValue());
                }
                else {
                    query.setBoolean(key.toString(), ((Boolean) value).booleanValue());
                }
            }
            else {
                if (key instanceof Integer) {
                    query.setParameter(((Integer) key).intValue(), value);
                }
                else {
                    query.setParameter(key.toString(), value);
                }
            }

        }

        return query;
    }

    /**
     * Keys must be Strings. For HQL, each value is an entity instance bound as a named parameter.
     * For native SQL, each value must be a Class, which maps the alias either to a scalar type or,
     * for any other class, to an entity result.
     */
    private void setEntity(Query query, Map entityMap) {
        if (entityMap != null) {
            Iterator iter = entityMap.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (!(query instanceof SQLQuery)) {
                    query.setEntity(key, entityMap.get(key));
                }
                else {// nativesql
                    SQLQuery sqlQuery = (SQLQuery) query;
                    Class clazz = (Class) entityMap.get(key);
                    if (clazz == Integer.class) {
                        sqlQuery.addScalar(key, StandardBasicTypes.INTEGER);
                    }
                    else if (clazz == Long.class) {
                        sqlQuery.addScalar(key, StandardBasicTypes.LONG);
                    }
                    else if (clazz == Float.class) {
                        sqlQuery.addScalar(key, StandardBasicTypes.FLOAT);
                    }
                    else if (clazz == Double.class) {
                        sqlQuery.addScalar(key, StandardBasicTypes.DOUBLE);
                    }
                    else if (clazz == Date.class) {
                        // java.util.Date maps to Hibernate's DATE type, so only the date part of
                        // the column is read.
                        sqlQuery.addScalar(key, StandardBasicTypes.DATE);
                    }
                    else {
                        // Any class not listed above is treated as a mapped entity returned under
                        // the alias given by the key.
                        sqlQuery.addEntity(key, clazz);
                    }
                }
            }
        }
    }

    /**
     * Builds a multi-line summary: the kind prefix, the query name, the sql: or hql: text, the
     * parameter and entity maps, the result class and, for paging, the covered row range. For
     * example, firstResult 0 and maxResults 50 give paging:0~49(firstResult=0,maxResults=50).
     */
    private String generateDebugMsg(Query query, String queryName, Map paramMap, Map entityMap,
                                    Class voClass, int firstResult, int maxResults, int queryType) {
        StringBuilder sb = new StringBuilder();
        if (queryType == UNIQUE) {
            sb.append("Unique ");
        }
        else if (queryType == PAGING) {
            sb.append("Paging ");
        }
        else if (queryType == UPDATE) {
            sb.append("Update ");
        }
        sb.append("queryName:").append(queryName == null ? "Not a named Query" : queryName).append(
            "\r\n");
        sb.append((query instanceof SQLQuery ? "sql:" : "hql:")).append(query.getQueryString()).append("\r\n");
        sb.append("paramMap:").append(paramMap == null ? "No parameters" : paramMap.toString()).append("\r\n");
        sb.append("entityMap:").append(entityMap == null ? "No entities" : entityMap.toString()).append("\r\n");
        sb.append("voClass:").append(voClass == null ? "No voClass" : voClass.getName());

        if (queryType == PAGING) {
            sb.append("\r\n");
            sb.append("paging:").append(firstResult).append("~").append(
                (firstResult + maxResults - 1)).append("(firstResult=").append(firstResult).append(
                ",maxResults=").append(maxResults).append(")");
        }

        return sb.toString();
    }

    /**
     * Uses the same summary as the debug message, prefixed with an error line, and keeps the
     * HibernateException as the cause; the DAOException is returned so the caller throws it.
     */
    private DAOException generateException(Query query, String queryName, Map paramMap,
                                           Map entityMap, Class voClass, int firstResult,
                                           int maxResults,
                                           int queryType, HibernateException ex) {
        String msg = generateDebugMsg(query, queryName, paramMap, entityMap, voClass,
            firstResult, maxResults,
            queryType);
        StringBuilder sb = new StringBuilder();
        sb.append("Query occur error").append("\r\n").append(msg);
        return new DAOException(sb.toString(), ex);
    }
}
