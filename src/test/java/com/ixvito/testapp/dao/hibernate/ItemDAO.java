/*
 * Exposes the inherited query helpers of the generic DAO support under short public names, so
 * tests can run named, HQL, native and paged queries and native updates on Item. Each method
 * passes its arguments straight through and lets DAOException propagate.
 */
package com.ixvito.testapp.dao.hibernate;

import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.hibernate.BaseGenericDAOSupport;
import com.ixvito.testapp.bean.Item;

import java.util.List;
import java.util.Map;

/**
 * The test app's DAO: hands its queries to the library's query helpers.
 */
public class ItemDAO extends BaseGenericDAOSupport<Item, Long> {

	public List<Item> named(String queryName, Map<?, ?> params) throws DAOException {
		return getNamedQueryResult(queryName, params);
	}

	public List<?> hql(String hql, Map<?, ?> params) throws DAOException {
		return getQueryResult(hql, params);
	}

	public List<?> nativeSql(String sql, Map<?, ?> params) throws DAOException {
		return getNativeQueryResult(sql, params);
	}

	/**
	 * firstResult and maxResults go unchanged to the paging helper.
	 */
	public List<?> page(String hql, Map<?, ?> params, int firstResult, int maxResults) throws DAOException {
		return getPagingQueryResult(hql, params, firstResult, maxResults);
	}

	public int nativeUpdate(String sql, Map<?, ?> params) throws DAOException {
		return executeNativeUpdate(sql, params);
	}
}
