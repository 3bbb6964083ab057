/*
 * Runs the test app's Item DAO against the database: create, update, several query styles, paging,
 * commit and rollback listeners, dropping uncommitted work by closing sessions, and a bean's
 * equality with its lazy proxy. After each test the ITEM table is emptied and committed.
 */
package com.ixvito.base.dao.hibernate;

import static org.junit.Assert.*;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.dao.CommitListener;
import com.ixvito.base.dao.RollbackListener;
import com.ixvito.testapp.bean.Item;
import com.ixvito.testapp.dao.hibernate.DAOFactoryImpl;
import com.ixvito.testapp.dao.hibernate.ItemDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The test app's DAOFactoryImpl (com.ixvito.testapp) over H2 in Oracle mode.
 */
public class HibernateDAOTest {

	/**
	 * The factory is looked up by the entity class; the first test also checks that asking by the
	 * factory class returns this same instance.
	 */
	private final DAOFactoryImpl daof = (DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(Item.class);
	private final ItemDAO dao = daof.getItemDAO();

	@After
	public void cleanUp() throws Exception {
		// Sessions are closed first so that any uncommitted work left by the test is dropped, and
		// again at the end so that the next test starts with fresh sessions.
		HibernateSessionFactory.closeThreadLocalSessions();
		dao.nativeUpdate("delete from ITEM", null);
		daof.commit();
		HibernateSessionFactory.closeThreadLocalSessions();
	}

	/**
	 * Reads the arguments as key, value pairs; an odd count runs past the end of the array.
	 */
	private static Map<Object, Object> params(Object... keyValues) {
		Map<Object, Object> m = new HashMap<Object, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	@Test
	public void appDaoFactoryRunsCrudQueriesAndTransactions() throws Exception {
		assertSame(daof, BaseDAOHelper.generateDAOFactory(DAOFactoryImpl.class));
		final List<String> events = new ArrayList<String>();
		daof.addCommitListener(new CommitListener() {
			public void onAfterCommit() {
				events.add("commit");
			}
		});
		Item pear = new Item("pear", 3);
		dao.create(pear);
		dao.create(new Item("apple", 5));
		dao.create(new Item("fig", 1));
		daof.commit();
		assertEquals(Collections.singletonList("commit"), events);
		assertNotNull(pear.getId());

		Item found = dao.findByPK(pear.getId());
		found.setQty(7);
		dao.update(found);
		daof.commit();
		HibernateSessionFactory.closeThreadLocalSessions();

		List<Item> all = dao.getAllEntities();
		assertEquals("pear", all.get(0).getName());
		assertEquals("fig", all.get(1).getName());
		assertEquals(Integer.valueOf(7), all.get(0).getQty());
		assertEquals(1, dao.named("queryItemByName", params("name", "%pp%")).size());
		// The key 0 fills the first positional parameter, so qty > 2 matches pear (7) and apple
		// (5) but not fig (1).
		assertEquals(2, dao.hql("from Item where qty > ?", params(0, 2)).size());
		assertEquals(1, dao.nativeSql("select * from ITEM where NAME = :n", params("n", "fig")).size());
		// With the names ordered apple, fig, pear, the result fig, pear shows that 1 is the number
		// of rows skipped and 2 the most returned.
		List<?> page = dao.page("select i.name from Item i order by i.name", null, 1, 2);
		assertEquals(Arrays.asList("fig", "pear"), page);

		daof.addRollbackListener(new RollbackListener() {
			public void onAfterRollback() {
				events.add("rollback");
			}
		});
		dao.delete(all.get(0));
		dao.create(new Item("kiwi", 2));
		assertNull(daof.rollback());
		assertEquals("rollback", events.get(1));
		assertEquals(3, dao.getAllEntities().size());

		dao.create(new Item("plum", 4));
		HibernateSessionFactory.closeThreadLocalSessions();
		// Plum was never committed, so closing the sessions drops it and the count stays 3.
		assertEquals(3, dao.getAllEntities().size());
	}

	@Test
	public void beanEqualsItsLazyProxy() throws Exception {
		Item pear = new Item("pear", 3);
		dao.create(pear);
		daof.commit();
		HibernateSessionFactory.closeThreadLocalSessions();
		Item proxy = (Item) ((BaseDAOFactoryImpl) daof).getCurrentSession().load(Item.class, pear.getId());
		assertNotSame(Item.class, proxy.getClass());
		assertTrue(pear.equals(proxy));
		assertEquals(pear.hashCode(), proxy.hashCode());
		assertSame(Item.class, dao.getEntityClass(proxy));
	}
}
