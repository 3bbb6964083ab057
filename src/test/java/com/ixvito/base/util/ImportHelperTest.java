/*
 * Tests feed in-memory xls, csv and xml data through ImportHelper into a recording
 * ImportController subclass, then check what that subclass stored. The checks cover which sheets,
 * rows and columns reach onReadRow, how row errors and completion are reported, and how letter
 * column names map to indexes. Each case overrides onBeforeReadFile or onBeforeReadSheet to set
 * its selection before reading starts. Afterwards it inspects the rows, first values and
 * completion flag that the Collector kept.
 */
package com.ixvito.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class ImportHelperTest {

	/** Records each row as "rowIndex:value|value..." and how the import ended. */
	private static class Collector extends ImportController {
		final List<String> rows = new ArrayList<String>();
		final List<Object> firstValues = new ArrayList<Object>();
		Boolean completed;
		boolean goOnAfterError = true;

		Collector() {
			super(1);
		}

		@Override
		protected void onReadRow(Data data) throws Exception {
			StringBuilder sb = new StringBuilder().append(getCurrentRowIndex()).append(':');
			for (int i = 0; i < data.getColumnCount(); i++) {
				sb.append(i > 0 ? "|" : "").append(data.getString(i));
			}
			// A row containing "bad" fails inside onReadRow, so the controller's onError path
			// runs; rows.add is skipped, so the failing row shows up only as its "error ..."
			// entry.
			if (sb.indexOf("bad") >= 0) {
				throw new IllegalArgumentException(sb.toString());
			}
			rows.add(sb.toString());
			firstValues.add(data.get(0));
		}

		@Override
		protected boolean onError(Exception e) {
			rows.add("error " + e.getMessage());
			// The returned flag decides whether the import goes on after the failed row;
			// rowErrorContinuesOrStops checks both values.
			return goOnAfterError;
		}

		@Override
		protected void onFinally(boolean isCompleted) {
			// completed stays null until onFinally runs, so asserting TRUE or FALSE also proves
			// onFinally was called.
			completed = isCompleted;
		}
	}

	/** Xls, csv and xml rows fed to the controller with sheet, row and column selection. */
	@Test
	public void importFeedsSelectedRows() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		// This first sheet exists only to be skipped by setSheetIndexes({1}); its "no" row must
		// never appear in rows.
		wb.createSheet("skipped").createRow(0).createCell(0).setCellValue("no");
		HSSFSheet sheet = wb.createSheet("data");
		sheet.createRow(0).createCell(0).setCellValue("name");
		HSSFCellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		// Rows 1 and 2 hold 10 and 20 with a date style in A, "skip" in B, and A(r+1)*2 in C; for
		// row 2 the formula gives 20*2 = 40.0.
		for (int r = 1; r <= 2; r++) {
			sheet.createRow(r).createCell(0).setCellValue(r * 10);
			sheet.getRow(r).getCell(0).setCellStyle(dateStyle);
			sheet.getRow(r).createCell(1).setCellValue("skip");
			sheet.getRow(r).createCell(2).setCellFormula("A" + (r + 1) + "*2");
		}
		// Formula results are computed and cached before writing, so the reader gets 40.0 rather
		// than an empty cell.
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		wb.write(xls);
		Collector x = new Collector() {
			@Override
			protected boolean onBeforeReadFile() {
				setSheetIndexes(new int[] { 1 });
				return true;
			}

			@Override
			protected boolean onBeforeReadSheet() {
				// The range starts at row 1 to pass over the header row 0; -1 leaves the end open.
				setRowIndexRange(new int[] { 1, -1 });
				// Column names A and C select columns 0 and 2, dropping the "skip" column.
				setColNames(new String[] { "A", "C" });
				return true;
			}
		};
		ImportHelper.importXls(xls.toByteArray(), x);
		assertEquals(Boolean.TRUE, x.completed);
		assertEquals(2, x.rows.size());
		// The second row kept is sheet row 2, and its last value is the formula result 40.0.
		assertTrue(x.rows.get(1), x.rows.get(1).startsWith("2:") && x.rows.get(1).endsWith("|40.0"));
		assertTrue(x.firstValues.get(0) instanceof Date);
		// an open-ended row range set once for the file reaches the end of each sheet
		HSSFWorkbook two = new HSSFWorkbook();
		two.createSheet("short").createRow(0).createCell(0).setCellValue("a");
		HSSFSheet longer = two.createSheet("long");
		for (int r = 0; r < 3; r++) {
			longer.createRow(r).createCell(0).setCellValue("b" + r);
		}
		ByteArrayOutputStream twoXls = new ByteArrayOutputStream();
		two.write(twoXls);
		Collector o = new Collector() {
			@Override
			protected boolean onBeforeReadFile() {
				setRowIndexRange(new int[] { 0, -1 });
				return true;
			}
		};
		ImportHelper.importXls(twoXls.toByteArray(), o);
		// Row indexes restart at 0 on each sheet, and the range set once in onBeforeReadFile
		// covers all three rows of the longer sheet.
		assertEquals(Arrays.asList("0:a", "0:b0", "1:b1", "2:b2"), o.rows);

		Collector c = new Collector() {
			@Override
			protected boolean onBeforeReadFile() {
				// The indexes are given out of order, yet rows arrive in file order 1 then 2; row
				// 3 ("bad") is never selected, so no error is recorded.
				setRowIndexes(new int[] { 2, 1 });
				setColIndexRange(new int[] { 1, -1 });
				return true;
			}
		};
		// The quoted "1;5" keeps its separator, and the doubled quotes inside "say ""hi""" become
		// single quotes.
		ImportHelper.importCsv("name;qty;note\n筆;\"1;5\";a\nink;2;\"say \"\"hi\"\"\"\nbad;0;x".getBytes("UTF-8"),
				"UTF-8", ';', '"', c);
		assertEquals(Arrays.asList("1:1;5|a", "2:2|say \"hi\""), c.rows);
		// an empty quoted field stays an empty field, also at the end of a row
		Collector e = new Collector();
		ImportHelper.importCsv("a,\"\",b\na,\"\"".getBytes("UTF-8"), "UTF-8", ',', '"', e);
		assertEquals(Arrays.asList("0:a||b", "1:a|"), e.rows);

		Collector m = new Collector() {
			@Override
			protected boolean onBeforeReadFile() {
				// XML fields are matched by element name, so the second row, which has only qty,
				// still yields its value.
				setColNames(new String[] { "qty" });
				return true;
			}
		};
		ImportHelper.importXml("<rows><row><name>pen</name><qty>2</qty></row><row><qty>3</qty></row></rows>"
				.getBytes("UTF-8"), "UTF-8", m);
		assertEquals(Arrays.asList("0:2", "1:3"), m.rows);
		assertEquals(Boolean.TRUE, m.completed);
	}

	/** A row error goes on when onError says so, and ends the import otherwise. */
	@Test
	public void rowErrorContinuesOrStops() {
		byte[] csv = "a\nbad\nc".getBytes();
		Collector goOn = new Collector();
		ImportHelper.importCsv(csv, "UTF-8", ',', '"', goOn);
		// The error text is the exception message "1:bad" built in onReadRow, and reading resumes
		// with row 2.
		assertEquals(Arrays.asList("0:a", "error 1:bad", "2:c"), goOn.rows);
		assertEquals(Boolean.TRUE, goOn.completed);

		Collector stop = new Collector();
		stop.goOnAfterError = false;
		ImportHelper.importCsv(csv, "UTF-8", ',', '"', stop);
		assertEquals(Arrays.asList("0:a", "error 1:bad"), stop.rows);
		// With onError returning false, row 2 is never read and onFinally reports the import as
		// not completed.
		assertEquals(Boolean.FALSE, stop.completed);
	}

	/** Columns past Z are named AA..ZZ, then AAA. */
	@Test
	public void columnLettersPastZ() {
		StringBuilder line = new StringBuilder("v0");
		// The row has 703 columns, v0 to v702, so that the name AAA (index 702) exists.
		for (int i = 1; i < 703; i++) {
			line.append(",v").append(i);
		}
		final List<String> picked = new ArrayList<String>();
		ImportHelper.importCsv(line.toString().getBytes(), "UTF-8", ',', '"', new Collector() {
			@Override
			protected void onReadRow(Data data) {
				for (String name : new String[] { "Z", "AA", "AZ", "BA", "ZA", "ZZ", "AAA" }) {
					picked.add(data.getString(name));
				}
			}
		});
		// Letters count in base 26 from A = 1, minus one: AZ = 26 + 26 - 1 = 51, ZA = 26*26 + 1 -
		// 1 = 676, ZZ = 701, AAA = 676 + 26 + 1 - 1 = 702.
		assertEquals(Arrays.asList("v25", "v26", "v51", "v52", "v676", "v701", "v702"), picked);
	}
}
