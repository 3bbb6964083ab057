package com.ixvito.base.report;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPTable;
import com.ixvito.base.bean.BaseBean;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

@Deprecated
public class PDFHelper {

	public void setSrc(String path) {
	}

	public void setDataSource(JRDataSource dataSource) {
	}

	public void setDataSource(List<BaseBean> data) {
	}

	public void setParameters(Map param) {
	}

	private JasperPrint fillManager(String path, Map param, JRDataSource dataSource) {
		return null;
	}

	public ByteArrayOutputStream generatePDFByTemplate() {
		return null;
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
