/*
 * Builds HSSF (.xls) workbooks as byte arrays, either from an XlsDoc model of tabs, rows and cells
 * or by filling a template through jXLS. toXls walks each tab and row and places each cell at the
 * next column not covered by an earlier span, which MergedRegion tracks. It merges spans, writes
 * values or formulas and embeds images, and it gathers per-row heights and per-column image widths
 * that it applies only after all rows are done. setPoiCellStyle reuses a matching font and cell
 * style already in the workbook before creating new ones. The template methods open a local file
 * or a "vfs:" URL and wrap jXLS failures in ToXlsException.
 */
package com.ixvito.base.report.xls;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.commons.lang.ObjectUtils;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;

public class ToXlsHelper {
    private static final Logger log = LoggerFactory.getLogger(ToXlsHelper.class);

    /**
     * Records which (row, column) positions of one tab are covered by merged spans, as "row,col"
     * string keys mapped to "1". toXls makes one instance per tab, so marks never carry over
     * between sheets.
     */
    private static class MergedRegion {
        private final Map map = new HashMap();

        public MergedRegion() {
            super();
        }

        /**
         * Marks every position in the inclusive rectangle, the top-left cell included. For example
         * (0, 1, 2, 3) marks 0,2 0,3 1,2 and 1,3. Marking a position twice just overwrites the
         * entry.
         */
        public void addSpanCell(int firstRow, int lastRow, int firstCol,
                int lastCol) {
            for (int i = firstRow; i <= lastRow; i++) {
                for (int j = firstCol; j <= lastCol; j++) {
                    map.put(new StringBuilder().append(i).append(",").append(j)
                            .toString(), "1");
                }
            }
        }

        /**
         * Returns currentCol if that position is unmarked, otherwise recurses one column to the
         * right. For example, with row 1 columns 2 and 3 marked, (1, 2) returns 4. The recursion
         * depth equals the length of the marked run.
         */
        public int getNextNoDataCol(int row, int currentCol) {
            if (map.get(new StringBuilder().append(row).append(",")
                    .append(currentCol).toString()) == null) {
                return currentCol;
            }
            return getNextNoDataCol(row, ++currentCol);
        }
    }

    /**
     * Checks each merged region of the sheet once, in sheet order, moving colIndex right while it
     * lies inside the region being checked; the index never moves left.
     */
    private static int getNextUnmergedColIndex(Sheet sheet, int rowIndex,
            int colIndex) {
        int count = sheet.getNumMergedRegions();
        for (int i = 0; i < count; i++) {
            CellRangeAddress range = sheet.getMergedRegion(i);
            // when the column is in merged region, to find the next one.
            while (range.isInRange(rowIndex, colIndex)) {
                colIndex++;
            }
        }
        return colIndex;
    }

