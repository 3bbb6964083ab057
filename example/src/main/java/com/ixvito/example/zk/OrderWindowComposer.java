/*
 * Backs the orders page. After the window is created, it posts onQuery to itself, so the list
 * opens filled by the same query the order-number and customer boxes drive. The list's add, save
 * and delete events become DAO calls. Saves and deletes go through the static saveOrder and
 * deleteOrder, which commit on success, or roll back and rethrow on failure.
 */
package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.zk.ui.event.AddEntityEvent;
import com.ixvito.base.zk.ui.event.DeleteEntityEvent;
import com.ixvito.base.zk.ui.event.SaveEntityEvent;
import com.ixvito.base.zk.zul.Elistbox;
import com.ixvito.base.zk.zul.ListModelList;
import com.ixvito.base.zk.zul.Textbox;
import com.ixvito.example.bean.Order;
import com.ixvito.example.dao.OrderDAO;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The orders page: queries the orders, and saves and deletes them as the list asks.
 */
public class OrderWindowComposer extends SelectorComposer<Component> {

	@Wire
	private Textbox qOrderNo;
	@Wire
	private Textbox qCustomer;
	@Wire
	private Elistbox orders;

	private static DAOFactoryImpl daoFactory() {
		return (DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(OrderWindowComposer.class);
	}

	private static OrderDAO orderDAO() {
		return daoFactory().getOrderDAO();
	}

	/** The page opens with all orders, once the window has made its buttons. */
	@Listen("onAfterCreate = #win")
	public void queryAll(Event event) {
		// Posting queues onQuery on the window itself, so the onQuery = #win listener below does
		// the work rather than a second copy of the query.
		Events.postEvent("onQuery", event.getTarget(), null);
	}

	@Listen("onQuery = #win")
	public void query(Event event) throws Exception {
		orders.setModel(new ListModelList(orderDAO().queryOrders(qOrderNo.getValue(), qCustomer.getValue())));
	}

	@Listen("onAddEntity = #orders")
	public void add(AddEntityEvent event) {
		// The list gets an empty Order to edit; nothing reaches the DAO until the save event.
		event.setNewEntity(new Order());
	}

	@Listen("onSaveEntity = #orders")
	public void save(SaveEntityEvent event) throws Exception {
		saveOrder(event);
	}

	@Listen("onDeleteEntity = #orders")
	public void delete(DeleteEntityEvent event) throws Exception {
		deleteOrder(event);
	}

	/** Creates or updates the event's order in a transaction of its own (the form page saves so too). */
	static void saveOrder(SaveEntityEvent event) throws Exception {
		Order order = (Order) event.getEntity();
		try {
			// The list's event tells whether the entity is new, choosing create over update; both
			// paths share the one commit below.
			if (event.isNewEntity()) {
				orderDAO().create(order);
			} else {
				orderDAO().update(order);
			}
			daoFactory().commit();
		} catch (Exception e) {
			// Rolling back before rethrowing leaves no part of the failed write in the factory's
			// transaction, while the original exception still reaches the caller.
			daoFactory().rollback();
			throw e;
		}
	}

	static void deleteOrder(DeleteEntityEvent event) throws Exception {
		try {
			// Delete follows the same commit-or-rollback rule as saveOrder.
			orderDAO().delete((Order) event.getEntity());
			daoFactory().commit();
		} catch (Exception e) {
			daoFactory().rollback();
			throw e;
		}
	}
}
