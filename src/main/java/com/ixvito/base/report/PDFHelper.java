/*
 * Generates a PDF from a compiled JasperReports report into an in-memory stream. Callers set the
 * report path, the parameters, and either a JRDataSource or a bean list through the setters, then
 * call generatePDFByTemplate. That method reads those fields at the moment it is called.
 */
package com.ixvito.base.report;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPTable;
import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.report.pdf.ToPdfHelper;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Use {@link ToPdfHelper#toPdfByJasper(String, List, Map)}, which this calls for a bean list.
 */
@Deprecated
public class PDFHelper {
	private String src;
	/**
	 * When this is non-null, generatePDFByTemplate uses it instead of data, even if the bean list
	 * was set later.
	 */
	private JRDataSource dataSource;
	private List<BaseBean> data;
	private Map param;

	public void setSrc(String path) {
		this.src = path;
	}

	public void setDataSource(JRDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Stores into data only, so a JRDataSource set earlier stays in place and still takes
	 * precedence.
	 */
	public void setDataSource(List<BaseBean> data) {
		this.data = data;
	}

	public void setParameters(Map param) {
		this.param = param;
	}

	/**
	 * The String overload of fillReport treats path as the file name of a compiled report.
	 */
	private JasperPrint fillManager(String path, Map param, JRDataSource dataSource) throws Exception {
		return JasperFillManager.fillReport(path, param, dataSource);
	}

	/**
	 * Fills the compiled report set by setSrc from the JRDataSource when one is set, else from the
	 * bean list; failures are rethrown unchecked.
	 */
	public ByteArrayOutputStream generatePDFByTemplate() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Either branch yields the whole PDF as a byte array, which is copied once into a new
			// stream.
			out.write(dataSource != null ? JasperExportManager.exportReportToPdf(fillManager(src, param, dataSource))
					: ToPdfHelper.toPdfByJasper(src, data, param));
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected PdfPTable getHeaderTable(int x, int y, int width) {
		return null;
	}

	protected PdfPTable getFooterTable(int width) {
		return null;
	}

	public String getReportTitle() {
		return null;
	}

	public void setReportTitle(String reportTitle) {
	}

	public Boolean getByPDFSize() {
		return null;
	}

	public void setByPDFSize(Boolean byPDFSize) {
	}

	public float getSpacingAfter() {
		return -1f;
	}

	public void setSpacingAfter(float spacingAfter) {
	}

	public void setPageSize(Rectangle pagesize) {
	}

	public Rectangle getPageSize() {
		return null;
	}

	public void setMargins(int left, int right, int top, int bottom) {
	}

	public String getFileName() {
		return null;
	}

	public void setFileName(String fileName) {
	}

}
