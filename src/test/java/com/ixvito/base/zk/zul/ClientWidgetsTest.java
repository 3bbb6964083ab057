/*
 * A Jetty server from ZkResourcesTest.startServer serves widgets.zul, and a headless Chromium
 * driven by Selenium reloads that page before each test. The page's Page composer wires
 * constraints, models, listeners and extra components. It also stores the root window, and what
 * the server heard from the client, in static volatile fields. Tests act in the browser, then poll
 * with until until those fields or the DOM show the expected result. Most tests end by checking
 * the browser log for severe errors. The fields are volatile because server request threads write
 * them while the test thread reads them.
 */
package com.ixvito.base.zk.zul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.zkoss.json.JSONArray;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Composer;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.zk.ui.event.DownloadEvent;
import com.ixvito.base.zk.ui.event.SearchboxQueryEvent;

/**
 * The library's client widgets (web/js/pcc/base/zul) in headless Chromium: a page with each of them loads without a script error, and what the server waits for from
 * the client reaches it.
 */
public class ClientWidgetsTest {
	/**
	 * Created once in start and shared by every test; the port is whatever the connector bound.
	 */
	private static Server server;
	private static String base;
	private static WebDriver driver;

	/** What the page's components are and saw on the server. */
	static volatile Window win;
	/**
	 * Null until the first list row hears onInputableElementChanged.
	 */
	static volatile Map<?, ?> inputChanged;
	static volatile Object blurIndex;
	/**
	 * Counts server-side download requests; inputsTellTheServer is not the only reader,
	 * buttonLoadsItsFileWhereTheServerTakesNoClick waits for exactly one.
	 */
	static volatile int downloads;

