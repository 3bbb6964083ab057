package com.ixvito.base.dao;

import com.ixvito.base.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 基础数据操作接口
 *
 * <p>
 * Title:GenericDAO.java
 * </p>
 *
 * <p>
 * Description: 基础数据操作接口，定义对数据进行持久化保存、修改和删除等
 * </p>
 *
 * <p>
 * 注意：调用者要使用{@link com.ixvito.base.dao.BaseDAOFactory#commit}管理事务
 * </p>
 *
 *
 */
public interface GenericDAO<T extends BaseBean, PK extends Serializable> {

    /**
     * 通过主键加载Entity Object
     *
     * @param pk 主键
     * @return Entity Object
     * @throws DAOException DAOException
     */
    public T findByPK(PK pk) throws DAOException;

    /**
     * 通过主键加载Entity Object
     *
     * @param pk 主键
     * @param clazz Entity Object Class，通过使用{@link com.ixvito.base.dao.GenericDAO#findByPK(Serializable)}的重载泛型方法
     * @param <E> Entity Object的数据类型
     * @return Entity Object
     * @throws DAOException DAOException
     */
    public <E extends BaseBean> E findByPK(Class<E> clazz, Serializable pk) throws DAOException;

    /**
     * 获取T类型表的所有Entity Object
     *
     * @return Entity Object List
     * @throws DAOException DAOException
     */
    public List<T> getAllEntities() throws DAOException;

    /**
     * 获取指定类型的Entity Object List
     *
     * @param clazz Entity Object Class
     * @param <E> Entity Object Class 数据类型
     * @return Entity Object List
     * @throws DAOException DAOException
     */
    public <E extends BaseBean> List<E> getAllEntities(Class<E> clazz) throws DAOException;

    /**
     * 创建Entity Object
     *
     * @param entity Entity Object
     * @throws DAOException DAOException
     */
    public void create(BaseBean entity) throws DAOException;

    /**
     * 更新Entity Object
     *
     * @param entity Entity Object
     * @throws DAOException DAOException
     */
    public void update(BaseBean entity) throws DAOException;

    /**
     * 删除Entity Object
     *
     * @param entity Entity Object
     * @throws DAOException DAOException
     */
    public void delete(BaseBean entity) throws DAOException;

    /**
     * 强制更新Entity Object
     *
     * @param entity Entity Object
     */
    public void refresh(BaseBean entity);

}
