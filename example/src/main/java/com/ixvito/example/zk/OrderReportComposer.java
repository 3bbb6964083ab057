/*
 * Runs the customer query for the order report pages and sends the result where the event came
 * from. When an OrderPdfReportWindow raised onQuery, the orders go to its PDF with a title
 * parameter; otherwise they become the orders list's model. Selecting an order loads that order's
 * lines into the lines list.
 */
package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.util.MapUtils;
import com.ixvito.base.zk.zul.Listbox;
import com.ixvito.base.zk.zul.ListModelList;
import com.ixvito.base.zk.zul.Textbox;
import com.ixvito.example.bean.Order;
import com.ixvito.example.dao.OrderDAO;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The order report pages: the query finds the orders of the customer asked for, shown in the
 * orders list (with the selected order's lines) or as a PDF report.
 */
public class OrderReportComposer extends SelectorComposer<Component> {

	@Wire
	private Textbox qCustomer;
	@Wire
	private Listbox orders;
	@Wire
	private Listbox lines;

	private OrderDAO orderDAO() {
		return ((DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(OrderReportComposer.class)).getOrderDAO();
	}

	@Listen("onQuery = #win")
	public void query(Event event) throws Exception {
		List<Order> found = orderDAO().queryOrders(null, qCustomer.getValue());
		// The same handler serves both outputs: the event's target, not the page, decides whether
		// a PDF or a list is produced.
		if (event.getTarget() instanceof OrderPdfReportWindow) {
			((OrderPdfReportWindow) event.getTarget()).show(found,
					MapUtils.newHashMap("title", "Orders of " + qCustomer.getValue()));
		} else {
			orders.setModel(new ListModelList(found));
		}
	}

	@Listen("onSelect = #orders")
	public void showLines(Event event) throws Exception {
		// The lines list is null-checked so a page without it still gets its orders, and a cleared
		// selection runs no second query.
		if (lines != null && orders.getSelectedItem() != null) {
			lines.setModel(new ListModelList(orderDAO().queryLines(((Order) orders.getSelectedItem().getValue()).getId())));
		}
	}
}
