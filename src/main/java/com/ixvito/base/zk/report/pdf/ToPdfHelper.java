/*
 * Turns a list of on-screen tables (Listbox, Grid, Form, Separator components) into one PDF and
 * hands the bytes to the client, either as a download or shown in a window. The caller sets the
 * title and the components first, then calls toPdf. toPdf runs setDefaultInfo, which measures
 * every component into parallel arrays indexed by its position in components and may enlarge the
 * page. It then adds a page head (title and page index) and a page foot (print time), and appends
 * one PdfTable per component, built from its header rows, body rows and footer row. Cell alignment
 * falls back from the cell to its row and then to the matching header cell.
 */
package com.ixvito.base.zk.report.pdf;

import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.report.pdf.PdfCell;
import com.ixvito.base.report.pdf.PdfDoc;
import com.ixvito.base.report.pdf.PdfElement;
import com.ixvito.base.report.pdf.PdfLabel;
import com.ixvito.base.report.pdf.PdfPageIndexLabel;
import com.ixvito.base.report.pdf.PdfRow;
import com.ixvito.base.report.pdf.PdfTable;
import com.ixvito.base.report.pdf.ToPdfException;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.ui.Executions;
import com.ixvito.base.zk.zul.Auxhead;
import com.ixvito.base.zk.zul.Auxheader;
import com.ixvito.base.zk.zul.Cell;
import com.ixvito.base.zk.zul.Coltitle;
import com.ixvito.base.zk.zul.Elistbox;
import com.ixvito.base.zk.zul.Form;
import com.ixvito.base.zk.zul.Formcell;
import com.ixvito.base.zk.zul.Formrow;
import com.ixvito.base.zk.zul.Grid;
import com.ixvito.base.zk.zul.Gridfoot;
import com.ixvito.base.zk.zul.Gridfooter;
import com.ixvito.base.zk.zul.Gridhead;
import com.ixvito.base.zk.zul.Gridheader;
import com.ixvito.base.zk.zul.Griditem;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.Listbox;
import com.ixvito.base.zk.zul.Listcell;
import com.ixvito.base.zk.zul.Listfoot;
import com.ixvito.base.zk.zul.Listfooter;
import com.ixvito.base.zk.zul.Listhead;
import com.ixvito.base.zk.zul.Listheader;
import com.ixvito.base.zk.zul.Separator;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.Media;
import org.zkoss.zhtml.Filedownload;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.impl.FooterElement;
import org.zkoss.zul.impl.HeaderElement;
import org.zkoss.zul.impl.XulElement;

/**
 * Relies on the inherited toPdf(PdfDoc) to turn the assembled document into bytes.
 */
public class ToPdfHelper extends com.ixvito.base.report.pdf.ToPdfHelper {
	/**
	 * The one document that the margin and page-size setters configure and that toPdf fills;
	 * setDefaultInfo may change its page size before the head and foot widths are computed.
	 */
	private final PdfDoc doc;

	private String title;
	private String resultFileName;
	private List<Component> components;

	private final static Logger log = LoggerFactory.getLogger(ToPdfHelper.class);

	/**
	 * The arrays below are indexed by a component's position in components, are reallocated by
	 * setDefaultInfo, and are read during toPdf.
	 */
	private int[] tableTotalRows;
	private int[] tableTotalColumns;
	/**
	 * Sum of the measured column widths per component, leaving out the -1 (unspecified) and -2
	 * (hidden) markers.
	 */
	private int[] tableTotalWidth;
	/**
	 * One width array per component, with length total columns minus button columns; -1 marks an
	 * unspecified width and -2 a hidden column.
	 */
	private final List<float[]> tableEachColWidth = new ArrayList<float[]>();
	/**
	 * 1 when an Elistbox has a button column, so every column loop starts at index 1 and leaves it
	 * out of the PDF.
	 */
	private int[] tableBtnCol;
	/**
	 * Number of visible heads per component; getHead turns a visible-head index into the actual
	 * head.
	 */
	private int[] tableHeadRows;

	public ToPdfHelper() {
		doc = new PdfDoc();
	}

	public void setMargins(float leftMargin, float rightMargin, float topMargin, float bottomMargin) {
		doc.setMargins(leftMargin, rightMargin, topMargin, bottomMargin);
	}

	public float[] getPageSize() {
		return doc.getPageSize();
	}

