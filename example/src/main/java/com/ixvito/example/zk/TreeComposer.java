/*
 * Drives two trees on one page. The orders tree starts with an empty DeferredTreeModel and gets
 * its nodes through onLoadChildren: orders at the root, an order's lines below it, and nothing
 * below a line. onRenderEntity fills each node's two labels. The customers tree is built once in
 * doAfterCompose from flat MapBean rows whose PARENT_ID points an order number at its customer.
 * Adds, moves and drops change only the models and entities in memory, and after each one
 * showModels rewrites both labels by walking the models.
 */
package com.ixvito.example.zk;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.zk.ui.event.AddChildEntityEvent;
import com.ixvito.base.zk.ui.event.AfterDragDropTreeitemEvent;
import com.ixvito.base.zk.ui.event.AfterMoveTreeitemEvent;
import com.ixvito.base.zk.ui.event.BeforeAddChildEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeDragDropTreeitemEvent;
import com.ixvito.base.zk.ui.event.LoadChildrenEvent;
import com.ixvito.base.zk.ui.event.RenderEntityEvent;
import com.ixvito.base.zk.zul.DeferredTreeModel;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.MapBeanListTreeModel;
import com.ixvito.base.zk.zul.Messagebox;
import com.ixvito.base.zk.zul.Tree;
import com.ixvito.base.zk.zul.Treeitem;
import com.ixvito.example.bean.Order;
import com.ixvito.example.bean.OrderLine;
import com.ixvito.example.dao.OrderDAO;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.TreeModel;

/**
 * The tree page. The orders tree asks for a node's children when the tree needs them (orders, then an
 * order's lines); a new child is a new line of the order, and moves and drops renumber and re-parent
 * the lines in memory. The customers tree is built from rows of ids and parent ids. Under each tree, a
 * label shows what its model holds.
 */
public class TreeComposer extends SelectorComposer<Component> {

	@Wire
	private Tree orders;
	@Wire
	private Tree customers;
	@Wire
	private Label ordersModel;
	@Wire
	private Label customersModel;
	/** Order numbers by id. */
	private final Map<Long, String> orderNos = new HashMap<Long, String>();

