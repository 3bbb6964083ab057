/*
 * Plain JavaBean for one line of an order, with its own id from BaseBean<Long>.
 */
package com.ixvito.example.bean;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.dao.hibernate.OrderBy;

import java.math.BigDecimal;

/**
 * A line of a sales order: the sample detail entity.
 */
@OrderBy("lineNo asc")
public class OrderLine extends BaseBean<Long> {

	/**
	 * The owning order's id as a bare Long, not an Order reference. queryLines selects lines by
	 * it, and OrderDAOImpl.delete removes every line carrying the deleted order's id.
	 */
	private Long orderId;
	private Integer lineNo;
	private String item;
	private Integer qty;
	private BigDecimal price;

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Integer getLineNo() {
		return lineNo;
	}

	public void setLineNo(Integer lineNo) {
		this.lineNo = lineNo;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}
}
