package com.ixvito.example;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A Form on its own (order-form.zul) with its buttons: adds an order, refuses to save it
 * without its required fields, shows an existing order with its order no not editable, saves,
 * cancels and deletes; what it saves is what the database holds (read back by loading the page again).
 */
public class FormIT extends EditPageTestBase {

	@Test
	public void viewAddModifyCancelDelete() {
		openAs("alice", "order-form.zul");
		assertEquals(Arrays.asList("", "", ""), cells());
		click(".k0b-b-add");
		click(".k0b-b-save");
		assertEquals(Arrays.asList("This field may not be empty or contain only spaces."), errorBoxes());
		type(".z-grid input", 0, "FORM-0001");
		type(".z-grid input", 1, "Form Co");
		click(".k0b-b-save");
		assertEquals(Arrays.asList("FORM-0001", "Form Co", ""), cells());
		reload();
		assertEquals(Arrays.asList("FORM-0001", "Form Co", ""), cells());

		// the order no of a saved order stays as it is; the other cells are edited
		click(".k0b-b-edit");
		assertEquals(Arrays.asList("FORM-0001", "input:Form Co", "input:"), cells());
		type(".z-grid input", 1, "kept");
		click(".k0b-b-save");
		click(".k0b-b-edit");
		type(".z-grid input", 1, "dropped");
		click(".k0b-b-cancel");
		assertEquals(Arrays.asList("FORM-0001", "Form Co", "kept"), cells());
		reload();
		assertEquals(Arrays.asList("FORM-0001", "Form Co", "kept"), cells());

		click(".k0b-b-del");
		confirmOk();
		assertEquals(Arrays.asList("", "", ""), cells());
		reload();
		assertEquals(Arrays.asList("", "", ""), cells());
	}

	/** The form's value cells: the text shown, or "input:" and the value of an editable one. */
	@SuppressWarnings("unchecked")
	private static List<String> cells() {
		return (List<String>) js("return jq('.z-grid .z-row').map(function () { var c = jq(this).children('td').last(),"
				+ " i = c.find('input'); return i.length ? 'input:' + i.val() : c.text().trim(); }).get();");
	}
}
