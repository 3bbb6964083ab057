package com.ixvito.base.dao;

import com.ixvito.base.common.dao.DeptDAO;
import com.ixvito.base.common.dao.FactDAO;
import com.ixvito.base.common.dao.UserDAO;
import com.ixvito.base.common.dao.UserSettingDAO;

/**
 * 基础dao操作工厂，用于对dao进行统一管理.<br>
 *
 * <p>
 * Title:BaseDAOFactory.java
 * </p>
 *
 * <p>
 * Description:基础dao操作工厂
 * </p>
 *
 */
public interface BaseDAOFactory {

    /**
     * 用于进行数据提交,如不进行提交则不会真正向数据库持久保存数据.<br>
     * @throws DAOException 出现异常
     */
    public void commit() throws DAOException;

    /**
     * 回滚当前事物
     *
     * @return 处理异常
     */
    public DAOException rollback();

    /**
     * 关闭当前Session.
     *
     */
    public void closeConnection();

    /**
     * 添加commit后的监听者，这些监听者将被添加到对应的BaseDAOFactory的当前Session的事务commit时.
     *
     * @param listener 监听者
     */
    public void addCommitListener(CommitListener listener);

    /**
     * 添加rollback后的监听者，这些监听者将被添加到对应的BaseDAOFactory的当前Session的事务rollback时.
     *
     * @param listener 监听者
     */
    public void addRollbackListener(RollbackListener listener);

    //////////////////////////////////////////////// Instances

    /**
     * Create an Implemention of {@link com.ixvito.base.dao.GenericDAO}.
     *
     * @return an Implemention of {@link com.ixvito.base.dao.GenericDAO}.
     */
    public GenericDAO getDAO();

    /**
     * Each typed DAO returned here is bound to this factory, so its reads and writes use the
     * factory's current session and are kept only after commit() succeeds.
     */
    public FactDAO getFactDAO();

    /**
     * Same rule as getFactDAO: bound to this factory and its session.
     */
    public DeptDAO getDeptDAO();

    public UserDAO getUserDAO();

    public UserSettingDAO getUserSettingDAO();

}