	public void setPageSize(float[] pageSize) {
		doc.setPageSize(pageSize);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResultFileName() {
		return resultFileName;
	}

	public void setResultFileName(String resultFileName) {
		this.resultFileName = resultFileName;
	}

	public List<Component> getComponents() {
		return components;
	}

	public void setComponents(List<Component> components) {
		this.components = components;
	}

	/**
	 * Creates the list on first use and appends in argument order; that order becomes the order of
	 * the tables in the PDF.
	 */
	public void addComponents(Component... components) {
		if (this.components == null) {
			this.components = new ArrayList<Component>();
		}
		for (Component comp : components) {
			getComponents().add(comp);
		}
	}

	/**
	 * Sends the bytes to the browser as a file download with the PDF MIME type.
	 */
	public static void downloadPdf(String resultFileName, byte[] content) {
		Filedownload.save(content, "application/pdf", resultFileName);
	}

	/**
	 * Needs an active execution: it sets no-cache headers on the current servlet response, then
	 * opens a ShowPdfInWindow on the current page to display the media.
	 */
	public static void showPdf(String resultFileName, byte[] content) {
		final Media media = new AMedia(resultFileName, "pdf", "application/pdf;charset=UTF-8", content);
		HttpServletResponse response = (HttpServletResponse) Executions.getCurrent().getNativeResponse();
		response.setHeader("Expires", "0");
		response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		response.setHeader("Pragma", "public");
		response.setContentType("application/pdf");
		response.setContentLength(content.length);
		final ShowPdfInWindow win = new ShowPdfInWindow();

		win.setPage(ExecutionsCtrl.getCurrentCtrl().getCurrentPage());
		win.toPDF(media);
	}

	/**
	 * setDefaultInfo must run first, because it fills the per-component arrays and may change the
	 * page size that getHeadTable and getFootTable read for their widths.
	 */
	public byte[] toPdf() {
		setDefaultInfo();
		doc.addToPageHead(getHeadTable());
		doc.addToPageFoot(getFootTable());
		try {
			for (int idx = 0; idx < components.size(); idx++) {
				PdfTable ptable = new PdfTable();
				Component table = components.get(idx);
				if (isHeaderExisted(table)) {
					// ridx counts visible heads only; each one becomes a PDF head row.
					for (int ridx = 0; ridx < tableHeadRows[idx]; ridx++) {
						PdfRow hrow = new PdfRow();
						int eachRowColumns = getEachHeaderColumnCount(table, ridx);
						// Starting at tableBtnCol drops the button column; a null cell is a hidden
						// header and adds nothing.
						for (int cidx = tableBtnCol[idx]; cidx < eachRowColumns; cidx++) {
							Component cell = getHeaderCell(table, ridx, cidx);
							if (cell != null) {
								hrow.addCells(addCell(cell));
							}
						}
						ptable.addHeadRows(hrow);
					}
				}
				float[] colWidths = tableEachColWidth.get(idx);
				// A component with no measurable columns gets a zero-length array, so a single -1
				// width is used and setWidths always gets at least one entry.
				if (colWidths == null || colWidths.length == 0) {
					colWidths = new float[] { -1f };
				}
				ptable.setWidths(colWidths);
				// Only Grid and Listbox components produce body rows here; a Separator becomes one
				// empty, borderless cell that acts as vertical space.
				if (ObjectUtils.instanceOfAny(table, Grid.class, Listbox.class)) {
					for (int ridx = 0; ridx < tableTotalRows[idx]; ridx++) {
						PdfRow brow = new PdfRow();
						// An invisible row reports 0 columns, so its PdfRow is still added but has
						// no cells.
						int eachRowColumns = getEachRowColumnCount(idx, ridx);
						for (int cidx = tableBtnCol[idx]; cidx < eachRowColumns; cidx++) {
							Component cell = getCell(table, ridx, cidx);
							if (cell != null) {
								PdfCell pcell = this.addCell(cell);
								brow.addCells(pcell);
							}
						}
						ptable.addBodyRows(brow);
					}
				} else if (table instanceof Separator) {
					PdfRow brow = new PdfRow();
					PdfCell pcell = new PdfCell();
					pcell.setBorder(false);
					brow.addCells(pcell);
					ptable.addBodyRows(brow);
				}
				if (isFooterExisted(table)) {
					PdfRow frow = new PdfRow();
					List footers = null;
					if (table instanceof Listbox) {
						Listbox listbox = (Listbox) table;
						Listfoot foot = listbox.getListfoot();
						footers = foot.getChildren();
					} else if (table instanceof Grid) {
						Grid grid = (Grid) table;
						Gridfoot foot = grid.getGridfoot();
						footers = foot.getChildren();
					}
					if (footers != null) {
						// getFooterCell returns null for a hidden footer and for one whose covered
						// header columns are all hidden (colspan -1), so those add no cell.
						for (int fidx = tableBtnCol[idx]; fidx < footers.size(); fidx++) {
							Component cell = getFooterCell(table, fidx);
							if (cell != null) {
								frow.addCells(addCell(cell));
							}
						}
						ptable.addFootRows(frow);
					}
				}
				// A component that produced no head, body or foot rows, such as a Form, which has
				// no header and is not handled by the body branch, is left out of the page body.
				int totalRows = 0 + (ptable.getHeadRows() == null ? 0 : ptable.getHeadRows().size()) + (ptable.getBodyRows() == null ? 0 : ptable.getBodyRows().size()) + (ptable.getFootRows() == null ? 0 : ptable.getFootRows().size());
				if (totalRows > 0) {
					// If besides the table has existed but at the same time both of header row, body row, and footer row do not exist, then do not add this table.
					doc.addToPageBody(ptable);
				}
			}
			// The inherited renderer builds the bytes; its checked exceptions are rethrown as
			// UiException.
			return toPdf(doc);
		} catch (MalformedURLException e) {
			throw new UiException(e);
		} catch (IOException e) {
			throw new UiException(e);
		} catch (ToPdfException e) {
			throw new UiException(e);
		}
	}

	/**
	 * Builds one borderless row: the bold title centred with 100 of left padding, and a
	 * right-aligned "Page %d of %d" index.
	 */
	private PdfTable getHeadTable() {
		PdfLabel title = new PdfLabel();
		title.setValue(getTitle());
		title.setFontStyle(PdfElement.FONTSTYLE_BOLD);
		title.setFontSize(16);
		PdfCell titleCell = new PdfCell();
		titleCell.setBorder(false);
		titleCell.setAlign(PdfElement.ALIGN_CENTER);
		titleCell.setLeftPadding(100);
		titleCell.addElements(title);
		PdfPageIndexLabel page = new PdfPageIndexLabel();
		page.setFormat("Page %d of %d");
		page.setFontSize(10);
		PdfCell pgcell = new PdfCell();
		pgcell.setBorder(false);
		pgcell.setAlign(PdfElement.ALIGN_RIGHT);
		pgcell.addElements(page);
		PdfRow pgrow = new PdfRow();
		pgrow.addCells(titleCell, pgcell);
		PdfTable head = new PdfTable();
		head.addBodyRows(pgrow);
		// The title column takes the printable width less 100, and the page column takes 100; for
		// example, a width of 595 with margins of 36 gives 423 and 100.
		head.setWidths(new float[] { doc.getPageWidth() - doc.getLeftMargin() - doc.getRightMargin() - 100, 100 });
		return head;
	}

	/**
	 * One borderless, right-aligned cell holding a fixed label followed by the current time
	 * formatted by BaseConf, spanning the full printable width.
	 */
	private PdfTable getFootTable() {
		PdfLabel printTime = new PdfLabel();
		printTime.setValue(new StringBuilder("製表日期:").append(BaseConf.formatDatetime(new Date())).toString());
		printTime.setFontSize(10);
		PdfCell fcell = new PdfCell();
		fcell.setBorder(false);
		fcell.setAlign(PdfElement.ALIGN_RIGHT);
		fcell.setValign(PdfElement.ALIGN_MIDDLE);
		fcell.addElements(printTime);
		PdfRow pgfrow = new PdfRow();
		pgfrow.addCells(fcell);
		PdfTable foot = new PdfTable();
		foot.addBodyRows(pgfrow);
		foot.setWidths(new float[] { doc.getPageWidth() - doc.getLeftMargin() - doc.getRightMargin() });
		return foot;
	}

	// Vertical alignment codes: 4 = top, 5 = middle, 6 = bottom
	private int getCellVAlign(Component cell) {
		// Order of resolution: a header uses its own valign; a footer uses its own, else the
		// valign of the header at the same index in the last visible head row; a Listcell defers
		// to its Listheader, and a null header falls through every branch to middle; a Coltitle or
		// Formcell uses its own, else its Formrow's; a grid Label or Cell uses a Cell's own, else
		// a header value other than middle wins over the row's.
		String valign = null;
		if (cell instanceof HeaderElement) {
			valign = ((HeaderElement) cell).getValign();
		} else if (cell instanceof FooterElement) {
			valign = ((FooterElement) cell).getValign();
			if (valign == null) {
				Component parent = cell.getParent().getParent();
				int cidx = cell.getParent().getChildren().indexOf(cell);
				// The footer's position among its siblings is used as the header column index, and
				// components.indexOf(parent) requires the table to be in components.
				Component headerCell = getHeaderCell(parent, tableHeadRows[components.indexOf(parent)] - 1, cidx);
				return getCellVAlign(headerCell);
			}
		} else if (cell instanceof Listcell) {
			return getCellVAlign(((Listcell) cell).getListheader());
		} else if (cell instanceof Coltitle) {
			valign = ((Coltitle) cell).getValign();
			if (valign == null) {
				valign = ((Formrow) cell.getParent()).getValign();
			}
		} else if (cell instanceof Formcell) {
			valign = ((Formcell) cell).getValign();
			if (valign == null) {
				valign = ((Formrow) cell.getParent()).getValign();
			}
		} else if (cell instanceof Label || cell instanceof Cell) {
			Griditem row = (Griditem) cell.getParent();
			Grid grid = row.getGrid();
			int cidx = row.getChildren().indexOf(cell);
			Component headerCell = getHeaderCell(grid, tableHeadRows[components.indexOf(grid)] - 1, cidx);
			if (cell instanceof Cell) {
				if (((Cell) cell).getValign() != null) {
					valign = ((Cell) cell).getValign();
				}
			}
			if (valign == null) {
				valign = row.getValign();
				// Example: the row says "top" and the header resolves to bottom, so bottom is
				// returned; if the header is unset it resolves to middle, and the row's "top" is
				// used.
				if (getCellVAlign(headerCell) != PdfElement.ALIGN_MIDDLE) {
					return getCellVAlign(headerCell);
				}
			}
		}
		if (valign != null) {
			if (valign.equalsIgnoreCase("top")) {
				return PdfElement.ALIGN_TOP;
			} else if (valign.equalsIgnoreCase("bottom")) {
				return PdfElement.ALIGN_BOTTOM;
			}
		}
		return PdfElement.ALIGN_MIDDLE;
	}

	// Horizontal alignment codes: 0 = left, 1 = center, 2 = right
	private int getCellAlign(Component cell) {
		// Resolves the same way as getCellVAlign, with left as the neutral default. For example, a
		// Label in a row aligned "center" under a header aligned "right" gets right, and under an
		// unset header it gets center.
		String align = null;
		if (cell instanceof HeaderElement) {
			align = ((HeaderElement) cell).getAlign();
		} else if (cell instanceof FooterElement) {
			align = ((FooterElement) cell).getAlign();
			if (align == null) {
				Component parent = cell.getParent().getParent();
				int cidx = cell.getParent().getChildren().indexOf(cell);
				Component headerCell = getHeaderCell(parent, tableHeadRows[components.indexOf(parent)] - 1, cidx);
				return getCellAlign(headerCell);
			}
		} else if (cell instanceof Listcell) {
			return getCellAlign(((Listcell) cell).getListheader());
		} else if (cell instanceof Coltitle) {
			align = ((Coltitle) cell).getAlign();
			if (align == null) {
				align = ((Formrow) cell.getParent()).getAlign();
			}
		} else if (cell instanceof Formcell) {
			align = ((Formcell) cell).getAlign();
			if (align == null) {
				align = ((Formrow) cell.getParent()).getAlign();
			}
		} else if (cell instanceof Label || cell instanceof Cell) {
			Griditem row = (Griditem) cell.getParent();
			Grid grid = row.getGrid();
			int cidx = row.getChildren().indexOf(cell);
			Component headerCell = getHeaderCell(grid, tableHeadRows[components.indexOf(grid)] - 1, cidx);
			if (cell instanceof Cell) {
				if (((Cell) cell).getAlign() != null) {
					align = ((Cell) cell).getAlign();
				}
			}
			if (align == null) {
				align = row.getAlign();
				if (getCellAlign(headerCell) != PdfElement.ALIGN_LEFT) {
					return getCellAlign(headerCell);
				}
			}
		}
		if (align != null) {
			if (align.equalsIgnoreCase("right")) {
				return PdfElement.ALIGN_RIGHT;
			} else if (align.equalsIgnoreCase("center")) {
				return PdfElement.ALIGN_CENTER;
			}
		}
		return PdfElement.ALIGN_LEFT;
	}

	/**
	 * GenerateCell builds the cell content; then a light grey border, spans and alignment are
	 * applied. A Coltitle keeps its width (no rearranging).
	 */
	private PdfCell addCell(Component cell) throws IOException {
		GenerateCell geCell = new GenerateCell(cell);
		PdfCell pcell = geCell.getPdfCell();
		if (isColtitle(cell)) {
			pcell.setRearrangeWidth(false);
		}
		pcell.setBorderColor(Color.LIGHT_GRAY);
		pcell.setColspan(getColspan(cell));
		pcell.setRowspan(getRowspan(cell));
		pcell.setAlign(getCellAlign(cell));
		pcell.setValign(getCellVAlign(cell));
		return pcell;
	}

	private boolean isHeaderExisted(Component comp) {
		// Form is tested first, so it reports no header whatever its other types are.
		if (comp instanceof Form) {
			return false;
		} else if (comp instanceof Listbox) {
			Listbox listbox = (Listbox) comp;
			if (listbox.getListhead() != null) {
				return true;
			}
		} else if (comp instanceof Grid) {
			Grid grid = (Grid) comp;
			if (grid.getGridhead() != null) {
				return true;
			}
		}
		return false;
	}

	private boolean isFooterExisted(Component comp) {
		if (comp instanceof Form) {
			return false;
		} else if (comp instanceof Listbox) {
			Listbox listbox = (Listbox) comp;
			if (listbox.getListfoot() != null) {
				return true;
			}
		} else if (comp instanceof Grid) {
			Grid grid = (Grid) comp;
			if (grid.getGridfoot() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a Form, the header cell is the ordinary cell at (ridx, cidx). Otherwise it is child cidx
	 * of the ridx-th visible head, or null when that head is missing, the index is past its last
	 * child, or the header is hidden.
	 */
	private Component getHeaderCell(Component comp, int ridx, int cidx) {
		XulElement head = null;
		if (comp instanceof Form) {
			return this.getCell(comp, ridx, cidx);
		} else {
			head = this.getHead(comp, ridx);
		}
		Component header = null;
		if (head != null && cidx >= head.getChildren().size()) {
			return null;
		}
		if (head instanceof Auxhead) {
			Auxhead ahead = (Auxhead) head;
			header = (Auxheader) ahead.getChildren().get(cidx);
		} else if (head instanceof Listhead) {
			Listhead ahead = (Listhead) head;
			header = (Listheader) ahead.getChildren().get(cidx);
		} else if (head instanceof Gridhead) {
			Gridhead ahead = (Gridhead) head;
			header = (Gridheader) ahead.getChildren().get(cidx);
		}
		if (header != null && header.isVisible()) {
			return header;
		} else {
			return null;
		}
	}

	/**
	 * Returns a visible footer only if its colspan, counted over visible header columns, is
	 * positive.
	 */
	private Component getFooterCell(Component comp, int cidx) {
		if (comp instanceof Listbox) {
			Listbox listbox = (Listbox) comp;
			List<Listfooter> footers = listbox.getListfoot().getChildren();
			Listfooter footer = footers.get(cidx);
			if (footer.isVisible()) {
				int span = getColspan(footer);
				if (span > 0) {
					return footer;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else if (comp instanceof Grid) {
			Grid grid = (Grid) comp;
			List<Gridfooter> footers = grid.getGridfoot().getChildren();
			Gridfooter footer = footers.get(cidx);
			if (footer.isVisible()) {
				int span = getColspan(footer);
				if (span > 0) {
					return footer;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * A Listbox cell is returned only when it and its Listheader (if any) are visible, and a Grid
	 * cell only when it and the header at the same index (if any) are visible. A Form cell is
	 * returned without a visibility check.
	 */
	private Component getCell(Component comp, int ridx, int cidx) {
		if (comp instanceof Listbox) {
			Listbox listbox = (Listbox) comp;
			Listcell listcell = (Listcell) listbox.getItemAtIndex(ridx).getChildren().get(cidx);
			if (listcell.isVisible() && (listcell.getListheader() == null || listcell.getListheader().isVisible())) {
				return listcell;
			} else {
				return null;
			}
		} else if (comp instanceof Form) {
			Form form = (Form) comp;
			return (Cell) ((Formrow) form.getChildren().get(ridx)).getChildren().get(cidx);
		} else if (comp instanceof Grid) {
			Grid grid = (Grid) comp;
			Component cell = grid.getCell(ridx, cidx);
			Gridhead head = grid.getGridhead();
			Gridheader header = null;
			if (head != null) {
				List<Gridheader> headers = head.getChildren();
				if (cidx < headers.size()) {
					header = headers.get(cidx);
				}
			}
			if (cell.isVisible() && (header == null || header.isVisible())) {
				return cell;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * -2 marks a hidden component. Grid and list headers report their rendered client width as
	 * pixels, and other elements report their width attribute.
	 */
	private float getComponentWidth(Component cell) {
		if (!cell.isVisible()) {
			return -2;
		}
		String width;
		if (cell instanceof Gridheader) {
			width = new StringBuilder(String.valueOf(((Gridheader) cell).getClientWidth())).append("px").toString();
		} else if (cell instanceof Listheader) {
			width = new StringBuilder(String.valueOf(((Listheader) cell).getClientWidth())).append("px").toString();
		} else {
			width = ((XulElement) cell).getWidth();
		}
		return getComponentWidth(width);
	}

	/**
	 * A value containing "px" is read as a plain number; any other value is read as a percentage
	 * of the page width, so "25%" on a page 842 wide gives 210.5. Null gives -1.
	 */
	private float getComponentWidth(String width) {
		if (width != null) {
			if (width.indexOf("px") != -1) {
				return Float.parseFloat(width.replace("px", ""));
			} else {
				return doc.getPageWidth() * (Float.parseFloat(width.replace("%", "")) / 100f);
			}
		}
		return -1;
	}

	/**
	 * Parses the height like getComponentWidth(String), but against the page height; no height
	 * gives -1.
	 */
	private float getComponentHeight(Component cell) {
		if (((XulElement) cell).getHeight() != null) {
			String height = ((XulElement) cell).getHeight();
			if (height.indexOf("px") != -1) {
				return Float.parseFloat(height.replace("px", ""));
			} else {
				return doc.getPageHeight() * (Float.parseFloat(height.replace("%", "")) / 100f);
			}
		}
		return -1;
	}

	/**
	 * Widths come from the last visible head row. Output slot i skips hidden headers, so with
	 * headers A visible, B hidden and C visible, A fills slot 0 and C slot 1. A Form instead uses
	 * its client column widths as pixels.
	 */
	private void setWidthInfo(Component table, int lidx, String type) {
		Component cell;
		int i = 0;
		int eachRowColumns;
		boolean exec = false;
		if (this.isHeaderExisted(table)) {
			eachRowColumns = getEachHeaderColumnCount(table, tableHeadRows[lidx] - 1);
			if (!exec) {
				for (int cidx = tableBtnCol[lidx]; cidx < eachRowColumns; cidx++, i++) {
					cell = getHeaderCell(table, tableHeadRows[lidx] - 1, cidx);
					if (cell == null) {
						i--;
						continue;
					}
					if (type.equals("Default")) {
						setColWidth(cell, lidx, i);//set width per column
					}
				}
				exec = true;
			}
		} else if (table instanceof Form) {
			Form form = (Form) table;
			int[] widths = form.getClientColWidthsArray();
			for (int cidx = tableBtnCol[lidx]; cidx < widths.length; cidx++) {
				float width = getComponentWidth(new StringBuilder(String.valueOf(widths[cidx])).append("px").toString());
				setColWidth(width, lidx, cidx);// set width per column
			}
		}
	}

	private void setColWidth(Component cell, int lidx, int cidx) {
		float width = getComponentWidth(cell);
		setColWidth(width, lidx, cidx);
	}

	/**
	 * Stores the width in the slot, and adds it to the component's total only when it is a real
	 * measurement rather than -1 or -2.
	 */
	private void setColWidth(float width, int lidx, int cidx) {
		float[] eachColWidth = tableEachColWidth.get(lidx);
		eachColWidth[cidx] = width;
		if (width != -1 && width != -2) {
			tableTotalWidth[lidx] += width;
		}
		tableEachColWidth.set(lidx, eachColWidth);
	}

	/**
	 * Counts the children of row idx of a Form, Grid or Listbox, or 0 when the row is invisible.
	 */
	private int getEachRowColumnCount(int lidx, int idx) {
		Component comp = components.get(lidx);
		if (comp instanceof Form) {
			Form form = (Form) comp;
			if (((Formrow) form.getChildren().get(idx)).isVisible()) {
				return ((Formrow) form.getChildren().get(idx)).getChildren().size();
			}
		} else if (comp instanceof Grid) {
			Grid grid = (Grid) comp;
			if (grid.getItemAtIndex(idx).isVisible()) {
				return grid.getItemAtIndex(idx).getChildren().size();
			}
		} else if (comp instanceof Listbox) {
			Listbox list = (Listbox) comp;
			if (list.getItemAtIndex(idx).isVisible()) {
				return list.getItemAtIndex(idx).getChildren().size();
			}
		}
		return 0;
	}

	/**
	 * Returns 0 when the head at visible index ridx is hidden or has no children.
	 */
	private int getEachHeaderColumnCount(Component table, int ridx) {
		XulElement head = null;
		head = getHead(table, ridx);
		if (head.isVisible() && !head.getChildren().isEmpty()) {
			return head.getChildren().size();
		} else {
			return 0;
		}
	}

	/**
	 * j counts visible heads seen so far. For heads [visible, hidden, visible], ridx 1 skips the
	 * hidden one and returns the third head.
	 */
	private XulElement getHead(Component table, int ridx) {
		Component[] heads = null;
		if (table instanceof Listbox) {
			Listbox listbox = (Listbox) table;
			Collection<Component> hds = listbox.getHeads();
			heads = hds.toArray(new Component[hds.size()]);
		} else if (table instanceof Grid) {
			Grid grid = (Grid) table;
			Collection<Component> hds = grid.getHeads();
			heads = hds.toArray(new Component[hds.size()]);
		}
		if (heads != null) {
			int j = -1;
			for (int i = 0; i < heads.length; i++) {
				Component head = heads[i];
				if (head.isVisible()) {
					++j;
				}
				if (j == ridx) {
					return (XulElement) head;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * A footer's span counts only visible header columns. Example: headers H0 visible, H1 hidden,
	 * H2 visible, with footers F1 (span 2) and F2 (span 1); F1 gets 1 and F2, starting at column
	 * 2, gets 1. When all covered columns are hidden the result is -1; any other 0 becomes 1.
	 */
	private int getColspan(Component comp) {
		int colspan = 0;
		if (comp instanceof Auxheader) {
			colspan = ((Auxheader) comp).getColspan();
		} else if (comp instanceof Cell) {
			colspan = ((Cell) comp).getColspan();
		} else if (comp instanceof Listcell) {
			colspan = ((Listcell) comp).getSpan();
		} else if (comp instanceof Gridfooter) {
			Gridfooter footer = (Gridfooter) comp;
			int realSpan = 0;
			Grid grid = footer.getGrid();
			if (grid.getGridhead() != null) {
				List<Gridheader> headers = grid.getGridhead().getChildren();
				List<Gridfooter> footers = ((Gridfoot) footer.getParent()).getChildren();
				int colIndex = 0;
				for (int i = 0; i < footers.size(); i++) {
					Gridfooter ftr = footers.get(i);
					if (ftr == footer) {
						int span = ftr.getSpan();
						for (int idx = 0; idx < span; idx++, colIndex++) {
							if (headers.get(colIndex).isVisible()) {
								++realSpan;
							}
						}
						break;
					} else {
						colIndex += ftr.getSpan();
					}
				}
			} else {
				realSpan = footer.getSpan();
			}
			colspan = (realSpan == 0 ? -1 : realSpan);
		} else if (comp instanceof Listfooter) {
			Listfooter footer = (Listfooter) comp;
			int realSpan = 0;
			Listbox lbox = footer.getListbox();
			if (lbox.getListhead() != null) {
				List<Listheader> headers = lbox.getListhead().getChildren();
				List<Listfooter> footers = ((Listfoot) footer.getParent()).getChildren();
				int colIndex = 0;
				for (int i = 0; i < footers.size(); i++) {
					Listfooter ftr = footers.get(i);
					if (ftr == footer) {
						int span = ftr.getSpan();
						for (int idx = 0; idx < span; idx++, colIndex++) {
							if (headers.get(colIndex).isVisible()) {
								++realSpan;
							}
						}
						break;
					} else {
						colIndex += ftr.getSpan();
					}
				}
			} else {
				realSpan = footer.getSpan();
			}
			colspan = (realSpan == 0 ? -1 : realSpan);
		}
		return (colspan == 0 ? 1 : colspan);
	}

	/**
	 * A rowspan of 0, or any component other than a Cell or Auxheader, becomes 1.
	 */
	private int getRowspan(Component cell) {
		int rowspan = 0;
		if (cell instanceof Cell) {
			rowspan = ((Cell) cell).getRowspan();
		} else if (cell instanceof Auxheader) {
			rowspan = ((Auxheader) cell).getRowspan();
		}
		return (rowspan == 0 ? 1 : rowspan);
	}

	private boolean isColtitle(Component comp) {
		if (comp instanceof Coltitle) {
			return true;
		}
		return false;
	}

	/**
	 * A Listbox counts its visible headers, else the spans of the visible cells in its first item.
	 * A Form counts the children of a leading Gridhead, or sums the colspans of its first Formrow.
	 * A Grid counts all header children, hidden ones included, else the colspans in its first row.
	 */
	private int getTotalColumns(Component table) {
		int totalCols = 0;
		if (table instanceof Listbox) {
			Listbox lbox = (Listbox) table;
			if (lbox.getListhead() != null) {
				for (Listheader header : (List<Listheader>) lbox.getListhead().getChildren()) {
					if (header.isVisible()) {
						++totalCols;
					}
				}
				return totalCols;
			} else if (lbox.getItemCount() > 0) {
				List<Listcell> cells = lbox.getItemAtIndex(0).getChildren();
				for (Listcell cell : cells) {
					if (cell.isVisible()) {
						totalCols += cell.getSpan();
					}
				}
				return totalCols;
			} else {
				return 0;
			}
		} else if (table instanceof Form) {
			Form form = (Form) table;
			Component firstChild = form.getFirstChild();
			if (firstChild instanceof Gridhead) {
				totalCols = firstChild.getChildren().size();
			} else if (firstChild instanceof Formrow) {
				Formrow row = (Formrow) firstChild;
				List<Cell> cells = row.getChildren();
				for (Cell cell : cells) {
					totalCols += cell.getColspan();
				}
				return totalCols;
			}
			return totalCols;
		} else if (table instanceof Grid) {
			Grid grid = (Grid) table;
			if (grid.getGridhead() != null) {
				return grid.getGridhead().getChildren().size();
			} else if (grid.getItemCount() > 0) {
				List<Component> cells = grid.getItemAtIndex(0).getChildren();
				for (Component cell : cells) {
					if (cell instanceof Cell) {
						totalCols += ((Cell) cell).getColspan();
					} else {
						++totalCols;
					}
				}
				return totalCols;
			} else {
				return totalCols;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Only an Elistbox with a button column yields 1; everything else yields 0.
	 */
	private int getBtnCols(Component table) {
		if (table instanceof Elistbox) {
			if (((Elistbox) table).hasButtonColumn()) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Items for a Listbox or Grid, direct children for a Form, and 0 for anything else.
	 */
	private int getTotalRows(Component table) {
		if (table instanceof Listbox) {
			return ((Listbox) table).getItemCount();
		} else if (table instanceof Form) {
			return ((Form) table).getChildren().size();
		} else if (table instanceof Grid) {
			return ((Grid) table).getItemCount();
		} else {
			return 0;
		}
	}

	/**
	 * Only visible heads count, matching the visible-head indexing in getHead.
	 */
	private int getHeadRows(Component table) {
		Collection<Component> heads = null;
		if (table instanceof Listbox) {
			heads = ((Listbox) table).getHeads();
		} else if (table instanceof Grid) {
			heads = ((Grid) table).getHeads();
		}
		if (heads != null) {
			int i = 0;
			for (Component head : heads) {
				if (head.isVisible()) {
					++i;
				}
			}
			return i;
		} else {
			return 0;
		}
	}

	/**
	 * Renders every row of a Listbox or Grid before widths are measured and before toPdf reads the
	 * cells.
	 */
	private void renderAll(Component table) {
		if (table instanceof Listbox) {
			((Listbox) table).renderAll();
		} else if (table instanceof Grid) {
			((Grid) table).renderAll();
		}
	}

	/**
	 * Fills the per-component arrays and tracks the widest total column width. If that exceeds the
	 * page width, it switches to A4 landscape, or, when wider still, to a page as wide as the
	 * table with height width/1.415; for example, 1200 gives a height of about 848.06.
	 */
	private void setDefaultInfo() {
		Component table;
		int lidx;
		int maxTableWidth = 0;
		int tempWidth = 0;
		final int size = components.size();
		tableBtnCol = new int[size];
		tableTotalRows = new int[size];
		tableTotalWidth = new int[size];
		tableTotalColumns = new int[size];
		tableHeadRows = new int[size];
		for (int i = 0; i < size;) {
			table = components.get(i);
			// Advances i here; the loop header has no increment step.
			lidx = i++;
			tableBtnCol[lidx] = getBtnCols(table);
			tableTotalColumns[lidx] = getTotalColumns(table);
			tableTotalRows[lidx] = getTotalRows(table);
			tableHeadRows[lidx] = getHeadRows(table);
			renderAll(table);
			// One slot per non-button column; setWidthInfo fills the slots in place.
			tableEachColWidth.add(lidx, new float[tableTotalColumns[lidx] - tableBtnCol[lidx]]);
			setWidthInfo(table, lidx, "Default");
			// The first component sets the maximum directly, and later ones replace it only when
			// wider.
			if (lidx > 0) {
				tempWidth = tableTotalWidth[lidx];
				if (tempWidth > maxTableWidth) {
					maxTableWidth = tempWidth;
				}
			} else {
				maxTableWidth = tableTotalWidth[lidx];
			}
		}
		if (maxTableWidth > doc.getPageWidth()) {
			if (maxTableWidth > PdfDoc.PAGESIZE_A4_LANDSCAPE[0]) {
				doc.setPageSize(maxTableWidth, (float) (maxTableWidth / 1.415));
			} else {
				doc.setPageSize(PdfDoc.PAGESIZE_A4_LANDSCAPE);
			}
		}
	}
}
