/*
 * Builds XlsDoc trees of tabs, rows and cells, converts them with ToXlsHelper, and parses the
 * bytes back with POI's HSSFWorkbook to check what landed in the sheet. One test covers spans,
 * font, fill, number format, formula, label, image and frozen panes. Another checks that cells
 * with equal formatting reuse one cell style. The last builds a jxls template at run time and
 * fills it from a Map, and from a list of Maps into named sheets. Row and cell indexes in the
 * asserts are zero-based, so getRow(1).getCell(1) is B2.
 */
package com.ixvito.base.report.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToXlsHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets only the value; the asserts show strings read back as text and numbers as numeric
	 * cells.
	 */
	private static XlsCell cell(Object value) {
		XlsCell c = new XlsCell();
		c.setValue(value);
		return c;
	}

	private static XlsRow row(XlsCell... cells) {
		XlsRow r = new XlsRow();
		r.addCells(cells);
		return r;
	}

	private static HSSFWorkbook read(byte[] xls) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(xls));
	}

	/** Cells, spans, style, font, formula, label, image and frozen panes read back by POI. */
	@Test
	public void toXlsWritesWhatWasPutIn() throws Exception {
		XlsCell title = cell("Title");
		// Spanning two columns merges A1:B1 and pushes num into column C, which is why its value
		// is read from getCell(2).
		title.setColspan(2);
		title.setFontBoldweight(XlsCell.BOLDWEIGHT_BOLD);
		title.setBgColor(Color.YELLOW);
		XlsCell num = cell(3.5);
		num.setFormat("0.00");
		XlsCell left = cell("Left");
		// Spanning two rows merges A2:A3, so the third row's first given cell lands in column B
		// and the formula is read from B3.
		left.setRowspan(2);
		XlsCell label = new XlsCell();
		XlsLabel lbl = new XlsLabel();
		lbl.setValue("L1");
		label.addElements(lbl);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(300, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		XlsCell pic = new XlsCell();
		XlsImage img = new XlsImage();
		img.setContent(png.toByteArray());
		pic.addElements(img);
		XlsTab tab = new XlsTab();
		tab.setTabName("Report");
		// Row 1 holds the title in A–B and the number in C. Row 2 holds left in A (spanning into
		// row 3), the label in B and 10 in C. Row 3 holds the formula in B and the picture in C,
		// because A3 is already covered.
		tab.addRows(row(title, num), row(left, label, cell(10)), row(cell("=C2*2"), pic));
		// Produces a horizontal split at 1, checked below, which keeps the title row in view.
		tab.setFrozen(1, 0);
		XlsDoc doc = new XlsDoc();
		doc.addTabs(tab);

		HSSFSheet sheet = read(ToXlsHelper.toXls(doc)).getSheet("Report");
		// The merged regions come back in the order their spans occur: A1:B1, then A2:A3.
		assertEquals("A1:B1", sheet.getMergedRegion(0).formatAsString());
		assertEquals("A2:A3", sheet.getMergedRegion(1).formatAsString());
		HSSFCell a1 = sheet.getRow(0).getCell(0);
		assertEquals("Title", a1.getStringCellValue());
		assertEquals(Font.BOLDWEIGHT_BOLD, a1.getCellStyle().getFont(sheet.getWorkbook()).getBoldweight());
		assertEquals(Color.YELLOW, a1.getCellStyle().getFillForegroundColor());
		// A fill colour shows only with the solid foreground pattern, so both are checked.
		assertEquals(CellStyle.SOLID_FOREGROUND, a1.getCellStyle().getFillPattern());
		assertEquals(3.5, sheet.getRow(0).getCell(2).getNumericCellValue(), 0);
		assertEquals("0.00", sheet.getRow(0).getCell(2).getCellStyle().getDataFormatString());
		assertEquals("L1", sheet.getRow(1).getCell(1).getStringCellValue());
		// A value starting with "=" is written as a formula, and POI returns it without the "=".
		// C2 holds 10, so this cell would evaluate to 20.
		assertEquals("C2*2", sheet.getRow(2).getCell(1).getCellFormula());
		assertEquals(1, sheet.getWorkbook().getAllPictures().size());
		// the image sits in column C, past the span of row 3, and widens that column
		assertTrue(sheet.getColumnWidth(2) >= 300 * 36);
		assertEquals(1, sheet.getPaneInformation().getHorizontalSplitPosition());
		assertTrue(sheet.getPaneInformation().isFreezePane());
	}

	/** Equal cells share one style, coloured ones too, so big sheets stay under the style cap. */
	@Test
	public void equalCellsShareOneStyle() throws Exception {
		XlsTab tab = new XlsTab();
		// 100 cells in 50 rows, but only two distinct formats: plain and green.
		for (int i = 0; i < 50; i++) {
			XlsCell plain = cell(i);
			XlsCell coloured = cell(i);
			coloured.setBgColor(Color.GREEN);
			tab.addRows(row(plain, coloured));
		}
		XlsDoc doc = new XlsDoc();
		doc.addTabs(tab);
		HSSFWorkbook wb = read(ToXlsHelper.toXls(doc));
		HSSFSheet sheet = wb.getSheetAt(0);
		// The same style index on the first and fiftieth rows shows that the style was reused, not
		// created per cell.
		assertEquals(sheet.getRow(0).getCell(0).getCellStyle().getIndex(), sheet.getRow(49).getCell(0).getCellStyle().getIndex());
		assertEquals(sheet.getRow(0).getCell(1).getCellStyle().getIndex(), sheet.getRow(49).getCell(1).getCellStyle().getIndex());
		assertEquals(Color.GREEN, sheet.getRow(49).getCell(1).getCellStyle().getFillForegroundColor());
		// A fresh workbook's built-in styles plus exactly two: one for the plain cells and one for
		// the green cells.
		assertEquals(new HSSFWorkbook().getNumCellStyles() + 2, wb.getNumCellStyles());
	}

	/** A jxls template (made here) filled from a Map, and from a List of Maps into several sheets. */
	@Test
	public void toXlsByTemplateFillsTemplate() throws Exception {
		// The template is made with POI at test time; its ${...} cells are jxls expressions.
		HSSFWorkbook tpl = new HSSFWorkbook();
		HSSFSheet t = tpl.createSheet("T");
		t.createRow(0).createCell(0).setCellValue("${title}");
		t.createRow(1).createCell(0).setCellValue("${m.qty}");
		// Over the two-map list this expands to one row per map, so pen lands at index 2 and ink
		// at index 3.
		t.createRow(2).createCell(0).setCellValue("${rows.name}");
		File file = tmp.newFile("tpl.xls");
		FileOutputStream out = new FileOutputStream(file);
		tpl.write(out);
		out.close();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", "Stock");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String name : new String[] { "pen", "ink" }) {
			Map<String, Object> r = new HashMap<String, Object>();
			r.put("name", name);
			rows.add(r);
		}
		params.put("rows", rows);
		HSSFSheet s = read(ToXlsHelper.toXlsByTemplate(file.getPath(), params)).getSheetAt(0);
		assertEquals("Stock", s.getRow(0).getCell(0).getStringCellValue());
		assertEquals("pen", s.getRow(2).getCell(0).getStringCellValue());
		assertEquals("ink", s.getRow(3).getCell(0).getStringCellValue());

		List<Map<String, Object>> sheets = new ArrayList<Map<String, Object>>();
		// Each map fills one sheet under the bean name "m", so ${m.qty} reads 1 on sheet A and 2
		// on sheet B.
		for (int q = 1; q <= 2; q++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("qty", q);
			sheets.add(m);
		}
		Map<String, Object> other = new HashMap<String, Object>();
		other.put("title", "Stock");
		HSSFWorkbook wb = read(ToXlsHelper.toXlsByTemplate(file.getPath(), sheets,
				new ArrayList<String>(Arrays.asList("A", "B")), "m", other, 0));
		assertEquals(1, wb.getSheet("A").getRow(1).getCell(0).getNumericCellValue(), 0);
		assertEquals(2, wb.getSheet("B").getRow(1).getCell(0).getNumericCellValue(), 0);
		// The shared map reaches every generated sheet, so sheet B also shows the title.
		assertEquals("Stock", wb.getSheet("B").getRow(0).getCell(0).getStringCellValue());
	}
}
