/*
 * Plain JavaBean holding one customer row. Each field has a matching getter and setter with no
 * checks, and the id comes from BaseBean<Long>. Every field is a boxed or reference type, so any
 * of them can be null. A new customer, such as the one InputsComposer's add handler creates,
 * starts with every field null until the page fills it.
 */
package com.ixvito.example.bean;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.dao.hibernate.OrderBy;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A customer: the sample entity of the input and choice pages, one property per kind of input.
 */
@OrderBy("code asc")
public class Customer extends BaseBean<Long> {

	private String code;
	private String name;
	private String email;
	private Integer creditDays;
	/**
	 * The tax number is a Long rather than text, so leading zeros cannot be kept and values are
	 * limited to the long range.
	 */
	private Long taxNo;
	/**
	 * BigDecimal keeps exact decimal digits, unlike discount and rate, which are Double and so
	 * binary floating point.
	 */
	private BigDecimal creditLimit;
	private Double discount;
	private Integer visits;
	private Double rate;
	/**
	 * since and openAt are both java.util.Date, which carries a time of day as well as a date;
	 * nothing here trims either one to a day.
	 */
	private Date since;
	private Date openAt;
	/**
	 * Boolean rather than boolean, so active can be true, false or null for not set.
	 */
	private Boolean active;
	private String grade;
	private String region;
	private String city;
	private String contact;
	/**
	 * A reference to an Order object, whereas Order points to its customer only through a customer
	 * text, so this class does not keep the two links in step.
	 */
	private Order lastOrder;
	private String color;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getCreditDays() {
		return creditDays;
	}

	public void setCreditDays(Integer creditDays) {
		this.creditDays = creditDays;
	}

	public Long getTaxNo() {
		return taxNo;
	}

	public void setTaxNo(Long taxNo) {
		this.taxNo = taxNo;
	}

	public BigDecimal getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(BigDecimal creditLimit) {
		this.creditLimit = creditLimit;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public Integer getVisits() {
		return visits;
	}

	public void setVisits(Integer visits) {
		this.visits = visits;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public Date getSince() {
		return since;
	}

	public void setSince(Date since) {
		this.since = since;
	}

	public Date getOpenAt() {
		return openAt;
	}

	public void setOpenAt(Date openAt) {
		this.openAt = openAt;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public Order getLastOrder() {
		return lastOrder;
	}

	public void setLastOrder(Order lastOrder) {
		this.lastOrder = lastOrder;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
