/*
 * Builds an XlsDoc from ZK Listbox, Grid and Form components and turns it into .xls bytes. Callers
 * register components under sheet names with setComponentsOfTab or addComponentsToTab, may set
 * frozen rows and columns per sheet, and then call toXls. toXls walks the sheets in the order they
 * were first registered and passes each component to listboxToXls, gridToXls or formToXls. Each of
 * these appends rows to the shared XlsTab: header rows, then body rows, then one footer row. Cells
 * are built through ParserTreeNode and given spans, alignment and a bold title font, while
 * setXlsTabColWidth only ever widens sheet columns.
 */
package com.ixvito.base.zk.report.xls;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.report.xls.ToXlsException;
import com.ixvito.base.report.xls.XlsCell;
import com.ixvito.base.report.xls.XlsDoc;
import com.ixvito.base.report.xls.XlsRow;
import com.ixvito.base.report.xls.XlsTab;
import com.ixvito.base.zk.zul.Auxhead;
import com.ixvito.base.zk.zul.Auxheader;
import com.ixvito.base.zk.zul.Cell;
import com.ixvito.base.zk.zul.Coltitle;
import com.ixvito.base.zk.zul.Elistbox;
import com.ixvito.base.zk.zul.Form;
import com.ixvito.base.zk.zul.Formcell;
import com.ixvito.base.zk.zul.Formrow;
import com.ixvito.base.zk.zul.Grid;
import com.ixvito.base.zk.zul.Gridfooter;
import com.ixvito.base.zk.zul.Gridhead;
import com.ixvito.base.zk.zul.Gridheader;
import com.ixvito.base.zk.zul.Listbox;
import com.ixvito.base.zk.zul.Listcell;
import com.ixvito.base.zk.zul.Listfooter;
import com.ixvito.base.zk.zul.Listhead;
import com.ixvito.base.zk.zul.Listheader;
import com.ixvito.base.zk.zul.Listitem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zhtml.Filedownload;
import org.zkoss.zk.ui.Component;

/**
 * Convert the ZK components to Excel (Xls) form. <blockquote>
 * <p>
 * This class provide the convert process to change the ZK component settings to
 * Excel visual attributes like fonts, alignment, spans... etc.
 * <p>
 * And generate the .xls file content.
 * <p>
 * Please note ToXlsHelper only accept ZK components : Listbox, Grid and Form;
 * </blockquote>
 * <p>
 * Example : <blockquote>
 * <pre>
 * <code>
 * ToXlsHelper toXls = new ToXlsHelper();
 * List<Component> compList = new ArrayList<Component>();
 * compList.add(listbox); //add Compoments into List.
 * compList.add(grid); //you can add more than 1 compoments.
 * toXls.setComponentsOfTab("xls table 1", compList); //add the compoments in the first table.
 * byte[] content = toXls.toXls();
 * </code>
 * </pre>
 * </blockquote>
 */
public class ToXlsHelper extends com.ixvito.base.report.xls.ToXlsHelper {

    private static final Logger log = LoggerFactory
            .getLogger(ToXlsHelper.class);

    /**
     * Font name given to the XlsDoc as its default in toXls; it is the same literal that
     * setTitleFont puts on header cells.
     */
    private final String defaultFontName;
    private String resultFileName;
    /**
     * Maps each sheet name to its components. Because it is a LinkedHashMap, insertion order
     * becomes the sheet order in toXls. The lists are stored as given, so they stay shared with
     * whoever supplied them.
     */
    private final Map<String, List<Component>> tabs = new LinkedHashMap<String, List<Component>>();
    /**
     * Maps a sheet name to a two-element array {rows, cols} filled by setFrozenOfTabs. Only names
     * that also appear in tabs are ever read.
     */
    private final Map<String, int[]> frozenOfTabs = new HashMap<String, int[]>();

    /**
     * Prepare the workbook.
     */
    public ToXlsHelper() {
        // Default download name, kept until setResultFileName replaces it.
        this.resultFileName = "Report.xls";
        this.defaultFontName = "新細明體";

    }

