package com.ixvito.example;

import java.time.Duration;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * What the page tests of the edit patterns do as a user: click a shown button, type into a shown
 * input, answer the confirm box, and read the rows, the error boxes and the texts of a page.
 * Buttons are found by their mode's style class (k0b-b-add, k0b-s-edit, ...).
 */
public abstract class EditPageTestBase extends PageTestBase {

	protected static WebDriverWait waiting() {
		return new WebDriverWait(driver, Duration.ofSeconds(20));
	}

	/** The index-th shown element matching the css, waited for. */
	protected static WebElement shown(String css, int index) {
		return waiting().until(d -> {
			List<WebElement> found = d.findElements(By.cssSelector(css));
			found.removeIf(e -> !e.isDisplayed());
			return found.size() > index ? found.get(index) : null;
		});
	}

	/** Clicks the first shown, enabled element matching the css and waits for ZK to answer. */
	protected static void click(String css) {
		WebElement e = waiting().until(d -> {
			WebElement found = shown(css, 0);
			return found.isEnabled() ? found : null;
		});
		e.click();
		waitForZk();
	}

	/** Types the text into the index-th shown input matching the css (its old text replaced), then leaves it. */
	protected static void type(String css, int index, String text) {
		WebElement input = shown(css, index);
		input.clear();
		input.sendKeys(text, Keys.TAB);
		waitForZk();
	}

	/** Answers OK in the confirm box. */
	protected static void confirmOk() {
		waiting().until(d -> js("var ok = jq('.z-messagebox-btn').filter(function () { return jq(this).text().trim() == 'OK'; });"
				+ " if (ok.length) ok[0].click(); return ok.length > 0;"));
		waitForZk();
	}

	/** The texts of the error boxes shown next to refused inputs. */
	protected static Object errorBoxes() {
		return js("return jq('.z-errbox').filter(':visible').map(function () { return jq(this).text().trim(); }).get();");
	}

	/** The rows of the list, each as its cells' texts (inputs by their value) joined by '|'. */
	@SuppressWarnings("unchecked")
	protected static List<String> rows() {
		return (List<String>) js("return jq('tr.z-listitem').map(function () {"
				+ " return jq(this).children('td').slice(1).map(function () {"
				+ " var i = jq(this).find('input'); return (i.length ? i.val() : jq(this).text()).trim(); }).get().join('|'); }).get();");
	}

	/** Waits until the list shows the row. */
	protected static void waitForRow(String row) {
		try {
			waiting().until(d -> rows().contains(row));
		} catch (RuntimeException e) {
			throw new AssertionError("rows " + rows() + ", expected one " + row, e);
		}
	}

	/** Waits until the list shows no row whose first cell is the text. */
	protected static void waitForNoRow(String firstCell) {
		try {
			waiting().until(d -> rows().stream().noneMatch(r -> r.startsWith(firstCell + "|")));
		} catch (RuntimeException e) {
			throw new AssertionError("rows " + rows() + ", expected none " + firstCell, e);
		}
	}

	/** The css of the row whose first cell shows the text (by label or input value), for buttons in it. */
	protected static String row(String firstCell) {
		Object marked = js("var t = arguments[0], hit = jq('tr.z-listitem').filter(function () { var c = jq(this).children('td').eq(1);"
				+ " var i = c.find('input'); return (i.length ? i.val() : c.text()).trim() == t; }).first();"
				+ " jq('tr[data-test-row]').removeAttr('data-test-row'); hit.attr('data-test-row', t); return hit.length;",
				firstCell);
		if (((Number) marked).intValue() == 0) {
			throw new AssertionError(firstCell + " not in " + rows());
		}
		return "tr[data-test-row='" + firstCell + "']";
	}

	/** Loads the page again (a new desktop, so a new query of the database). */
	protected static void reload() {
		driver.navigate().refresh();
		waitForZk();
	}
}
