/*
 * User bean with login, names, contact, company site, department, staff number and group HR
 * fields, which reports loginId as its only unique field.
 */
package com.ixvito.base.common.bean;

import com.ixvito.base.bean.BaseBean;

/**
 * 使用者
 * 
 */
public class User extends BaseBean<String> {

	/**
	 * With single sign-on a user may be known only by login and idGhr, so the id stays null and
	 * loginId decides the uniqueness.
	 */
	private static final String[] UNIQUE_FIELDS = { "loginId" };

	// 帳號
	private String loginId;
	// 姓名(中文)
	private String name;
	// 姓名(英文)
	private String nameEn;
	/**
	 * Stored as given; this class checks no format.
	 */
	private String email;
	// 公司地主鍵
	private String factId;
	// 公司地代號
	private String factNo;
	// 部門主鍵
	private String deptId;
	// 工號
	private String pnlNo;
	private String tel;
	/**
	 * Kept as a free string; no codes are defined in this class.
	 */
	private String sex;
	// 集團人資主鍵
	private Long idGhr;
	// 是否停用
	private Boolean disabled;

	/**
	 * Empty bean, filled through the setters.
	 */
	public User() {
	}

	/**
	 * Gives back the same static array on every call, so every User reports the same unique
	 * fields.
	 */
	@Override
	protected String[] getUniqueFields() {
		return UNIQUE_FIELDS;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameEn() {
		return nameEn;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFactId() {
		return factId;
	}

	public void setFactId(String factId) {
		this.factId = factId;
	}

	public String getFactNo() {
		return factNo;
	}

	public void setFactNo(String factNo) {
		this.factNo = factNo;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getPnlNo() {
		return pnlNo;
	}

	public void setPnlNo(String pnlNo) {
		this.pnlNo = pnlNo;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * A boxed Long, so it may be null when never set.
	 */
	public Long getIdGhr() {
		return idGhr;
	}

	public void setIdGhr(Long idGhr) {
		this.idGhr = idGhr;
	}

	/**
	 * Null when never set, which is distinct from false; callers that unbox it must check first.
	 */
	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

}
