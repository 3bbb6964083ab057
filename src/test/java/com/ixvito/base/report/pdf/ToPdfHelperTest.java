/*
 * Builds PdfDoc trees of tables, cells, labels, a page-index label and an image, renders them with
 * ToPdfHelper.toPdf, and reads the bytes back. iText's PdfReader gives the page count and PDFBox
 * gives page text and image resources. The 80-row body tables force more than one page, so the
 * tests can check that page heads and feet, and a table's own head or foot rows, repeat on each
 * page. A third test writes a JasperReports template to a temporary folder and compiles it. It
 * then fills the report from the .jrxml and from the .jasper, from plain beans and from MapBeans,
 * and merges two of the results.
 */
package com.ixvito.base.report.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.text.PDFTextStripper;

import com.itextpdf.text.pdf.PdfReader;
import com.ixvito.base.bean.MapBean;

public class ToPdfHelperTest {

	/**
	 * Gives each test a fresh directory, deleted after it, for the .jrxml and .jasper files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static PdfCell cell(PdfElement e) {
		PdfCell c = new PdfCell();
		c.addElements(e);
		return c;
	}

	/**
	 * A text cell is one PdfLabel holding the text as its value.
	 */
	private static PdfCell cell(String text) {
		PdfLabel l = new PdfLabel();
		l.setValue(text);
		return cell(l);
	}

	private static PdfRow row(PdfCell... cells) {
		PdfRow r = new PdfRow();
		r.addCells(cells);
		return r;
	}

