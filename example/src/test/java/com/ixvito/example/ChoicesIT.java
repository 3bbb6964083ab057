package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

/**
 * Choice inputs bound to a new customer in an editable list: the picks reach the database;
 * the searchbox queries the orders as the user types and a picked order fills it; the choices
 * refuse what their constraints refuse.
 */
public class ChoicesIT extends ComponentPageTest {

	private static final int CODE = 1, REGION = 2, CITY = 3, CONTACT = 4, LAST_ORDER = 5;

	@Test
	public void picksAreStored() {
		openAs("alice", "choices.zul");
		clickButton("Add");
		String code = "K-" + System.currentTimeMillis() % 100000;
		type(input(CODE), code);
		new Select(cell(REGION).findElement(By.tagName("select"))).selectByVisibleText("South");
		waitForZk();
		type(input(CITY), "Taichung");
		click(cell(CONTACT).findElement(By.cssSelector("[class*=btn]")));
		click(waitForText(".z-bandpopup .z-listcell", "Ben Hsu"));
		WebElement search = input(LAST_ORDER);
		search.click();
		search.sendKeys("0002");
		search.sendKeys(Keys.ENTER);
		waitForZk();
		// the searchbox asked for the orders holding "0002": picking the one fills the field
		click(waitForText(".z-bandpopup .z-listcell", "SO-0002"));
		assertEquals("SO-0002", input(LAST_ORDER).getAttribute("value"));
		clickButton("Save");
		assertEquals("CODE=" + code + "|NAME=null|EMAIL=null|CREDIT_DAYS=null|TAX_NO=null|CREDIT_LIMIT=null|DISCOUNT=null"
				+ "|VISITS=null|RATE=null|SINCE=null|OPEN_AT=null|ACTIVE=null|GRADE=null|REGION=S|CITY=Taichung|CONTACT=Ben Hsu"
				+ "|LAST_ORDER_ID=2|COLOR=null", stored().replaceFirst("^ID=\\d+\\|", ""));
		assertEquals("[]", scriptErrors().toString());
	}

	@Test
	public void choicesRefuseWhatTheirConstraintsRefuse() {
		openAs("alice", "choices.zul");
		clickButton("Add");
		// ValidateServlet: the select's first item has no value
		WebElement region = cell(REGION).findElement(By.tagName("select"));
		assertEquals("{\"err\":\"This field may not be empty or contain only spaces.\"}", validate(region, "0"));
		assertEquals("{}", validate(region, "1"));
		// the searchbox finds no order for a text no order holds
		WebElement search = input(LAST_ORDER);
		search.click();
		search.sendKeys("9999", Keys.ENTER);
		waitForZk();
		waitForText(".z-bandpopup", "Data not found.");
		// no save without a picked order
		type(input(CODE), "K-0");
		clickButton("Save");
		String errors = driver.findElements(By.cssSelector(".z-errbox")).stream().map(WebElement::getText).reduce("", String::concat);
		assertTrue(errors, errors.contains("Please select one item."));
		assertEquals("", stored());
	}

	/** The cell of the column in the list's last row (the one added). */
	private static WebElement cell(int column) {
		List<WebElement> rows = driver.findElements(By.cssSelector("#" + js("return zk.Widget.$('$customers').uuid;") + "-rows > tr.z-listitem"));
		return rows.get(rows.size() - 1).findElements(By.xpath("./td")).get(column);
	}

	private static WebElement input(int column) {
		return cell(column).findElement(By.tagName("input"));
	}

	private static String stored() {
		return texts("stored").get(0);
	}
}
