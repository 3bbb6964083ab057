/*
 * Handlers for the buttons page. A click on any of the four buttons writes that button's id into a
 * label. The download handler builds a CSV of every order from a fresh query at the time of the
 * click and hands its name and bytes to the DownloadEvent. The other download button only sets a
 * warning message.
 */
package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.zk.ui.event.DownloadEvent;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.example.bean.Order;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import java.nio.charset.StandardCharsets;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The buttons page: a click names its button; the download button gives the orders as CSV, read
 * from the database at the time; the other download button has nothing to give.
 */
public class ButtonsComposer extends SelectorComposer<Component> {

	@Wire
	private Label clicked;

	@Listen("onClick = #add, #modify, #delete, #refresh")
	public void click(Event event) {
		// The label gets the component id of the button that fired, so clicking #modify shows
		// "modify".
		clicked.setValue(event.getTarget().getId());
	}

	@Listen("onDownload = #download")
	public void download(DownloadEvent event) throws Exception {
		// The DAO factory is looked up on each download rather than kept in a field.
		DAOFactoryImpl daoFactory = (DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(ButtonsComposer.class);
		StringBuilder csv = new StringBuilder("orderNo,customer,amount\n");
		// With both filters null, toLike turns each into "%", so every order is listed.
		for (Order order : daoFactory.getOrderDAO().queryOrders(null, null)) {
			csv.append(csvField(order.getOrderNo())).append(',').append(csvField(order.getCustomer())).append(',').append(order.getAmount()).append('\n');
		}
		event.setFileName("orders.csv");
		event.setFileContent(csv.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String csvField(Object value) {
		String text = String.valueOf(value);
		// A field is quoted only when it holds a comma, a double quote, CR or LF, and inner quotes
		// are doubled. For example, Acme "A", Ltd becomes "Acme ""A"", Ltd".
		if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
			return text;
		}
		return '"' + text.replace("\"", "\"\"") + '"';
	}

	@Listen("onDownload = #downloadNone")
	public void downloadNone(DownloadEvent event) {
		event.setWarnMessage("No orders to download.");
	}
}
