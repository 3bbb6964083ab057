package com.ixvito.example;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;

/**
 * What the tests of the window pattern pages do in the browser: find a component by its ZK id,
 * click its buttons and rows, type into its inputs, read its rows.
 */
public abstract class PatternPageTest extends PageTestBase {

	protected static Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	/** The element of the component with the id (in the page's window). */
	protected static WebElement comp(String id) {
		return (WebElement) js("return zk.$('$" + id + "').$n();");
	}

	/** Clicks the last shown element matching css inside the component, and waits for ZK. */
	protected static void click(String id, String css) {
		@SuppressWarnings("unchecked")
		List<WebElement> found = (List<WebElement>) js(
				"return jq(arguments[0]).find(arguments[1]).filter(':visible').get();", comp(id), css);
		if (found.isEmpty()) {
			throw new AssertionError("nothing shown matches " + css + " in " + id);
		}
		found.get(found.size() - 1).click();
		waitForZk();
	}

	/** Clicks the row of the list that shows the text. */
	protected static void clickRow(String id, String text) {
		for (WebElement row : rowElements(id)) {
			if (row.getText().contains(text)) {
				row.click();
				waitForZk();
				return;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + id + ": " + rows(id));
	}

	/** Types the texts into the shown inputs of the component, in order (blank texts skip one). */
	protected static void type(String id, String... texts) {
		@SuppressWarnings("unchecked")
		List<WebElement> inputs = (List<WebElement>) js(
				"var n = jq(arguments[0]); return (n.is('input') ? n : n.find('input'))"
						+ ".filter(':visible:not([readonly]):not([disabled])').get();", comp(id));
		for (int i = 0; i < texts.length; i++) {
			if (!texts[i].isEmpty()) {
				WebElement input = inputs.get(i);
				input.sendKeys(Keys.chord(Keys.CONTROL, "a"), texts[i], Keys.TAB);
			}
		}
		waitForZk();
	}

	private static List<WebElement> rowElements(String id) {
		@SuppressWarnings("unchecked")
		List<WebElement> found = (List<WebElement>) js(
				"return jq(arguments[0]).find('tr.z-listitem').filter(':visible').get();", comp(id));
		return found;
	}

	/** What each shown row of the list shows: its labels' texts and its inputs' values, by cell. */
	protected static List<String> rows(String id) {
		List<String> rows = new ArrayList<String>();
		for (WebElement row : rowElements(id)) {
			rows.add((String) js("return jq(arguments[0]).children('td').map(function () {"
					+ " var i = jq(this).find('input'); return i.length ? i.val() : jq(this).text().trim(); })"
					+ ".get().filter(function (t) { return t != ''; }).join('|');", row));
		}
		return rows;
	}

	/** The values of the component's inputs, in order. */
	protected static List<String> values(String id) {
		@SuppressWarnings("unchecked")
		List<String> found = (List<String>) js("return jq(arguments[0]).find('input').map(function () {"
				+ " return this.value; }).get();", comp(id));
		return found;
	}

	/** Answers the message box shown by clicking its button with the label. */
	protected static void answer(String label) {
		waitForText(".z-messagebox-window .z-button, .z-messagebox-window button", label).click();
		waitForZk();
	}

	/** Whether a mask covers the component. */
	protected static boolean masked(String id) {
		return (Boolean) js("return jq(arguments[0]).find('.k0b-mask').length > 0"
				+ " || jq(arguments[0]).children('.k0b-mask').length > 0;", comp(id));
	}
}
