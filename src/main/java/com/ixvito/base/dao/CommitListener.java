package com.ixvito.base.dao;

/**
 * DAOFactory的commit监听者.
 *
 *
 */
public interface CommitListener {

    /**
     * commit后通知的方法
     */
    public void onAfterCommit();

}
