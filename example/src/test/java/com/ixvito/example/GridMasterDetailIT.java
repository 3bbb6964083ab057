package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Orders with their lines in a GridMasterAndGridDetailWindow (gmgd.zul).
 */
public class GridMasterDetailIT extends PatternPageTest {

	@Test
	public void selectingAnOrderShowsItsLinesAndALineAddedIsSaved() {
		openAs("alice", "gmgd.zul");
		clickRow("orders", "SO-0002");
		assertEquals(Arrays.asList("1|Cable ties|961"), rows("lines"));

		click("lines", ".k0b-s-add");
		assertTrue("the orders are masked while a line is edited", masked("orders"));
		type("lines", "2", "Gloves", "40");
		click("lines", ".k0b-s-save");
		assertFalse(masked("orders"));

		// what the database holds: a new page queries it afresh
		openAs("alice", "gmgd.zul");
		clickRow("orders", "SO-0002");
		assertEquals(Arrays.asList("1|Cable ties|961", "2|Gloves|40"), rows("lines"));

		// no order found, so none selected: a line can't be added
		query("nobody");
		assertEquals(Collections.emptyList(), rows("orders"));
		click("lines", ".k0b-s-add");
		assertEquals(Collections.emptyList(), rows("lines"));
		assertEquals("[]", scriptErrors().toString());

		openAs("alice", "gmgd.zul");
		clickRow("orders", "SO-0002");
		clickRow("lines", "Gloves");
		click("lines", ".k0b-s-del");
		answer("OK");
		openAs("alice", "gmgd.zul");
		clickRow("orders", "SO-0002");
		assertEquals(Arrays.asList("1|Cable ties|961"), rows("lines"));
	}
}
