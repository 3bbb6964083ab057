package com.ixvito.example;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Helpers of the component pages' tests: widgets found by their ZUL id, clicks and typing that
 * wait until ZK has sent what they caused and handled the answer, and requests to the library's
 * servlets from the page.
 */
public abstract class ComponentPageTest extends PageTestBase {

	/** The DOM node of the widget of this id (its input for an input widget). */
	protected static WebElement node(String id) {
		return (WebElement) js("var w = zk.Widget.$('$' + arguments[0]); return w.getInputNode ? w.getInputNode() : w.$n();", id);
	}

	protected static void click(String id) {
		click(node(id));
	}

	protected static void click(WebElement element) {
		element.click();
		waitForZk();
	}

	/** Clears the input of this id, types the text and leaves the input (so that it sends onChange). */
	protected static void type(String id, String text) {
		type(node(id), text);
	}

	protected static void type(WebElement input, String text) {
		input.click();
		input.sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.DELETE);
		input.sendKeys(text);
		input.sendKeys(Keys.TAB);
		waitForZk();
	}

	/** The texts of the widgets of these ids. */
	@SuppressWarnings("unchecked")
	protected static List<String> texts(String... ids) {
		return (List<String>) js("return arguments[0].map(function (id) { return zk.Widget.$('$' + id).$n().textContent; });",
				Arrays.asList(ids));
	}

	/** The text the app answers to a GET of the path, with {dtid} and {uuid:id} filled in from the page. */
	protected static String fetch(String path) {
		return (String) ((JavascriptExecutor) driver).executeAsyncScript("var done = arguments[1], path = arguments[0]"
				+ ".replace('{dtid}', zk.Desktop._dt.id).replace(/\\{uuid:(\\w+)\\}/g, function (m, id) { return zk.Widget.$('$' + id).uuid; });"
				+ "fetch(path).then(function (r) { return r.text(); }).then(done);", path);
	}

	/** What ValidateServlet answers for the data in the widget of this id: {} or {"err":...}. */
	protected static String validate(String id, String data) {
		return validate(node(id), data);
	}

	/** What ValidateServlet answers for the data in the widget of this DOM node. */
	protected static String validate(WebElement node, String data) {
		String uuid = (String) js("return zk.Widget.$(arguments[0]).uuid;", node);
		return fetch("pk0bsv/validate?dtid={dtid}&uuid=" + uuid + "&data=" + java.net.URLEncoder.encode(data, java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Clicks the shown button of that title (a Basebutton's mode label). */
	protected static void clickButton(String title) {
		WebElement button = new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> d.findElements(
				org.openqa.selenium.By.cssSelector("button[title='" + title + "']")).stream()
				.filter(b -> b.isDisplayed() && b.isEnabled()).findFirst().orElse(null));
		click(button);
	}

	/** Waits for a message box saying the text, closes it with its first button, and returns its message. */
	protected static String closeBox(String text) {
		WebElement box = waitForText(".z-messagebox-window", text);
		String message = box.findElement(org.openqa.selenium.By.cssSelector(".z-messagebox")).getText();
		box.findElement(org.openqa.selenium.By.cssSelector(".z-messagebox-btn")).click();
		waitForZk();
		return message;
	}
}