    /**
     * Return the download file name.
     * <p>
     * The file name must contain the extension file name.<br>
     * Default is Report.xls
     *
     * @return The downlod file name.
     */
    public String getResultFileName() {
        return resultFileName;
    }

    /**
     * Call to set the download file name.
     * <p>
     * The file name must contain the extension file name.<br>
     * Default is Report.xls
     *
     * @param resultFileName File name.
     */
    public void setResultFileName(String resultFileName) {
        this.resultFileName = resultFileName;
    }

    /**
     * Call to get According to differentiate the sheet name to retrieve the
     * Components(<code>List</code>).
     *
     * @param tabName Sheet name.
     * @return The corresponding Component List. Return NULL if the sheet name
     * does not exists.
     */
    public List<Component> getComponentsOfTab(String tabName) {
        // Returns the stored list itself rather than a copy, so changes made by the caller reach
        // the sheet that toXls later builds.
        if (tabs.get(tabName) == null) {
            return null;
        } else {
            return tabs.get(tabName);
        }
    }

    /**
     * Call to Add the List Components to the corresponding sheet name.
     *
     * @param tabName    Sheet name.
     * @param components Components(<code>List</code>).
     */
    public void setComponentsOfTab(String tabName, List<Component> components) {
        // The first call for a name stores the caller's list object. A later call for the same
        // name adds to that stored list, so the list passed first is changed. For example,
        // setComponentsOfTab("a", L1) followed by setComponentsOfTab("a", L2) leaves L1 holding
        // the components of both lists.
        if (getComponentsOfTab(tabName) == null) {
            tabs.put(tabName, components);
        } else {
            List<Component> componentList = getComponentsOfTab(tabName);
            componentList.addAll(components);
            tabs.put(tabName, componentList);
        }
    }

    /**
     * Call to Add components to the corresponding sheet name.
     *
     * @param tabName    Sheet name.
     * @param components the ZK components.
     */
    public void addComponentsToTab(String tabName, Component... components) {
        // A new ArrayList is registered before anything is added, so a call with no components
        // still creates an empty sheet in the output.
        List<Component> componentList = getComponentsOfTab(tabName);
        if (componentList == null) {
            componentList = new ArrayList<Component>();
            tabs.put(tabName, componentList);
        }

        // A null varargs array is skipped; null elements inside a non-null array are still added.
        if (components != null) {
            for (Component component : components) {
                componentList.add(component);
            }
        }
    }

    /**
     * Call to specify the tab name which will be frozen, It freezes the
     * selected sheet tab.
     *
     * @param tabname The tab will be frozen.
     * @param rows    Number of rows to be frozen.
     * @param cols    Number of columns to be frozen.
     */
    public void setFrozenOfTabs(String tabname, int rows, int cols) {
        // Replaces any earlier freeze setting for the same name. The values are not checked and
        // are passed to XlsTab.setFrozen unchanged.
        int[] frozen = new int[2];
        frozen[0] = rows;
        frozen[1] = cols;
        this.frozenOfTabs.put(tabname, frozen);
    }

    /**
     * Call to convert the ZK Components to Excel workbook.
     *
     * @return The workbook content.
     * @throws IOException
     * @throws ToXlsException
     */
    public byte[] toXls() throws IOException,
            ToXlsException {
        XlsDoc xlsDoc = new XlsDoc();
        Iterator<Map.Entry<String, List<Component>>> it = tabs.entrySet().iterator();
        while (it.hasNext()) {
            XlsTab xlsTab = new XlsTab();
            Map.Entry<String, List<Component>> entry = it.next();
            String sheetName = entry.getKey();
            xlsTab.setTabName(sheetName);
            List<Component> componentList = entry.getValue();

            // Components are converted in list order and each appends its rows below the previous
            // ones on the same sheet. Any component that is not a Listbox, Form or Grid adds
            // nothing.
            for (int i = 0; i < componentList.size(); i++) {
                Component component = componentList.get(i);
                if (component instanceof Listbox) {
                    listboxToXls(component, xlsTab);
                } else if (component instanceof Form) {
                    formToXls(component, xlsTab);
                } else if (component instanceof Grid) {
                    gridToXls(component, xlsTab);
                }
            }

            // set freeze row and column
            int[] frozen = frozenOfTabs.get(sheetName);
            // Sheets with no freeze entry get no setFrozen call.
            if (frozen != null) {
                xlsTab.setFrozen(frozen[0], frozen[1]);
            }

            xlsDoc.addTabs(xlsTab);
            // Runs once per sheet with the same value. If no sheet is registered, the default font
            // name is never set.
            xlsDoc.setDefaultFontName(defaultFontName);
        }

        // Hands the assembled document to the superclass's toXls(XlsDoc) overload and returns its
        // bytes.
        return toXls(xlsDoc);
    }

