/*
 * Reads Excel workbooks, CSV text and XML documents from byte arrays and feeds them row by row to
 * an ImportController. Each import method checks shouldStop and lets the controller accept or skip
 * the file. It then asks _getIndexes for the sheet, row and column selection, builds one Data per
 * selected row and passes it to _onReadRow. Finally it closes the file with _onAfterReadFile and
 * _onFinallyOfFile(true). Row and sheet failures go to _onError with finallyOfFile false, file
 * failures with true. Columns are named by spreadsheet letters for Excel and CSV, and by child
 * element names for XML.
 */
package com.ixvito.base.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * 简单数据导入处理类.<br>
 *
 */
public class ImportHelper {
  private static final Logger log = LoggerFactory.getLogger(ImportHelper.class);

  /**
   * A ByteArrayInputStream, the only stream passed here, supports mark, so it comes back
   * unchanged; other streams are wrapped.
   */
  private static InputStream getMarkableStream(InputStream inp) {
    if (inp.markSupported()) {
      return inp;
    } else {
      return new PushbackInputStream(inp);
    }
  }

  /**
   * Formula cells are read through their cached result type, so the value from the last
   * calculation is returned without re-evaluating. Numeric cells in a date format become
   * java.util.Date and other numbers Double; blanks give "" and unknown types null.
   */
  @SuppressWarnings("deprecation")
  private static Object getCellObjectValue(Cell cell, int cellType) {
    if (cellType == Cell.CELL_TYPE_BLANK) {
      return "";
    } else if (cellType == Cell.CELL_TYPE_BOOLEAN) {
      return cell.getBooleanCellValue();
    } else if (cellType == Cell.CELL_TYPE_FORMULA) {
      return getCellObjectValue(cell, cell.getCachedFormulaResultType());
    } else if (cellType == Cell.CELL_TYPE_NUMERIC) {
      if (HSSFDateUtil.isCellDateFormatted(cell)) {
        Date date = HSSFDateUtil.getJavaDate(cell
            .getNumericCellValue());
        return date;
      } else {
        return cell.getNumericCellValue();
      }
    } else if (cellType == Cell.CELL_TYPE_STRING) {
      return cell.getStringCellValue();
    } else if (cellType == Cell.CELL_TYPE_ERROR) {
      // Gives the error's display text, such as "#DIV/0!".
      return FormulaError.forInt(cell.getErrorCellValue()).getString();
    } else {
      return null;
    }
  }

  /**
   * Reads the name as a bijective base-26 number over A to Z and subtracts one: "A" gives 0, "Z"
   * 25, and "AB" gives (1*26 + 2) - 1 = 27. Lowercase letters or digits throw, and an empty name
   * gives -1.
   */
  private static int getColIndexByName(String name) {
    int d = name.length();
    int rtn = 0;
    for (int i = 1; i <= d; i++) {
      int c = name.codePointAt(i - 1); // s=A=65,Z(s+25)=90
      if (c < 65 || c > 90) {
        throw new RuntimeException("Unsupport cell name:" + name);
      }
      rtn += (c - 64) * Math.pow(26, d - i);
    }
    return rtn - 1;
  }

  /**
   * Inverse of getColIndexByName. 27 takes 27 % 26 = 1 to "B", then index 1 with shift 1 gives
   * "A", making "AB".
   */
  private static String getColNameByIndex(int index) {
    StringBuilder sb = new StringBuilder();
    int shift = 0;
    do {
      // The lowest letter comes from the zero-based index, but each higher letter is one-based, so
      // one is subtracted first. This is how 26 becomes "AA" rather than "BA".
      shift = (sb.length() > 0) ? 1 : 0;
      char c = (char) ((index - shift) % 26 + 65); // s=A=65,Z(s+25)=90,
      // 因為index從0開始
      sb.insert(0, c);
      index = (index - shift) / 26;
    } while (index > 0);
    return sb.toString();
  }

