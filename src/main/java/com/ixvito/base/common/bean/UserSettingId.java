/*
 * Composite key pairing a user id with a setting variable name. It is the identifier type for the
 * user-setting DAO and has no behaviour beyond holding both values.
 */
package com.ixvito.base.common.bean;

import com.ixvito.base.bean.BaseId;

/**
 * 
 * 使用者設定變數主鍵(已過時)
 * 
 */
@Deprecated
public class UserSettingId extends BaseId {

	private String userId;
	private String varName;

	public UserSettingId() {
	}

	public UserSettingId(String userId, String varName) {
		this.userId = userId;
		this.varName = varName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

}
