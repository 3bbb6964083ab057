package com.ixvito.example.zk;

import com.ixvito.base.zk.zul.PdfReportWindow;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.zkoss.zk.ui.Executions;

/**
 * The orders report shown as a PDF: the page's jrxml, compiled once, filled from the queried orders.
 */
public class OrderPdfReportWindow extends PdfReportWindow {

	private static File jasper;

	/** Fills the report with the orders and shows it. */
	public void show(List<?> orders, Map<String, Object> parameters) throws Exception {
		super.toPdfByJasper("Orders.pdf", compiled().getPath(), orders, parameters);
	}

	private static synchronized File compiled() throws Exception {
		if (jasper == null) {
			File file = File.createTempFile("orders", ".jasper");
			file.deleteOnExit();
			JasperCompileManager.compileReportToFile(Executions.getCurrent().getDesktop().getWebApp()
					.getRealPath("/reports/orders.jrxml"), file.getPath());
			jasper = file;
		}
		return jasper;
	}
}
