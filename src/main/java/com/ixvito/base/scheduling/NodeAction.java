/*
 * Base class for one task in a routing. RoutingEngine creates an instance of a subclass, sets both
 * scopes, and calls run with the routing's shared parameter map and handler. During run a task
 * gets DAO factories through getDAOF or plain DAOs through getDAO. Both are created on first use
 * and cached per instance and per key. RoutingEngine later commits or rolls back everything held
 * in daofs and daos.
 */
package com.ixvito.base.scheduling;

import com.ixvito.base.dao.BaseDAOFactory;
import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.dao.SessionScope;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.sql.DAO;
import com.ixvito.base.sql.Scope;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class NodeAction{
	private static final Logger log = LoggerFactory.getLogger(NodeAction.class);

	private static Method generateDAOFactoryMethod;
	private static Constructor<DAO> daoConstructor;
	/**
	 * Set by RoutingEngine before run; all tasks of one routing get the same two scope objects.
	 */
	SessionScope sessionScope;
	Scope sqlScope;
	/**
	 * Read by RoutingEngine.doReturn to commit or roll back each factory.
	 */
	Map<Class,BaseDAOFactory> daofs = new HashMap<Class,BaseDAOFactory>();
	Map<String,DAO> daos = new HashMap<String,DAO>();

	abstract public void run(Map<String,Object> params,RoutingHandler handler) throws Exception;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final synchronized <E extends BaseDAOFactory> E getDAOF(final Class<E> daoFactory){
		// Only this instance's maps are checked, so different tasks in one routing may each use a
		// different kind of access.
		if(!daos.isEmpty()){
			throw new RuntimeException("getDAOF() and getDAO() cannot be used simultaneously in the same routing.");
		}

		BaseDAOFactory d = this.daofs.get(daoFactory);
		if(d != null){
			return (E)d;
		}

		try{
			if(generateDAOFactoryMethod == null){
				// Reads the private static generateDAOFactory of BaseDAOHelper once, keeps it, and
				// invokes it with a null target.
				generateDAOFactoryMethod = BaseDAOHelper.class.getDeclaredMethod("generateDAOFactory",Class.class,SessionScope.class);
				generateDAOFactoryMethod.setAccessible(true);
			}

			d = (E)generateDAOFactoryMethod.invoke(null,daoFactory,sessionScope);
			daofs.put(daoFactory,d);

			return (E)d;
		}catch(RuntimeException e){
			throw e;
		}catch(Exception e){
			// Checked reflection failures are rethrown wrapped in a RuntimeException; this
			// includes an InvocationTargetException that carries the factory's own exception.
			throw new RuntimeException(e);
		}
	}

	public final synchronized DAO getDAO(final String dsName){
		if(!daofs.isEmpty()){
			throw new RuntimeException("getDAOF() and getDAO() cannot be used simultaneously in the same routing.");
		}

		DAO dao = this.daos.get(dsName);
		if(dao != null){
			return dao;
		}

		try{
			if(daoConstructor == null){
				daoConstructor = DAO.class.getDeclaredConstructor(String.class,Scope.class);
				daoConstructor.setAccessible(true);
			}

			// Builds the DAO from the data-source name and the shared sql scope; a later call with
			// the same name returns the cached DAO.
			dao = daoConstructor.newInstance(dsName,sqlScope);
			daos.put(dsName,dao);

			return dao;
		}catch(RuntimeException e){
			throw e;
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

}