  public static void importXls(byte[] xlsContent, ImportController ctrler) {
    try {
      if (ctrler.shouldStop()) {
        return;
      }
      // A skipped file still counts as completed, so currentFileIndex advances to the next file.
      if (!ctrler._onBeforeReadFile('x')) { // 忽略文件
        ctrler._onFinallyOfFile(true);
        return;
      }
      InputStream xlsStream = new ByteArrayInputStream(xlsContent);
      xlsStream = getMarkableStream(xlsStream);
      Workbook wb = WorkbookFactory.create(xlsStream);

      // The real sheet count is passed, so an open range end resolves to the last sheet. A listed
      // index beyond the workbook makes getSheetAt throw, which is handled as a sheet error.
      int[][] indexes = ctrler._getIndexes(
          's', wb.getNumberOfSheets());
      int[] sheetIndexRange = indexes[0];
      int[] sheetIndexes = indexes[1];
      if (sheetIndexRange != null) {
        for (int i = sheetIndexRange[0]; i <= sheetIndexRange[1]; i++) {
          importXlsSheet(wb, i, ctrler);
          if (ctrler.shouldStop()) {
            // A stop during the loop only follows _onError, which has already finished the file,
            // so returning here avoids a second _onFinallyOfFile.
            return;
          }
        }
      } else {
        for (int i : sheetIndexes) {
          importXlsSheet(wb, i, ctrler);
          if (ctrler.shouldStop()) {
            return;
          }
        }
      }

      ctrler._onAfterReadFile();
    } catch (Exception e) {
      ctrler._onError(e, true);
      return;
    }
    // Reached only after the loops ran to their end and _onAfterReadFile returned; exceptions and
    // stops leave earlier.
    ctrler._onFinallyOfFile(true);
  }

  private static void importXlsSheet(Workbook wb, int sheetIndex,
      ImportController ctrler) {
    try {
      if (!ctrler._onBeforeReadSheet(sheetIndex)) { // 忽略sheet.
        return;
      }
      // -------
      Sheet sheet = wb.getSheetAt(sheetIndex);

      // getLastRowNum is the zero-based index of the last row, so a sheet ending at row 9 gives
      // the default range {0, 9}.
      int[][] indexes = ctrler._getIndexes('r', sheet.getLastRowNum() + 1);
      int[] rowIndexRange = indexes[0];
      int[] rowIndexes = indexes[1];

      String[] cellNames = ctrler.getColNames();
      if (cellNames == null) { // colNames不为null ，本方法不使用colIdxes
        // The column count is passed as -1 so an open end stays negative here and is resolved per
        // row from that row's own cell count.
        indexes = ctrler._getIndexes('c', -1);
      } else {
        // When names are set, the row readers take the name branch first, so these two empty
        // arrays are never read.
        indexes = new int[2][0];
      }

      if (rowIndexRange != null) {
        for (int i = rowIndexRange[0]; i <= rowIndexRange[1]; i++) {
          importXlsRow(sheet, sheetIndex, i, cellNames, indexes, ctrler);
          if (ctrler.shouldStop()) {
            return;
          }
        }
      } else {
        for (int i : rowIndexes) {
          importXlsRow(sheet, sheetIndex, i, cellNames, indexes, ctrler);
          if (ctrler.shouldStop()) {
            return;
          }
        }
      }

      ctrler._onAfterReadSheet();
    } catch (Exception e) {
      ctrler._onError(e, false);
    }
  }

  private static void importXlsRow(Sheet sheet, int sheetIndex,
      int rowIndex,
      String[] cellNames, int[][] cellIdxes, ImportController ctrler) {
    try {
      Row row = sheet.getRow(rowIndex);
      int[] cellIndexRange = cellIdxes[0];
      int[] cellIndexes = cellIdxes[1];
      // Rows absent from the sheet are skipped without calling onReadRow, so a row selection can
      // produce fewer callbacks than selected indexes.
      if (row == null) {
        return;
      }

      ImportController.Data data = new ImportController.Data();
      if (cellNames != null) {
        for (String colName : cellNames) {
          setXlsCellValue(data, row, -1, colName);
        }
      } else if (cellIndexRange != null) {
        // getLastCellNum is one past the last cell index, so it serves directly as the count for
        // an open range end.
        int cellCount = row.getLastCellNum();
        int end = cellIndexRange[1];
        if (end < 0) {
          end = cellCount - 1;
        }
        for (int i = cellIndexRange[0]; i <= end; i++) {
          setXlsCellValue(data, row, i, null);
        }
      } else {
        for (int i : cellIndexes) {
          setXlsCellValue(data, row, i, null);
        }
      }
      // -------
      ctrler._onReadRow(rowIndex, data);
    } catch (Exception e) {
      ctrler._onError(e, false);
    }
  }

  private static void setXlsCellValue(ImportController.Data data, Row row, int i,
      String colName) {
    // Each side is derived from the other: index 2 is stored as "C", and name "C" reads cell 2. A
    // missing cell stores a null value under its name.
    if (colName == null) {
      colName = getColNameByIndex(i);
    } else {
      i = getColIndexByName(colName);
    }
    Cell cell = row.getCell(i);
    Object value = null;
    if (cell != null) {
      value = getCellObjectValue(cell, cell.getCellType());
    }
    data.put(colName, value);
  }

  // ----------******************************************************************

