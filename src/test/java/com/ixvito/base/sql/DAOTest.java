/*
 * Starts an in-memory H2 database and serves it through a proxy JNDI context that the test
 * installs via the initial-context-factory system property; sql.DAO then reaches it by the name
 * "jdbc/sqldao". bindDataSource creates the table, sequence and stored-function alias once for the
 * class. The tests then create, query, update, refresh, delete and call the function, checking
 * rollback and that closing thread-local connections throws away uncommitted work. unbind closes
 * those connections and restores the previous factory property.
 */
package com.ixvito.base.sql;

import static org.junit.Assert.*;

import com.ixvito.base.bean.MapBean;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * sql.DAO over a JNDI DataSource (H2 in Oracle mode), named as its callers name it.
 */
public class DAOTest {

	/**
	 * Keys are full JNDI names. The DAO is given "jdbc/sqldao", so the test passes only if the
	 * lookup uses the java:/comp/env/ form.
	 */
	private static final Map<String, Object> jndi = new HashMap<String, Object>();
	/**
	 * Holds the previous factory property, or null if there was none, so that unbind can put it
	 * back.
	 */
	private static String oldFactory;

	/** The test's JNDI: a read-only name to object map. */
	public static class MapContextFactory implements InitialContextFactory {
		public Context getInitialContext(Hashtable<?, ?> env) {
			// Every Context method except lookup and close throws UnsupportedOperationException.
			// lookup returns null for a name that is not in the map.
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if ("lookup".equals(m.getName())) {
							return jndi.get(String.valueOf(args[0]));
						}
						if ("close".equals(m.getName())) {
							return null;
						}
						throw new UnsupportedOperationException(m.getName());
					}
				});
		}
	}

	@BeforeClass
	public static void bindDataSource() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// which it must after closeThreadLocalConnections. Oracle mode accepts number, varchar2
		// and dual.
		ds.setURL("jdbc:h2:mem:sqldao;MODE=Oracle;DB_CLOSE_DELAY=-1");
		jndi.put("java:/comp/env/jdbc/sqldao", ds);
		// setProperty returns the old value, which is saved for unbind.
		oldFactory = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MapContextFactory.class.getName());
		DAO dao = new DAO("jdbc/sqldao");
		dao.execute("create table EMP (EMP_ID number(10) primary key, NAME varchar2(40), ACTIVE char(1))", null);
		dao.execute("create sequence EMP_SEQ", null);
		// Maps EMP_COUNT to the static empCount method; H2 passes the calling Connection as its
		// first argument.
		dao.execute("create alias EMP_COUNT for \"" + DAOTest.class.getName() + ".empCount\"", null);
		dao.commit();
	}

	@AfterClass
	public static void unbind() {
		DAO.closeThreadLocalConnections();
		if (oldFactory == null) {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		} else {
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, oldFactory);
		}
	}

	/** The stored function the test calls: how many employees' names start with prefix. */
	public static int empCount(Connection cn, String prefix) throws SQLException {
		// Runs on the caller's connection, so it sees that transaction's uncommitted changes.
		PreparedStatement ps = cn.prepareStatement("select count(*) from EMP where NAME like ?");
		ps.setString(1, prefix + "%");
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * Pairs the arguments as key, value. A String key names a :name placeholder and an Integer key
	 * gives a 1-based ? position. An odd count runs past the array.
	 */
	private static Map<Object, Object> params(Object... keyValues) {
		Map<Object, Object> m = new HashMap<Object, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	@Test
	public void daoRunsQueriesAndMapBeanWritesOnJndiDataSource() throws Exception {
		DAO dao = new DAO("jdbc/sqldao");
		// amy lists its columns in lower case and bob in upper case; both inserts must still write
		// every column.
		MapBean amy = new MapBean("EMP_ID", dao.getNextSequence("EMP_SEQ"), "NAME", "Amy", "ACTIVE", true)
			.cloneAsDirty("EMP_ID", "name", "active");
		MapBean bob = new MapBean("EMP_ID", dao.getNextSequence("EMP_SEQ"), "NAME", "Bob", "ACTIVE", false)
			.cloneAsDirty("EMP_ID", "NAME", "ACTIVE");
		dao.create("EMP", amy);
		dao.create("EMP", bob);
		dao.commit();

		// The ? is the second placeholder after :active, hence key 2.
		List<MapBean> rows = dao.query("select * from EMP where ACTIVE = :active and NAME like ?",
			params("active", true, 2, "A%"));
		assertEquals(1, rows.size());
		assertEquals("Amy", rows.get(0).get("name"));
		// ACTIVE is char(1) yet comes back as Boolean.TRUE, and it also matched :active = true.
		assertEquals(Boolean.TRUE, rows.get(0).get("Active"));
		// The type of count(*) is not fixed, so it is read through Number.
		assertEquals(2L, ((Number) dao.queryUnique("select count(*) from EMP", null)).longValue());

		amy.put("NAME", "Amy Wang");
		dao.update("EMP", amy, "EMP_ID");
		// Binds :EMP_ID from the bean and reloads NAME into it.
		dao.refresh(amy, "select NAME from EMP where EMP_ID = :EMP_ID");
		assertEquals("Amy Wang", amy.get("name"));
		dao.delete("EMP", bob, "EMP_ID");
		// Key 1 with Integer.class types the {? = call} result. Bob is deleted and only "Amy Wang"
		// starts with A, so the result is 1.
		assertEquals(1, ((Number) dao.execute("{? = call EMP_COUNT(:prefix)}", params(1, Integer.class, "prefix", "A")))
			.intValue());
		// Undoes the update and delete made since the commit, so amy reads "Amy" again and bob's
		// row exists for the next update.
		assertNull(dao.rollback());
		MapBean amyNow = (MapBean) dao.queryUnique("select NAME, ACTIVE from EMP where EMP_ID = ?", params(1, amy.get("EMP_ID")));
		assertEquals("Amy", amyNow.get("NAME"));
		// One row is updated, because the rollback restored bob; the key is read as emp_id.
		assertEquals(1, dao.execute("update EMP set NAME = 'X' where EMP_ID = :id", params("id", bob.get("emp_id"))));
		// Closing without a commit discards the 'X' update, so a new connection counts 0.
		DAO.closeThreadLocalConnections();
		assertEquals(0, ((Number) dao.queryUnique("select count(*) from EMP where NAME = 'X'", null)).intValue());
	}

	@Test
	public void booleansTravelAsYAndN() throws Exception {
		DAO dao = new DAO("jdbc/sqldao");
		// With the extra arguments the raw "N" comes back; the two-argument form below turns the
		// one-character value back into Boolean.TRUE.
		assertEquals("N", dao.queryUnique("select :b from dual", params("b", false), false, null));
		assertEquals(Boolean.TRUE, dao.queryUnique("select cast(:b as char(1)) from dual", params("b", true)));
	}
}
