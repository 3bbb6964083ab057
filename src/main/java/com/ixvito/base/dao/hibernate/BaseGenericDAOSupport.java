/*
 * Hibernate implementation of GenericDAO whose data access goes through the owning factory's
 * current session, so DAOs from one BaseDAOFactoryImpl share its transaction. Writes flush at once
 * but persist only when the factory commits. A subclass names its entity as the first type
 * argument, which the constructor reads so that findByPK(PK) and getAllEntities() know the class;
 * the plain class has none and needs the Class-taking overloads. getAllEntities sorts by the
 * entity's OrderBy annotation or else by id ascending, and refresh first evicts any other loaded
 * copy of a detached entity.
 */
package com.ixvito.base.dao.hibernate;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.GenericDAO;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.StringUtils;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;

/**
 * 基础数据操作实现类
 *
 * <p>
 * Title:BaseGenericDAOSupport.java
 * </p>
 *
 * <p>
 * Description:基础数据操作实现类，提供对数据的持久化保存、修改和删除等功能
 * </p>
 *
 *
 */
public class BaseGenericDAOSupport<T extends BaseBean, PK extends Serializable> extends HibernateDAOBase
        implements GenericDAO<T,PK> {

    /**
     * Logger for instances of this BaseGenericDAOSupport class.
     */
    private static final Logger log = LoggerFactory.getLogger(BaseGenericDAOSupport.class);

    /**
     * The persistent class for this DAO instance.
     */
    private Class<T> persistentClass = null;

    /**
     * Reads the first type argument of the direct generic superclass: a subclass declared as
     * extends BaseGenericDAOSupport<Foo, Long> gets Foo.class. A subclass whose superclass is not
     * parameterized fails the cast with ClassCastException; the base class itself keeps null.
     */
    protected BaseGenericDAOSupport() {

        if (getClass() == BaseGenericDAOSupport.class) {
            return;
        }
        // 从子类声明的泛型参数中取得实体类型
        persistentClass = (Class<T>)((ParameterizedType)super.getClass().
                                     getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Unwraps javassist proxy classes, whose names carry _$$_javassist_ after the entity name: for
     * example, Foo_$$_javassist_3 becomes Foo, so messages and lookups use the mapped class.
     */
    protected final Class getEntityClass(BaseBean entity) {
        Class beanClass = entity.getClass();
        if (beanClass.getName().indexOf("_$$_javassist_") > 0) {
            beanClass = beanClass.getSuperclass();
        }
        return beanClass;
    }

    /**
     * 创建Entity Object
     *
     * @param entity Entity Object
     * @throws DAOException DAOException
     */
    public void create(BaseBean entity) throws DAOException {
        try {
            logBeanInfo((T)entity, "Creating", true);
            Session session = this.getDAOFactory().getCurrentSession();

            // 保存
            synchronized (session) {
                session.save(entity);
                session.flush();
            }
        } catch (HibernateException ex) {
            throw new DAOException("Insert " + getEntityClass(entity) + " object occurs error.", ex);
        }
    }

    /**
     * 更新Entity Object
     *
     * @param entity Entity Object
     * @throws DAOException DAOException
     */
    public void update(BaseBean entity) throws DAOException {
        try {
            logBeanInfo((T)entity, "Updating", true);

            Session session = this.getDAOFactory().getCurrentSession();
            synchronized (session) {
                // update attaches a detached instance and schedules its UPDATE; the flush executes
                // it inside the still-open transaction.
                session.update(entity);
                session.flush();
            }
        } catch (HibernateException ex) {
            throw new DAOException("Update entity (" + entity + ") occurs error.",
                                                      ex);
        }
    }

    /**
     * 删除Entity Object
     *
     * @param entity Entity Object
     * @throws DAOException DAOException
     */
    public void delete(BaseBean entity) throws DAOException {
        try {
            logBeanInfo((T)entity, "Deleting", true);
            Session session = this.getDAOFactory().getCurrentSession();
            synchronized (session) {
                // The delete becomes permanent only when the factory commits.
                session.delete(entity);
                session.flush();
            }
        } catch (HibernateException ex) {
            throw new DAOException("Delete entity (" + entity + ") occurs error.",
                                          ex);
        }
    }

    /**
     * 通过主键获取Entity Object
     *
     * @param entity Entity Object
     * @return Entity Object
     */
    private T findByPK(T entity) throws DAOException {
        PK pk = (PK) this.getDAOFactory().getCurrentSession().getIdentifier(entity);
        return findByPK(pk);
    }

    /**
     * 通过主键加载Entity Object
     *
     * @param pk 主键
     * @return Entity Object
     * @throws DAOException DAOException
     */
    public T findByPK(PK pk) throws DAOException {
        // Only a typed subclass has persistentClass; on the plain base class this throws
        // NullPointerException.
        if (persistentClass == null) {
            throw new NullPointerException("persistentClass is null, please use findByPK(Class,PK) instead.");
        }
        return findByPK(persistentClass, pk);
    }

    /* (non-Javadoc)
     * @see com.ixvito.base.dao.GenericDAO#findByPK(java.lang.Class, java.io.Serializable)
     */
    public <E extends BaseBean> E findByPK(Class<E> entityClass, Serializable pk) throws DAOException {
        // A null key is rejected before the session is touched.
        if (pk == null) {
            throw new IllegalArgumentException("The arg 'pk' can't be null.");
        }
        logPKInfo((PK)pk, entityClass, "Finding");

        Object result = null;
        try {
            // Session.get returns null for a missing row; that is turned into DAOException below,
            // so this method never returns null.
            result = this.getDAOFactory().getCurrentSession().get(entityClass, pk);
        }
        catch (HibernateException ex) {
            throw new DAOException("Load " + entityClass + " data by PK(" + pk + ") occurs error.", ex);
        }

        if (result == null) {
            throw new DAOException("Load " + entityClass + " data by PK(" + pk + ") not find.");
        }

        return (E)result;
    }


    /**
     * 获取T类型表的所有Entity Object
     *
     * @return Entity Object List
     * @throws DAOException DAOException
     */
    public List<T> getAllEntities() throws DAOException {
        if (persistentClass == null) {
            throw new NullPointerException("persistentClass is null, please use getAllEntities(Class) instead.");
        }
        return getAllEntities(persistentClass);
    }

    /* (non-Javadoc)
     * @see com.ixvito.base.dao.GenericDAO#getAllEntities(java.lang.Class)
     */
    public <E extends BaseBean> List<E> getAllEntities(Class<E> clazz) throws DAOException {
        try {

            Criteria criteria = getDAOFactory().getCurrentSession().createCriteria(clazz);

            // The loop stops at the first OrderBy annotation. Its value is a comma list of
            // property and direction pairs: 'name asc, age DESC' adds name ascending then age
            // descending. An entry like 'name' or 'name up' throws DAOException, which the
            // HibernateException catch does not wrap.
            Annotation[] annotations = clazz.getAnnotations();
            boolean hasOrderByAnnotation = false;

            log.debug("annotations count of {}={}",clazz, annotations.length);
            for (final Annotation annotation: annotations) {
                log.debug("annotation="+annotation.getClass().getName());

                if (annotation instanceof OrderBy) {
                    OrderBy ob = (OrderBy)annotation;
                    String orderByValue = ob.value();
                    if (orderByValue!=null) {
                        hasOrderByAnnotation = true;

                        String[] orderByArray = StringUtils.splitAndTrim(orderByValue, ",");
                        for (String orderBy: orderByArray) {
                            // Runs of whitespace collapse to one space, so 'name    asc' still
                            // splits into exactly two parts.
                            orderBy = orderBy.replaceAll("\\s+", " ");
                            String[] parts = StringUtils.splitAndTrim(orderBy, " ");
                            if (parts.length!=2) {
                                throw new DAOException("unknown order by statement:"+orderBy);
                            }

                            if ("asc".equalsIgnoreCase(parts[1])) {
                                criteria.addOrder(Order.asc(parts[0]));
                            } else if ("desc".equalsIgnoreCase(parts[1])) {
                                criteria.addOrder(Order.desc(parts[0]));
                            } else {
                                throw new DAOException("unknown order by statement:"+orderBy);
                            }
                        }
                    }
                    break;
                }
            }

            // Without the annotation, results are ordered by a property named id, ascending, so
            // the entity must map such a property for the query to run.
            if(!hasOrderByAnnotation) {
                 criteria.addOrder(Order.asc("id"));
            }

            return criteria.list();
        }
        catch (HibernateException ex) {
            throw new DAOException(ex.getLocalizedMessage(), ex);
        }
    }

    /* (non-Javadoc)
     * @see com.ixvito.base.dao.GenericDAO#refresh(com.ixvito.base.bean.BaseBean)
     */
    public void refresh(BaseBean entity) {
        // Null entities and ones with no id are ignored. A Hibernate failure is rethrown as is,
        // not wrapped in DAOException.
        if (entity==null || entity.getId() == null) {
            return;
        }

        try {
            logBeanInfo((T)entity, "Refreshing", false);
            reattach(entity);
            this.getDAOFactory().getCurrentSession().refresh(entity);
        }
        catch (HibernateException ex) {
            throw ex;
        }
    }

    /**
     * If this instance is not attached, another instance with the same id may be loaded in the
     * session. That copy is fetched with get, which can hit the database, and then evicted so the
     * session holds no second copy with that identity when refresh runs.
     */
    private void reattach(BaseBean entity) {
        Serializable id = (Serializable)entity.getId();
        if (id == null) {
            return;
        }

        // 要先判断是否已经关联上，是则无需处理
        if (!this.getDAOFactory().isPersist(entity)) {
            // 此对象已不是关联对象，则要先清除
            Object oldObj = this.getDAOFactory().getCurrentSession()
                    .get(getEntityClass(entity), id);
            if (oldObj != null) {
                this.getDAOFactory().getCurrentSession().evict(oldObj);
            }
        }
    }
}
