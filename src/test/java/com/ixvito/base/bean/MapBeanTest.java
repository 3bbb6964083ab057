package com.ixvito.base.bean;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The MapBean rules that sql.DAO's create/update rest on: column names ignore case, and only
 * changed columns are dirty.
 */
public class MapBeanTest {

	@Test
	public void columnsIgnoreCaseAndOnlyChangedValuesAreDirty() {
		MapBean bean = new MapBean("EMP_ID", 1, "NAME", "Amy");
		assertEquals(0, bean.getDirtyColNames().length);
		assertEquals("Amy", bean.get("name"));

		bean.put("name", "Amy");
		assertEquals(0, bean.getDirtyColNames().length);
		bean.put("Name", "Bob");
		bean.put("NAME", "Cy");
		assertEquals(2, bean.size());
		assertArrayEquals(new String[] { "Name" }, bean.getDirtyColNames());

		bean.putAsInitial("name", "Dan");
		assertEquals(0, bean.getDirtyColNames().length);
		assertEquals("Dan", bean.get("NAME"));
	}
}
