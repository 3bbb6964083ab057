/*
 * Reads per-user setting variables through two named unique-result queries: one keyed by userId
 * and one by loginId, each paired with varName. The two value getters reuse the matching query
 * method and unwrap the setting's value. A missing row and a row whose value is null both give the
 * caller null.
 */
package com.ixvito.base.common.dao.hibernate;

import com.ixvito.base.common.bean.UserSetting;
import com.ixvito.base.common.bean.UserSettingId;
import com.ixvito.base.common.dao.UserSettingDAO;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.hibernate.BaseGenericDAOSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * UserSettingDAO的hibernate實作(已過時)
 * 
 */
@Deprecated
public class UserSettingDAOImpl extends
		BaseGenericDAOSupport<UserSetting, UserSettingId> implements
		UserSettingDAO {

	@Override
	public String getValue(String userId, String varName) throws DAOException {
		// Delegates to the userId query so both paths share its parameter binding. Any
		// DAOException it throws propagates unchanged.
		UserSetting userSetting = queryByUserIdAndVarName(userId, varName);
		if (userSetting != null) {
			return userSetting.getValue();
		}
		return null;
	}

	@Override
	public String getValueByLogin(String loginId, String varName)
			throws DAOException {
		UserSetting userSetting = queryByUserLoginAndVarName(loginId, varName);
		if (userSetting != null) {
			return userSetting.getValue();
		}
		return null;
	}

	@Override
	public UserSetting queryByUserIdAndVarName(String userId, String varName)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("userId", userId);
		args.put("varName", varName);
		// The untyped unique result is cast, so the named query must return UserSetting entities.
		UserSetting userSetting = (UserSetting) super
				.getUniqueNamedQueryResult("queryUserSettingByUserIdAndVarName",
						args);
		if (userSetting != null) {
			return userSetting;
		}
		return null;
	}

	@Override
	public UserSetting queryByUserLoginAndVarName(String loginId, String varName)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("loginId", loginId);
		args.put("varName", varName);
		UserSetting userSetting = (UserSetting) super
				.getUniqueNamedQueryResult(
						"queryUserSettingByUserLoginAndVarName", args);
		if (userSetting != null) {
			return userSetting;
		}
		return null;
	}

}
