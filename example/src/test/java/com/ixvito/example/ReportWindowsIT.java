/*
 * Each test signs in as alice, queries by customer through the window's query area, then reads the
 * result. The lists are read as row texts; the PDF page's shown frame is fetched by the browser
 * within the session, sent back as base64, and its first page's text is extracted with iText.
 */
package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * The report windows show what the query finds: a list (gridreport.zul), orders with the
 * selected one's lines (gmgdreport.zul), a Jasper report as PDF (pdfreport.zul).
 */
public class ReportWindowsIT extends PatternPageTest {

	@Test
	public void reportListsShowTheOrdersFound() {
		openAs("alice", "gridreport.zul");
		query("Northwind");
		// The list shows amounts formatted, "1,250", while the PDF below prints "1250.00".
		assertEquals(Arrays.asList("SO-0001|Northwind Traders|1,250", "SO-0003|Northwind Traders|92"), rows("orders"));

		openAs("alice", "gmgdreport.zul");
		query("Blue");
		clickRow("orders", "SO-0002");
		assertEquals(Arrays.asList("1|Cable ties|961"), rows("lines"));
	}

	@Test
	public void pdfReportIsFilledFromTheQuery() throws Exception {
		openAs("alice", "pdfreport.zul");
		query("Northwind");
		String src = (String) js("return jq('iframe').filter(':visible').attr('src');");
		// The async script's callback comes last, as arguments[1]; the bytes become a binary
		// string because btoa takes no array buffer.
		String base64 = (String) ((org.openqa.selenium.JavascriptExecutor) driver).executeAsyncScript(
				"var done = arguments[1]; fetch(arguments[0]).then(r => r.arrayBuffer()).then(b => {"
						+ " var s = ''; new Uint8Array(b).forEach(c => s += String.fromCharCode(c)); done(btoa(s)); });", src);
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(Base64.getDecoder().decode(base64)), 1);
		assertTrue(text, text.contains("Orders of Northwind"));
		assertTrue(text, text.contains("SO-0001 Northwind Traders 1250.00"));
		assertTrue(text, text.contains("SO-0003 Northwind Traders 92.00"));
		// SO-0002 is Blue Harbor Supply's, so its absence shows the query filtered.
		assertFalse(text, text.contains("SO-0002"));
	}
}
