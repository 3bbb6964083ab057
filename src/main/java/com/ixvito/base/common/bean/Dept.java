/*
 * Deprecated department bean holding Chinese and English names and the key of its company site,
 * read and set through plain accessors.
 */
package com.ixvito.base.common.bean;

import com.ixvito.base.bean.BaseBean;

/**
 * 
 * 部門(已過時)
 * 
 */
@Deprecated
public class Dept extends BaseBean<String> {

	// 名稱(中文)
	private String name;
	// 名稱(英文)
	private String nameEn;
	// 所屬公司地主鍵
	private String factId;

	/**
	 * Creates an empty bean for the setters to fill.
	 */
	public Dept() {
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

	public String getFactId() {
		return factId;
	}

	public void setFactId(String factId) {
		this.factId = factId;
	}

}
