package com.ixvito.base.dao;

/**
 * DAOFactory的rollback监听者.
 *
 *
 */
public interface RollbackListener {

    /**
     * rollback后通知的方法
     */
    public void onAfterRollback();
}
