package com.ixvito.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Harness of the page tests. The example app runs in Jetty for the test run (the jetty-maven-plugin
 * starts it before the *IT tests, on free ports, and stops it after; example.url is its address).
 * One headless Chromium, Debian's through Debian's chromedriver (nothing is downloaded), serves all
 * tests of the run. The realm's password of each user is the user name.
 */
public abstract class PageTestBase {

	protected static final String BASE_URL = System.getProperty("example.url", "http://localhost:8080/example/");

	protected static WebDriver driver;

	/** A failed test leaves what the browser showed in target/screenshots/<test>.png. */
	@Rule
	public final TestWatcher screenshotOnFailure = new TestWatcher() {
		@Override
		protected void failed(Throwable e, Description description) {
			try {
				screenshot(description.getMethodName());
			} catch (Exception ignored) {
				// the failure itself is what the run reports
			}
		}
	};

	@BeforeClass
	public static void startBrowser() throws IOException {
		if (driver != null) {
			return;
		}
		ChromeOptions options = new ChromeOptions();
		options.setBinary(System.getProperty("chromium.binary", "/usr/bin/chromium"));
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
				"--disable-background-networking", "--disable-component-update", "--disable-sync", "--no-first-run",
				"--window-size=1280,800", "--user-data-dir=" + Files.createTempDirectory("chromium").toString());
		options.setCapability("goog:loggingPrefs", Collections.singletonMap(LogType.BROWSER, "ALL"));
		ChromeDriverService service = new ChromeDriverService.Builder()
				.usingDriverExecutable(new File(System.getProperty("chromedriver", "/usr/bin/chromedriver")))
				.usingAnyFreePort().build();
		driver = new ChromeDriver(service, options);
		driver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(60));
		Runtime.getRuntime().addShutdownHook(new Thread(driver::quit));
	}

	/**
	 * Signs in afresh as the user (password = user name) on the way to the page, and waits until
	 * the page has loaded (ZK's, if any, idle).
	 */
	protected static void openAs(String user, String page) {
		signIn(user, page);
		waitForZk();
	}

	/**
	 * Signs in afresh as the user on the way to the page, and waits until the browser has left the
	 * sign-in page (the container gives the signed-in user a new session).
	 */
	protected static void signIn(String user, String page) {
		driver.manage().deleteAllCookies();
		driver.get(BASE_URL + page);
		driver.findElement(By.id("j_username")).sendKeys(user);
		driver.findElement(By.id("j_password")).sendKeys(user);
		driver.findElement(By.id("signIn")).click();
		// the browser may still be swapping documents while asked: ask again until it answers
		new WebDriverWait(driver, Duration.ofSeconds(30)).ignoring(WebDriverException.class).until(d -> (Boolean) js(
				"return document.readyState == 'complete' && !document.getElementById('signIn')"));
	}

	protected static Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	/**
	 * Waits until the document has loaded and ZK, where on the page, has done what the user's last
	 * action asked: no load, upload or request under way, and none queued (ZK queues a widget's event
	 * for a moment before it sends it) but those deferred to the next request.
	 */
	protected static void waitForZk() {
		try {
			new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> (Boolean) js(
					"return document.readyState == 'complete' && (!window.zk || !zk.loading && !zAu.processing()"
							+ " && !document.getElementById('zk_proc') && !(window.zul && zul.Upload && zul.Upload.files.length)"
							+ " && !(zk.Desktop._dt && zk.Desktop._dt._aureqs.some(function (r) { return !(r.opts && r.opts.defer); })))"));
		} catch (TimeoutException e) {
			throw new AssertionError("The page did not load; script errors: " + scriptErrors(), e);
		}
	}

	/** Waits for an element with the text to be shown, and returns it. */
	protected static WebElement waitForText(String css, String text) {
		return new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> {
			for (WebElement e : d.findElements(By.cssSelector(css))) {
				if (e.isDisplayed() && e.getText().contains(text)) {
					return e;
				}
			}
			return null;
		});
	}

	/** The browser's errors since the last call (a missing favicon aside) and ZK's error boxes. */
	protected static List<String> scriptErrors() {
		List<String> errors = new ArrayList<String>();
		for (LogEntry entry : driver.manage().logs().get(LogType.BROWSER)) {
			if (entry.getLevel().intValue() >= Level.SEVERE.intValue() && !entry.getMessage().contains("favicon.ico")) {
				errors.add(entry.getMessage());
			}
		}
		for (WebElement box : driver.findElements(By.cssSelector(".z-error"))) {
			errors.add(box.getText());
		}
		return errors;
	}

	/** Saves what the browser shows to target/screenshots/name.png. */
	protected static void screenshot(String name) throws IOException {
		File dir = new File("target/screenshots");
		dir.mkdirs();
		Files.write(new File(dir, name + ".png").toPath(), ((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES));
	}
}
