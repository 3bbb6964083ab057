package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.zk.ui.event.AfterCancelEntityEvent;
import com.ixvito.base.zk.ui.event.AfterSaveEntityEvent;
import com.ixvito.base.zk.ui.event.DirtyEntry;
import com.ixvito.base.zk.ui.event.SaveAllEntityEvent;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.example.bean.Order;
import com.ixvito.example.dao.OrderDAO;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The orders pages that edit (orders.zul, orders-popup.zul, orders-multi.zul): those of the first
 * page, the rows a multi-mode list saves at once, and a line telling what the last edit did.
 */
public class OrderEditComposer extends OrderWindowComposer {

	@Wire
	private Label lastAction;

	@Listen("onAfterSaveEntity = #orders")
	public void saved(AfterSaveEntityEvent event) {
		lastAction.setValue((event.isNewEntity() ? "Added " : "Saved ") + ((Order) event.getEntity()).getOrderNo());
	}

	@Listen("onAfterCancelEntity = #orders")
	public void cancelled(AfterCancelEntityEvent event) {
		lastAction.setValue("Cancelled");
	}

	/** Saves the rows the list marked added, modified or deleted, in one transaction. */
	@Listen("onSaveAllEntity = #orders")
	public void saveAll(SaveAllEntityEvent event) throws Exception {
		DAOFactoryImpl daoFactory = (DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(OrderEditComposer.class);
		OrderDAO orderDAO = daoFactory.getOrderDAO();
		try {
			for (DirtyEntry entry : event.getEntries()) {
				Order order = (Order) entry.getEntity();
				if (entry.isNewEntity()) {
					orderDAO.create(order);
				} else if (entry.isModifyEntity()) {
					orderDAO.update(order);
				} else {
					orderDAO.delete(order);
				}
			}
			daoFactory.commit();
		} catch (Exception e) {
			daoFactory.rollback();
			throw e;
		}
	}
}
