/*
 * Runs department lookups for DeptDAO. Each method wraps the search text in % wildcards for a
 * contains-style match and runs a named query, through the base support class, with that text and
 * a factId. The two methods differ only in which named query they run: one for Chinese names, one
 * for English.
 */
package com.ixvito.base.common.dao.hibernate;

import com.ixvito.base.common.bean.Dept;
import com.ixvito.base.common.dao.DeptDAO;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.hibernate.BaseGenericDAOSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DeptDAO的hibernate實作(已過時)
 * 
 */
@Deprecated
public class DeptDAOImpl extends BaseGenericDAOSupport<Dept, String> implements
		DeptDAO {

	@Override
	public List<Dept> queryDeptByIdOrNameZhTw(String queryString, String factId)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		// A null queryString is appended as the text "%null%", and an empty one gives "%%".
		args.put("queryString", new StringBuilder("%").append(queryString)
				.append("%").toString());
		args.put("factId", factId);
		return super.getNamedQueryResult("queryDeptByIdOrNameZhTw", args);
	}

	@Override
	public List<Dept> queryDeptByIdOrNameEn(String queryString, String factId)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("queryString", new StringBuilder("%").append(queryString)
				.append("%").toString());
		args.put("factId", factId);
		return super.getNamedQueryResult("queryDeptByIdOrNameEn", args);
	}

}