  public static void importCsv(byte[] csvContent, String charset,
      char separator, char stringQuote, ImportController ctrler) {
    try {
      if (ctrler.shouldStop()) {
        return;
      }

      if (!ctrler._onBeforeReadFile('c')) { // 忽略文件
        ctrler._onFinallyOfFile(true);
        return;
      }

      // An unknown charset name throws here and ends the file as a file-level error.
      String content = new String(csvContent, charset);
      BufferedReader reader = new BufferedReader(
          new StringReader(content));

      // Row counts are unknown for CSV, so -1 keeps an open end negative and the loop below reads
      // to the last line.
      int[][] indexes = ctrler._getIndexes('r', -1);
      int[] rowIndexRange = indexes[0];
      int[] rowIndexes = indexes[1];

      String[] cellNames = ctrler.getColNames();
      if (cellNames == null) { // colNames不为null ，本方法不使用colIdxes
        indexes = ctrler._getIndexes('c', -1);
      } else {
        indexes = new int[2][0];
      }

      if (rowIndexRange != null) {
        log.debug("rowIndexRange:{}", Arrays.toString(rowIndexRange));

        String row;
        int i = 0;
        while ((row = reader.readLine()) != null) {
          if (i >= rowIndexRange[0]) {
            if (rowIndexRange[1] >= 0 && i > rowIndexRange[1]) {
              break;
            }
            importCsvRow(row, i, separator, stringQuote, cellNames, indexes,
                ctrler);
            if (ctrler.shouldStop()) {
              return;
            }
          }
          i++;
        }
      } else {
        String row;
        int i = 0;
        int rowIndex = 0;
        while ((row = reader.readLine()) != null) {
          if (rowIndex < rowIndexes.length && i == rowIndexes[rowIndex]) {
            importCsvRow(row, i, separator, stringQuote, cellNames, indexes,
                ctrler);
            rowIndex++;
            if (ctrler.shouldStop()) {
              return;
            }
          }
          i++;
        }
      }

      ctrler._onAfterReadFile();
    } catch (Exception e) {
      ctrler._onError(e, true);
      return;
    }
    ctrler._onFinallyOfFile(true);
  }

  /**
   * Splits one line into fields, then picks columns by name, open range or index list, in the same
   * way as the Excel row reader.
   */
  private static void importCsvRow(String row, int rowIndex, char separator,
      char stringQuote, String[] cellNames, int[][] cellIdxes,
      ImportController ctrler) {
    try {
      int[] cellIndexRange = cellIdxes[0];
      int[] cellIndexes = cellIdxes[1];
      if (row == null) {
        return;
      }

      // ----
      List<String> cellsBuf = new ArrayList<String>();
      StringBuilder sb = new StringBuilder();
      boolean inQuotes = false;
      // A quote toggles quoted mode and is not kept. A doubled quote inside quotes yields one literal quote, and
      // a separator inside quotes is kept. With ',' and '"', a,"b,c","d""e" gives [a, b,c, d"e].
      for (int j = 0; j < row.length(); j++) {
        char c = row.charAt(j);
        if (c == stringQuote) {
          // 连续两个引号表示一个字面引号
          if (inQuotes && ((j + 1) < row.length()) && (row.charAt(j + 1) == c)) {
            sb.append(c);
            j++;
          } else {
            inQuotes = !inQuotes;
          }
        } else if (c == separator && !inQuotes) {
          cellsBuf.add(sb.toString());
          sb.delete(0, sb.length());
        } else {
          sb.append(c);
        }
      }

      // Only a non-empty or quoted last field is added here; the next check adds an empty field
      // after a trailing separator, so "a,b," gives [a, b, ""]. An empty line gives no cells.
      if (sb.length() > 0 || (row.length() > 0 && row.charAt(row.length() - 1) == stringQuote)) {
        cellsBuf.add(sb.toString());
        sb.delete(0, sb.length());
      }

      if (row.length() > 0 && row.charAt(row.length() - 1) == separator) {
        cellsBuf.add("");
      }

      // ----
      ImportController.Data data = new ImportController.Data();
      if (cellNames != null) {
        for (String colName : cellNames) {
          setCsvCellValue(data, cellsBuf, -1, colName);
        }
      } else if (cellIndexRange != null) {
        // The field count comes from this line's own parse, so with an open end "a,b," yields
        // columns A, B and C.
        int cellCount = cellsBuf.size();
        int end = cellIndexRange[1];
        if (end < 0) {
          end = cellCount - 1;
        }
        for (int i = cellIndexRange[0]; i <= end; i++) {
          setCsvCellValue(data, cellsBuf, i, null);
        }
      } else {
        for (int i : cellIndexes) {
          setCsvCellValue(data, cellsBuf, i, null);
        }
      }
      // -------
      ctrler._onReadRow(rowIndex, data);
    } catch (Exception e) {
      ctrler._onError(e, false);
    }
  }

