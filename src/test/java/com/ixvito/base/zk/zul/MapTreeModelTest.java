/*
 * Checks a tree model built from flat map beans linked by ID and PARENT_ID: children sit under
 * their parents, paths and child lookups agree, and each change is reported at its parent's path.
 */
package com.ixvito.base.zk.zul;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvito.base.bean.MapBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The map tree models as a Tree uses them: a change fires the path of the parent, and the path leads
 * back to the node.
 */
public class MapTreeModelTest {

	@Test
	public void childrenAddedAndRemovedUnderTheirParentsPath() {
		MapBean northwind = new MapBean("ID", "C1", "PARENT_ID", null);
		MapBean order = new MapBean("ID", "SO-0001", "PARENT_ID", "C1");
		MapBean blue = new MapBean("ID", "C2", "PARENT_ID", null);
		MapBeanListTreeModel model = new MapBeanListTreeModel(Arrays.asList(northwind, order, blue), "ID", "PARENT_ID");
		List<String> events = new ArrayList<String>();
		// Records each event as type, parent path and start index, so the whole sequence compares
		// as strings.
		model.addTreeDataListener(e -> events.add(e.getType() + " " + Arrays.toString(e.getPath()) + " " + e.getIndexFrom()));
		assertArrayEquals(new int[] { 0, 0 }, model.getPath(order));
		assertSame(order, model.getChild(new int[] { 0, 0 }));
		assertSame(model.getRoot(), model.getChild(new int[0]));

		MapBean added = new MapBean("ID", "SO-0002", "PARENT_ID", "C2");
		// C2 has no children yet, so the bean added with index -1 ends up at [1, 0].
		model.addChild(blue, -1, added);
		assertSame(added, model.getChild(new int[] { 1, 0 }));
		assertArrayEquals(new int[] { 1, 0 }, model.getPath(added));
		model.removeChild(northwind, order);
		assertTrue(model.removeChild(blue, added));
		// Type 1 for the add under C2 and type 2 for each removal, all at index 0.
		assertEquals(Arrays.asList("1 [1] 0", "2 [0] 0", "2 [1] 0"), events);
	}
}
