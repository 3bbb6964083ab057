package com.ixvito.base.common.dao;

import com.ixvito.base.common.bean.Dept;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.GenericDAO;

import java.util.List;

/**
 * 部門DAO(已過時)
 * 
 */
@Deprecated
public interface DeptDAO extends GenericDAO<Dept, String> {

	/**
	 * 以代號或名稱(中文)查詢部門列表
	 * 
	 * @param queryString
	 * @param factId
	 * @return 部門列表
	 * @throws DAOException
	 */
	List<Dept> queryDeptByIdOrNameZhTw(String queryString, String factId)
	throws DAOException;

	/**
	 * 以代號或名稱(英文)查詢部門列表
	 * 
	 * @param queryString
	 * @param factId
	 * @return 部門列表
	 * @throws DAOException
	 */
	List<Dept> queryDeptByIdOrNameEn(String queryString, String factId)
	throws DAOException;

}
