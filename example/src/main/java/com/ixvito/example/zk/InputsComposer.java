package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.zk.ui.event.AddEntityEvent;
import com.ixvito.base.zk.ui.event.SaveEntityEvent;
import com.ixvito.base.zk.zul.Elistbox;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.ListModelList;
import com.ixvito.example.bean.Customer;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The input and choice pages: customers in an editable list; a new customer is stored on save,
 * and the page shows its row as the database then holds it.
 */
public class InputsComposer extends SelectorComposer<Component> {

	@Wire
	private Label stored;

	protected DAOFactoryImpl daoFactory() {
		return (DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(InputsComposer.class);
	}

	/** The page opens with all customers, once the window has made its buttons. */
	@Listen("onAfterCreate = #win")
	public void queryAll(Event event) {
		Events.postEvent("onQuery", event.getTarget(), null);
	}

	@Listen("onQuery = #win")
	public void query() throws Exception {
		((Elistbox) getSelf().getFellow("customers"))
				.setModel(new ListModelList(daoFactory().getDAO().getAllEntities(Customer.class)));
	}

	@Listen("onAddEntity = #customers")
	public void add(AddEntityEvent event) {
		event.setNewEntity(new Customer());
	}

	@Listen("onSaveEntity = #customers")
	public void save(SaveEntityEvent event) throws Exception {
		Customer customer = (Customer) event.getEntity();
		try {
			daoFactory().getDAO().create(customer);
			daoFactory().commit();
		} catch (Exception e) {
			daoFactory().rollback();
			throw e;
		}
		stored.setValue(StoredRows.row("CUSTOMER", "ID", customer.getId()));
	}
}
