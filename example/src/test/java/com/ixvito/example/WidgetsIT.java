package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * A colour picked in the colour box's picker reaches the server, and its hex field
 * refuses what is no colour; a mask covers and disables a box and its parts until removed; an info
 * icon and a button open their popups.
 */
public class WidgetsIT extends ComponentPageTest {

	@Test
	public void colourPickedInThePicker() {
		openAs("alice", "widgets.zul");
		click("color");
		// the picker starts from the box's colour; a basic colour, then OK
		WebElement hex = waitForHex();
		assertEquals("#336699", hex.getAttribute("value"));
		click(driver.findElement(By.cssSelector(".z-popup div[title='#FF0000']")));
		assertEquals("#FF0000", hex.getAttribute("value"));
		click(waitForText(".z-popup button", "OK"));
		assertEquals(Arrays.asList("#FF0000"), texts("picked"));
		assertEquals("[]", scriptErrors().toString());
		// the hex field refuses what is no colour
		click("color");
		type(waitForHex(), "#12");
		waitForText(".z-errbox", "#RRGGBB");
	}

	@Test
	public void maskAndPopups() {
		openAs("alice", "widgets.zul");
		click("mask");
		assertEquals(Arrays.asList("true,true,true"), texts("masked"));
		assertFalse(node("customer").isEnabled());
		assertFalse(node("save").isEnabled());
		assertTrue(driver.findElement(By.id((String) js("return zk.Widget.$('$box').uuid;") + "-k0bmask")).isDisplayed());
		click("unmask");
		assertEquals(Arrays.asList("false,false,false"), texts("masked"));
		assertTrue(node("customer").isEnabled());
		assertTrue(driver.findElements(By.cssSelector(".k0b-mask")).isEmpty());
		// the button's popup and the info icon's text
		click("more");
		waitForText(".z-popup", "Northwind Traders: 2 orders");
		click("info");
		waitForText(".z-popup", "Orders ship within 3 days.");
		assertEquals("[]", scriptErrors().toString());
	}

	/** The picker's hex field, once shown. */
	private static WebElement waitForHex() {
		return new org.openqa.selenium.support.ui.WebDriverWait(driver, java.time.Duration.ofSeconds(30)).until(
				d -> d.findElements(By.cssSelector(".z-popup input[maxlength='7']")).stream().filter(WebElement::isDisplayed)
						.findFirst().orElse(null));
	}
}
