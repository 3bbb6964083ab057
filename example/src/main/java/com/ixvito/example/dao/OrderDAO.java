package com.ixvito.example.dao;

import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.GenericDAO;
import com.ixvito.example.bean.Order;
import com.ixvito.example.bean.OrderLine;

import java.util.List;

/**
 * Orders and their lines.
 */
public interface OrderDAO extends GenericDAO<Order, Long> {

	/**
	 * Orders whose number and customer contain the given texts (any case); a blank text matches all.
	 */
	List<Order> queryOrders(String orderNo, String customer) throws DAOException;

	List<OrderLine> queryLines(Long orderId) throws DAOException;
}
