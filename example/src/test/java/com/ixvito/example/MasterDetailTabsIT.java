package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Orders with their lines in tabs, under a master list (gmtd.zul, gmttd.zul) or an
 * order form (fmgd.zul, fmtd.zul, fmttd.zul).
 */
public class MasterDetailTabsIT extends PatternPageTest {

	/** Lines of the selected order in a tab; editing the order masks them; no order, no line added. */
	@Test
	public void gridMasterAndTabDetail() {
		openAs("alice", "gmtd.zul");
		clickRow("orders", "SO-0001");
		assertEquals(Arrays.asList("1|Steel bolts M8|500", "2|Washers M8|1000"), rows("lines"));
		click("orders", ".k0b-s-edit");
		assertTrue(masked("lines"));
		click("orders", ".k0b-s-cancel");
		assertFalse(masked("lines"));

		query("nobody");
		click("lines", ".k0b-s-add");
		assertEquals(Collections.emptyList(), rows("lines"));
	}

	/** The selected line's order in the second-level tab. */
	@Test
	public void gridMasterAndTwoLevelTabDetail() {
		openAs("alice", "gmttd.zul");
		clickRow("orders", "SO-0003");
		clickRow("lines", "Hinges");
		assertEquals(Arrays.asList("SO-0003|Northwind Traders"), rows("lineOrder"));
	}

	/** The order form and its lines, in a grid, a tab and two levels of tabs. */
	@Test
	public void formMasterAndDetails() {
		for (String page : new String[] { "fmgd.zul", "fmtd.zul", "fmttd.zul" }) {
			openAs("alice", page);
			clickRow("orders", "SO-0002");
			assertEquals(page, "SO-0002", values("order").get(0));
			assertEquals(page, Arrays.asList("1|Cable ties|961"), rows("lines"));
		}
		clickRow("lines", "Cable ties");
		assertEquals(Arrays.asList("SO-0002|Blue Harbor Supply"), rows("lineOrder"));

		// a line added under the form's order is saved with it
		openAs("alice", "fmtd.zul");
		clickRow("orders", "SO-0002");
		click("lines", ".k0b-s-add");
		type("lines", "2", "Gloves", "40");
		click("lines", ".k0b-s-save");
		openAs("alice", "fmtd.zul");
		clickRow("orders", "SO-0002");
		assertEquals(Arrays.asList("1|Cable ties|961", "2|Gloves|40"), rows("lines"));
		clickRow("lines", "Gloves");
		click("lines", ".k0b-s-del");
		answer("OK");
		openAs("alice", "fmtd.zul");
		clickRow("orders", "SO-0002");
		assertEquals(Arrays.asList("1|Cable ties|961"), rows("lines"));
	}
}
