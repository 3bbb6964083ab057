package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;

/**
 * Container sign-in, the user loaded from the EIP stand-in into the session with its locale,
 * and BaseFilter's refusals.
 */
public class SignInIT extends PageTestBase {

	@Test
	public void signedInUserSeesThePageInTheirLocale() {
		openAs("alice", "index.zul");
		waitForText(".z-label", "Alice Chen");
		openAs("dave", "index.zul");
		waitForText(".z-label", "Dave Chang");
		// dave's locale from the EIP service, not the browser's; and no permission to add
		assertEquals(3, driver.findElements(By.cssSelector("button[title='修改']")).size());
		assertTrue(driver.findElements(By.cssSelector("button[title='新增']")).isEmpty());
	}

	@Test
	public void disabledUserAndFactoryAreRefused() {
		openAs("bob", "index.zul");
		assertBox("Your account (bob) is disabled.");
		openAs("carol", "index.zul");
		assertBox("The factory 'N09' which you belong to is disabled.");
	}

	@Test
	public void urlWithoutPermissionGetsTheBox() {
		openAs("alice", "admin.zul");
		assertBox("You have no permission to use this function.");
		assertEquals("Warning", driver.getTitle());
	}

	private static void assertBox(String message) {
		String text = driver.findElement(By.cssSelector(".z-window-highlighted .z-label")).getText();
		assertTrue(text, text.contains(message));
	}
}
