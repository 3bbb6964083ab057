package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.openqa.selenium.chrome.ChromeDriver;

/**
 * The query area and toolbar of a pattern window (orders.zul, a SingleGridWindow): open the
 * area, query with a condition, reset it, and export what the list shows to PDF and XLS.
 */
public class QueryExportIT extends EditPageTestBase {

	@Test
	public void queryResetAndExportWhatIsShown() throws Exception {
		openAs("alice", "orders.zul");
		click(".k0b-b-queryOpen");
		type(".srhArea input", 1, "northwind");
		click(".k0b-b-query");
		waitFor(() -> Arrays.asList("SO-0001", "SO-0003").equals(orderNos()));
		assertFalse("the area closes after a query", (Boolean) js("return jq('.srhArea').is(':visible');"));

		// PDF: shown in a window over the page, with the rows of the query
		click(".k0b-b-pdf");
		String pdf = pdfText(fetch((String) waiting().until(d -> js(
				"return jq('iframe').map(function () { return this.src; }).get().filter(function (s) { return /\\.pdf$/.test(s); })[0];"))));
		assertTrue(pdf, pdf.contains("SO-0001") && pdf.contains("SO-0003") && pdf.contains("Northwind Traders"));
		assertFalse(pdf, pdf.contains("SO-0002"));
		click(".z-window-modal .z-window-modal-close");

		// XLS: downloaded, its sheet holds the header and the rows shown
		File dir = Files.createTempDirectory("xls").toFile();
		((ChromeDriver) driver).executeCdpCommand("Browser.setDownloadBehavior",
				new java.util.HashMap<String, Object>() {{ put("behavior", "allow"); put("downloadPath", dir.getAbsolutePath()); }});
		click(".k0b-b-xls");
		File xls = new File(dir, "Report.xls");
		waitFor(() -> xls.length() > 0 && new File(dir, "Report.xls.crdownload").exists() == false);
		assertEquals(Arrays.asList("Order no|Customer|Amount|Remark", "SO-0001|Northwind Traders|1250.0|First order",
				"SO-0003|Northwind Traders|92.0|Rush delivery"), sheetRows(xls));

		// reset: the conditions go back to their first values, and the query shows all again
		click(".k0b-b-queryOpen");
		click(".k0b-b-clear");
		assertEquals(Arrays.asList("", ""), js("return jq('.srhArea input').map(function () { return this.value; }).get();"));
		click(".k0b-b-query");
		waitFor(() -> orderNos().containsAll(Arrays.asList("SO-0001", "SO-0002", "SO-0003")));
	}

	@Test
	public void aQueryWithNoRowsLeavesNothingToExport() {
		openAs("alice", "orders.zul");
		click(".k0b-b-queryOpen");
		type(".srhArea input", 0, "no-such-order");
		click(".k0b-b-query");
		waitFor(() -> orderNos().isEmpty());
		assertTrue("the area opens again", (Boolean) js("return jq('.srhArea').is(':visible');"));
		assertEquals(Arrays.asList(true, true), js("return [jq('.k0b-b-pdf')[0].disabled, jq('.k0b-b-xls')[0].disabled];"));
	}

	private static List<String> orderNos() {
		List<String> nos = new ArrayList<String>();
		for (String row : rows()) {
			nos.add(row.split("\\|")[0]);
		}
		return nos;
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) {
		waiting().until(d -> condition.getAsBoolean());
	}

	/** The bytes at the app's URL, fetched by the browser (in the user's session). */
	private static byte[] fetch(String url) {
		String base64 = (String) ((org.openqa.selenium.JavascriptExecutor) driver).executeAsyncScript(
				"var done = arguments[1]; fetch(arguments[0]).then(r => r.arrayBuffer()).then(function (a) {"
						+ " var s = '', b = new Uint8Array(a); for (var i = 0; i < b.length; i++) s += String.fromCharCode(b[i]);"
						+ " done(btoa(s)); });", url);
		return Base64.getDecoder().decode(base64);
	}

	private static String pdfText(byte[] pdf) throws Exception {
		try (PDDocument document = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(document);
		}
	}

	/** The sheet's rows (from its second, under the title), each as its cells' values joined by '|'. */
	private static List<String> sheetRows(File xls) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (InputStream in = new FileInputStream(xls)) {
			Sheet sheet = new HSSFWorkbook(in).getSheetAt(0);
			for (Row row : sheet) {
				List<String> cells = new ArrayList<String>();
				row.forEach(cell -> cells.add(cell.toString().trim()));
				while (!cells.isEmpty() && cells.get(cells.size() - 1).isEmpty()) {
					cells.remove(cells.size() - 1);
				}
				rows.add(String.join("|", cells));
			}
		}
		rows.removeAll(Collections.singleton(""));
		return rows;
	}
}
