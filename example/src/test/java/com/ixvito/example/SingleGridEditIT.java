package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A SingleGridWindow's Elistbox edits the orders inline (orders.zul), in a popup form
 * (orders-popup.zul) and many rows at a time (orders-multi.zul); what the user saves is what the
 * database holds (read back by loading the page again). The rows a test adds it deletes again.
 */
public class SingleGridEditIT extends EditPageTestBase {

	@Test
	public void inlineAddModifyCancelMoveDelete() {
		openAs("alice", "orders.zul");
		click(".k0b-b-add");
		click(row("") + " .k0b-s-save");
		assertEquals(Arrays.asList("This field may not be empty or contain only spaces."), errorBoxes());
		type(row("") + " input", 0, "ED-I01");
		type(row("ED-I01") + " input", 1, "Inline Co");
		click(row("ED-I01") + " .k0b-s-save");
		assertEquals("Added ED-I01", lastAction());
		click(row("ED-I01") + " .k0b-s-edit");
		type(row("ED-I01") + " input", 3, "edited");
		click(row("ED-I01") + " .k0b-s-save");
		assertEquals("Saved ED-I01", lastAction());
		click(row("ED-I01") + " .k0b-s-edit");
		type(row("ED-I01") + " input", 3, "dropped");
		click(row("ED-I01") + " .k0b-s-cancel");
		assertEquals("Cancelled", lastAction());
		waitForRow("ED-I01|Inline Co||edited");
		reload();
		waitForRow("ED-I01|Inline Co||edited");

		// the selected row (the first, by order no) moves down and back to the top of the list
		List<String> before = rows();
		assertEquals("ED-I01|Inline Co||edited", before.get(0));
		click(row("ED-I01") + " td:nth-child(2)");
		click(".k0b-b-moveDown");
		assertEquals(Arrays.asList(before.get(1), before.get(0)), rows().subList(0, 2));
		click(".k0b-b-moveToFirst");
		assertEquals(before, rows());

		click(row("ED-I01") + " .k0b-s-del");
		confirmOk();
		waitForNoRow("ED-I01");
		reload();
		waitForNoRow("ED-I01");
	}

	@Test
	public void popupAddModifyDelete() {
		openAs("alice", "orders-popup.zul");
		click(".k0b-b-add");
		click(".z-window-modal .k0b-b-save");
		assertEquals(Arrays.asList("This field may not be empty or contain only spaces."), errorBoxes());
		type(".z-window-modal input", 0, "ED-P01");
		type(".z-window-modal input", 1, "Popup Co");
		click(".z-window-modal .k0b-b-save");
		assertFalse(popupShown());
		assertEquals("Added ED-P01", lastAction());

		// an existing order: its number is shown, not editable
		click(row("ED-P01") + " .k0b-s-edit");
		assertTrue(popupShown());
		assertEquals(Arrays.asList("Popup Co", ""), js("return jq('.z-window-modal input').map(function () { return this.value; }).get();"));
		type(".z-window-modal input", 1, "from the popup");
		click(".z-window-modal .k0b-b-save");
		assertEquals("Saved ED-P01", lastAction());
		reload();
		waitForRow("ED-P01|Popup Co|from the popup");

		click(row("ED-P01") + " .k0b-s-del");
		confirmOk();
		waitForNoRow("ED-P01");
		reload();
		waitForNoRow("ED-P01");
	}

	@Test
	public void multiSaveAllAndCancelAll() {
		openAs("alice", "orders-multi.zul");
		click(".k0b-b-add");
		type(row("") + " input", 0, "ED-M01");
		click(".k0b-b-save");
		assertEquals(Arrays.asList("This field may not be empty or contain only spaces."), errorBoxes());
		type(row("ED-M01") + " input", 1, "Multi Co");
		click(".k0b-b-save");
		reload();
		waitForRow("ED-M01|Multi Co|");

		// a changed row is marked, saved with the others
		click(".k0b-b-edit");
		type(row("ED-M01") + " input", 2, "saved with all");
		waiting().until(d -> marked("ED-M01"));
		click(".k0b-b-save");
		click(".k0b-b-edit");
		type(row("ED-M01") + " input", 2, "cancelled with all");
		click(".k0b-b-cancel");
		waitForRow("ED-M01|Multi Co|saved with all");
		reload();
		waitForRow("ED-M01|Multi Co|saved with all");

		// a row changed and changed back is no longer marked, and can be deleted
		click(".k0b-b-edit");
		type(row("ED-M01") + " input", 2, "changed back");
		waiting().until(d -> marked("ED-M01"));
		type(row("ED-M01") + " input", 2, "saved with all");
		waiting().until(d -> !marked("ED-M01"));
		click(row("ED-M01") + " .k0b-s-del");
		click(".k0b-b-save");
		waitForNoRow("ED-M01");
		reload();
		waitForNoRow("ED-M01");
	}

	/** Whether the row shows the mark of a changed row. */
	private static boolean marked(String orderNo) {
		return js("return jq(arguments[0]).text();", row(orderNo) + " td:first-child").toString().contains("*");
	}

	private static boolean popupShown() {
		return (Boolean) js("return jq('.z-window-modal').is(':visible');");
	}

	private static Object lastAction() {
		return js("return zk.Widget.$('$lastAction').getValue();");
	}
}
