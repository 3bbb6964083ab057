package com.ixvito.base.common.dao;

import com.ixvito.base.common.bean.UserSetting;
import com.ixvito.base.common.bean.UserSettingId;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.GenericDAO;

/**
 * 使用者設定變數DAO(已過時)
 * 
 */
@Deprecated
public interface UserSettingDAO extends
		GenericDAO<UserSetting, UserSettingId> {

	/**
	 * 依使用者主鍵及變數名稱查詢使用者設定值
	 * 
	 * @param userId
	 * @param varName
	 * @return 使用者設定值
	 * @throws DAOException
	 */
	String getValue(String userId, String varName) throws DAOException;

	/**
	 * 以帳號及變數名稱查詢使用者設定值
	 * 
	 * @param loginId
	 * @param varName
	 * @return 使用者設定值
	 * @throws DAOException
	 */
	String getValueByLogin(String loginId, String varName) throws DAOException;

	/**
	 * 依使用者主鍵及變數名稱查詢使用者設定變數
	 * 
	 * @param userId
	 * @param varName
	 * @return 使用者設定變數
	 * @throws DAOException
	 */
	UserSetting queryByUserIdAndVarName(String userId, String varName)
			throws DAOException;

	/**
	 * 以帳號及變數名稱查詢使用者設定變數
	 * 
	 * @param loginId
	 * @param varName
	 * @return 使用者設定變數
	 * @throws DAOException
	 */
	UserSetting queryByUserLoginAndVarName(String loginId, String varName)
			throws DAOException;

}