	/** Builds the parts of the page that only the library's own classes make, as its windows do. */
	public static class Page implements Composer {
		@Override
		public void doAfterCompose(Component root) throws Exception {
			// Each page load replaces the window and resets what the previous test's page
			// recorded, so polls never see stale values.
			win = (Window) root;
			inputChanged = null;
			blurIndex = null;
			downloads = 0;
			((Intbox) root.getFellow("ib")).setConstraint(new Constraint() {
				// Null passes; any value above 9 is rejected with a message that
				// inputsTellTheServer waits for after typing 12.
				public void validate(Component comp, Object value) throws WrongValueException {
					if (value != null && ((Integer) value) > 9) {
						throw new WrongValueException(comp, "at most 9");
					}
				}
			});
			Select sel = (Select) root.getFellow("sel");
			// The first choice is the empty string, which the server rejects when the select is
			// left without a choice.
			sel.setModel(new ListModelList(new String[] {"", "x"}));
			sel.addEventListener("onBlur", new EventListener() {
				public void onEvent(Event event) throws Exception {
					// The client sends the selected index in the blur event's data map; the test
					// expects 1 after picking the second option.
					blurIndex = ((Map<?, ?>) event.getData()).get("selectedIndex");
				}
			});
			((Label) root.getFellow("num")).setValue(1234.5);
			((Colorbox) root.getFellow("cb")).setValue("#00FF00");
			// The listener supplies the file name and bytes, then counts the request.
			root.getFellow("dl").addEventListener(DownloadEvent.EVENT_NAME, new EventListener() {
				public void onEvent(Event event) throws Exception {
					((DownloadEvent) event).setFileName("a.txt");
					((DownloadEvent) event).setFileContent("abc".getBytes("UTF-8"));
					downloads++;
				}
			});

			// a multi-row Elistbox in editing, its rows recording what they hear from the client
			root.getFellow("rows").addEventListener("onCreate", new EventListener() {
				// The model is set once the list exists, and echoEvent has onModifyAll handled in
				// a later request, after the rows have been created from the model.
				public void onEvent(Event event) throws Exception {
					Elistbox rows = (Elistbox) event.getTarget();
					rows.setModel(new ListModelList(new Object[] {new MapBean("name", "n1"), new MapBean("name", "n2")}));
					Events.echoEvent("onModifyAll", rows, null);
				}
			});
			root.getFellow("rows").addEventListener("onModifyAll", new EventListener() {
				public void onEvent(Event event) throws Exception {
					Elistbox rows = (Elistbox) event.getTarget();
					rows.modifyAllEntities();
					// Only the first row listens, because the test edits the first input in the
					// list.
					rows.getItemAtIndex(0).addEventListener("onInputableElementChanged", new EventListener() {
						public void onEvent(Event event) throws Exception {
							inputChanged = (Map<?, ?>) event.getData();
						}
					});
				}
			});

			// The cell's colspan 2 and align center are read back in the browser as "2 center".
			TD td = new TD();
			td.setColspan(2);
			td.setAlign("center");
			td.appendChild(new Label("cell"));
			TR tr = new TR();
			tr.appendChild(td);
			Table table = new Table();
			table.appendChild(tr);
			root.appendChild(table);

			// The div starts hidden, and only a server-side open() from the button's click should
			// slide it into view.
			final Animatediv adiv = new Animatediv();
			adiv.setId("adiv");
			adiv.setMode("slide");
			adiv.setVisible(false);
			adiv.appendChild(new Label("opened"));
			root.appendChild(adiv);
			final Button open = new Button("open");
			open.setId("open");
			open.addEventListener(Events.ON_CLICK, new EventListener() {
				public void onEvent(Event event) throws Exception {
					adiv.open();
				}
			});
			// The button goes first in the window so it is not placed after the other appended
			// parts.
			root.insertBefore(open, root.getFirstChild());

			Floatbar bar = new Floatbar();
			bar.setOrient("v");
			bar.appendChild(new Label("f1"));
			root.appendChild(bar);
			Borderlayout layout = new Borderlayout();
			layout.setHeight("100px");
			layout.addNorth("n");
			layout.addSouth("s");
			layout.addEast("e");
			layout.addWest("w");
			layout.addCenter("c");
			root.appendChild(layout);
			Toolbar toolbar = new Toolbar();
			toolbar.appendChild(new Label("tool"));
			root.appendChild(toolbar);
			Searchbox sbox = new Searchbox();
			sbox.setBoxFld("name");
			sbox.setPopupFlds("name");
			sbox.addEventListener(SearchboxQueryEvent.EVENT_NAME, new EventListener() {
				public void onEvent(Event event) throws Exception {
					((SearchboxQueryEvent) event).setResultEntities(Collections.singletonList(new MapBean("name", "found")));
				}
			});
			root.appendChild(sbox);

			// The mask is added while composing; the client's onUnmask request removes it, and the
			// test watches both lists Mask keeps.
			Mask.addMaskOn(root.getFellow("masked"));
			root.addEventListener("onUnmask", new EventListener() {
				public void onEvent(Event event) throws Exception {
					Mask.removeMaskOn(win.getFellow("masked"));
				}
			});

			// as in Internet Explorer, where the server takes no click of a download button
			root.addEventListener("onNoDownloadClick", new EventListener() {
				public void onEvent(Event event) throws Exception {
					Field click = Basebutton.class.getDeclaredField("CLICK_LISTENER");
					click.setAccessible(true);
					Component dl = win.getFellow("dl");
					dl.removeEventListener(Events.ON_CLICK, (EventListener) click.get(null));
					dl.invalidate();
				}
			});
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = ZkResourcesTest.startServer();
		// Only the first connector's port is used to build the page URL.
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();

		ChromeOptions options = new ChromeOptions();
		// Chromium and chromedriver are expected at these fixed system paths.
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
				"--disable-background-networking", "--disable-component-update", "--disable-sync", "--no-first-run",
				"--window-size=1200,900", "--user-data-dir=" + Files.createTempDirectory("chromium"));
		// Browser log entries of every level are kept, so scriptErrors can read them.
		options.setCapability("goog:loggingPrefs", Collections.singletonMap(LogType.BROWSER, "ALL"));
		driver = new ChromeDriver(new ChromeDriverService.Builder()
				.usingDriverExecutable(new File("/usr/bin/chromedriver")).usingAnyFreePort().build(), options);
	}

	@AfterClass
	public static void stop() throws Exception {
		// driver stays null if start failed before creating it; the server is stopped either way.
		if (driver != null) {
			driver.quit();
		}
		server.stop();
	}

	@Before
	public void open() {
		driver.get(base + "/widgets.zul");
		// Each test starts only after ZK has loaded and no request is still running.
		waitForZk();
	}

