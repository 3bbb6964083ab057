/*
 * Test entity with a name and a quantity; the class-level @OrderBy makes whole-table reads return
 * items by name, descending.
 */
package com.ixvito.testapp.bean;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.dao.hibernate.OrderBy;

/**
 * The test app's entity: getAllEntities sorts it by its @OrderBy.
 */
@OrderBy("name desc")
public class Item extends BaseBean<Long> {

	private String name;
	/**
	 * Boxed, so a quantity may be null.
	 */
	private Integer qty;

	public Item() {
	}

	public Item(String name, Integer qty) {
		this.name = name;
		this.qty = qty;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}
}
