/*
 * Order form page. After compose the form gets the orders whose number matches FORM-, and it shows
 * them one at a time. The add handler supplies a blank Order. Save and delete go to
 * OrderWindowComposer's static helpers, so this page stores orders the same way as the pages that
 * use those helpers.
 */
package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.zk.ui.event.AddEntityEvent;
import com.ixvito.base.zk.ui.event.DeleteEntityEvent;
import com.ixvito.base.zk.ui.event.SaveEntityEvent;
import com.ixvito.base.zk.zul.Form;
import com.ixvito.base.zk.zul.ListModelList;
import com.ixvito.example.bean.Order;
import com.ixvito.example.dao.OrderDAO;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The order form page: shows the orders numbered FORM-..., one at a time, and adds, saves and
 * deletes them as the form asks.
 */
public class OrderFormComposer extends SelectorComposer<Component> {

	@Wire
	private Form orderForm;

	private DAOFactoryImpl daoFactory() {
		// Looked up on each call rather than cached in a field.
		return (DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(OrderFormComposer.class);
	}

	private OrderDAO orderDAO() {
		return daoFactory().getOrderDAO();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// OrderDAOImpl.toLike turns "FORM-" into the pattern %FORM-%, so the match is on a
		// contained text, not a prefix.
		orderForm.setModel(new ListModelList(orderDAO().queryOrders("FORM-", null)));
	}

	@Listen("onAddEntity = #orderForm")
	public void add(AddEntityEvent event) {
		// Every field of the new order starts null; the form fills it before the save event
		// arrives.
		event.setNewEntity(new Order());
	}

	@Listen("onSaveEntity = #orderForm")
	public void save(SaveEntityEvent event) throws Exception {
		OrderWindowComposer.saveOrder(event);
	}

	@Listen("onDeleteEntity = #orderForm")
	public void delete(DeleteEntityEvent event) throws Exception {
		OrderWindowComposer.deleteOrder(event);
	}
}
