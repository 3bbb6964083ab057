/*
 * Export page. After compose it loads all orders once and gives the same list to three components:
 * the first order to the form, all orders to the list, and the first order's lines to the grid.
 * The two buttons then pass those three components to the library's xls and pdf helpers, which
 * start a download.
 */
package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.zk.report.pdf.ToPdfHelper;
import com.ixvito.base.zk.report.xls.ToXlsHelper;
import com.ixvito.base.zk.zul.Form;
import com.ixvito.base.zk.zul.Grid;
import com.ixvito.base.zk.zul.ListModelList;
import com.ixvito.base.zk.zul.Listbox;
import com.ixvito.example.bean.Order;
import com.ixvito.example.dao.OrderDAO;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import java.util.Collections;
import java.util.List;

import org.zkoss.zhtml.Filedownload;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The export page: the first order in a form, all orders in a list and the first order's lines in a
 * grid, each exported as shown to xls and pdf.
 */
public class ExportComposer extends SelectorComposer<Component> {

	@Wire
	private Form order;
	@Wire
	private Listbox orders;
	@Wire
	private Grid lines;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		OrderDAO dao = ((DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(ExportComposer.class)).getOrderDAO();
		List<Order> all = dao.queryOrders(null, null);
		// subList(0, min(1, size)) yields the first order alone, or an empty list when there are
		// no orders, so the call never reaches past the end of the list.
		order.setModel(new ListModelList(all.subList(0, Math.min(1, all.size()))));
		orders.setModel(new ListModelList(all));
		// Lines are read only for the first order; with no orders the grid gets an empty list and
		// no line query runs.
		lines.setModel(new ListModelList(all.isEmpty() ? Collections.emptyList() : dao.queryLines(all.get(0).getId())));
	}

	@Listen("onClick = #toXls")
	public void toXls() throws Exception {
		ToXlsHelper xls = new ToXlsHelper();
		// All three components go onto one tab named Orders, in the order form, list, grid.
		xls.addComponentsToTab("Orders", order, orders, lines);
		Filedownload.save(xls.toXls(), "application/vnd.ms-excel", "orders.xls");
	}

	@Listen("onClick = #toPdf")
	public void toPdf() {
		ToPdfHelper pdf = new ToPdfHelper();
		pdf.setTitle("Orders");
		// The PDF takes the same three components in the same order as the xls tab.
		pdf.addComponents(order, orders, lines);
		ToPdfHelper.downloadPdf("orders.pdf", pdf.toPdf());
	}
}
