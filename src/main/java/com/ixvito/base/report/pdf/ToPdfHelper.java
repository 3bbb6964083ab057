/*
 * Produces PDF bytes in three ways: by laying out the program's own table model (PdfDoc holding
 * PdfTable rows and cells) with iText, by running JasperReports templates, and by joining existing
 * PDFs page by page. For the table model, toPdf first builds the head and foot tables only to
 * measure them and widens the top and bottom margins by their heights. It then streams the body
 * tables while the HeaderFooter page event leaves a blank template on every page. When the
 * document closes, those templates are filled with regenerated head and foot tables that now know
 * the page number and the page total. generateTable turns one PdfTable into a PdfPTable and
 * settles the borders between neighbouring cells so that adjacent cells do not both draw a shared
 * edge. A static initializer sets JasperReports PDF font defaults when the class loads.
 */
package com.ixvito.base.report.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPTableEvent;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.ixvito.base.bean.MapBean;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.util.JRProperties;

public class ToPdfHelper {
	private static final Logger log = LoggerFactory.getLogger(ToPdfHelper.class);
	/**
	 * Classpath resource used both by BaseFont.createFont in generateTable and as the
	 * JasperReports default PDF font name.
	 */
	protected static final String DEFAULT_FONT_NAME = "/com/ixvito/base/report/ARIALUNI.TTF";
	static {
		// Defaults are filled in only for keys that jasperreports.properties does not set, so an
		// explicit value in that file wins. The defaults are the bundled font, Identity-H encoding
		// and embedding. If loading throws, the error is only logged and none of the defaults are
		// set.
		try {		
            Properties prop = JRProperties.loadProperties("jasperreports.properties", new Properties());
            boolean hasFontNameKey = false;
            boolean hasEncodingKey = false;
            boolean hasEmbeddedKey = false;
            String fontNameKey = "net.sf.jasperreports.default.pdf.font.name";
            String encodingKey = "net.sf.jasperreports.default.pdf.encoding";
            String embeddedKey = "net.sf.jasperreports.default.pdf.embedded";
			// With no properties loaded, all three flags stay false and all three defaults are
			// applied.
			if (prop != null) {
	            hasFontNameKey = prop.containsKey(fontNameKey);
	            hasEncodingKey = prop.containsKey(encodingKey);
	            hasEmbeddedKey = prop.containsKey(embeddedKey);
			}
            if (!hasFontNameKey) {
            	JRProperties.setProperty(fontNameKey, DEFAULT_FONT_NAME);
            }
            if (!hasEncodingKey) {
            	JRProperties.setProperty(encodingKey, BaseFont.IDENTITY_H);
            }
            if (!hasEmbeddedKey) {
            	JRProperties.setProperty(embeddedKey, true);
            }
        } catch (JRException e) {
            log.error(e);
        } 
	}
	
	/**
	 * Head and foot lists may be null, but the body list is iterated without a check, so it must
	 * be non-null. iText failures are wrapped in ToPdfException.
	 */
	public static byte[] toPdf(PdfDoc doc)throws ToPdfException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		List<PdfTable> headTables = doc.getPageHeadTables();
		List<PdfTable> bodyTables = doc.getPageBodyTables();
		List<PdfTable> footTables = doc.getPageFootTables();