	@Test
	public void pageWithEachWidgetLoadsWithoutScriptError() throws Exception {
		assertEquals("[]", scriptErrors().toString());
		// Every element with an id is mapped to its exact widget, and each distinct pcc.base.zul
		// class name is kept once, sorted, so each library widget on the page must appear.
		assertEquals("Animatediv BandpopupInSearchbox Basebutton Center Colorbox Coltitle East Elistitem Emailbox"
				+ " Floatbar Form Gridheader Label LabelInSearchbox Listbox ListboxInSearchbox Listcell Listheader Mask"
				+ " North Paging Popup Select South TD TR Table Textbox Toolbar Uploadbutton West Window", js(
				"var seen = {}, names = [];"
				+ "jq('[id]').each(function () {"
				+ " var w = zk.Widget.$(this, {exact: true}), m = w && /^pcc\\.base\\.zul\\.(.*)/.exec(w.className);"
				+ " if (m && !seen[m[1]]) names.push(seen[m[1]] = m[1]); });"
				+ "return names.sort().join(' ');"));
		// drawn as the server said
		assertEquals("2 center", js("var td = jq('td:contains(cell)')[0]; return td.colSpan + ' ' + td.align;"));
		assertEquals("*Title", driver.findElement(By.id(win.getFellow("ct").getUuid())).getText());
		// The textbox reports upper case and a byte limit of 5, and the window has Enter-to-tab
		// on.
		assertEquals("UPPER 5 true", js("var w = zk.Widget.$('$tb');"
				+ " return w.getLetterCase().toUpperCase() + ' ' + w.getMaxBytelength() + ' ' + zk.Widget.$('$win').getEnterToTab();"));
		// #00FF00 is drawn as rgb(0, 255, 0), and the upload input accepts .jpg and .png.
		assertEquals("rgb(0, 255, 0) .jpg,.png", js("return jq('#' + zk.Widget.$('$cb').uuid + '-box').css('background-color')"
				+ " + ' ' + jq('input[type=file]').attr('accept');"));
		// the mask covers its component and goes, and the server heard each
		By layer = By.cssSelector("#" + win.getFellow("masked").getUuid() + " .k0b-mask");
		assertEquals(1, driver.findElements(layer).size());
		Mask mask = (Mask) win.getPage().getAttribute("com.ixvito.base.zk.zul.MaskIns");
		// No add request is left pending once the page has been drawn.
		assertEquals(0, pending(mask, "addMaskComps"));
		// zAu.send with toServer delivers onUnmask to the window's server-side listener.
		js("zAu.send(new zk.Event(zk.Widget.$('$win'), 'onUnmask', null, {toServer: true}));");
		until(() -> driver.findElements(layer).isEmpty());
		until(() -> pending(mask, "removeMaskComps") == 0);
		// a server-side open slides the div down
		byId("open").click();
		WebElement adiv = driver.findElement(By.id(win.getFellow("adiv").getUuid()));
		until(() -> adiv.isDisplayed());
		// the colorbox's picker opens below it (at the library's position "left_of_bottom")
		WebElement colorbox = driver.findElement(By.id(win.getFellow("cb").getUuid()));
		colorbox.click();
		WebElement picker = driver.findElement(By.id(win.getFellow("cb").getFellow("colorPopup").getUuid()));
		until(() -> picker.isDisplayed());
		assertEquals(colorbox.getLocation().getX(), picker.getLocation().getX());
		// The picker's top must equal the colorbox's bottom, within one pixel.
		assertEquals(colorbox.getLocation().getY() + colorbox.getSize().getHeight(), picker.getLocation().getY(), 1);
		assertEquals("[]", scriptErrors().toString());
	}

