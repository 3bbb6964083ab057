package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;

/**
 * Basebutton modes, layouts and permissions by limitNo (EIP stand-in's menu of buttons.zul);
 * downloads through DownloadEvent, by click and through LoadMediaServlet, and their refusals.
 */
public class ButtonsIT extends ComponentPageTest {

	private static final String ORDERS_CSV = "orderNo,customer,amount\nSO-0001,Northwind Traders,1250.00\n"
			+ "SO-0002,Blue Harbor Supply,480.50\nSO-0003,Northwind Traders,92.00\n";

	@Test
	public void modesLayoutsAndPermissions() {
		openAs("alice", "buttons.zul");
		// title = the mode's label; default layout shows the image only, "text" the label only
		assertEquals(Arrays.asList("Add|", "Modify|Modify", "Delete|Delete", "Export XLS|", "Refresh|Refresh", "Download|Download"),
				buttons().subList(0, 6));
		click("modify");
		assertEquals(Arrays.asList("modify"), texts("clicked"));
		// dave may not add, delete or export on limitNo B: those buttons are not there; labels in his locale
		openAs("dave", "buttons.zul");
		assertEquals(Arrays.asList("修改|修改", "重新整理|重新整理", "下載|下載", "Nothing|Nothing"), buttons());
		assertEquals("[]", scriptErrors().toString());
	}

	@Test
	public void downloadsTheOrdersAndRefusesWhatItCannot() {
		openAs("alice", "buttons.zul");
		// through LoadMediaServlet: the file the DownloadEvent listener made from the database
		assertEquals(ORDERS_CSV, fetch("pk0bsv/download/?dtid={dtid}&uuid={uuid:download}"));
		// by click: ZK's download of the same file
		click("download");
		String src = driver.findElement(By.id("zk_download")).getAttribute("src");
		assertTrue(src, src.endsWith("/orders.csv"));
		// refusals: a warning instead of a file, and a component that is no Basebutton
		String warn = fetch("pk0bsv/download/?dtid={dtid}&uuid={uuid:downloadNone}");
		assertTrue(warn, warn.contains("<span class=\"z-label\">No orders to download.</span>"));
		String notButton = fetch("pk0bsv/download/?dtid={dtid}&uuid={uuid:clicked}");
		assertTrue(notButton, notButton.contains("Component is not a Basebutton"));
		click("downloadNone");
		waitForText(".z-window-modal, .z-window-highlighted", "No orders to download.");
	}

	/** "title|text" of each button of the page. */
	@SuppressWarnings("unchecked")
	private static List<String> buttons() {
		return (List<String>) ((JavascriptExecutor) driver).executeScript(
				"return jq('button').map(function () { return this.title + '|' + jq.trim(this.textContent); }).get();");
	}
}
