package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Inputs bound to a new customer in an editable list: what the user types reaches the
 * database as each input makes it (case, trim, byte length, numbers, date, time, check, radio);
 * ValidateServlet refuses a wrong value with its constraint's message, and the list refuses to
 * save one.
 */
public class InputsIT extends ComponentPageTest {

	/** The bound properties, in the order of the list's columns. */
	private static final List<String> FLDS = Arrays.asList("code", "name", "email", "creditDays", "taxNo", "creditLimit",
			"discount", "visits", "rate", "since", "openAt", "active", "grade");

	@Test
	public void typedValuesAreStoredAsTheInputsMakeThem() {
		openAs("alice", "inputs.zul");
		clickButton("Add");
		String code = "c-" + System.currentTimeMillis() % 100000;
		type(input("code"), " " + code + " ");
		type(input("name"), "北風貿易有限公司");
		type(input("email"), "sales@northwind.example");
		type(input("creditDays"), "30");
		type(input("taxNo"), "12345678901");
		type(input("creditLimit"), "5000.5");
		type(input("discount"), "0.05");
		type(input("visits"), "3");
		type(input("rate"), "2.5");
		type(input("since"), "2024/01/02");
		type(input("openAt"), "08:30");
		click(input("active"));
		click(cell("grade").findElements(By.tagName("input")).get(1));
		clickButton("Save");
		assertEquals("ID=1|CODE=" + code.toUpperCase() + "|NAME=北風貿易有限|EMAIL=sales@northwind.example|CREDIT_DAYS=30|TAX_NO=12345678901"
				+ "|CREDIT_LIMIT=5000.5|DISCOUNT=0.05|VISITS=3|RATE=2.5|SINCE=2024-01-02 00:00:00|OPEN_AT=08:30:00|ACTIVE=Y|GRADE=B"
				+ "|REGION=null|CITY=null|CONTACT=null|LAST_ORDER_ID=null|COLOR=null", stored().replaceFirst("^ID=\\d+", "ID=1").replaceFirst("OPEN_AT=\\S+ ", "OPEN_AT="));
		assertEquals("[]", scriptErrors().toString());
	}

	@Test
	public void wrongValuesAreRefused() {
		openAs("alice", "inputs.zul");
		clickButton("Add");
		// ValidateServlet: the constraint's message for a wrong value, nothing for a right one
		assertEquals("{\"err\":\"Please enter a valid e-mail address.\"}", validate(input("email"), "sales@"));
		assertEquals("{}", validate(input("email"), "sales@northwind.example"));
		assertEquals("{}", validate(input("email"), "Sales@Northwind.COM"));
		assertEquals("{\"err\":\"Only positive number or zero is allowed\"}", validate(input("creditDays"), "-1"));
		assertEquals("{\"err\":\"Out of range (0 ~ 99).\"}", validate(input("visits"), "100"));
		assertEquals("{\"err\":\"This field may not be empty or contain only spaces.\"}", validate(input("code"), ""));
		assertTrue(validate(input("since"), "2999/01/01").startsWith("{\"err\":\"Out of range (<="));
		// the list: no save with an empty code
		clickButton("Save");
		String errors = driver.findElements(By.cssSelector(".z-errbox")).stream().map(WebElement::getText).reduce("", String::concat);
		assertTrue(errors, errors.contains("This field may not be empty or contain only spaces."));
		assertEquals("", stored());
	}

	private static String stored() {
		return texts("stored").get(0);
	}

	/** The cell of the property in the list's last row (the one added). */
	private static WebElement cell(String fld) {
		List<WebElement> rows = driver.findElements(By.cssSelector("tr.z-listitem"));
		return rows.get(rows.size() - 1).findElements(By.xpath("./td")).get(FLDS.indexOf(fld) + 1);
	}

	private static WebElement input(String fld) {
		return cell(fld).findElement(By.tagName("input"));
	}
}
