/*
 * Drives the index-beside-form pages as a user: picking an order in a Listbox or tree index fills
 * the order form, whose buttons add, edit and delete orders. Each change is checked by opening the
 * page again, so the index shows what was stored. The list test also expects no script errors.
 */
package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * An orders index beside the order form (IndexAndFormWindow): indexform.zul with a Listbox
 * index.
 */
public class IndexAndFormIT extends PatternPageTest {

	@Test
	public void listIndexShowsTheSelectedOrderAndTheFormAddsModifiesDeletes() {
		openAs("alice", "indexform.zul");
		clickRow("orders", "SO-0003");
		// The form's values, in field order, for the order picked in the list.
		assertEquals(Arrays.asList("SO-0003", "Northwind Traders", "92.00", "Rush delivery"), values("order"));

		click("win", ".k0b-b-add");
		type("order", "SO-0100", "Harbor Freight", "10.50", "");
		click("win", ".k0b-b-save");
		openAs("alice", "indexform.zul");
		// A list row here reads as order no and customer joined by '|', as in SO-0100|Harbor
		// Freight.
		assertTrue(rows("orders").toString(), rows("orders").contains("SO-0100|Harbor Freight"));

		clickRow("orders", "SO-0100");
		click("win", ".k0b-b-edit");
		type("order", "", "Harbor Freight Ltd");
		click("win", ".k0b-b-save");
		openAs("alice", "indexform.zul");
		assertTrue(rows("orders").toString(), rows("orders").contains("SO-0100|Harbor Freight Ltd"));

		clickRow("orders", "SO-0100");
		click("win", ".k0b-b-del");
		answer("OK");
		openAs("alice", "indexform.zul");
		// Checked against the list's whole text, so no row may mention SO-0100 at all after the
		// delete.
		assertFalse(rows("orders").toString(), rows("orders").toString().contains("SO-0100"));
		assertEquals("[]", scriptErrors().toString());
	}

	@Test
	public void treeIndexShowsTheSelectedOrderAndTheFormAddsAndDeletes() {
		openAs("alice", "indextree.zul");
		clickTreeRow("SO-0002");
		assertEquals("Blue Harbor Supply", values("order").get(1));

		click("win", ".k0b-b-add");
		type("order", "SO-0101", "Tree Co", "", "");
		click("win", ".k0b-b-save");
		openAs("alice", "indextree.zul");
		assertTrue(treeRows().toString(), treeRows().contains("SO-0101 Tree Co"));
		clickTreeRow("SO-0101");
		assertEquals("Tree Co", values("order").get(1));
		click("win", ".k0b-b-del");
		answer("OK");
		openAs("alice", "indextree.zul");
		// After the delete the tree is back to exactly the three seeded orders.
		assertEquals(Arrays.asList("SO-0001 Northwind Traders", "SO-0002 Blue Harbor Supply", "SO-0003 Northwind Traders"),
				treeRows());
	}

	private static java.util.List<String> treeRows() {
		@SuppressWarnings("unchecked")
		java.util.List<String> found = (java.util.List<String>) js("return jq(arguments[0]).find('tr.z-treerow:visible')"
				+ ".map(function () { return jq(this).children('td').map(function () { return jq(this).text().trim(); })"
				+ ".get().join(' '); }).get();", comp("orders"));
		return found;
	}

	/** Clicks the order's row in the tree, and waits for the form to show the order. */
	private static void clickTreeRow(String orderNo) {
		waitForText("tr.z-treerow", orderNo).click();
		// The click only starts a request, so the form is polled for up to 10 seconds until its
		// first value, the order no, equals the one clicked.
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> orderNo.equals(values("order").get(0)));
	}
}
