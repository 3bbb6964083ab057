package com.ixvito.example;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * listgrid.zul's orders list (template row, paging bar and page size, sort by header, selection
 * kept in the library's ListModelList) and the picked order's lines in a paged grid of a ListModelSet;
 * a rush order can't be picked, and a query that finds nothing says so.
 */
public class ListGridIT extends PageTestBase {

	@Test
	public void pagedSortedListSelectsThroughItsModel() {
		openAs("alice", "listgrid.zul");
		// the list renders its rows in a request of its own after the page loads
		waitUntil(() -> driver.findElement(By.cssSelector(".z-listbox .z-paging-info")).getText(), "[ 1 - 2 / 3 ]");
		waitUntil(ListGridIT::orderNos, "[SO-0001, SO-0002]");
		new Select(driver.findElement(By.cssSelector(".z-listbox .z-paging select"))).selectByValue("10");
		waitUntil(ListGridIT::orderNos, "[SO-0001, SO-0002, SO-0003]");
		new WebDriverWait(driver, Duration.ofSeconds(10)).ignoring(StaleElementReferenceException.class).until(d -> {
			d.findElement(By.xpath("//*[contains(@class,'z-listheader')][normalize-space()='Customer']")).click();
			return true;
		});
		waitForZk();
		waitUntil(ListGridIT::orderNos, "[SO-0002, SO-0001, SO-0003]");

		check("SO-0001");
		waitUntil(ListGridIT::selection, "picked [SO-0001]");
		waitUntil(() -> cells(".z-grid .z-row"), "[1, Steel bolts M8, 500]");
		// SO-0003 is under 100: neither the user nor the model may pick it
		driver.findElement(By.xpath("//tr[contains(@class,'z-listitem')][td[1][normalize-space()='SO-0003']]/td[2]")).click();
		waitForZk();
		press("Select Northwind");
		waitUntil(ListGridIT::selection, "Northwind [SO-0001]");
		assertEquals("[SO-0001]", driver.findElements(By.cssSelector(".z-listitem-seld")).stream()
				.map(row -> row.findElement(By.cssSelector(".z-listcell")).getText().trim()).collect(Collectors.toList()).toString());

		driver.findElement(By.cssSelector("input.z-textbox")).sendKeys("Nobody");
		press("Query");
		waitForText(".z-messagebox-window", "Data not found.");
		waitUntil(ListGridIT::orderNos, "[]");
	}

	@Test
	public void gridShowsTheLinesOfTheOrderPickedLast() {
		openAs("alice", "listgrid.zul");
		waitUntil(ListGridIT::orderNos, "[SO-0001, SO-0002]");
		check("SO-0001");
		waitUntil(() -> cells(".z-grid .z-row"), "[1, Steel bolts M8, 500]");
		check("SO-0002");
		waitUntil(ListGridIT::selection, "picked [SO-0001, SO-0002]");
		waitUntil(() -> cells(".z-grid .z-row"), "[1, Cable ties, 961]");
	}

	/** A list copied in clones.zul takes a toolbar area into its own paging bar. */
	@Test
	public void copiedListTakesItsToolbarAreaItself() {
		openAs("alice", "clones.zul");
		assertEquals("area in copy true", js("return zk.Widget.$('$listCopy').getValue();"));
	}

	private static void press(String button) {
		driver.findElement(By.cssSelector("button[title='" + button + "']")).click();
		waitForZk();
	}

	private static void check(String orderNo) {
		driver.findElement(By.xpath("//tr[contains(@class,'z-listitem')][td[1][normalize-space()='" + orderNo + "']]"
				+ "//*[contains(@class,'z-listitem-img-checkbox')]")).click();
		waitForZk();
	}

	private static String selection() {
		return driver.findElement(By.cssSelector(".z-hbox .z-label")).getText();
	}

	/** Waits until what the page shows is as expected; the list redraws itself after a change. */
	private static void waitUntil(Supplier<String> shown, String expected) {
		try {
			new WebDriverWait(driver, Duration.ofSeconds(10)).ignoring(StaleElementReferenceException.class)
					.until(d -> shown.get().equals(expected));
		} catch (TimeoutException e) {
			assertEquals(expected, shown.get());
		}
	}

	private static String orderNos() {
		return driver.findElements(By.cssSelector(".z-listbox tr.z-listitem")).stream()
				.map(row -> row.findElement(By.tagName("td")).getText().trim()).collect(Collectors.toList()).toString();
	}

	private static String cells(String rows) {
		List<WebElement> row = driver.findElements(By.cssSelector(rows)).get(0).findElements(By.tagName("td"));
		return row.stream().map(cell -> cell.getText().trim()).collect(Collectors.toList()).toString();
	}
}