	@Test
	public void inputsTellTheServer() {
		// letter case and byte length while typing; Enter moves to the next input
		WebElement tb = byId("tb");
		tb.sendKeys("abcdefg");
		// Seven letters typed, five kept and upper-cased, because the byte limit is 5 and each
		// letter is one byte.
		assertEquals("ABCDE", tb.getAttribute("value"));
		tb.sendKeys(Keys.ENTER);
		assertEquals(byId("em"), driver.switchTo().activeElement());
		// the e-mail pattern, then a constraint only the server knows, checked through /pk0bsv/validate
		byId("em").sendKeys("bad", Keys.TAB);
		waitForText(".z-errbox", "e-mail");
		// "12" breaks the server-only rule of at most 9, and its message comes back to the
		// client's error box.
		byId("ib").sendKeys("12", Keys.TAB);
		waitForText(".z-errbox", "at most 9");
		// leaving the select sends its index; an empty choice gets the server's error
		WebElement sel = byId("sel");
		sel.sendKeys(Keys.TAB);
		waitForText(".z-errbox", "empty");
		sel.findElement(By.cssSelector("option:nth-child(2)")).click();
		sel.sendKeys(Keys.TAB);
		// Polls until the blur listener has stored index 1 from the second option.
		until(() -> Integer.valueOf(1).equals(blurIndex));
		assertEquals("ABCDE", ((Textbox) win.getFellow("tb")).getValue());

		// a change in a row being edited marks the row changed on the server
		WebElement cell = driver.findElement(By.cssSelector(".z-listitem input"));
		// END puts the caret after "n1", so the value becomes "n1x"; TAB leaves the input and
		// sends the change.
		cell.sendKeys(Keys.END, "x", Keys.TAB);
		until(() -> inputChanged != null);
		Elistitem item = ((Elistbox) win.getFellow("rows")).getItemAtIndex(0);
		assertEquals(cell.getAttribute("id"), ((Component) inputChanged.get("input")).getUuid());
		assertEquals("n1x", inputChanged.get("value"));
		assertEquals(Boolean.TRUE, inputChanged.get("chkAll"));
		// 'M' marks the row as modified on the server.
		assertEquals('M', item.getFlag());

		// a page size chosen in the paging bar; the headers' shown widths came along
		Listbox lb = (Listbox) win.getFellow("lb");
		// Picking 10 in the paging bar's size list sets the server's page size; the list then
		// shows 3 rows.
		driver.findElement(By.cssSelector("#" + lb.getPagingChild().getUuid() + "-size option[value='10']")).click();
		until(() -> driver.findElements(By.cssSelector("#" + lb.getUuid() + " .z-listitem")).size() == 3);
		assertEquals(10, lb.getPagingChild().getPageSize());
		// Header and form column widths measured by the client have reached the server.
		assertTrue(((Listheader) win.getFellow("lh")).getClientWidth() > 100);
		assertTrue(((Form) win.getFellow("form")).getClientColWidthsArray()[0] > 100);
		assertEquals("[]", scriptErrors().toString());
	}

	@Test
	public void buttonLoadsItsFileWhereTheServerTakesNoClick() throws Exception {
		js("zAu.send(new zk.Event(zk.Widget.$('$win'), 'onNoDownloadClick', null, {toServer: true}));");
		// Waits until the button's client widget no longer listens for onClick with asapOnly.
		until(() -> (Boolean) js("return !zk.Widget.$('$dl').isListen('onClick', {asapOnly: true});"));
		byId("dl").click();
		until(() -> downloads == 1);
		// The file is fetched through the element with id k0b-download, whose src starts with
		// /pk0bsv/download/?dtid=.
		assertTrue((Boolean) js("return jq('#k0b-download').attr('src').indexOf('/pk0bsv/download/?dtid=') == 0;"));
		assertEquals("[]", scriptErrors().toString());
	}

	private static int pending(Mask mask, String list) {
		try {
			Field field = Mask.class.getDeclaredField(list);
			field.setAccessible(true);
			// Reads the private pending list of the page's Mask; a reflection failure becomes a
			// test failure.
			return ((JSONArray) field.get(mask)).size();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static WebElement byId(String id) {
		Component comp = win.getFellow(id);
		WebElement n = driver.findElement(By.id(comp.getUuid()));
		// When the component's root element is not itself an input, select or button, the first
		// input inside it is returned.
		return "input".equals(n.getTagName()) || "select".equals(n.getTagName()) || "button".equals(n.getTagName()) ? n
				: n.findElement(By.cssSelector("input"));
	}

	private static Object js(String script) {
		return ((JavascriptExecutor) driver).executeScript(script);
	}

	private static void waitForZk() {
		// Ready means the document is complete, ZK is loaded and idle, no request is in flight,
		// and no busy element zk_proc is on the page.
		until(() -> (Boolean) js("return document.readyState == 'complete' && !!window.zk && !zk.loading"
				+ " && !zAu.processing() && !document.getElementById('zk_proc')"));
	}

	private static void waitForText(String css, String text) {
		// jq(...).text() joins the text of every matching element, so any error box containing the
		// text satisfies the wait.
		until(() -> ((String) js("return jq('" + css + "').text();")).contains(text));
	}

	private static void until(BooleanSupplier condition) {
		// The condition is checked every 100 ms for up to 15 seconds, then the test fails with
		// "timed out"; a condition already true returns at once.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The browser's errors since the last call, but for images it can't have here. */
	private static List<String> scriptErrors() {
		List<String> errors = new ArrayList<String>();
		for (LogEntry entry : driver.manage().logs().get(LogType.BROWSER)) {
			String msg = entry.getMessage();
			// Only SEVERE or worse entries count, excluding the favicon and ZK image requests.
			if (entry.getLevel().intValue() >= Level.SEVERE.intValue() && !msg.contains("favicon.ico")
					&& !msg.contains("www.zkoss.org/zk/img")) {
				errors.add(msg);
			}
		}
		return errors;
	}
}