    /**
     * This static method does not read the instance's resultFileName, so callers pass the name
     * themselves, for example getResultFileName().
     */
    @Deprecated
    public static void downloadXls(String resultFileName, byte[] content) {
        Filedownload.save(content, "application/vnd.ms-excel",
                resultFileName);
    }

    /**
     * Called after ParserTreeNode returns its cell, so the bold weight and font are set on the
     * cell that is actually added to the row.
     */
    private static void setTitleFont(XlsCell xlsCell) {
        xlsCell.setFontBoldweight(XlsCell.BOLDWEIGHT_BOLD);
        xlsCell.setFontName("新細明體");
    }

    /**
     * Only the horizontal align value is mapped. A null value becomes left alignment, and any
     * other unrecognized string leaves the cell's alignment unchanged.
     */
    private static void setXlsCellAlign(XlsCell xlsCell, String align,
                                        String valign) {
        if (align == null) {
            xlsCell.setAlign(XlsCell.ALIGN_LEFT);
        } else {
            if (align.equals("left")) {
                xlsCell.setAlign(XlsCell.ALIGN_LEFT);
            } else if (align.equals("right")) {
                xlsCell.setAlign(XlsCell.ALIGN_RIGHT);
            } else if (align.equals("center")) {
                xlsCell.setAlign(XlsCell.ALIGN_CENTER);
            } else if (align.equals("justify")) {
                xlsCell.setAlign(XlsCell.ALIGN_JUSTIFY);
            }
        }
    }

