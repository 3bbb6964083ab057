/*
 * Runs user lookups for UserDAO through the base support class's named-query helpers. The login
 * lookup binds loginId exactly and expects at most one row. The list lookups wrap their text in %
 * wildcards for contains-style matching. Each call builds a fresh parameter map, so calls share no
 * state.
 */
package com.ixvito.base.common.dao.hibernate;

import com.ixvito.base.common.bean.User;
import com.ixvito.base.common.dao.UserDAO;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.hibernate.BaseGenericDAOSupport;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UserDAO的hibernate實作(已過時)
 * 
 */
@Deprecated
public class UserDAOImpl extends BaseGenericDAOSupport<User, String> implements
		UserDAO {

	private static final Logger log = LoggerFactory.getLogger(UserDAOImpl.class);
	
	@Override
	public User findByLogin(String loginId) throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("loginId", loginId);
		// The unique-result helper returns an untyped result that is cast to User, so
		// queryUserByLogin must select User entities.
		return (User) super.getUniqueNamedQueryResult("queryUserByLogin", args);
	}

	@Override
	public List<User> queryUserByFactIdAndDeptId(String factId, String deptId)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		// Both ids are wrapped, so factId "A1" binds "%A1%" and also matches longer ids containing
		// "A1". A null id binds "%null%".
		args.put("factId", new StringBuilder("%").append(factId).append("%")
				.toString());
		args.put("deptId", new StringBuilder("%").append(deptId).append("%")
				.toString());
		return super.getNamedQueryResult("queryUserByFactIdAndDeptId", args);
	}

	@Override
	public List<User> queryUserByLoginOrName(String queryString)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("queryString", new StringBuilder("%").append(queryString)
				.append("%").toString());
		return super.getNamedQueryResult("queryUserByLoginOrName", args);
	}

	@Override
	public List<User> queryUserByLoginOrNameEn(String queryString)
			throws DAOException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("queryString", new StringBuilder("%").append(queryString)
				.append("%").toString());
		return super.getNamedQueryResult("queryUserByLoginOrNameEn", args);
	}

}
