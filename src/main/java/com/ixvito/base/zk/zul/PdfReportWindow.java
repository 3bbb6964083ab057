/*
 * Report window that shows its result as a PDF in an iframe on the page. Until a report exists,
 * the center region holds a grey placeholder. toPdfByJasper renders the PDF, stores the Jasper
 * path, beans and parameters, and swaps the placeholder for the iframe. toDefaultXls fills the
 * same report again from those stored values and exports it as XLS, so it depends on an earlier
 * PDF run.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.report.pdf.ToPdfException;
import com.ixvito.base.zk.report.pdf.ToPdfHelper;
import com.ixvito.base.zk.ui.Executions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRXlsExporter;

import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.UiException;

public class PdfReportWindow extends ReportStyleWindow {
	private final static Logger log = LoggerFactory.getLogger(PdfReportWindow.class);
	
	private Center center;
	private Iframe pdfFrame;
	private Div blankDoc;
	
	/**
	 * Set by toPdfByJasper and read by toDefaultXls; null until a PDF has been produced.
	 */
	private String jasperFilePath;
	private List datas;
	private Map parameters;
	
	
	@Override
	void renderLayout(){
		//render layout
		super.renderNonIndexLayout();
		
		//layout
		center = new Center();	
		
		// The placeholder fills the center until the first PDF arrives; the iframe is created here
		// but attached only once it has content.
		blankDoc = new Div();
		blankDoc.setStyle("background:#DDD;padding:10px 17%;");
		blankDoc.setParent(center);
		blankDoc.setVflex("1");
		blankDoc.setHflex("1");
		Div div = new Div();
		div.setStyle("background:white;height:100%");
		div.setParent(blankDoc);
		new Image("~./js/pcc/base/zul/img/1pxTransparent.gif").setParent(div);
		
		pdfFrame = new Iframe();
		pdfFrame.setVflex("1");
		pdfFrame.setHflex("1");

		//region
		super.addLayoutRegionToMainAreaContainer(center);
	}
	
	LayoutRegion getMainRegion(){
		return center;
	}
	
	@Override
	void _onBeforeCreate(){
		super._onBeforeCreate();
		
		//always open
		Queryarea qArea = super.getQueryArea();
		// The query area is opened only when no explicit open state was set and it is still
		// closed, so a configured choice is kept.
		if(!qArea.hadSetOpen() && !qArea.isOpen())
			qArea.setOpen(true);
	}
	
	@Override
	boolean _onAfterQuery(){
		super._onAfterQuery();
		
		// Reports whether a PDF has been loaded into the iframe, whatever the superclass returned.
		if(pdfFrame.getContent() != null)
			return true;
		else
			return false;
	}

	//override toPdf
	@Override
	protected void toPdfByJasper(String resultFileName,
			String jasperPath, List beanList, Map parameters) {
		
		// A null file name falls back to Report.pdf, which becomes the name of the media shown in
		// the iframe.
		if(resultFileName == null) resultFileName = "Report.pdf";
		
        try {
			jasperFilePath = jasperPath;
			datas = beanList;
			this.parameters = parameters;
			
			byte[] data = ToPdfHelper.toPdfByJasper(jasperPath, beanList, parameters);
			
			HttpServletResponse response = (HttpServletResponse)Executions.getCurrent().getNativeResponse();
			response.setHeader("Expires", "0");
			response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
			response.setHeader("Pragma", "public");  
			response.setContentType("application/pdf");
			response.setContentLength(data.length);
			
			//content
			Media media = null;
			media = new AMedia(resultFileName,"pdf","application/pdf;charset=UTF-8",data);
			
			pdfFrame.setContent(media);
			
			// Removing the placeholder and attaching the iframe to the center shows the PDF in
			// place of the grey page.
			blankDoc.detach();
			pdfFrame.setParent(center);
		} catch (ToPdfException e) {
			throw new UiException(e);
		}           
    }
	
	private static InputStream getInputStream(String filePath) throws IOException {
		//for web test
		File file = new File(filePath);
		// A plain file path is tried first; otherwise the path is opened as a vfs: URL, which
		// throws MalformedURLException when no handler for that protocol is registered.
		if(file.exists())
		{
			return new FileInputStream(file);
		}
        
        //for vfs test
        URL url = new URL("vfs:"+filePath);
        return url.openStream();
    }
	
	@Override
	//override outputDefaultXls
	protected void toDefaultXls(String resultFileName) {

		if(resultFileName == null) resultFileName = "Report.xls";
		
		try {
			JRXlsExporter exporter = new JRXlsExporter();           
            JRDataSource dataSource = new JRBeanCollectionDataSource(datas);           
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            
            // Uses the path stored by the last toPdfByJasper call; with no earlier call the path
            // is null, so File construction fails with NullPointerException, which is wrapped
            // below.
            InputStream jasper = getInputStream(jasperFilePath);
            JasperPrint jasperPrint;
            try {
                jasperPrint = JasperFillManager.fillReport(jasper, parameters, dataSource);
            } finally {
                jasper.close();
            }
            exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);               
            exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,baos);               
            exporter.exportReport();  
            
            byte[] content = baos.toByteArray();

            toXls(resultFileName, content);
                           
		} catch(Exception e){ 
			// Any failure, including I/O and Jasper errors, becomes an unchecked UiException.
			throw new UiException(e);
		}
	}
	
	//override hasPermission
	@Override
	public boolean getPermissionOfPDF(String limitNo){
		// Returns false for any limitNo, so this window reports no PDF permission.
		return false;
	}
	
	@Override
	public boolean hasAnyPermissionOfPDF(){
		return false;
	}

}
