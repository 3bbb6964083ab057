package com.ixvito.base.common.bean;

import com.ixvito.base.bean.BaseBean;

/**
 * 
 * 使用者設定變數(已過時)
 * 
 */
@Deprecated
public class UserSetting extends BaseBean<UserSettingId> {

	/**
	 * The id holds the user id and the variable name; only the value is stored here.
	 */
	// 設定值
	private String value;

	public UserSetting() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
