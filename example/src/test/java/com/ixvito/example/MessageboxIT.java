package com.ixvito.example;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The library's message boxes on messagebox.zul: info and warn show their text, an error hides
 * its SQL, and the confirm box hands the pressed button to the page's listener.
 */
public class MessageboxIT extends PageTestBase {

	@Test
	public void boxesShowTheirTextAndConfirmAnswers() {
		openAs("alice", "messagebox.zul");
		assertEquals("Information|3 orders found", pressAndRead("Info", "OK"));
		assertEquals("Warning|Order SO-0002 has no remark", pressAndRead("Warn", "OK"));
		assertEquals("Confirm|Send order SO-0003 again?", pressAndRead("Send again", "Cancel"));
		assertEquals("onCancel", driver.findElement(By.cssSelector(".z-label")).getText());
		pressAndRead("Send again", "OK");
		assertEquals("onOK", driver.findElement(By.cssSelector(".z-label")).getText());
		// an error's SQL and a database exception's text never reach the user
		assertEquals("Error occured when retrieve or update data!", pressAndRead("Error", "OK").split("\\|")[1]);
		assertEquals("Error occured when access database.", pressAndRead("Database error", "OK").split("\\|")[1]);
		assertEquals("[]", scriptErrors().toString());
	}

	/** Presses the page's button, reads the box's "title|message" and closes it with the answer. */
	private static String pressAndRead(String button, String answer) {
		driver.findElement(By.cssSelector("button[title='" + button + "']")).click();
		WebElement box = waitForText(".z-messagebox-window", "");
		String title = box.findElement(By.cssSelector(".z-window-highlighted-header")).getText().split("\u3000")[0];
		String message = box.findElement(By.cssSelector(".z-messagebox")).getText();
		List<WebElement> buttons = box.findElements(By.cssSelector("button"));
		buttons.stream().filter(b -> b.getText().equals(answer)).findFirst().get().click();
		new WebDriverWait(driver, Duration.ofSeconds(30))
				.until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector(".z-messagebox-window")));
		waitForZk();
		return title + "|" + message;
	}
}