	private OrderDAO orderDAO() {
		return ((DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(TreeComposer.class)).getOrderDAO();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The deferred model starts with no nodes; the tree asks for them through the
		// onLoadChildren handler below.
		orders.setModel(new DeferredTreeModel());
		List<MapBean> rows = new ArrayList<MapBean>();
		Set<String> names = new LinkedHashSet<String>();
		// Orders are read once here. Each fills orderNos, used later to name lines, and adds a
		// row. A customer row is added only the first time the set sees that name, so a customer
		// with two orders gets one row, followed in query order by two rows pointing at it.
		for (Order order : orderDAO().queryOrders(null, null)) {
			orderNos.put(order.getId(), order.getOrderNo());
			if (names.add(order.getCustomer())) {
				rows.add(new MapBean("ID", order.getCustomer(), "PARENT_ID", null, "NAME", order.getCustomer()));
			}
			// Rows are keyed by order number and linked by customer name, and customer rows carry
			// a null PARENT_ID.
			rows.add(new MapBean("ID", order.getOrderNo(), "PARENT_ID", order.getCustomer(), "NAME", order.getOrderNo()));
		}
		customers.setModel(new MapBeanListTreeModel(rows, "ID", "PARENT_ID"));
		showModels();
	}

	@Listen("onLoadChildren = #orders")
	public void loadChildren(LoadChildrenEvent event) throws DAOException {
		Object parent = event.getParentEntity();
		// A parent that is neither an Order nor an OrderLine, including the root, is answered with
		// all orders; a line is answered with an empty list.
		if (parent instanceof Order) {
			event.setChildren(orderDAO().queryLines(((Order) parent).getId()));
		} else if (parent instanceof OrderLine) {
			event.setChildren(Collections.emptyList());
		} else {
			event.setChildren(orderDAO().queryOrders(null, null));
		}
	}

	@Listen("onRenderEntity = #orders")
	public void render(RenderEntityEvent event) {
		List<Component> cells = event.getContainer().getChildren();
		Object entity = event.getEntity();
		// Each row needs at least two cells whose first child is a Label, and any entity that is
		// not an Order must be an OrderLine or the cast throws ClassCastException.
		if (entity instanceof Order) {
			label(cells.get(0)).setValue(((Order) entity).getOrderNo());
			label(cells.get(1)).setValue(((Order) entity).getCustomer());
		} else {
			label(cells.get(0)).setValue(String.valueOf(((OrderLine) entity).getLineNo()));
			label(cells.get(1)).setValue(((OrderLine) entity).getItem());
		}
	}

	private static Label label(Component cell) {
		return (Label) cell.getFirstChild();
	}

	/** Lines take no children. */
	@Listen("onBeforeAddChildEntity = #orders")
	public void beforeAdd(BeforeAddChildEntityEvent event) {
		// Marking the event not continuable is how this handler refuses the add for any parent but
		// an order; addLine's cast to Order depends on that.
		if (!(event.getParentEntity() instanceof Order)) {
			event.setContinuable(false);
			Messagebox.warn("Select an order to add a line to");
		}
	}

	@Listen("onAddChildEntity = #orders")
	public void addLine(AddChildEntityEvent event) {
		Order order = (Order) event.getParentEntity();
		OrderLine line = new OrderLine();
		line.setOrderId(order.getId());
		// The new line is numbered after the order's children as the model counts them: an order
		// with 2 lines gives lineNo 3.
		line.setLineNo(orders.getModel().getChildCount(order) + 1);
		line.setItem("New item");
		event.setNewEntity(line);
	}

	@Listen("onAddChildEntity = #customers")
	public void addOrder(AddChildEntityEvent event) {
		MapBean parent = (MapBean) event.getParentEntity();
		// The new row always takes ID and NAME SO-NEW, with its PARENT_ID set to the parent's ID.
		event.setNewEntity(new MapBean("ID", "SO-NEW", "PARENT_ID", parent.get("ID"), "NAME", "SO-NEW"));
	}

	/** Moved lines are numbered by their new places, from 1, and shown again. */
	@Listen("onAfterMoveTreeitem = #orders")
	public void afterMove(AfterMoveTreeitemEvent event) {
		// Each line the call returns has its lineNo raised by one, so a line left at 0 shows 1.
		for (Object line : event.updateSequenceField("lineNo")) {
			((OrderLine) line).setLineNo(((OrderLine) line).getLineNo() + 1);
		}
		// Every sibling of the moved item is refreshed, since renumbering changes the labels of
		// items other than the one moved.
		for (Object item : event.getItem().getParent().getChildren()) {
			orders.refreshItem((Treeitem) item, ((Treeitem) item).getValue());
		}
		showModels();
	}

	/** A line may be dropped on another order only. */
	@Listen("onBeforeDragDropTreeitem = #orders")
	public void beforeDrop(BeforeDragDropTreeitemEvent event) {
		Component goal = event.getGoalComponent();
		// Only an OrderLine dropped on a Treeitem holding an Order passes; a drop on a line, or on
		// anything that is not a Treeitem, is refused.
		if (!(event.getMovedItem().getValue() instanceof OrderLine && goal instanceof Treeitem
				&& ((Treeitem) goal).getValue() instanceof Order)) {
			event.setContinuable(false);
		}
	}

	@Listen("onAfterDragDropTreeitem = #orders")
	public void afterDrop(AfterDragDropTreeitemEvent event) {
		OrderLine line = (OrderLine) event.getMovedItem().getValue();
		// The casts rely on beforeDrop having stopped every other drop. Only orderId changes;
		// lineNo keeps its old value.
		line.setOrderId(((Order) ((Treeitem) event.getGoalComponent()).getValue()).getId());
		showModels();
	}

	@Listen("onAfterAddChildEntity = #orders, #customers")
	public void showModels() {
		// Both labels are rewritten whichever tree changed; this handler is also called directly
		// after compose, move and drop.
		ordersModel.setValue(describe(orders.getModel(), orders.getModel().getRoot()));
		customersModel.setValue(describe(customers.getModel(), customers.getModel().getRoot()));
	}

	/** What the model holds under the node: "child[grandchildren], ...". */
	private String describe(TreeModel model, Object node) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < model.getChildCount(node); i++) {
			Object child = model.getChild(node, i);
			text.append(i == 0 ? "" : " ").append(name(child));
			if (!model.isLeaf(child)) {
				text.append("[").append(describe(model, child)).append("]");
			}
		}
		return text.toString();
	}

	private String name(Object node) {
		if (node instanceof Order) {
			return ((Order) node).getOrderNo();
		} else if (node instanceof OrderLine) {
			OrderLine line = (OrderLine) node;
			// orderNos turns the line's orderId, which afterDrop may have changed, back into an
			// order number; an id not in the map prints null.
			return line.getLineNo() + ":" + line.getItem() + "@" + orderNos.get(line.getOrderId());
		}
		// Any other node is taken to be a customers-tree MapBean.
		return String.valueOf(((MapBean) node).get("NAME"));
	}
}
