/*
 * Deprecated company site bean holding its code, Chinese and English names and a disabled flag,
 * through plain accessors.
 */
package com.ixvito.base.common.bean;

import com.ixvito.base.bean.BaseBean;

/**
 * 
 * 公司地(已過時)
 * 
 */
@Deprecated
public class Fact extends BaseBean<String> {

	// 公司地代號
	private String factNo;
	// 名稱(中文)
	private String name;
	// 名稱(英文)
	private String nameEn;
	/**
	 * Bound by the FactDAO queries as isDisabled.
	 */
	private Boolean disabled;

	public Fact() {
	}

	public String getFactNo() {
		return factNo;
	}

	public void setFactNo(String factNo) {
		this.factNo = factNo;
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

	/**
	 * A boxed Boolean, so it can be null when the flag was never set, as well as true or false;
	 * unboxing it directly would throw.
	 */
	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

}