		try {
			// These head and foot tables exist only to measure their heights and are then
			// discarded; page index labels render with zeros here, and the visible copies are
			// drawn in HeaderFooter.onCloseDocument.
			float headTableHeight = 0;
			float footTableHeight = 0;
			if(headTables != null){
				for (PdfTable table : headTables) {
					PdfPTable ptable = generateTable(table, doc);
					headTableHeight += ptable.getTotalHeight();
				}
			}
			if(footTables != null){
				for (PdfTable table : footTables) {
					PdfPTable ptable = generateTable(table, doc);
					footTableHeight+= ptable.getTotalHeight();
				}
			}
			// Example: top margin 36 and head tables of 20 and 30 points give a top margin of 86,
			// so body content starts below the head area.
			float marginT = doc.getTopMargin() + headTableHeight;
			float marginB = doc.getBottomMargin() + footTableHeight;
			float marginL = doc.getLeftMargin();
			float marginR = doc.getRightMargin();
			Rectangle pageSize = new Rectangle(doc.getPageWidth(), doc.getPageHeight());
			
			Document document = new Document(pageSize, marginL, marginR, marginT, marginB);
			PdfWriter writer = PdfWriter.getInstance(document, baos);
			HeaderFooter event = new HeaderFooter(doc);
			// HeaderFooter.onEndPage reads this box back to size the template it places on each
			// page.
			writer.setBoxSize("art", pageSize);
			writer.setPageEvent(event);
			document.open();
			for (int i=0; i< bodyTables.size(); i++) {
				document.add(generateTable(bodyTables.get(i), doc));
			}
			// Closing fires onCloseDocument, which fills the templates, so the byte array is
			// complete only after this call.
			document.close();
		} catch (DocumentException e) {
			throw new ToPdfException(e);
		} catch (IOException e) {
			throw new ToPdfException(e);
		}
		return baos.toByteArray();
	}

	/**
	 * Used for measuring and for body tables, so page index labels in them show 0 for both page
	 * and total.
	 */
	private static PdfPTable generateTable(PdfTable table, PdfDoc doc) throws DocumentException, IOException {
		return generateTable(table, doc, 0, 0);
	}
		
	/**
	 * pageNum and pageNums are passed to String.format for page index labels. The call can rewrite
	 * the table's column widths through rearrangeColsWidth.
	 */
	@SuppressWarnings("deprecation")
	private static PdfPTable generateTable(PdfTable table, PdfDoc doc, int pageNum, int pageNums) throws DocumentException, IOException{
		PdfPTable ptable = new PdfPTable(table.getColumns());
		float tableTotalWidth = doc.getPageWidth();
		float tableTotalHeight = doc.getPageHeight();
		ptable.setWidthPercentage(100f);
		// Tables not found in the body list (head and foot tables) are sized to the area inside
		// the margins; the lookup relies on PdfTable.equals.
		if(doc.getPageBodyTables().indexOf(table) < 0){			
			tableTotalWidth -= doc.getLeftMargin()+doc.getRightMargin();
			tableTotalHeight -= doc.getTopMargin()+doc.getBottomMargin();
		}
		if(table.getWidths() != null){			
			if(table.getWidth() < doc.getPageWidth()){				
				rearrangeColsWidth(table, doc);	//to get right width of rearranged table			
			}
			Rectangle r = new Rectangle(tableTotalWidth, tableTotalHeight);
			// iText converts the absolute column widths into relative widths and a percentage of
			// r's width.
			ptable.setWidthPercentage(table.getWidths(), r);
		}
		
		// With a total width set, iText computes row heights as rows are added, which is what
		// gives getTotalHeight a value in toPdf.
		ptable.setTotalWidth(tableTotalWidth);
		int headerRows = 0;
		int footerRows = 0;
		
		// Order matters: iText treats the last footerRows of the header rows as the footer, so
		// foot rows follow the head rows directly and are counted into headerRows. Example: 2 head
		// rows and 1 foot row give headerRows 3 and footerRows 1, repeated on every page the table
		// spans.
		List<PdfRow> rows = new ArrayList<PdfRow>();
		if(table.getHeadRows() != null){
			rows.addAll(table.getHeadRows());
			headerRows = table.getHeadRows().size();
		}
		if(table.getFootRows() != null){
			rows.addAll(table.getFootRows());
			headerRows+=table.getFootRows().size();
			footerRows = table.getFootRows().size();
		}
		if(table.getBodyRows() != null){
			rows.addAll(table.getBodyRows());
		}
		// no repeated header/footer rows when they would take up the whole table
		if(headerRows >= rows.size()){
			headerRows = 0;
			footerRows = 0;
		}

		// The font is loaded again for every table that is built.
		BaseFont bfChinese = BaseFont.createFont(DEFAULT_FONT_NAME, BaseFont.IDENTITY_H, true);
		ptable.setHeaderRows(headerRows);
		ptable.setFooterRows(footerRows);
		int rowIdx = 0;
		// For each cell spanning several rows, stores "rowspan,lastRow" under the position just
		// left of that cell; later rows read it to share the border between the spanning cell and
		// its left neighbour. Entries are never removed, so a later span at the same key replaces
		// an earlier one. Example: in row 0, a cell at position 2 with rowspan 3 stores key 1 as
		// "3,2".
		Map<Integer, String> inf = new HashMap<Integer, String>();
		// Only tables without head rows get this event, and it is given the source table.
		if(table.getHeadRows() == null){			
			PdfPTableEvent event = new PdfTableEventTopBorder();
			ptable.setTableEvent(event);
			((PdfTableEventTopBorder) event).setOrgTable(table);
		}
		for(PdfRow row: rows){
			List<PdfCell> cells = row.getCells();
			int colIdx = 0;
			int rowSpan = 0;
			int rowSpanEndRow = 0;			
			for(PdfCell cell: cells){

				PdfPCell pcell = new PdfPCell();	
				// A spanning cell in the first position is stored under key -1, which no lookup
				// key (always at least 0) can match.
				if (cell.getRowspan() > 1) {
					inf.put(colIdx-1, new StringBuilder(String.valueOf(cell.getRowspan())).append(",").append(rowIdx + cell.getRowspan() - 1).toString());
				}
				if(cell.getBgColor()!= null){
					pcell.setBackgroundColor(new BaseColor(cell.getBgColor()));
				}
				if(cell.getBorderColorLeft() != null){
					pcell.setBorderColorLeft(new BaseColor(cell.getBorderColorLeft()));
				}
				if(cell.getBorderColorTop() != null){
					pcell.setBorderColorTop(new BaseColor(cell.getBorderColorTop()));								
				}
				if(cell.getBorderColorBottom() != null){
					pcell.setBorderColorBottom(new BaseColor(cell.getBorderColorBottom()));
				}
				
				// Widths are halved because a shared edge is drawn by one neighbour only; top
				// widths are zeroed after the first row further down.
				pcell.setBorderWidthTop(cell.getBorderWidthsTop()/2);
				pcell.setBorderWidthBottom(cell.getBorderWidthsBottom()/2);
				// Only the first cell keeps a left border; every other left edge is drawn as the
				// right border of the cell before it.
				if(colIdx==0){
					pcell.setBorderWidthLeft(cell.getBorderWidthsLeft()/2);
				} else{
					pcell.setBorderWidthLeft(0);
				}
				// The right edge takes the next cell's left colour unless that is null or
				// LIGHT_GRAY, which count as unset. Its width is 0 when the next cell has no
				// border; otherwise it is half the next cell's left width, unless that width is 1,
				// in which case this cell's own right width is used.
				if(colIdx+1<cells.size()){
					if(cells.get(colIdx+1).getBorderColorLeft() != Color.LIGHT_GRAY && cells.get(colIdx+1).getBorderColorLeft() != null){
						pcell.setBorderColorRight(new BaseColor(cells.get(colIdx+1).getBorderColorLeft()));						
					}else{
						if(cell.getBorderColorRight()!= null){
							pcell.setBorderColorRight(new BaseColor(cell.getBorderColorRight()));
						}
					}
					if(!cells.get(colIdx+1).isBorder()){
						pcell.setBorderWidthRight(0);					
					}else{
						if(cells.get(colIdx+1).getBorderWidthsLeft() != 1){
							pcell.setBorderWidthRight(cells.get(colIdx+1).getBorderWidthsLeft()/2);
						}else{
								pcell.setBorderWidthRight(cell.getBorderWidthsRight()/2);
						}
					}
				}else{
					if(cell.getBorderColorRight()!= null){
						pcell.setBorderColorRight(new BaseColor(cell.getBorderColorRight()));
					}
					pcell.setBorderWidthRight(cell.getBorderWidthsRight()/2);		
				}					
				// nCol is the last position this cell covers and nRow the first row below it; e.g.
				// a cell at position 1 with colspan 2 and rowspan 1 in row 0 gives nCol 2 and nRow
				// 1.
				int nCol = cell.getColspan()+colIdx-1;
				int nRow = cell.getRowspan() + rowIdx;
				int amtCol = 0;
				
				if(nRow < rows.size()){	//modify next row
					PdfRow nextRow = rows.get(nRow);
					// amtCol becomes the last position covered by next-row cell i; colspans 2, 1,
					// 1 give 1, 2, 3. Every cell that passes the check below applies its top
					// border to this cell's bottom edge, so the last match wins.
					for(int i=0; i<nextRow.getCells().size(); i++){
						amtCol = amtCol + nextRow.getCells().get(i).getColspan() - (i == 0? 1 : 0);
						if(nCol > amtCol && nCol >= nextRow.getNumOfColumns()){	// for cell end at the end of the cells of that row, the amtCol will be less than nCol due to rowspan.
							amtCol+=cell.getColspan();
						}
						if(amtCol >= nCol && nCol >= i){
							
							if(cell.isBorder()){								
								if(rows.get(nRow).getCells().get(i).getBorderColorTop() != null && rows.get(nRow).getCells().get(i).getBorderColorTop() != Color.LIGHT_GRAY){
									pcell.setBorderColorBottom(new BaseColor(rows.get(nRow).getCells().get(i).getBorderColorTop()));
								}
								if(rows.get(nRow).getCells().get(i).getBorderWidthsTop() != 1){									
									pcell.setBorderWidthBottom(rows.get(nRow).getCells().get(i).getBorderWidthsTop()/2);
								}
							}
						}
					}
				}
				// Rows after the first drop their top edge because the row above supplies it
				// through its bottom border.
				if(rowIdx > 0){
					int idx = cell.getColspan()+colIdx-1;		
					pcell.setBorderWidthTop(0);
					// A match means this cell ends just left of a cell that spans down from an
					// earlier row.
					if(inf.get(idx) != null){
						String spanInfo = inf.get(idx);
						// Example: "3,2" gives rowSpanEndRow 2 and rowSpan 3, so the span starts
						// in row 2-3+1 = 0.
						rowSpanEndRow = Integer.parseInt(spanInfo.substring(spanInfo.lastIndexOf(",")+1, spanInfo.length()));
						rowSpan = Integer.parseInt(spanInfo.substring(0, spanInfo.indexOf(",")));						
						if(rowIdx <= rowSpanEndRow){
							if(rows.get(rowIdx).getCells().size() > colIdx+1){
								if(rows.get(rowIdx).getCells().get(colIdx+1).getBorderColorLeft() != null && rows.get(rowIdx).getCells().get(colIdx+1).getBorderColorLeft() != Color.LIGHT_GRAY){
									// Reaches the spanning cell already added to ptable in its
									// starting row and gives it this row's next-cell left border,
									// under the same null, LIGHT_GRAY and width-1 rules.
									ptable.getRow(rowSpanEndRow-rowSpan+1).getCells()[idx+1].setBorderColorRight(new BaseColor(rows.get(rowIdx).getCells().get(colIdx+1).getBorderColorLeft()));								
								}
								if(rows.get(rowIdx).getCells().get(colIdx+1).getBorderWidthsLeft() != 1){
									ptable.getRow(rowSpanEndRow-rowSpan+1).getCells()[idx+1].setBorderWidthRight(rows.get(rowIdx).getCells().get(colIdx+1).getBorderWidthsLeft()/2);								
								}
							}
							// The current cell's right edge follows the spanning cell's left
							// border in its starting row, using the same rules as for an ordinary
							// next cell.
							if(rows.get(rowSpanEndRow-rowSpan+1).getCells().get(idx+1).getBorderColorLeft() != Color.LIGHT_GRAY && rows.get(rowSpanEndRow-rowSpan+1).getCells().get(idx+1).getBorderColorLeft() != null){
								pcell.setBorderColorRight(new BaseColor(rows.get(rowSpanEndRow-rowSpan+1).getCells().get(idx+1).getBorderColorLeft()));						
							}else{
								if(cell.getBorderColorRight()!= null){
									pcell.setBorderColorRight(new BaseColor(cell.getBorderColorRight()));
								}
							}
							if(!rows.get(rowSpanEndRow-rowSpan+1).getCells().get(idx+1).isBorder()){
								pcell.setBorderWidthRight(0);					
							}else{
								if(rows.get(rowSpanEndRow-rowSpan+1).getCells().get(idx+1).getBorderWidthsLeft() != 1){
									pcell.setBorderWidthRight(rows.get(rowSpanEndRow-rowSpan+1).getCells().get(idx+1).getBorderWidthsLeft()/2);
								}else{
										pcell.setBorderWidthRight(cell.getBorderWidthsRight()/2);
								}
							}
						}						
					}
				}	
				
				pcell.setHorizontalAlignment(cell.getAlign());	
				pcell.setVerticalAlignment(cell.getValign());				
				pcell.setColspan(cell.getColspan());	
				pcell.setRowspan(cell.getRowspan());
				pcell.setPaddingLeft(cell.getLeftPadding());
				// useAscender places text by the font ascender, and useBorderPadding adds the
				// border width to the padding so text clears thick borders.
				pcell.setUseAscender(true);
				pcell.setUseBorderPadding(true);				
				Phrase phrase = new Phrase();
				// Elements are appended to one phrase in list order; other element types are
				// skipped.
				for(PdfElement element: cell.getElements()){				
					if(element instanceof PdfLabel){
						PdfLabel label = (PdfLabel) element;		
						Font font = new Font(bfChinese, label.getFontSize(), label.getFontStyle(), new BaseColor(label.getFontColor()));	
						Paragraph para = new Paragraph(label.getValue(), font);
						phrase.add(new Phrase(para));
					} else if(element instanceof PdfImage){

						PdfImage img = (PdfImage)element;
						Image itextImg = null;
						// An image without content adds nothing to the cell.
						if(img.getContent() != null){
							itextImg = Image.getInstance(img.getContent());
							if(img.getHeight()>0 || img.getWidth()>0){
								if(img.getHeight()>0 && img.getWidth()>0){
									itextImg.scaleAbsolute(img.getWidth(), img.getHeight());
								} else{
									// With a single dimension the image scales uniformly: a height
									// of 50 on a 200-point image gives 25 percent.
									float percent = 0;
									if(img.getHeight()>0){
										percent = img.getHeight()/itextImg.getHeight()*100;
									} else if(img.getWidth()>0){
										percent = img.getWidth()/itextImg.getWidth()*100;
									}
									itextImg.scalePercent(percent);
								}
							}else{
								// With no size given, an image wider than about 90 percent of the
								// cell is set to 87 percent of the column width at this cell's
								// position, and only its width changes. Example: column 100,
								// colspan 1, image 95 gives 105.45 > 100, so the width becomes 87.
								// This path reads table.getWidths(), so it needs widths set.
								if(itextImg.getWidth()*1.11 > table.getWidths()[colIdx]*cell.getColspan()){
									itextImg.scaleAbsoluteWidth(table.getWidths()[colIdx] * (float) 0.87);
								} else if(cell.getRowspan()>1){
									itextImg.scaleToFit(itextImg.getWidth(), itextImg.getHeight());
								} else{
									itextImg.scaleAbsolute(itextImg.getWidth(), itextImg.getHeight());
								}
							}
							Chunk chunk = new Chunk(itextImg, 0, 0);
							phrase.add(new Phrase(chunk));
						}
					} else if(element instanceof PdfPageIndexLabel){
						PdfPageIndexLabel pgLabel = (PdfPageIndexLabel) element;		
						Font font = new Font(bfChinese, pgLabel.getFontSize(), pgLabel.getFontStyle(), new BaseColor(pgLabel.getFontColor()));	
						// Example: format "%d/%d" with page 3 of 7 gives "3/7"; during measuring
						// and for body tables it gives "0/0".
						Paragraph para = new Paragraph(String.format(pgLabel.getFormat(), pageNum, pageNums), font);
						phrase.add(new Phrase(para));						
					}
				}							
				// addElement puts the cell into composite mode, where iText uses the paragraph's
				// alignment instead of the cell's, so the alignment is set here as well.
				Paragraph paragraph = new Paragraph(phrase);
				paragraph.setAlignment(cell.getAlign());				
				pcell.addElement(paragraph);
				ptable.addCell(pcell);		
				colIdx++;
			}
			rowIdx++;
		}
		return ptable;
	}
	
	/**
	 * Spreads the width left between the table width and the available width over the columns,
	 * changing the table's width array in place and storing it back.
	 */
	private static void rearrangeColsWidth(PdfTable table, PdfDoc doc) {
		
		float pageWidth = doc.getPageWidth();		
		if(doc.getPageBodyTables().indexOf(table) < 0){			
			pageWidth-= doc.getLeftMargin()+doc.getRightMargin();
		}
		int columns = table.getColumns();
		float[] widths = table.getWidths();		
		List<PdfCell> cells = null;
		// A negative row index leaves cells null, and then the first mode adds nothing. The chosen
		// row needs at least as many cells as there are columns.
		int row = table.getRowHasTotalColumns();
		if(row>=0){			
			if(table.getHeadRows() != null){
				cells = table.getHeadRows().get(row).getCells();
			}else if(table.getBodyRows() != null){
				cells = table.getBodyRows().get(row).getCells();
			}
		}
		float extraWidth = 0;
		for(int idx=0; idx<columns; idx++){				
			
			log.debug("rearrange before cols:{}, width:{}", idx, widths[idx]);
			// Example: available 500, table 400, 5 columns with 1 invisible gives a share of 25
			// per step. A column with width 0 or not marked rearrangeable passes its share on, so
			// the next eligible column gets 50. A share left after the last eligible column is
			// dropped.
			if(table.getUseAutowidthCols() == 0){
				extraWidth += (pageWidth-table.getWidth())/(table.getColumns()-table.getInvisibelCols());
				if(cells != null){
					if(cells.get(idx).isRearrangeWidth() && widths[idx] != 0){
						widths[idx] +=  extraWidth;				
						extraWidth = 0;
					}
				}
			} else{			
				// Only columns marked -1 are filled, each with an equal part: 100 left over and 2
				// auto-width columns give 50 each.
				if(widths[idx] == -1){
					widths[idx] = (pageWidth-table.getWidth())/table.getUseAutowidthCols();
				}
			}
			log.debug("rearrange after cols:{}, width:{}", idx, widths[idx]);
		}
		table.setWidths(widths);
	}
	/**
	 * A local file is used first; otherwise the path is opened as a "vfs:" URL, which needs a
	 * handler for that scheme, or new URL throws MalformedURLException. The caller must close the
	 * stream.
	 */
	private static InputStream getInputStream(String filePath) throws IOException{
		File file = new File(filePath);
		if(file.exists()){
			return new FileInputStream(file);
		}
		URL url = new URL("vfs:"+filePath);
		return url.openStream();
	}
	
	/**
	 * Null arguments raise IllegalArgumentException, which is caught below and reported as
	 * ToPdfException like any other failure.
	 */
	public static byte[] toPdfByJasper(String jasperPath, List beanList, Map parameters) throws ToPdfException{
		
		try {
			if(jasperPath == null){
				throw new IllegalArgumentException("The jasperPath cannot be null");
			}
			if(beanList == null){
				throw new IllegalArgumentException("The beanList cannot be null");
			}	
			
			// Only the first element decides the data source type, and an empty list gets a bean
			// data source.
			boolean isMapBean = !beanList.isEmpty() && (beanList.get(0) instanceof MapBean);
			JRDataSource ds;
			if(isMapBean){
				ds = new JRMapCollectionDataSource(beanList);
			}else{
				ds = new JRBeanCollectionDataSource(beanList);
			}
			InputStream is = getInputStream(jasperPath);
			try {
				return JasperRunManager.runReportToPdf(is, parameters, ds);
			} finally {
				is.close();
			}

		} catch (Exception e) {
			throw new ToPdfException(e);
		}
		
	}
	
	/**
	 * The template is compiled on every call, and a bean data source is used whatever the list
	 * holds.
	 */
	public static byte[] toPdfByJrxml(String jrxmlPath, List beanList, Map parameters) throws ToPdfException{
		
		try {
			if(jrxmlPath == null){
				throw new IllegalArgumentException("The jrxmlPath cannot be null");
			}
			if(beanList == null){
				throw new IllegalArgumentException("The beanList cannot be null");
			}			
			
			InputStream is = getInputStream(jrxmlPath);
			JasperReport jasperReport;
			try {
				jasperReport = JasperCompileManager.compileReport(is);
			} finally {
				is.close();
			}
			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(beanList);
			return JasperRunManager.runReportToPdf(jasperReport, parameters, dataSource);

		} catch (Exception e) {
			throw new ToPdfException(e);
		}
		
	}
	
	/**
	 * The inputs are gathered into a list and merged in argument order.
	 */
	public static byte[] mergePdfContents(byte[] ... pdfContents) throws ToPdfException {
		List<byte[]> files = CollectionUtils.newArrayList(pdfContents);
		return mergePdfContents(files);
	}
	
	/**
	 * The output page size comes from page 1 of the first input; an empty list fails at get(0) and
	 * is reported as ToPdfException. Every page of every input is copied in order.
	 */
	public static byte[] mergePdfContents(List<byte[]> pdfContents) throws ToPdfException {
		try {	
			Document document = new Document(new PdfReader(pdfContents.get(0)).getPageSize(1));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfCopy copy = new PdfCopy(document, out);
			document.open();
			for (int i = 0; i < pdfContents.size(); i++) {
				PdfReader reader = new PdfReader(pdfContents.get(i));
				int n = reader.getNumberOfPages();
				for (int j = 1; j <= n; j++) {
					document.newPage();
					PdfImportedPage page = copy.getImportedPage(reader, j);
					copy.addPage(page);
				}
			}
			document.close();
			
			return out.toByteArray();
		} catch (Exception e) {
			throw new ToPdfException(e);
		}
	}
	
	/**
	 * Places an empty template on each page as it ends and fills all of them at close, when the
	 * page total is known.
	 */
	private static class HeaderFooter extends PdfPageEventHelper {
		List<PdfTemplate> pageInfos = new ArrayList<PdfTemplate>();
		PdfDoc doc;
		public HeaderFooter(PdfDoc doc){			
			this.doc = doc;
		}
	
		public void onEndPage(PdfWriter writer, Document document) {
			Rectangle rect = writer.getBoxSize("art");
			try {

				// The template covers the whole art box and is drawn at the page origin now;
				// whatever is written into it at close then appears on that page.
				PdfTemplate pageInfo = writer.getDirectContent().createTemplate(rect.getRight(), rect.getHeight());
				pageInfos.add(pageInfo);
				Image totalImg = Image.getInstance(pageInfo);
	            writer.getDirectContent().addImage(totalImg,totalImg.getScaledWidth(), 0, 0,totalImg.getScaledHeight(), 0, 0, true);

			} catch (DocumentException e) {
				// On failure, the stack trace is printed and the page gets no template.
				e.printStackTrace();
			}
			
		}
		public void onCloseDocument(PdfWriter writer, Document document) {

			// At close the writer's page number is one past the last written page.
			int pageCount = writer.getPageNumber()-1;
			List<PdfTable> headTables = doc.getPageHeadTables();
			List<PdfTable> footTables = doc.getPageFootTables();
			// Template i belongs to page i+1; head and foot tables are regenerated per page so
			// their page index labels show that page.
			for(int i=0; i<pageInfos.size(); i++){
				PdfTemplate pageInfo = pageInfos.get(i);
				try {
					if(headTables != null){
						
						float headOffset = 0;
						for(int h=0; h<headTables.size(); h++){
							PdfPTable table = generateTable(headTables.get(h), doc, i+1, pageCount);
							if(table != null){
								// Head tables are stacked from half the configured top margin below
								// the page top; foot tables are stacked from half the configured bottom
								// margin below the enlarged bottom margin set in toPdf.
								float yPos = document.getPageSize().getHeight() - doc.getTopMargin()/2 - headOffset;
								table.writeSelectedRows(0, -1, document.leftMargin(),yPos, pageInfo);
								headOffset += table.getTotalHeight();
							}				
						}
					}
					if(footTables != null){

						float footOffset = 0;
						for(int f=0; f<footTables.size(); f++){
							PdfPTable table = generateTable(footTables.get(f), doc, i+1, pageCount);
							if(table != null){
								// Example: configured bottom margin 40 and foot tables totalling
								// 60 give document.bottomMargin() 100, so a single 60-point foot
								// table spans from 80 down to 20.
								float yPos = document.bottomMargin() - doc.getBottomMargin()/2 - footOffset;
								table.writeSelectedRows(0, -1, document.leftMargin(), yPos, pageInfo);
								footOffset += table.getTotalHeight();
							}							
						}
					}
					
					
				} catch (DocumentException e) {
					
					// A failure on one page is printed, and the loop goes on with the next page.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
			
		}
	}
}
