/*
 * Plain JavaBean for one sales order, with its id from BaseBean<Long>. Its lines are separate
 * OrderLine rows that point back through orderId, and OrderDAOImpl.delete removes those lines
 * before it removes the order.
 */
package com.ixvito.example.bean;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.dao.hibernate.OrderBy;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A sales order: the sample master entity, with its lines in {@link OrderLine}.
 */
@OrderBy("orderNo asc")
public class Order extends BaseBean<Long> {

	private String orderNo;
	/**
	 * The customer is stored as text, not as a Customer reference; queryOrders filters on it with
	 * a LIKE pattern.
	 */
	private String customer;
	private Date orderDate;
	private BigDecimal amount;
	private String remark;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
