package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;

/**
 * The app starts with the library's ZK config from its jar, and its first page renders and
 * shows the seeded orders with no script error.
 */
public class AppStartIT extends PageTestBase {

	@Test
	public void firstPageRendersTheSeededOrders() {
		openAs("alice", "index.zul");
		assertEquals(Arrays.asList("SO-0001", "SO-0002", "SO-0003"), orderNos());
		// WebAppListener added its head tags, LabelAddOnListener the labels of the buttons
		assertFalse(driver.findElements(By.cssSelector("meta[name=robots]")).isEmpty());
		// WebAppListener registered ValidateServlet: it answers a request for no page with an error
		String validate = (String) ((JavascriptExecutor) driver).executeAsyncScript(
				"var done = arguments[0]; fetch('pk0bsv/validate').then(r => r.text()).then(done);");
		assertTrue(validate, validate.startsWith("{\"err\":"));
		assertEquals("[]", scriptErrors().toString());
	}

	private static Object orderNos() {
		return ((JavascriptExecutor) driver).executeScript(
				"return jq('tr.z-listitem').map(function () { return jq(this).find('input').first().val(); }).get();");
	}
}
