package com.ixvito.example.zk;

import com.ixvito.base.zk.ui.event.SearchboxQueryEvent;
import com.ixvito.base.zk.zul.Bandbox;
import com.ixvito.base.zk.zul.Listbox;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;

/**
 * The choice page: the contact picked in a bandbox's list fills the bandbox, and the searchbox
 * asks for the orders whose number holds what the user typed.
 */
public class ChoicesComposer extends InputsComposer {

	@Listen("onSelect = bandbox listbox")
	public void pickContact(Event event) {
		Listbox contacts = (Listbox) event.getTarget();
		Bandbox contact = (Bandbox) contacts.getParent().getParent();
		contact.setSelectedValue(contacts.getSelectedItem().getValue());
		contact.close();
	}

	@Listen("onSearchboxQuery = searchbox")
	public void queryOrders(SearchboxQueryEvent event) throws Exception {
		event.setResultEntities(daoFactory().getOrderDAO().queryOrders(event.getCondition(), null));
	}
}
