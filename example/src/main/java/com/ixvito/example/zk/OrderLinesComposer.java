package com.ixvito.example.zk;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.zk.ui.event.AddEntityEvent;
import com.ixvito.base.zk.ui.event.DeleteEntityEvent;
import com.ixvito.base.zk.ui.event.DirtyEntry;
import com.ixvito.base.zk.ui.event.SaveAllEntityEvent;
import com.ixvito.base.zk.ui.event.SaveEntityEvent;
import com.ixvito.base.zk.zul.CoSaveFormStyleWindow;
import com.ixvito.base.zk.zul.Form;
import com.ixvito.base.zk.ui.event.LoadChildrenEvent;
import com.ixvito.base.zk.zul.DeferredTreeModel;
import com.ixvito.base.zk.zul.Listbox;
import com.ixvito.base.zk.zul.Tree;
import com.ixvito.base.zk.zul.ListModelList;
import com.ixvito.base.zk.zul.Textbox;
import com.ixvito.example.bean.Order;
import com.ixvito.example.bean.OrderLine;
import com.ixvito.example.dao.OrderDAO;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import java.util.ArrayList;
import java.util.Collections;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The pages of orders with their lines (the master/detail patterns): the orders list or form is
 * "orders", the lines list "lines". Each save or delete is its own transaction.
 */
public class OrderLinesComposer extends SelectorComposer<Component> {

	/** The customer asked for, where the page has a query area. */
	@Wire
	private Textbox qCustomer;
	/** The orders list, or on the tree index page the orders tree. */
	@Wire
	private Component orders;
	@Wire
	private Listbox lines;
	/** The order of the selected line, on the two-level pages. */
	@Wire
	private Listbox lineOrder;
	/** The order form of the form patterns (none on the grid patterns). */
	@Wire
	private Form order;

	DAOFactoryImpl daoFactory() {
		return (DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(OrderLinesComposer.class);
	}

	OrderDAO orderDAO() {
		return daoFactory().getOrderDAO();
	}

	@Listen("onAfterCreate = #win")
	public void queryAll(Event event) {
		Events.postEvent("onQuery", event.getTarget(), null);
	}

	@Listen("onQuery = #win")
	public void query(Event event) throws Exception {
		if (orders instanceof Tree) {
			((Tree) orders).setModel(new DeferredTreeModel());
		} else {
			((Listbox) orders).setModel(new ListModelList(orderDAO().queryOrders(null, qCustomer == null ? null : qCustomer.getValue())));
		}
	}

	/** The orders tree: the orders under the root, with no children of their own. */
	@Listen("onLoadChildren = #orders")
	public void loadOrders(LoadChildrenEvent event) throws Exception {
		event.setChildren(event.getParentEntity() instanceof Order ? new ArrayList<Order>() : orderDAO().queryOrders(null, null));
	}

	/** On the form patterns, the order shown in the form is the one whose lines are shown. */
	@Listen("onAfterSelectIndex = #win")
	public void showLinesOfForm(Event event) throws Exception {
		if (order != null) {
			showLines(event);
		}
	}

	/** The order the form shows, else the one selected in the list, or null. */
	Order selectedOrder() {
		if (order != null) {
			return (Order) order.getCurrentEntity();
		}
		if (orders instanceof Tree) {
			Tree tree = (Tree) orders;
			return tree.getSelectedItem() == null ? null : (Order) tree.getSelectedItem().getValue();
		}
		Listbox list = (Listbox) orders;
		return list.getSelectedItem() == null ? null : (Order) list.getSelectedItem().getValue();
	}

	/** A co-saving window commits (or rolls back) once for the master and its details. */
	private boolean coSave(Event event) {
		return event.getTarget().getSpaceOwner() instanceof CoSaveFormStyleWindow;
	}

	/** Selecting an order shows its lines. */
	@Listen("onSelect = #orders")
	public void showLines(Event event) throws Exception {
		if (lines == null) {
			return;
		}
		Order order = selectedOrder();
		lines.setModel(order == null || order.getId() == null ? new ListModelList()
				: new ListModelList(orderDAO().queryLines(order.getId())));
	}

	/** On the two-level pages, selecting a line shows its order. */
	@Listen("onSelect = #lines")
	public void showOrderOfLine(Event event) throws Exception {
		if (lineOrder != null) {
			OrderLine line = lines.getSelectedItem() == null ? null : (OrderLine) lines.getSelectedItem().getValue();
			lineOrder.setModel(line == null || line.getOrderId() == null ? new ListModelList()
					: new ListModelList(Collections.singletonList(orderDAO().findByPK(line.getOrderId()))));
		}
	}

	@Listen("onAddEntity = #orders, #order")
	public void addOrder(AddEntityEvent event) {
		event.setNewEntity(new Order());
	}

	@Listen("onAddEntity = #lines")
	public void addLine(AddEntityEvent event) {
		OrderLine line = new OrderLine();
		Order master = selectedOrder();
		line.setOrderId(master == null ? null : master.getId());
		event.setNewEntity(line);
	}

	@Listen("onSaveEntity = #orders, #order, #lines")
	public void save(final SaveEntityEvent event) throws Exception {
		inTransaction(event, () -> {
			if (event.isNewEntity()) {
				orderDAO().create((BaseBean) event.getEntity());
			} else {
				orderDAO().update((BaseBean) event.getEntity());
			}
		});
	}

	/** The lines of a list in multi mode, saved all at once (a new order's lines get its id). */
	@Listen("onSaveAllEntity = #lines")
	public void saveAll(final SaveAllEntityEvent event) throws Exception {
		inTransaction(event, () -> {
			for (DirtyEntry entry : event.getEntries()) {
				OrderLine line = (OrderLine) entry.getEntity();
				if (entry.isDeleteEntity()) {
					if (!entry.isNewEntity()) {
						orderDAO().delete(line);
					}
				} else if (entry.isNewEntity()) {
					line.setOrderId(selectedOrder().getId());
					orderDAO().create(line);
				} else if (entry.isModifyEntity()) {
					orderDAO().update(line);
				}
			}
		});
	}

	/** Commits the work, or rolls it back when it fails; a co-saving window does both itself. */
	private void inTransaction(Event event, Work work) throws Exception {
		try {
			work.run();
			if (!coSave(event)) {
				daoFactory().commit();
			}
		} catch (Exception e) {
			if (!coSave(event)) {
				daoFactory().rollback();
			}
			throw e;
		}
	}

	private interface Work {
		void run() throws Exception;
	}

	/** A delete is its own transaction, on a co-saving window too (its lines in multi mode go with the save). */
	@Listen("onDeleteEntity = #orders, #order, #lines")
	public void delete(DeleteEntityEvent event) throws Exception {
		try {
			orderDAO().delete((BaseBean) event.getEntity());
			daoFactory().commit();
		} catch (Exception e) {
			daoFactory().rollback();
			throw e;
		}
	}
}
