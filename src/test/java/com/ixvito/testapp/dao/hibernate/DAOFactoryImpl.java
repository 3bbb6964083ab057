package com.ixvito.testapp.dao.hibernate;

import com.ixvito.base.dao.hibernate.BaseDAOFactoryImpl;

/**
 * The test app's DAO factory, found by BaseDAOHelper from any class under com.ixvito.testapp;
 * it reads com/ixvito/testapp/conf/hibernate.cfg.xml.
 */
public class DAOFactoryImpl extends BaseDAOFactoryImpl {

	public ItemDAO getItemDAO() {
		return getInstance(ItemDAO.class);
	}
}
