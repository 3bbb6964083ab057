package com.ixvito.base.common.dao;

import com.ixvito.base.common.bean.Fact;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.GenericDAO;

import java.util.List;

/**
 * 公司地DAO(已過時)
 * 
 */
@Deprecated
public interface FactDAO extends GenericDAO<Fact, String> {

	/**
	 * 查詢公司地列表(中文)
	 * 
	 * @param isDisabled
	 * @param queryString
	 * @return 公司地列表
	 * @throws DAOException
	 */
	List<Fact> queryFactByIsDisabledZhTW(boolean isDisabled,
			String queryString) throws DAOException;

	/**
	 * 查詢公司地列表(英文)
	 * 
	 * @param isDisabled
	 * @param queryString
	 * @return 公司地列表
	 * @throws DAOException
	 */
	List<Fact> queryFactByIsDisabledEn(boolean isDisabled, String queryString)
	throws DAOException;

	/**
	 * 以代號或名稱(中文)查詢公司地列表
	 * 
	 * @param queryString
	 * @param userId
	 * @return 公司地列表
	 * @throws DAOException
	 */
	List<Fact> queryFactByIdOrNameZhTW(String queryString, String userId)
	throws DAOException;

	/**
	 * 以代號或名稱(英文)查詢公司地列表
	 * 
	 * @param queryString
	 * @param userId
	 * @return 公司地列表
	 * @throws DAOException
	 */
	List<Fact> queryFactByIdOrNameEn(String queryString, String userId)
	throws DAOException;

	/**
	 * 以代號(factNo)或名稱(中文/英文)查詢公司地列表
	 * 
	 * @param queryString
	 * @return 公司地列表
	 * @throws DAOException
	 */
	List<Fact> queryFactByFactNoaAndZhTWAndEn(String queryString)
	throws DAOException;

}
