package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * An error an event doesn't catch shows the app's error page, the library's error window: its
 * message, or a fixed one for a database error, and the time; OK closes it.
 */
public class ErrorPageIT extends PageTestBase {

	@Test
	public void errorWindowShowsTheErrorAndHidesDatabaseDetail() {
		openAs("alice", "messagebox.zul");
		assertTrue(fail("Fail").matches("Error\u3000\\(@FW V.*\\)\nOrder SO-0003 is locked by bob\n@\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\nOK"));
		String text = fail("Fail in database");
		assertEquals("Error occured when access database.", text.split("\n")[1]);
		assertTrue(text, !text.contains("ORA-") && !text.contains("ORD_MASTER"));
	}

	/** Presses the button, reads the error window's text (blank lines dropped) and closes it with OK. */
	private static String fail(String button) {
		driver.findElement(By.cssSelector("button[title='" + button + "']")).click();
		WebElement window = waitForText(".error-window", "@");
		String text = window.getText().replaceAll("\\n\\s*\\n", "\n").trim();
		window.findElement(By.tagName("button")).click();
		new WebDriverWait(driver, Duration.ofSeconds(30))
				.until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector(".error-window")));
		return text;
	}
}