    /**
     * Converts the whole XlsDoc into .xls bytes. It returns null when no sheet was created and
     * throws ToXlsException when a cell holds more than one XlsLabel.
     */
    public static byte[] toXls(XlsDoc doc) throws IOException,
            ToXlsException {
        Workbook wb = new HSSFWorkbook();
        // Font 0 is the workbook's default font, so renaming it changes the font of every style
        // that still points at index 0.
        if (doc.getDefaultFontName() != null) {
            wb.getFontAt((short) 0).setFontName(doc.getDefaultFontName());
        }
        short styleCount = wb.getNumCellStyles();
        CellStyle defaultCellStyle;
        if (styleCount == 0) {
            defaultCellStyle = wb.createCellStyle();
        } else {
            defaultCellStyle = wb.getCellStyleAt((short) 0);
        }
        List<XlsTab> tabs = new ArrayList<XlsTab>();
        tabs = doc.getTabs();
        // A null tab list creates no sheet, so the final check returns null.
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                XlsTab tab = tabs.get(i);
                Sheet sheet;
                // With no tab name, POI chooses the sheet name itself.
                if (tab.getTabName() == null) {
                    sheet = wb.createSheet();
                } else {
                    // Replace characters not allowed in sheet names with full-width ones
                    String sheetName = tab.getTabName();
                    // The first character class matches NUL, the '|' character and \x03, and each
                    // match becomes a space. An apostrophe is swapped only at the very start or
                    // the very end of the name.
                    sheetName = sheetName.replaceAll("[\\x00|\\x03]", " ")
                            .replaceAll(":", "：").replaceAll("\\\\", "＼")
                            .replaceAll("/", "／").replaceAll("\\*", "＊")
                            .replaceAll("\\?", "？").replaceAll("\\[", "〔")
                            .replaceAll("\\]", "〕").replaceAll("^'", "‵")
                            .replaceAll("'$", "′");
                    // The cut happens after replacement, so each full-width substitute counts as a
                    // single character toward the 31.
                    if (sheetName.length() > 31) {
                        sheetName = sheetName.substring(0, 31);
                    }
                    sheet = wb.createSheet(sheetName);
                }
                List<XlsRow> rows = new ArrayList<XlsRow>();
                rows = tab.getRows();
                // Per-tab state: span marks, image widths keyed by column, and candidate row
                // heights keyed by row; only the largest candidate of each list is used later.
                MergedRegion spanDataMk = new MergedRegion();
                Map<Integer, List> widthOfAllImagesMap = new HashMap<Integer, List>();
                Map<Integer, List> heightOfAllCellMap = new HashMap<Integer, List>();
                // After each row, colindex points just past that row's last written cell.
                // maxColumnIndexInTab keeps the widest row so the column-width loop reaches every
                // used column.
                int colindex = 0;
                int rowspan = 0;
                int colspan = 0;
                int maxColumnIndexInTab = 0;
                for (int j = 0; j < rows.size(); j++) {
                    // The previous row's width is folded in at the top of each pass, and once more
                    // after the loop for the last row. For example, rows ending at colindex 3 and
                    // 5 give 5, so columns 0 to 4 get widths.
                    maxColumnIndexInTab = (maxColumnIndexInTab > colindex) ? maxColumnIndexInTab
                            : colindex;
                    Row row = sheet.getRow(j);
                    if (row == null) {
                        row = sheet.createRow(j);
                    }
                    List<XlsCell> cells = new ArrayList<XlsCell>();
                    XlsRow xlsRow = rows.get(j);
                    cells = xlsRow.getCells();
                    colindex = 0;
                    rowspan = 0;
                    colspan = 0;
                    for (int k = 0; k < cells.size(); k++) {
                        // Skips positions covered by spans from rows above. For example, a cell at
                        // row 0, column 0 with rowspan 2 marks (1, 0), so the first cell of row 1
                        // lands in column 1.
                        colindex = spanDataMk.getNextNoDataCol(j, colindex);
                        Cell cell = row.createCell(colindex);
                        XlsCell xlsCell = cells.get(k);
                        rowspan = xlsCell.getRowspan();
                        colspan = xlsCell.getColspan();
                        // The span counts become extra rows and columns beyond the first: 0, 1 or
                        // any negative value means one cell, and 3 means two extra.
                        rowspan = rowspan > 0 ? rowspan - 1 : 0;
                        colspan = colspan > 0 ? colspan - 1 : 0;
                        CellRangeAddress cellRangeAddress = null;
                        // Only a real span creates a merged region. Otherwise cellRangeAddress
                        // stays null, and the border copy below is skipped.
                        if (rowspan > 0 || colspan > 0) {
                            cellRangeAddress = new CellRangeAddress(j, j
                                    + rowspan, colindex, colindex + colspan);
                            sheet.addMergedRegion(cellRangeAddress);
                            // The covered cells must be marked here, so that getNextNoDataCol
                            // skips the span in the rows it covers below this one.
                            spanDataMk.addSpanCell(j, j + rowspan, colindex,
                                    colindex + colspan);
                        }
                        List<XlsElement> xlsElements = new ArrayList<XlsElement>();
                        boolean cellHasValue = false;
                        // A direct value wins; the element list is read only when the value is
                        // null.
                        Object xlsCellValue = xlsCell.getValue();
                        int newLineCount = 0;
                        if (xlsCellValue == null) {
                            xlsElements = xlsCell.getElements();
                            int xlsLabelCountOfXlsCell = 0;
                            for (int l = 0; l < xlsElements.size(); l++) {
                                if (xlsElements.get(l) instanceof XlsLabel) {
                                    xlsLabelCountOfXlsCell++;
                                    // A second XlsLabel in the same cell aborts the whole
                                    // conversion.
                                    if (xlsLabelCountOfXlsCell > 1) {
                                        throw new ToXlsException(
                                                "Just permit one XlsLabel in the XlsCell");
                                    }
                                    XlsLabel xlsLabel = (XlsLabel) xlsElements
                                            .get(l);
                                    // The label text becomes the cell value, so it goes through
                                    // the same string and formula handling as a direct value.
                                    xlsCellValue = xlsLabel.getValue();
                                    char[] xlsLabelCharArray = xlsLabel
                                            .getValue().toCharArray();
                                    // Newlines add text lines, and any other character marks the
                                    // cell as having text. A label made only of newlines therefore
                                    // adds no text height.
                                    for (int m = 0; m < xlsLabelCharArray.length; m++) {
                                        if (xlsLabelCharArray[m] == '\n') {
                                            newLineCount++;
                                        } else {
                                            cellHasValue = true;
                                        }
                                    }
                                } else if (xlsElements.get(l) instanceof XlsImage) {
                                    XlsImage xlsImage = (XlsImage) xlsElements
                                            .get(l);
                                    byte[] imgBytes = xlsImage.getContent();
                                    // The size is decoded from the bytes only when width and
                                    // height are both 0, and the XlsImage is updated in place. If
                                    // ImageIO has no reader for the bytes, read returns null and
                                    // the size stays 0.
                                    if (imgBytes != null
                                            && (xlsImage.getHeight() == 0 && xlsImage
                                                    .getWidth() == 0)) {
                                        ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(
                                                imgBytes);
                                        BufferedImage bufferImg = ImageIO
                                                .read(byteArrayIn);
                                        if (bufferImg != null) {
                                            xlsImage.setHeight(bufferImg
                                                    .getHeight());
                                            xlsImage.setWidth(bufferImg.getWidth());
                                        }
                                    }
                                    // Only unspanned images affect column width. The entries are
                                    // keyed by the cell's column.
                                    if (colspan == 0) { // just store which
                                                        // same-colspan
                                        List<Integer> widthOfimageOfColList = widthOfAllImagesMap
                                                .get(colindex);
                                        if (widthOfimageOfColList == null) {
                                            widthOfimageOfColList = new ArrayList<Integer>();
                                            widthOfimageOfColList.add(xlsImage
                                                    .getWidth());
                                            widthOfAllImagesMap.put(colindex,
                                                    widthOfimageOfColList);
                                        } else {
                                            widthOfimageOfColList
                                                    .add(xlsImage.getWidth());
                                        }
                                    }
                                    // Only images in unspanned rows add a height candidate. For
                                    // example, a 40-pixel-high image adds 600.
                                    if (rowspan == 0) { // just store which
                                                        // same-rowspan
                                        List<Integer> heightOfRowList = heightOfAllCellMap
                                                .get(j);
                                        if (heightOfRowList == null) {
                                            heightOfRowList = new ArrayList<Integer>();
                                            heightOfRowList
                                                    .add(xlsImage.getHeight() * 15);
                                            heightOfAllCellMap.put(j,
                                                    heightOfRowList);
                                        } else {
                                            heightOfRowList
                                                    .add(xlsImage.getHeight() * 15);
                                        }
                                    }
                                    // The picture is anchored across the whole span, from
                                    // (colindex, j) to (colindex + colspan, j + rowspan).
                                    createPicture(sheet,
                                            ((XlsImage) xlsElements.get(l))
                                                    .getContent(), j, j
                                                    + rowspan, (short) colindex,
                                            (short) (colindex + colspan));
                                }
                            }
                        } else {
                            // Any non-null direct value counts as text even when it is not a
                            // String.
                            cellHasValue = true;
                        }
                        if (cellHasValue) {
                            // One line is counted for the text plus one per newline. For example,
                            // "a\nb" gives 2 lines and a candidate of 510. Unlike image heights,
                            // text candidates are added for spanned cells too.
                            newLineCount++;
                            List<Integer> heightOfimageOfRowList = heightOfAllCellMap
                                    .get(j);
                            if (heightOfimageOfRowList == null) {
                                heightOfimageOfRowList = new ArrayList<Integer>();
                                heightOfimageOfRowList
                                        .add((newLineCount * 255));
                                heightOfAllCellMap.put(j,
                                        heightOfimageOfRowList);
                            } else {
                                heightOfimageOfRowList.add((newLineCount * 255));
                            }
                        }
                        // The style is set before the value, and the merged-region border copy
                        // below reads it back.
                        setPoiCellStyle(wb, cell, xlsCell);
                        if (xlsCellValue instanceof String) {
                            String s = (String) xlsCellValue;
                            // A leading '=' stores the rest as a formula, so "=SUM(A1:A3)" stores
                            // SUM(A1:A3). Plain text that starts with '=' cannot be written this
                            // way.
                            if (s.startsWith("=")) {
                                cell.setCellFormula(s.substring(1));
                            } else {
                                cell.setCellValue(s);
                            }
                        } else if (xlsCellValue instanceof Number) {
                            cell.setCellValue(((Number) xlsCellValue)
                                    .doubleValue());
                        } else if (xlsCellValue instanceof Boolean) {
                            cell.setCellValue(((Boolean) xlsCellValue)
                                    .booleanValue());
                        } else if (xlsCellValue instanceof java.util.Date) {
                            // POI stores a Date as a serial number, so the cell shows a date only
                            // if its style's data format is a date format.
                            cell.setCellValue((java.util.Date) xlsCellValue);
                        } else if (xlsCellValue != null) {
                            cell.setCellValue(xlsCellValue.toString());
                        }
                        // Apply the cell's borders to the whole merged region
                        if(cellRangeAddress != null){
                            // Only the top-left cell of a region is created here, so RegionUtil
                            // writes the border settings onto the region's edge cells.
                            CellStyle cs = cell.getCellStyle();
                            RegionUtil.setBorderLeft(cs.getBorderLeft(), cellRangeAddress, sheet, wb);
                            RegionUtil.setBorderRight(cs.getBorderRight(), cellRangeAddress, sheet, wb);
                            RegionUtil.setBorderBottom(cs.getBorderBottom(), cellRangeAddress, sheet, wb);
                            RegionUtil.setBorderTop(cs.getBorderTop(), cellRangeAddress, sheet, wb);
                            RegionUtil.setBottomBorderColor(cs.getBottomBorderColor(), cellRangeAddress, sheet, wb);
                            RegionUtil.setTopBorderColor(cs.getTopBorderColor(), cellRangeAddress, sheet, wb);
                            RegionUtil.setLeftBorderColor(cs.getLeftBorderColor(), cellRangeAddress, sheet, wb);
                            RegionUtil.setRightBorderColor(cs.getRightBorderColor(), cellRangeAddress, sheet, wb);
                        }
                        // Steps past the cell and its spanned columns. For example, colindex 2
                        // with an original colspan of 3 moves to 5.
                        colindex += colspan + 1;
                    }
                }
                maxColumnIndexInTab = (maxColumnIndexInTab > colindex) ? maxColumnIndexInTab
                        : colindex;
                // Heights are applied after all rows so that each row takes its largest candidate.
                // For example, candidates 510 and 600 give 600. Rows without candidates keep the
                // default height. The cast to short wraps candidates above 32767.
                for (int r = 0; r < rows.size(); r++) {
                    List<Integer> heightOfImageOfRowList = heightOfAllCellMap
                            .get(r);
                    if (heightOfImageOfRowList != null) {
                        Collections.sort(heightOfImageOfRowList);
                        int maxHeightOfImageOfRow = heightOfImageOfRowList
                                .get(heightOfImageOfRowList.size() - 1);
                        sheet.getRow(r).setHeight(
                                (short) maxHeightOfImageOfRow);
                    }
                }
                // Columns 0 to maxColumnIndexInTab - 1 are sized. A set width is multiplied by 37
                // and capped at 65025, so 100 gives 3700 and 2000 gives 65025. A width of -1
                // auto-sizes the column, merged cells included, after which the widest unspanned
                // image can widen it; a 200-pixel image gives 7200.
                for (int c = 0; c < maxColumnIndexInTab; c++) {
                    int colWidth = tab.getColWidth(c);
                    if (colWidth != -1) {
                        colWidth = Math.min(colWidth * 37, 65025);
                        sheet.setColumnWidth(c, colWidth);
                    } else {
                        sheet.autoSizeColumn(c, true);
                        List<Integer> widthOfImageOfColList = widthOfAllImagesMap
                                .get(c);
                        if (widthOfImageOfColList != null) {
                            Collections.sort(widthOfImageOfColList);
                            int maxWidthOfImageOfCol = widthOfImageOfColList
                                    .get(widthOfImageOfColList.size() - 1) * 36;
                            if (sheet.getColumnWidth(c) < maxWidthOfImageOfCol) {
                                sheet.setColumnWidth(c, maxWidthOfImageOfCol);
                            }
                        }
                    }
                }
                int[] forzen = tab.getFrozen();
                // forzen[0] is passed as the row split and forzen[1] as the column split. Both
                // must be non-negative and not both zero, so {1, 0} freezes the top row.
                if (forzen[0] >= 0 && forzen[1] >= 0
                        && (forzen[0] + forzen[1]) > 0) {
                    sheet.createFreezePane(forzen[1], forzen[0]);
                }
            }
        }
        // No tabs means no sheets, and the method then returns null rather than empty bytes.
        if (wb.getNumberOfSheets() == 0 || wb.getSheetAt(0) == null) {
            return null;
        } else {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            wb.write(bao);
            return bao.toByteArray();
        }
    }

    /**
     * Finds or creates a font and a cell style matching the XlsCell and assigns the style to the
     * cell. Reusing existing entries stops the font and style counts from growing with every cell.
     * xlsCs and xlsFont are dereferenced unchecked, so both must be non-null.
     */
    private static void setPoiCellStyle(Workbook wb, Cell poiCell,
            XlsCell xlsCell) {
        XlsCellStyle xlsCs = xlsCell.getXlsCellStyle();
        XlsFont xlsFont = xlsCell.getXlsFont();
        short fontCount = wb.getNumberOfFonts();
        Font newFont = null;
        // The font match covers name, colour, weight, point height and italic only. The first font
        // matching those wins, whatever its other attributes.
        // HSSF has no font 4: the indexes run 0-3, then 5 up to fontCount.
        for (short i = 0; i <= fontCount; i++) {
            if (i == 4) {
                continue;
            }
            Font font = wb.getFontAt(i);
            boolean eq = ObjectUtils.equals(font.getFontName(), xlsFont.getFontName())
                    && font.getColor() == xlsFont.getFontColor()
                    && font.getBoldweight() == xlsFont.getFontBoldweight()
                    && font.getFontHeightInPoints() == xlsFont.getFontHeight()
                    && font.getItalic() == xlsFont.isItalic();
            if (eq) {
                newFont = font;
                break;
            }
        }
        // The new font gets exactly the five attributes the search compares, so later cells with
        // the same settings find and reuse it.
        if (newFont == null) {
            newFont = wb.createFont();
            newFont.setFontName(xlsFont.getFontName());
            newFont.setColor((short) xlsFont.getFontColor());
            newFont.setBoldweight((short) xlsFont.getFontBoldweight());
            newFont.setFontHeightInPoints((short) xlsFont.getFontHeight());
            newFont.setItalic(xlsFont.isItalic());
        }
        short newFmt = -1;
        // getFormat looks up the format string or registers it. newFmt stays -1 when no format is
        // set, and it is then never compared.
        if (xlsCs.getFormat() != null) {
            newFmt = wb.createDataFormat().getFormat(xlsCs.getFormat());
        }
        CellStyle newStyle = null;
        // Style 0 is the reference for data format and fill whenever the XlsCellStyle sets no
        // format or no background colour.
        CellStyle defaultCellStyle = wb.getCellStyleAt((short) 0);
        short styleCount = wb.getNumCellStyles();
        for (short i = 0; i < styleCount; i++) {
            CellStyle cellStyle = wb.getCellStyleAt(i);
            // A style matches only if it wraps text, has vertical alignment 0 and the same
            // alignment, borders, font index and data format. A non-zero bgColor needs a solid
            // fill of that colour; otherwise the fill must equal style 0's. For example, style 0
            // matches only if it also wraps text.
            boolean eq = cellStyle.getWrapText()
                    && cellStyle.getVerticalAlignment() == 0
                    && cellStyle.getAlignment() == xlsCs.getAlign()
                    && cellStyle.getBottomBorderColor() == xlsCs
                            .getBorderColorBottom()
                    && cellStyle.getLeftBorderColor() == xlsCs
                            .getBorderColorLeft()
                    && cellStyle.getRightBorderColor() == xlsCs
                            .getBorderColorRight()
                    && cellStyle.getTopBorderColor() == xlsCs
                            .getBorderColorTop()
                    && cellStyle.getBorderBottom() == xlsCs
                            .getBorderStyleBottom()
                    && cellStyle.getBorderLeft() == xlsCs.getBorderStyleLeft()
                    && cellStyle.getBorderRight() == xlsCs
                            .getBorderStyleRight()
                    && cellStyle.getBorderTop() == xlsCs.getBorderStyleTop()
                    && cellStyle.getFontIndex() == newFont.getIndex()
                    && cellStyle.getDataFormat() == (xlsCs.getFormat() != null ? newFmt
                            : defaultCellStyle.getDataFormat())
                    && (xlsCs.getBgColor() != 0 ? cellStyle
                            .getFillForegroundColor() == xlsCs.getBgColor()
                            && cellStyle.getFillPattern() == CellStyle.SOLID_FOREGROUND
                            : cellStyle.getFillBackgroundColor() == defaultCellStyle
                                    .getFillBackgroundColor()
                                    && cellStyle.getFillPattern() == defaultCellStyle
                                            .getFillPattern());
            if (eq) {
                newStyle = cellStyle;
                break;
            }
        }
        if (newStyle == null) {
            // The new style sets the attributes the search compares, so the next cell with equal
            // settings reuses it. Without a format or a background colour, those parts are left as
            // created.
            newStyle = wb.createCellStyle();
            newStyle.setWrapText(true);
            newStyle.setVerticalAlignment((short) 0);
            newStyle.setAlignment((short) xlsCs.getAlign());
            newStyle.setBottomBorderColor((short) xlsCs.getBorderColorBottom());
            newStyle.setLeftBorderColor((short) xlsCs.getBorderColorLeft());
            newStyle.setRightBorderColor((short) xlsCs.getBorderColorRight());
            newStyle.setTopBorderColor((short) xlsCs.getBorderColorTop());
            newStyle.setBorderBottom((short) xlsCs.getBorderStyleBottom());
            newStyle.setBorderLeft((short) xlsCs.getBorderStyleLeft());
            newStyle.setBorderRight((short) xlsCs.getBorderStyleRight());
            newStyle.setBorderTop((short) xlsCs.getBorderStyleTop());
            newStyle.setFont(newFont);
            if (xlsCs.getFormat() != null) {
                newStyle.setDataFormat(newFmt);
            }
            if (xlsCs.getBgColor() != 0) {
                newStyle.setFillForegroundColor((short) xlsCs.getBgColor());
                newStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
            }
        }
        poiCell.setCellStyle(newStyle);
    }

    /**
     * Anchors the picture from the top-left of (col1, row1) to offsets 1023, 255 inside (col2,
     * row2). The bytes are always added as JPEG type, whatever format they hold.
     */
    private static void createPicture(Sheet sheet, byte[] image, int row1,
            int row2, short col1, short col2) throws IOException {
        Drawing patriarch = sheet.createDrawingPatriarch();
        ClientAnchor anchor = new HSSFClientAnchor(0, 0, 1023, 255, col1, row1,
                col2, row2);
        anchor.setAnchorType(0);
        patriarch.createPicture(anchor, sheet.getWorkbook().addPicture(image,
                Workbook.PICTURE_TYPE_JPEG));
    }

    /**
     * Opens the path as a local file when it exists; otherwise it prepends "vfs:" as a URL scheme,
     * so "reports/a.xls" becomes "vfs:reports/a.xls". With no handler registered for vfs, the URL
     * constructor throws MalformedURLException, an IOException. The caller must close the returned
     * stream.
     */
    private static InputStream getInputStream(String filePath)
            throws IOException {
        InputStream is;
        File file = new File(filePath);
        if (file.exists()) {
            is = new FileInputStream(file);
        } else {
            URL url = new URL("vfs:" + filePath);
            is = url.openStream();
        }
        return is;
    }

    /**
     * Fills one template with the parameter map through jXLS and returns the written workbook.
     * Null arguments fail at once with IllegalArgumentException. Any exception from the transform
     * is wrapped in ToXlsException after the stream is closed.
     */
    public static byte[] toXlsByTemplate(String templatePath, Map parameters)
            throws IOException, ToXlsException {
        if (templatePath == null) {
            throw new IllegalArgumentException("The templatePath cannot be null");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("The parameters cannot be null");
        }
        // Opening happens before the try, so a failure here has no stream to close and propagates
        // as IOException.
        InputStream in = getInputStream(templatePath);
        Workbook workbook = null;
        ByteArrayOutputStream bao = null;
        XLSTransformer transformer = new XLSTransformer();
        try {
            workbook = transformer.transformXLS(in, parameters);
        } catch (Exception e) {
            try {
                in.close();
            } catch (IOException e2) {
            }
            throw new ToXlsException(e);
        }
        bao = new ByteArrayOutputStream();
        workbook.write(bao);
        byte[] content = bao.toByteArray();
        if (in != null) {
            in.close();
        }
        return content;
    }

    /**
     * Builds sheets from the template sheet at sheetIndex, one for each map in parameters, named
     * from sheetNames. Each map is passed to jXLS under mapName, and otherData goes along with
     * them.
     */
    public static byte[] toXlsByTemplate(String templatePath,
            List<? extends Map> parameters, List<String> sheetNames,
            String mapName, Map otherData, int sheetIndex) throws IOException,
            ToXlsException {
        if (templatePath == null) {
            throw new IllegalArgumentException("The templatePath cannot be null");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("The parameters cannot be null");
        }
        // Missing names default to "Sheet 1" through "Sheet n". A short caller list is padded in
        // place from its current size, so it must be modifiable. For example, 1 name for 3 maps
        // adds "Sheet 1" and "Sheet 2".
        if (sheetNames == null) {
            sheetNames = new ArrayList<String>();
            for (int i = 1; i <= parameters.size(); i++) {
                sheetNames.add("Sheet " + i);
            }
        }
        if (sheetNames.size() < parameters.size()) {
            for (int i = sheetNames.size(); i < parameters.size(); i++) {
                sheetNames.add("Sheet " + i);
            }
        }
        // mapName defaults to "map", and a negative sheetIndex is raised to 0.
        if (mapName == null) {
            mapName = "map";
        }
        if (sheetIndex < 0) {
            sheetIndex = 0;
        }
        InputStream in = getInputStream(templatePath);
        Workbook workbook = null;
        ByteArrayOutputStream bao = null;
        XLSTransformer transformer = new XLSTransformer();
        try {
            workbook = transformer.transformMultipleSheetsList(in, parameters,
                    sheetNames, mapName, otherData, sheetIndex);
        } catch (Exception e) {
            // On failure, check whether sheetIndex exceeds the template's sheet count
            // to report a clearer error.
            try {
                in.close();
            } catch (IOException e2) {
            }
            if (workbook == null) {
                // The template is reopened and parsed only to count its sheets. For example, a
                // 2-sheet template with sheetIndex 2 gets the message with both counts; otherwise
                // the original exception is wrapped at the end. An IOException while reopening
                // escapes directly rather than as ToXlsException.
                try {
                    in = getInputStream(templatePath);
                    workbook = WorkbookFactory.create(in);
                    int sheetCount = workbook.getNumberOfSheets();
                    log.debug("Sheet count:{},sheetIndex:{}", sheetCount,
                            sheetIndex);
                    if (sheetIndex >= sheetCount) {
                        throw new ToXlsException(
                                String.valueOf(e.getLocalizedMessage())
                                        + ". It may cause by sheetIndex is out of bounds of template sheets."
                                        + " Sheet count of template:"
                                        + sheetCount + ", sheetIndex:"
                                        + sheetIndex, e);
                    }
                } catch (InvalidFormatException e1) {
                    // The wrapped exception is the original transform failure, not the parse
                    // error.
                    throw new ToXlsException(e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e2) {

                        }
                    }
                }
            }
            throw new ToXlsException(e);
        }
        // Reached only on success; the stream is closed after the bytes are taken.
        bao = new ByteArrayOutputStream();
        workbook.write(bao);
        byte[] content = bao.toByteArray();
        if (in != null) {
            in.close();
        }
        return content;
    }
}
