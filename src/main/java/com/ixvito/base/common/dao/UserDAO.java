package com.ixvito.base.common.dao;

import com.ixvito.base.common.bean.User;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.GenericDAO;

import java.util.List;

/**
 * 使用者DAO(已過時)
 * 
 */
@Deprecated
public interface UserDAO extends GenericDAO<User, String> {

	/**
	 * 以帳號查詢使用者資料
	 * 
	 * @param loginId
	 * @return 使用者實體
	 * @throws DAOException
	 */
	User findByLogin(String loginId) throws DAOException;

	/**
	 * 以公司地代號及部門代號查詢使用者資料
	 * 
	 * @param factId
	 * @param deptId
	 * @return 使用者列表
	 * @throws DAOException
	 */
	List<User> queryUserByFactIdAndDeptId(String factId, String deptId)
			throws DAOException;

	/**
	 * 以帳號或姓名(中文)查詢使用者資料
	 * 
	 * @param queryString
	 * @return 使用者列表
	 * @throws DAOException
	 */
	List<User> queryUserByLoginOrName(String queryString) throws DAOException;

	/**
	 * 以帳號或姓名(英文)查詢使用者資料
	 * 
	 * @param queryString
	 * @return 使用者列表
	 * @throws DAOException
	 */
	List<User> queryUserByLoginOrNameEn(String queryString) throws DAOException;

}
