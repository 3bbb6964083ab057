package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.zk.ui.event.RenderEntityEvent;
import com.ixvito.base.zk.zul.Grid;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.ListModelList;
import com.ixvito.base.zk.zul.ListModelSet;
import com.ixvito.base.zk.zul.Listbox;
import com.ixvito.base.zk.zul.Listitem;
import com.ixvito.base.zk.zul.Textbox;
import com.ixvito.example.bean.Order;
import com.ixvito.example.dao.OrderDAO;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The list and grid page: orders of a customer (all when blank) in the list, where rush orders (below
 * 100) can't be picked; the lines of the order picked last in the grid. The label shows the order
 * numbers the list's model holds as selected.
 */
public class ListGridComposer extends SelectorComposer<Component> {

	@Wire
	private Textbox customer;
	@Wire
	private Listbox orders;
	@Wire
	private Grid lines;
	@Wire
	private Label selection;

	private Set<Order> shown = new HashSet<Order>();
	private Order last;

	private OrderDAO orderDAO() {
		return ((DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(ListGridComposer.class)).getOrderDAO();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		query();
	}

	@Listen("onClick = #query")
	public void query() throws DAOException {
		orders.setModel(new ListModelList(orderDAO().queryOrders(null, customer.getValue())), true);
	}

	@Listen("onRenderEntity = #orders")
	public void render(RenderEntityEvent event) {
		Order order = (Order) event.getEntity();
		((Listitem) event.getContainer()).setCheckable(order.getAmount().doubleValue() >= 100);
	}

	@Listen("onSelect = #orders")
	public void picked() throws DAOException {
		showLines("picked");
	}

	/** Shows what the model holds as selected, with what selected it, and the lines of the order picked last. */
	private void showLines(String by) throws DAOException {
		Set<Order> selected = ((ListModelList) orders.getModel()).getSelection();
		Set<String> orderNos = new TreeSet<String>();
		for (Order order : selected) {
			orderNos.add(order.getOrderNo());
			if (!shown.contains(order)) {
				last = order;
			}
		}
		if (!selected.contains(last)) {
			last = selected.isEmpty() ? null : selected.iterator().next();
		}
		shown = new HashSet<Order>(selected);
		selection.setValue(by + " " + orderNos);
		lines.setModel(new ListModelSet(last == null ? new TreeSet<Object>()
				: orderDAO().queryLines(last.getId())));
	}

	@Listen("onClick = #selectNorthwind")
	public void selectNorthwind() throws DAOException {
		ListModelList<Order> model = (ListModelList<Order>) orders.getModel();
		for (Order order : model) {
			if (order.getCustomer().startsWith("Northwind")) {
				model.addToSelection(order);
			}
		}
		showLines("Northwind");
	}
}
