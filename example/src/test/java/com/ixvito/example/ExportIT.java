/*
 * Opens export.zul as a signed-in user, presses its XLS and PDF buttons and reads each downloaded
 * file back with POI and PDFBox. The sheet's rows are flattened to text and compared whole, while
 * the pdf's extracted text only has to contain the expected lines. At the end no script error may
 * have been logged in the page.
 */
package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * export.zul's form, list and grid of the seeded orders, exported to xls and pdf as the user
 * downloads them.
 */
public class ExportIT extends PageTestBase {

	@Test
	public void formListAndGridToXlsAndPdf() throws Exception {
		openAs("alice", "export.zul");
		{
			// The bytes are parsed in memory. The sheet named Orders holds the form, the list and
			// the grid one after another, as the expected rows show.
			HSSFWorkbook xls = new HSSFWorkbook(new ByteArrayInputStream(download("To XLS", "orders.xls")));
			List<String> rows = new ArrayList<String>();
			for (Row row : xls.getSheet("Orders")) {
				List<String> cells = new ArrayList<String>();
				for (Cell cell : row) {
					cells.add(cell.toString());
				}
				// Each row becomes its cells' toString values joined by '|', so a numeric cell
				// reads like 1250.0.
				rows.add(String.join("|", cells));
			}
			assertEquals("[Order no|SO-0001|Customer|Northwind Traders, Order no|Customer|Amount,"
					+ " SO-0001|Northwind Traders|1250.0, SO-0002|Blue Harbor Supply|480.5,"
					+ " SO-0003|Northwind Traders|92.0, Line|Item|Qty, 1|Steel bolts M8|500, 2|Washers M8|1,000]",
					rows.toString());
		}
		try (PDDocument pdf = PDDocument.load(download("To PDF", "orders.pdf"))) {
			String text = new PDFTextStripper().getText(pdf);
			for (String line : new String[] { "Orders", "Order no SO-0001 Customer Northwind Traders",
					"Order no Customer Amount", "SO-0002 Blue Harbor Supply 480.5", "Line Item Qty",
					"2 Washers M8 1,000" }) {
				assertTrue(text, text.contains(line));
			}
		}
		assertEquals("[]", scriptErrors().toString());
	}

	/** Presses the page's button and fetches, in the user's session, the file it offers for download. */
	private static byte[] download(String button, String fileName) {
		JavascriptExecutor js = (JavascriptExecutor) driver;
		// Removing the download frame first makes the wait below see only the frame this click
		// creates, not one left by an earlier download.
		js.executeScript("jq('#zk_download').remove()");
		driver.findElement(By.cssSelector("button[title='" + button + "']")).click();
		String url = new WebDriverWait(driver, Duration.ofSeconds(30)).until(
				d -> (String) js.executeScript("return jq('#zk_download').attr('src')"));
		assertTrue(url, url.endsWith("/" + fileName));
		// The browser fetches the file so that the request carries the user's session. The bytes
		// pass through char codes and btoa because the script can hand back only a string.
		String base64 = (String) js.executeAsyncScript("var done = arguments[1]; fetch(arguments[0])"
				+ ".then(r => r.arrayBuffer()).then(b => { var s = ''; new Uint8Array(b).forEach(c => s += String"
				+ ".fromCharCode(c)); done(btoa(s)); });", url);
		return Base64.getDecoder().decode(base64);
	}
}
