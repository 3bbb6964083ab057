/*
 * Order data access on the library's Hibernate support. Both queries run named queries by name
 * with a parameter map, and delete removes an order's lines before removing the order.
 */
package com.ixvito.example.dao.hibernate;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.hibernate.BaseGenericDAOSupport;
import com.ixvito.base.util.MapUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.example.bean.Order;
import com.ixvito.example.bean.OrderLine;
import com.ixvito.example.dao.OrderDAO;

import java.util.List;

public class OrderDAOImpl extends BaseGenericDAOSupport<Order, Long> implements OrderDAO {

	public List<Order> queryOrders(String orderNo, String customer) throws DAOException {
		return getNamedQueryResult("queryOrders",
				MapUtils.newHashMap("orderNo", toLike(orderNo), "customer", toLike(customer)));
	}

	public List<OrderLine> queryLines(Long orderId) throws DAOException {
		return getNamedQueryResult("queryOrderLines", MapUtils.newHashMap("orderId", orderId));
	}

	/**
	 * Deletes an order with its lines.
	 */
	@Override
	public void delete(BaseBean entity) throws DAOException {
		// The lines go first, so the order row is never removed while lines still carry its id.
		// This method calls no commit itself; the callers shown commit or roll back around it.
		executeUpdate("delete from OrderLine l where l.orderId = :orderId", MapUtils.newHashMap("orderId", entity.getId()));
		super.delete(entity);
	}

	/**
	 * Turns a search text into a LIKE pattern. A null or blank text becomes "%", which matches any
	 * value; otherwise the text is trimmed and upper-cased, so " so-1 " becomes "%SO-1%".
	 */
	private static String toLike(String text) {
		return StringUtils.isBlank(text) ? "%" : "%" + text.trim().toUpperCase() + "%";
	}
}
