package com.ixvito.example;

import java.time.Duration;
import java.util.List;

import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * What the tests of the window pattern pages do in the browser: find a component by its ZK id,
 * click its buttons and rows, type into its inputs, read its rows.
 */
public abstract class PatternPageTest extends PageTestBase {

	/** The element of the component with the id (in the page's window). */
	protected static WebElement comp(String id) {
		return (WebElement) js("return zk.Widget.$('$" + id + "').$n();");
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
		WebElement cell = new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> (WebElement) js(ROWS
				+ " var t = arguments[1], i = -1; texts.forEach(function (x, j) { if (i < 0 && x.indexOf(t) >= 0) i = j; });"
				+ " return i < 0 ? null : jq(rows[i]).children('td')[1];", comp(id), text));
		// on the row, beside its inputs (a click in an input selects no row)
		new Actions(driver).moveToElement(cell, -cell.getSize().getWidth() / 2 + 2, 0).click().perform();
		waitForZk();
	}

	/**
	 * Types the texts into the shown inputs of the component (of a list: of its selected row, the
	 * one edited), in order (blank texts skip one).
	 */
	protected static void type(String id, String... texts) {
		@SuppressWarnings("unchecked")
		List<WebElement> inputs = (List<WebElement>) js(
				"var n = jq(arguments[0]), row = n.find('tr.z-listitem-seld');"
				+ " return (n.is('input') ? n : (row.length ? row : n).find('input'))"
						+ ".filter(':visible:not([readonly]):not([disabled])').get();", comp(id));
		for (int i = 0; i < texts.length; i++) {
			if (!texts[i].isEmpty()) {
				WebElement input = inputs.get(i);
				input.sendKeys(Keys.chord(Keys.CONTROL, "a"), texts[i], Keys.TAB);
			}
		}
		waitForZk();
	}

	/** Script part: the shown rows of the component arguments[0] and what each shows, by cell. */
	private static final String ROWS = "var rows = jq(arguments[0]).find('tr.z-listitem').filter(':visible').get();"
			+ " var texts = rows.map(function (r) { return jq(r).children('td').map(function () {"
			+ " var i = jq(this).find('input'); return i.length ? i.val() : jq(this).text().trim(); })"
			+ ".get().filter(function (t) { return t != ''; }).join('|'); });";

	/** What each shown row of the list shows: its labels' texts and its inputs' values, by cell. */
	@SuppressWarnings("unchecked")
	protected static List<String> rows(String id) {
		return (List<String>) js(ROWS + " return texts;", comp(id));
	}

	/** Queries the orders of the customer through the window's query area (opened for it if closed). */
	protected static void query(String customer) {
		boolean closed = !comp("qCustomer").isDisplayed();
		if (closed) {
			click("win", ".k0b-b-queryOpen");
		}
		type("qCustomer", customer);
		click("win", ".k0b-b-query");
		if (closed) {
			click("win", ".k0b-b-queryOpen");
		}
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

	/** Whether a mask covers the component (a layer on it or on an area around it). */
	protected static boolean masked(String id) {
		return (Boolean) js("return jq(arguments[0]).parents().andSelf().children('.k0b-mask').length > 0;", comp(id));
	}
}
