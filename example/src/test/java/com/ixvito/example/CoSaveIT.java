package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * An order and its lines (multi mode) saved in one transaction by a CoSaveFormStyleWindow
 * (cosave.zul), and cancelled together.
 */
public class CoSaveIT extends PatternPageTest {

	@Test
	public void orderAndLinesAreSavedAndCancelledTogether() {
		openAs("alice", "cosave.zul");
		click("win", ".k0b-b-add");
		type("order", "SO-0200", "Cosave Co", "", "");
		click("lines", ".k0b-s-add");
		type("lines", "1", "Bolts", "3");
		click("win", ".k0b-b-save");
		openAs("alice", "cosave.zul");
		clickRow("orders", "SO-0200");
		assertEquals(Arrays.asList("1|Bolts|3"), rows("lines"));

		// changes to the order and a new line, cancelled: the database keeps both as they were
		click("win", ".k0b-b-edit");
		type("order", "", "Changed Co");
		click("lines", ".k0b-s-add");
		type("lines", "2", "Nuts", "4");
		click("win", ".k0b-b-cancel");
		openAs("alice", "cosave.zul");
		assertTrue(rows("orders").toString(), rows("orders").contains("SO-0200|Cosave Co"));
		clickRow("orders", "SO-0200");
		assertEquals(Arrays.asList("1|Bolts|3"), rows("lines"));

		// a line saved with an order that fails (its number taken) is rolled back with it
		click("win", ".k0b-b-add");
		type("order", "SO-0001", "Twice Co", "", "");
		click("lines", ".k0b-s-add");
		type("lines", "1", "Orphan", "1");
		click("win", ".k0b-b-save");
		openAs("alice", "cosave.zul");
		assertFalse(rows("orders").toString(), rows("orders").toString().contains("Twice Co"));

		clickRow("orders", "SO-0200");
		click("win", ".k0b-b-del");
		answer("OK");
		openAs("alice", "cosave.zul");
		assertFalse(rows("orders").toString().contains("SO-0200"));
	}
}