  @SuppressWarnings("rawtypes")
  private static void setCsvCellValue(ImportController.Data data, List cellsBuf,
      int i, String colName) {
    if (colName == null) {
      colName = getColNameByIndex(i);
    } else {
      i = getColIndexByName(colName);
    }
    Object value = null;
    // A field past the end of the line stores a null value, not an empty string.
    if (i >= 0 && i < cellsBuf.size()) {
      value = cellsBuf.get(i);
    }
    data.put(colName, value);
  }

  // **************************************
  public static void importXml(byte[] xmlContent, String charset,
      ImportController ctrler) {
    try {
      if (ctrler.shouldStop()) {
        return;
      }

      if (!ctrler._onBeforeReadFile('m')) { // 忽略文件
        ctrler._onFinallyOfFile(true);
        return;
      }

      String content = new String(xmlContent, charset);
      // 不解析外部实体和外部DTD
      SAXReader saxReader = new SAXReader();
      saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = saxReader.read(new StringReader(content));
      Element root = doc.getRootElement();

      int[][] indexes = ctrler._getIndexes('r', -1);
      int[] rowIndexRange = indexes[0];
      int[] rowIndexes = indexes[1];

      String[] cellNames = ctrler.getColNames();
      if (cellNames == null) { // colNames不为null ，本方法不使用colIdxes
        indexes = ctrler._getIndexes('c', -1);
      } else {
        indexes = new int[2][0];
      }

      if (rowIndexRange != null) {
        // Row indexes count only the root's child elements, in document order. Text, comments and
        // other node types are skipped without using an index.
        int i = -1;
        int size = root.nodeCount();
        for (int idx = 0; idx < size; idx++) {
          Node node = root.node(idx);
          if (node instanceof Element) {
            i++;
            if (i >= rowIndexRange[0]) {
              if (rowIndexRange[1] >= 0 && i > rowIndexRange[1]) {
                break;
              }
              importXmlRow((Element) node, i, cellNames, indexes, ctrler);
              if (ctrler.shouldStop()) {
                return;
              }
            }
          }
        }
      } else {
        int i = -1;
        int j = 0;
        int size = root.nodeCount();
        for (int idx = 0; idx < size; idx++) {
          Node node = root.node(idx);
          if (node instanceof Element) {
            i++;
            // Once every listed index has been used, the loop stops instead of visiting the
            // remaining children.
            if (j >= rowIndexes.length) {
              break;
            }
            if (i == rowIndexes[j]) {
              j++;
              importXmlRow((Element) node, i, cellNames, indexes, ctrler);
              if (ctrler.shouldStop()) {
                return;
              }
            }
          }
        }
      }

      ctrler._onAfterReadFile();
    } catch (Exception e) {
      ctrler._onError(e, true);
      return;
    }
    ctrler._onFinallyOfFile(true);
  }

  private static void importXmlRow(Element row, int rowIndex,
      String[] cellNames, int[][] cellIdxes, ImportController ctrler) {
    try {
      int[] cellIndexRange = cellIdxes[0];
      int[] cellIndexes = cellIdxes[1];
      if (row == null) {
        return;
      }
      // --------
      ImportController.Data data = new ImportController.Data();
      if (cellNames != null) {
        for (String colName : cellNames) {
          setXmlCellValue(data, row, -1, colName);
        }
      } else if (cellIndexRange != null) {
        // For an open end, the column count is this row's number of child elements.
        int cellCount = row.elements().size();
        int end = cellIndexRange[1];
        if (end < 0) {
          end = cellCount - 1;
        }
        for (int i = cellIndexRange[0]; i <= end; i++) {
          setXmlCellValue(data, row, i, null);
        }
      } else {
        for (int i : cellIndexes) {
          setXmlCellValue(data, row, i, null);
        }
      }
      // -------
      ctrler._onReadRow(rowIndex, data);
    } catch (Exception e) {
      ctrler._onError(e, false);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static void setXmlCellValue(ImportController.Data data, Element row, int i,
      String colName) {
    // A lookup by name takes the first child element whose name matches. A lookup by index uses
    // that element's own name as the column name.
    List<Element> cellsBuf = row.elements();
    Element cell = null;
    if (colName != null) {
      for (int j = 0; j < cellsBuf.size(); j++) {
        Element cellBuf = cellsBuf.get(j);
        if (ObjectUtils.equals(cellBuf.getName(), colName)) {
          cell = cellBuf;
          break;
        }
      }
    } else {
      if (i < 0 || i >= cellsBuf.size()) {
        return;
      }
      cell = cellsBuf.get(i);
      colName = cell.getName();
    }
    // Unlike the Excel and CSV readers, a missing element or an out-of-range index puts nothing.
    // Data can therefore hold fewer columns than the names requested.
    if (cell != null) {
      Object value = cell.getText();
      data.put(colName, value);
    }
  }

  // **************************************

}