    /**
     * Emits header rows first, then visible items, then the footer. It fills colVisible from the
     * Listhead, and spans in the item and footer rows are later shrunk against it.
     */
    private void listboxToXls(Component element, XlsTab xlsTab)
            throws IOException {
        List<Boolean> colVisible = new ArrayList<Boolean>();
        int xlsRowIndex, xlsCellIndex, xlsCellRealIndex, offset;
        xlsCellRealIndex = xlsRowIndex = xlsCellIndex = offset = 0;
        // the button column is skipped and counted as an invisible column
        if ((element instanceof Elistbox) && ((Elistbox) element).hasButtonColumn()) {
            offset = 1;
            colVisible.add(false);
        }
        Listbox listbox = (Listbox) element;
        // All items are forced to render before the heads and items are read.
        listbox.renderAll();
        Iterator iterator = listbox.getHeads().iterator();
        for (int loop = 1; iterator.hasNext(); ++loop) {
            Component component = (Component) iterator.next();
            XlsRow xlsRow = new XlsRow();
            if (component.isVisible()) {
                if (component instanceof Auxhead) {
                    List auxheaderList = (component).getChildren();

                    // Starting at offset drops the first auxheader when a button column exists,
                    // matching the skipped first header.
                    for (xlsCellIndex = offset; xlsCellIndex < auxheaderList
                            .size(); ++xlsCellIndex) {
                        XlsCell xlsCell = new XlsCell();

                        Auxheader auxheader = (Auxheader) auxheaderList
                                .get(xlsCellIndex);
                        // A hidden auxheader yields no cell. The colspan and rowspan of visible
                        // auxheaders are copied unchanged, not reduced for hidden columns.
                        if (auxheader.isVisible()) {
                            int colSpan = auxheader.getColspan();
                            int rowSpan = auxheader.getRowspan();
                            xlsCell.setColspan(colSpan);
                            xlsCell.setRowspan(rowSpan);

                            String align = auxheader.getAlign();
                            String vAlign = auxheader.getValign();
                            setXlsCellAlign(xlsCell, align, vAlign);
                            // Alignment is set before ParserTreeNode runs here, while for list
                            // headers it is set afterwards on the returned cell.
                            ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell,
                                    auxheader);
                            xlsCell = pserTreeNode.getXlsCell();
                            setTitleFont(xlsCell);
                            xlsRow.addCells(xlsCell);
                        }
                    }

                } else if (component instanceof Listhead) {
                    List<Listheader> listheaderList = ((Listhead) component)
                            .getChildren();

                    for (xlsCellIndex = offset; xlsCellIndex < listheaderList
                            .size(); ++xlsCellIndex) {
                        // set listheader cell
                        Listheader listheader = listheaderList.get(xlsCellIndex);
                        // Visibility is recorded for every header at or past offset, hidden ones
                        // included, so the index arithmetic in the item and footer loops stays
                        // positional.
                        colVisible.add(listheader.isVisible());
                        if (listheader.isVisible()) {
                            // The sheet column index is the header's child position minus offset,
                            // and hidden headers before it still count toward it.
                            setXlsTabColWidth(xlsTab, (xlsCellIndex - offset),
                                    listheader);
                            XlsCell xlsCell = new XlsCell();
                            ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell, listheader);
                            xlsCell = pserTreeNode.getXlsCell();
                            String align = listheader.getAlign();
                            String vAlign = listheader.getValign();
                            setXlsCellAlign(xlsCell, align, vAlign);
                            setTitleFont(xlsCell);

                            xlsRow.addCells(xlsCell);
                        }
                    }
                }
                // Every visible head child adds a row, even one that produced no cells.
                xlsTab.addRows(xlsRow);
            }
        }
        List listitemList = listbox.getItems();
        for (xlsRowIndex = 0; xlsRowIndex < listitemList.size(); ++xlsRowIndex) {
            Listitem listitem = (Listitem) listitemList.get(xlsRowIndex);
            if (listitem.isVisible()) {
                XlsRow xlsRow = new XlsRow();
                List<Listcell> listCells = listitem.getChildren();
                // Both indexes start past the button column. The real index advances by spans and
                // is only read through colVisible, which is filled by a visible Listhead. A column
                // past the recorded header columns counts as visible.
                xlsCellRealIndex = xlsCellIndex = offset;
                // Each row restarts both indexes at offset, so span bookkeeping never carries over
                // between items.
                for (; xlsCellIndex < listCells.size(); ++xlsCellIndex) {
                    Listcell cell = listCells.get(xlsCellIndex);
                    if (cell.isVisible()) {
                        int span = cell.getSpan();
                        int realSpan = 0;
                        // count only the spanned columns whose header is visible
                        for (int idx = 0; idx < span; ++idx, ++xlsCellRealIndex) {
                            // Example: headers A visible, B hidden, C visible, with no button
                            // column. A cell spanning 3 walks real indexes 0, 1 and 2, counts A
                            // and C, and gets colspan 2. The real index then stands at 3 for the
                            // next cell.
                            if (xlsCellRealIndex >= colVisible.size() || colVisible.get(xlsCellRealIndex)) realSpan++;
                        }
                        // A visible cell whose spanned columns are all hidden produces no cell,
                        // although its columns were still consumed.
                        if (realSpan > 0) {
                            XlsCell xlsCell = new XlsCell();
                            xlsCell.setColspan(realSpan);
                            ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell, cell);
                            xlsCell = pserTreeNode.getXlsCell();
                            xlsRow.addCells(xlsCell);
                        }
                    } else {
                        // A hidden cell still consumes its span, so the cells after it line up
                        // with the right headers.
                        xlsCellRealIndex += cell.getSpan();
                    }
                } // end of inner for
                xlsTab.addRows(xlsRow);
            }

        } // end of outer for

        // The footer uses the same span shrinking as the items. It is only emitted when the foot
        // exists and is visible, and it produces exactly one row.
        if (((Listbox) element).getListfoot() != null
                && ((Listbox) element).getListfoot().isVisible()) {
            List<Listfooter> listfooters = ((Listbox) element).getListfoot()
                    .getChildren();
            XlsRow xlsRow = new XlsRow();
            xlsCellRealIndex = xlsCellIndex = offset;
            // As in the item loop, the first footer is skipped when a button column exists.
            for (; xlsCellIndex < listfooters.size(); ++xlsCellIndex) {
                Listfooter footer = listfooters.get(xlsCellIndex);
                if (footer.isVisible()) {
                    int span = footer.getSpan();
                    int realSpan = 0;
                    for (int idx = 0; idx < span; ++idx, ++xlsCellRealIndex) {
                        if (xlsCellRealIndex >= colVisible.size() || colVisible.get(xlsCellRealIndex)) realSpan++;
                    }
                    if (realSpan > 0) {
                        XlsCell xlsCell = new XlsCell();
                        xlsCell.setColspan(realSpan);
                        xlsCell.setElements(new ArrayList<>());

                        ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell, footer);
                        xlsCell = pserTreeNode.getXlsCell();
                        xlsRow.addCells(xlsCell);
                    }
                } else {
                    // A hidden footer advances the real index by its span, keeping later footers
                    // aligned.
                    xlsCellRealIndex += footer.getSpan();
                }
            }
            xlsTab.addRows(xlsRow);
        }
    }

    /**
     * Unlike listboxToXls, there is no button-column offset and no hidden-column span adjustment;
     * header, row and footer cells are taken by plain child position.
     */
    private void gridToXls(Component element, XlsTab xlsTab)
            throws IOException {
        int xlsRowIndex, xlsCellIndex;
        xlsCellIndex = xlsRowIndex = 0;
        Grid grid = (Grid) element;
        Iterator iterator = grid.getHeads().iterator();
        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            XlsRow xlsRow = new XlsRow();
            if (component.isVisible()) {
                if (component instanceof Auxhead) {
                    List auxheaderList = (component).getChildren();

                    // Visible auxheaders keep their declared spans and alignment and get the bold
                    // title font, the same as in listboxToXls.
                    for (xlsCellIndex = 0; xlsCellIndex < auxheaderList.size(); ++xlsCellIndex) {
                        XlsCell xlsCell = new XlsCell();

                        Auxheader auxheader = (Auxheader) auxheaderList
                                .get(xlsCellIndex);
                        if (auxheader.isVisible()) {
                            int colSpan = auxheader.getColspan();
                            int rowSpan = auxheader.getRowspan();
                            xlsCell.setColspan(colSpan);
                            xlsCell.setRowspan(rowSpan);

                            String align = auxheader.getAlign();
                            String vAlign = auxheader.getValign();
                            setXlsCellAlign(xlsCell, align, vAlign);
                            ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell,
                                    auxheader);
                            xlsCell = pserTreeNode.getXlsCell();
                            setTitleFont(xlsCell);
                            xlsRow.addCells(xlsCell);
                        }
                    }

                } else if (component instanceof Gridhead) {
                    List headList = (component).getChildren();
                    for (xlsCellIndex = 0; xlsCellIndex < headList.size(); ++xlsCellIndex) {
                        Gridheader gridheader = (Gridheader) headList
                                .get(xlsCellIndex);
                        if (gridheader.isVisible()) {
                            // The sheet column index is the header's child position, with hidden
                            // headers before it still counted.
                            setXlsTabColWidth(xlsTab, xlsCellIndex, gridheader);
                            XlsCell xlsCell = new XlsCell();

                            ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell,
                                    gridheader);
                            xlsCell = pserTreeNode.getXlsCell();

                            String titleAlign = gridheader.getAlign();
                            String titleValign = gridheader.getValign();
                            setXlsCellAlign(xlsCell, titleAlign, titleValign);
                            setTitleFont(xlsCell);
                            xlsRow.addCells(xlsCell);

                        }
                    }
                }
                // A visible head child adds a row even when none of its headers were visible.
                xlsTab.addRows(xlsRow);
            }
        }
        // Rendering happens after the header rows are built and before the rows are read, so
        // getItems covers all rows.
        grid.renderAll();
        List rowList = grid.getItems();
        for (xlsRowIndex = 0; xlsRowIndex < rowList.size(); ++xlsRowIndex) {
            // Invisible rows are skipped entirely, and the rows after them move up in the sheet.
            if (!((Component) rowList.get(xlsRowIndex)).isVisible()) {
                continue;
            }
            XlsRow xlsRow = new XlsRow();
            List cellList = ((Component) rowList.get(xlsRowIndex))
                    .getChildren();

            for (int j = 0; j < cellList.size(); ++j) {
                Component component = (Component) cellList.get(j);
                if (component.isVisible()) {
                    XlsCell xlsCell = new XlsCell();
                    // Only Cell children supply colspan, rowspan and alignment. Other child
                    // components go through ParserTreeNode with the XlsCell defaults.
                    if (component instanceof Cell) {
                        Cell zkCell = (Cell) component;
                        int colSpan = zkCell.getColspan();
                        int rowSpan = zkCell.getRowspan();
                        xlsCell.setColspan(colSpan);
                        xlsCell.setRowspan(rowSpan);

                        String align = zkCell.getAlign();
                        String vAlign = zkCell.getValign();
                        setXlsCellAlign(xlsCell, align, vAlign);
                        ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell,
                                zkCell);
                        xlsCell = pserTreeNode.getXlsCell();
                    } else {
                        ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell, component);
                        xlsCell = pserTreeNode.getXlsCell();
                    }
                    xlsRow.addCells(xlsCell);
                }
            }
            xlsTab.addRows(xlsRow);
        }

        // Footer cells are emitted for visible footers in child order and carry no span settings.
        if (((Grid) element).getGridfoot() != null
                && ((Grid) element).getGridfoot().isVisible()) {
            XlsRow xlsRow = new XlsRow();
            List<Gridfooter> listFooter = ((Grid) element).getGridfoot()
                    .getChildren();
            for (xlsCellIndex = 0; xlsCellIndex < listFooter.size(); ++xlsCellIndex) {
                Gridfooter footer = listFooter.get(xlsCellIndex);
                if (footer.isVisible()) {
                    XlsCell xlsCell = new XlsCell();

                    ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell, footer);
                    xlsCell = pserTreeNode.getXlsCell();
                    xlsRow.addCells(xlsCell);
                }
            }
            xlsTab.addRows(xlsRow);
        }
    }

    /**
     * Each visible Formrow becomes one sheet row. Its visible children become cells, with Coltitle
     * cells treated as titles.
     */
    private void formToXls(Component element, XlsTab xlsTab)
            throws IOException {
        Form form = (Form) element;
        List listFormrow = form.getChildren();

        // Passing the Form itself makes setXlsTabColWidth apply every form column width, starting
        // at column 0; the index argument is not used on this path.
        setXlsTabColWidth(xlsTab, 0, form);

        for (int r = 0; r < listFormrow.size(); ++r) {
            Formrow formrow = (Formrow) listFormrow.get(r);
            if (formrow.isVisible()) {
                XlsRow xlsRow = new XlsRow();

                List listFormCell = formrow.getChildren();

                for (int c = 0; c < listFormCell.size(); ++c) {
                    if (((Component) listFormCell.get(c)).isVisible()) {
                        // A visible child that is neither a Coltitle nor a Formcell keeps these
                        // zeros. It still adds a cell, created without ParserTreeNode.
                        int rowspan = 0;
                        int colspan = 0;
                        XlsCell xlsCell = new XlsCell();

                        if (listFormCell.get(c) instanceof Coltitle) {
                            String coltitleAlign = ((Coltitle) listFormCell
                                    .get(c)).getAlign();
                            String coltitleValign = ((Coltitle) listFormCell
                                    .get(c)).getValign();
                            setXlsCellAlign(xlsCell, coltitleAlign,
                                    coltitleValign);
                            rowspan = ((Coltitle) listFormCell.get(c))
                                    .getRowspan();
                            colspan = ((Coltitle) listFormCell.get(c))
                                    .getColspan();

                            ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell,
                                    (Component) listFormCell.get(c));
                            xlsCell = pserTreeNode.getXlsCell();
                            setTitleFont(xlsCell);

                        } else if (listFormCell.get(c) instanceof Formcell) {
                            String formCellAlign = ((Formcell) listFormCell
                                    .get(c)).getAlign();
                            String formCellValign = ((Formcell) listFormCell
                                    .get(c)).getValign();
                            setXlsCellAlign(xlsCell, formCellAlign,
                                    formCellValign);
                            rowspan = ((Formcell) listFormCell.get(c))
                                    .getRowspan();
                            colspan = ((Formcell) listFormCell.get(c))
                                    .getColspan();
                            ParserTreeNode pserTreeNode = new ParserTreeNode(xlsCell,
                                    (Component) listFormCell.get(c));
                            xlsCell = pserTreeNode.getXlsCell();

                        } // end of else if
                        // The spans are written after ParserTreeNode runs, so they end up on the
                        // returned cell and override any span it may already carry.
                        xlsCell.setRowspan(rowspan);
                        xlsCell.setColspan(colspan);
                        xlsRow.addCells(xlsCell);
                    } // end of if
                } // end of inner for

                xlsTab.addRows(xlsRow);

            } // end of if
        } // end of outer for

    }

    /**
     * Picks a width from the component and writes it to the sheet only if it exceeds the current
     * width. Any exception, for example from parsing, leaves the width as it was.
     */
    private void setXlsTabColWidth(XlsTab xlsTab, int columnIndex,
                                   Component header) {
        try {
            int colWidth = -1;
            String colWidthStr = null;
            if (header instanceof Form) {
                Form form = (Form) header;
                // The rendered client widths are read per column, alongside the declared width
                // strings from getColWidthsArray.
                int colWidths[] = form.getClientColWidthsArray();
                log.debug("colWidths={}", Arrays.toString(colWidths));
                String colWidthStrs[] = form.getColWidthsArray();
                for (int i = 0; i < colWidths.length; i++) {
                    colWidth = colWidths[i];
                    colWidthStr = colWidthStrs[i];
                    // A rendered width of zero or less falls back to the declared width when that
                    // ends in "px". For example, "120px" gives 120, while "30%" keeps the client
                    // width.
                    if (colWidth <= 0 && colWidthStr != null
                            && colWidthStr.endsWith("px")) {
                        colWidthStr = colWidthStr.substring(0,
                                colWidthStr.lastIndexOf("px"));
                        colWidth = Integer.parseInt(colWidthStr);
                    }
                    // Only widens: if two components on the same sheet set column i, the larger
                    // width wins.
                    if (xlsTab.getColWidth(i) < colWidth) {
                        xlsTab.setColWidth(i, colWidth);
                    }
                }
                // Returning here keeps the single-header code below from running for a Form.
                return;
            }

            if (header instanceof Gridheader) {
                Gridheader hdr = (Gridheader) header;
                // For grid and list headers the rendered client width is tried first, and the
                // declared width string is kept as a fallback.
                colWidth = hdr.getClientWidth();
                colWidthStr = hdr.getWidth();
            } else if (header instanceof Listheader) {
                Listheader hdr = (Listheader) header;
                colWidth = hdr.getClientWidth();
                colWidthStr = hdr.getWidth();
            }

            // The same fallback as for forms: a header with client width 0 and width "85px" yields
            // 85.
            if (colWidth <= 0 && colWidthStr != null
                    && colWidthStr.endsWith("px")) {
                colWidthStr = colWidthStr.substring(0,
                        colWidthStr.lastIndexOf("px"));
                // Integer.parseInt throws for a value such as "12.5px"; the catch below then
                // abandons the update for this column.
                colWidth = Integer.parseInt(colWidthStr);
            }
            log.debug("tab={},col={},width={}", xlsTab.getTabName(),
                    columnIndex, colWidth);

            // Columns are widened only. A width of -1, left when the header is neither a
            // Gridheader nor a Listheader, never changes the sheet.
            if (xlsTab.getColWidth(columnIndex) < colWidth) {
                xlsTab.setColWidth(columnIndex, colWidth);
            }
        } catch (Exception ignore) {
            // a column width that cannot be determined is left unchanged
        }
    }
}
