package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * The library's resources on the example's pages: labels in each user's locale, order cards created from a page
 * on the classpath, and a refused stock tag.
 */
public class ResourcesIT extends PageTestBase {

	/** The EIP stand-in gives alice English and dave Traditional Chinese. */
	@Test
	public void labelsInTheUsersLocale() {
		openAs("alice", "labels.zul");
		assertEquals("[en, Save, Customer is required.]", labels());
		openAs("dave", "labels.zul");
		assertEquals("[zh_TW, 儲存, Customer 為必填。]", labels());
		assertEquals("儲存", driver.findElement(By.cssSelector(".order-card button")).getText());
	}

	/** One card per order from the classpath page; a page the classpath lacks is refused. */
	@Test
	public void cardsFromTheClasspath() {
		openAs("alice", "labels.zul");
		List<String> cards = driver.findElements(By.cssSelector(".order-card")).stream()
				.map(card -> card.getText().replaceAll("\\s+", " ")).collect(Collectors.toList());
		assertEquals("[SO-0001 Northwind Traders Save, SO-0002 Blue Harbor Supply Save, SO-0003 Northwind Traders Save]",
				cards.toString());
		driver.findElement(By.cssSelector("button[title='Missing card']")).click();
		waitForText(".z-window-modal", "Resource page not found:com/ixvito/example/zk/noSuchCard.zul");
		assertEquals(3, driver.findElements(By.cssSelector(".order-card")).size());
	}

	/** The page with a stock columns tag is refused, naming the library's replacement. */
	@Test
	public void refusedStockTag() {
		openAs("alice", "refused.zul");
		String page = driver.findElement(By.tagName("body")).getText();
		assertTrue(page, page.contains("Columns component is not supported in PCC AP Framework. Use Gridhead instead."));
	}

	private static String labels() {
		List<WebElement> labels = driver.findElements(By.cssSelector(".shown"));
		return labels.stream().map(WebElement::getText).collect(Collectors.toList()).toString();
	}
}