	/** Text of one page; iText 5.1.3's own text parser fails on the CID font, so PDFBox reads it. */
	private static String text(byte[] pdf, int page) throws Exception {
		// Loads the whole byte array. The finally block closes the document even if extraction
		// throws.
		PDDocument doc = PDDocument.load(pdf);
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			// PDFBox start and end pages are 1-based and inclusive, so only page p is extracted.
			stripper.setStartPage(page);
			stripper.setEndPage(page);
			return stripper.getText(doc);
		} finally {
			doc.close();
		}
	}

	/** Body cells, head/foot tables on every page, "Page x of y", an image. */
	@Test
	public void toPdfDrawsTablesOnEveryPage() throws Exception {
		PdfDoc doc = new PdfDoc();
		PdfPageIndexLabel index = new PdfPageIndexLabel();
		// The two %d placeholders take the current page and the page total, so the second of three
		// pages reads "Page 2 of 3".
		index.setFormat("Page %d of %d");
		PdfTable head = new PdfTable();
		// The CJK characters check that non-Latin text is embedded and can be extracted back.
		head.addBodyRows(row(cell("Stock report 庫存"), cell(index)));
		// 423 + 100 = 523, the same total as the one-column head and foot tables, so all of them
		// have the same width.
		head.setWidths(new float[] { 423, 100 });
		PdfTable foot = new PdfTable();
		foot.addBodyRows(row(cell("printed by test")));
		foot.setWidths(new float[] { 523 });
		PdfTable head2 = new PdfTable();
		head2.addBodyRows(row(cell("second head")));
		head2.setWidths(new float[] { 523 });
		PdfTable foot2 = new PdfTable();
		foot2.addBodyRows(row(cell("second foot")));
		foot2.setWidths(new float[] { 523 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 20 × 10 PNG encoded in memory; only its presence as an image XObject is checked.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		PdfImage image = new PdfImage();
		image.setContent(png.toByteArray());
		PdfTable body = new PdfTable();
		body.addHeadRows(row(cell("Item"), cell("Qty")));
		body.addBodyRows(row(cell("picture"), cell(image)));
		// These 80 rows, plus the head and picture rows, overflow one page; the pages > 1 assert
		// guards this.
		for (int i = 0; i < 80; i++) {
			body.addBodyRows(row(cell("item" + i), cell(String.valueOf(i))));
		}
		body.setWidths(new float[] { 200, 100 });
		doc.addToPageHead(head, head2);
		doc.addToPageBody(body);
		doc.addToPageFoot(foot, foot2);

		byte[] pdf = ToPdfHelper.toPdf(doc);
		PdfReader reader = new PdfReader(pdf);
		int pages = reader.getNumberOfPages();
		assertTrue(pages > 1);
		StringBuilder all = new StringBuilder();
		for (int p = 1; p <= pages; p++) {
			String t = text(pdf, p);
			all.append(t);
			assertTrue(t, t.contains("Stock report 庫存"));
			// p runs from 1 like PdfReader's pages, so the last page must read "Page N of N".
			assertTrue(t, t.contains("Page " + p + " of " + pages));
			assertTrue(t, t.contains("printed by test"));
			// a second head or foot table has a line of its own
			List<String> lines = Arrays.asList(t.split("\\s*\n"));
			assertTrue(t, lines.contains("second head") && lines.contains("second foot"));
			assertTrue(t, t.contains("Item"));
		}
		for (int i = 0; i < 80; i++) {
			// The trailing space or newline keeps "item1" from matching inside item10 through
			// item19.
			assertTrue("item" + i, all.indexOf("item" + i + " ") >= 0 || all.indexOf("item" + i + "\n") >= 0);
		}
		PDDocument parsed = PDDocument.load(pdf);
		// PDFBox pages are 0-based, so this is the first page, where the picture row comes first
		// in the body. Only image XObjects are counted.
		PDResources res = parsed.getPage(0).getResources();
		int images = 0;
		for (COSName name : res.getXObjectNames()) {
			images += res.isImageXObject(name) ? 1 : 0;
		}
		parsed.close();
		assertEquals(1, images);
	}

	/** A body table with foot rows and no head rows repeats its foot rows on every page. */
	@Test
	public void footRowsWithoutHeadRowsRepeatOnEveryPage() throws Exception {
		PdfTable body = new PdfTable();
		for (int i = 0; i < 80; i++) {
			body.addBodyRows(row(cell("item" + i), cell(String.valueOf(i))));
		}
		// 3160 = 0 + 1 + … + 79 = 79 × 80 / 2. Only the repeated text is checked, not any
		// computation.
		body.addFootRows(row(cell("total"), cell("3160")));
		PdfDoc doc = new PdfDoc();
		doc.addToPageBody(body);
		byte[] pdf = ToPdfHelper.toPdf(doc);
		int pages = new PdfReader(pdf).getNumberOfPages();
		assertTrue(pages > 1);
		for (int p = 1; p <= pages; p++) {
			// Extraction joins the foot row's two cells with a space, giving "total 3160".
			assertTrue(text(pdf, p).contains("total 3160"));
		}
	}

	/**
	 * A 300-wide page with 20-point side margins leaves 260, which matches columnWidth and the
	 * field widths. The title band prints $P{title} once, and the detail band prints one
	 * "name=qty" line per record, such as pen=2.
	 */
	private static final String JRXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
			+ " name=\"t\" pageWidth=\"300\" pageHeight=\"400\" columnWidth=\"260\" leftMargin=\"20\""
			+ " rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">"
			+ "<parameter name=\"title\" class=\"java.lang.String\"/>"
			+ "<field name=\"name\" class=\"java.lang.String\"/>"
			+ "<field name=\"qty\" class=\"java.lang.Integer\"/>"
			+ "<title><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"260\" height=\"20\"/>"
			+ "<textFieldExpression><![CDATA[$P{title}]]></textFieldExpression></textField></band></title>"
			+ "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"260\" height=\"20\"/>"
			+ "<textFieldExpression><![CDATA[$F{name} + \"=\" + $F{qty}]]></textFieldExpression></textField></band></detail>"
			+ "</jasperReport>";

	/**
	 * Public and static with getters, so the report's name and qty fields can be read from each
	 * bean.
	 */
	public static class Item {
		private final String name;
		private final Integer qty;

		public Item(String name, Integer qty) {
			this.name = name;
			this.qty = qty;
		}

		public String getName() {
			return name;
		}

		public Integer getQty() {
			return qty;
		}
	}

	/** A .jrxml compiled by the code and a compiled .jasper, filled from beans and MapBeans; merged. */
	@Test
	public void jasperReportsFillAndMerge() throws Exception {
		File jrxml = tmp.newFile("t.jrxml");
		FileUtils.writeStringToFile(jrxml, JRXML, "UTF-8");
		File jasper = new File(tmp.getRoot(), "t.jasper");
		// Compiled here so that toPdfByJasper gets a ready .jasper while toPdfByJrxml starts from
		// the source.
		JasperCompileManager.compileReportToFile(jrxml.getPath(), jasper.getPath());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", "Stock 庫存");
		List<Item> beans = Arrays.asList(new Item("pen", 2), new Item("ink", 3));
		List<MapBean> maps = new ArrayList<MapBean>();
		// Alternating keys and values give name=cap and qty=4, matching the report's field names.
		maps.add(new MapBean("name", "cap", "qty", 4));

		byte[] fromJrxml = ToPdfHelper.toPdfByJrxml(jrxml.getPath(), beans, params);
		String t = text(fromJrxml, 1);
		assertTrue(t, t.contains("Stock 庫存") && t.contains("pen=2") && t.contains("ink=3"));
		assertTrue(text(ToPdfHelper.toPdfByJrxml(jrxml.getPath(), maps, params), 1).contains("cap=4"));
		assertTrue(text(ToPdfHelper.toPdfByJasper(jasper.getPath(), beans, params), 1).contains("ink=3"));
		byte[] fromMaps = ToPdfHelper.toPdfByJasper(jasper.getPath(), maps, params);
		assertTrue(text(fromMaps, 1).contains("cap=4"));

		// Each input is a one-page report, so the merge has two pages in argument order.
		byte[] merged = ToPdfHelper.mergePdfContents(fromJrxml, fromMaps);
		assertEquals(2, new PdfReader(merged).getNumberOfPages());
		assertTrue(text(merged, 1).contains("pen=2"));
		assertTrue(text(merged, 2).contains("cap=4"));
	}
}
