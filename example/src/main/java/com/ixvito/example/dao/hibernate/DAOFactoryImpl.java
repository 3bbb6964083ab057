package com.ixvito.example.dao.hibernate;

import com.ixvito.base.dao.hibernate.BaseDAOFactoryImpl;
import com.ixvito.example.dao.OrderDAO;

/**
 * The app's DAO factory: BaseDAOHelper finds it by the app's package and it loads
 * com/ixvito/example/conf/hibernate.cfg.xml.
 */
public class DAOFactoryImpl extends BaseDAOFactoryImpl {

	public OrderDAO getOrderDAO() {
		return getInstance(OrderDAOImpl.class);
	}
}
