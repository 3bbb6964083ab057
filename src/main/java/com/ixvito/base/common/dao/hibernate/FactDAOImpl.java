/*
 * Runs company-site lookups for FactDAO. Each method copies its inputs into a new parameter map,
 * wraps the search text in % wildcards for a contains-style match, and returns the list from the
 * base support class's named query of the same name. The methods differ in the extra parameter
 * they bind (a disabled flag, a userId, or none) and in whether they run the Chinese or English
 * query.
 */
package com.ixvito.base.common.dao.hibernate;

import com.ixvito.base.common.bean.Fact;
import com.ixvito.base.common.dao.FactDAO;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.hibernate.BaseGenericDAOSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FactDAO的hibernate實作(已過時)
 * 
 */
@Deprecated
public class FactDAOImpl extends BaseGenericDAOSupport<Fact, String> implements
		FactDAO {

	@Override
	public List<Fact> queryFactByIsDisabledZhTW(boolean isDisabled,
			String queryString) throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		// The flag is autoboxed to Boolean and bound under the key isDisabled, which the named
		// query must declare.
		args.put("isDisabled", isDisabled);
		// Example: "abc" binds "%abc%". A null queryString binds the text "%null%".
		args.put("queryString", new StringBuilder("%").append(queryString)
				.append("%").toString());
		return super.getNamedQueryResult("queryFactByIsDisabledZhTW", args);
	}

	@Override
	public List<Fact> queryFactByIsDisabledEn(boolean isDisabled,
			String queryString) throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("isDisabled", isDisabled);
		args.put("queryString", new StringBuilder("%").append(queryString)
				.append("%").toString());
		return super.getNamedQueryResult("queryFactByIsDisabledEn", args);
	}

	@Override
	public List<Fact> queryFactByIdOrNameZhTW(String queryString, String userId)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("queryString", new StringBuilder("%").append(queryString)
				.append("%").toString());
		// userId is bound exactly as given, with no wildcards, unlike queryString.
		args.put("userId", userId);
		return super.getNamedQueryResult("queryFactByIdOrNameZhTW", args);
	}

	@Override
	public List<Fact> queryFactByIdOrNameEn(String queryString, String userId)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("queryString", new StringBuilder("%").append(queryString)
				.append("%").toString());
		args.put("userId", userId);
		return super.getNamedQueryResult("queryFactByIdOrNameEn", args);
	}

	@Override
	public List<Fact> queryFactByFactNoaAndZhTWAndEn(String queryString)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		// This lookup binds only the wrapped text, so its named query has no user or disabled
		// filter parameter.
		args.put("queryString", new StringBuilder("%").append(queryString)
				.append("%").toString());
		return super.getNamedQueryResult("queryFactByFactNoaAndZhTWAndEn", args);
	}

}
