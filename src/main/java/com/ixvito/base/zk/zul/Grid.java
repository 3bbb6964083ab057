/*
 * Wraps the ZK grid so callers see Griditems as direct children, while every item actually lives
 * in a single internal Gridrows container. The isNeedRealChildren flag switches the child view: it
 * is set around framework work such as setPage, setParent, redraw, setModel, service, clone and
 * insertBefore, so ZK sees the real Gridrows, and it is cleared otherwise. Model rendering uses
 * the first declared item as a template, cloning its children into empty rows, then sends a
 * RenderEntityEvent and binds linked values. insertBefore reorders auxheads, heads, rows, foot and
 * paging into fixed positions.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.ui.Executions;
import com.ixvito.base.zk.ui.event.RenderEntityEvent;
import com.ixvito.base.zk.util.BaseLabels;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.impl.AbstractExecution;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Rows;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

@SuppressWarnings({ "rawtypes", "unchecked", "serial" })
public class Grid extends org.zkoss.zul.Grid implements ModelContainer {
	private static final Logger log = LoggerFactory.getLogger(Grid.class);
	// The single Gridrows created in the constructor; insertBefore and removeChild send every
	// Griditem here.
	private Gridrows rows;

	/**
	 * 为了控制beforeChildAdded和super.appendChild, 因为grid内需要有rows children, 但尽量不让外面add
	 */
	private boolean isAddingChildInside = false;
	/**
	 * 内部是否需要访问真正的children（含Gridrows）<br>
	 * 在setModel, setPage, setParent, redraw, service, clone等过程中为true。
	 */
	private boolean isNeedRealChildren = false;
	/**
	 * 当前列排序中
	 */
	private boolean isSorting = false;

	/**
	 * 以首个Griditem作为渲染其他行的模板
	 */
	private Griditem itemTemplate;
	// Set after the first initTemplate call, so template capture and automatic sort setup run at
	// most once, even when the grid had no items at that time.
	private boolean checkedTemplate;

	// Created lazily; the before listener sets isNeedRealChildren when the model reports a change,
	// and the after listener clears it.
	private ListDataListener beforeZKListener;
	private ListDataListener afterZKListener;

	@Override
	public Object clone() {
		// Setting the flag on the original makes super.clone see the real children, including
		// Gridrows. The clone's rows field must then be pointed at its own copied Gridrows, and
		// its listeners are cleared so it creates fresh ones instead of sharing the original's.
		isNeedRealChildren = true;
		Grid clone = (Grid) super.clone();
		clone.isNeedRealChildren = true;
		List<Component> children = clone.getChildren();
		for (Component child : children) {
			if (child instanceof Gridrows) {
				clone.rows = (Gridrows) child;
				break;
			}
		}

		clone.beforeZKListener = null;
		clone.afterZKListener = null;

		clone.isNeedRealChildren = false;

		this.isNeedRealChildren = false;
		return clone;
	}

	public Grid() {
		// Rows are attached at once so the item methods work before any model is set. The renderer
		// goes through the package-private GriditemRenderer overload, because the public
		// RowRenderer setter does nothing.
		super.setWidth("100%");
		super.setHeight("100%");
		rows = new Gridrows();
		rows.setParent(this);

		addEventListener(Events.ON_CREATE, OnCreateListener.INSTANCE);
		setRowRenderer(Rdr.INSTANCE);
	}

	private static class OnCreateListener implements EventListener {
		static final OnCreateListener INSTANCE = new OnCreateListener();

		public void onEvent(Event event) throws Exception {
			Grid lbox = (Grid) event.getTarget();
			lbox._onCreate();
		}
	}

	void _onCreate() {

	}

	/**
	 * 以首行作为模板，并为未设置排序方式的列按字段设置auto排序
	 */
	private void initTemplate() {
		// Cells and headers are paired by position, so the head needs at least as many headers as
		// the template has cells. Example: if cell 2 is a Cell whose first child is a
		// LinkEntityPropertyElement with fld "name", and header 2 has no sort type set, header 2
		// gets sort "auto(name)".
		if (checkedTemplate == false && itemTemplate == null
				&& this.getItemCount() > 0) {
			Griditem item = this.getItemAtIndex(0);
			this.itemTemplate = item;

			Gridhead gridhead = this.getGridhead();
			if (gridhead != null) {
				/**
				 * 本地排序处理
				 */
				List<Gridheader> headers = gridhead.getChildren();
				List<Component> cells = item.getChildren();
				Component cell;
				Component child;
				for (int i = 0; i < cells.size(); i++) {
					cell = cells.get(i);
					if (cell instanceof Cell || cell instanceof Div) {
						child = cell.getFirstChild();
					} else {
						child = cell;
					}
					if (child instanceof LinkEntityPropertyElement) {
						Gridheader header = headers.get(i);
						if (header.hasSetSortType() == false) {
							LinkEntityPropertyElement lepe = (LinkEntityPropertyElement) child;
							if (lepe.getFld() != null) {
								header.setSort("auto(" + lepe.getFld() + ")");
							}
						}
					}
				}
			}
		}
		// Set even when there were no items, so a later setModel will not capture a template.
		this.checkedTemplate = true;
	}

	Griditem getItemTemplate() {
		return itemTemplate;
	}

	public void setPage(Page page) {
		// The real children are exposed so that ZK moves the Gridrows along with the grid.
		isNeedRealChildren = true;
		super.setPage(page);
		isNeedRealChildren = false;
	}

	public void setParent(Component parent) {
		isNeedRealChildren = true;
		super.setParent(parent);
		isNeedRealChildren = false;
	}

	public void onPageAttached(Page newpage, Page oldpage) {
		super.onPageAttached(newpage, oldpage);

		// rows不在同一页面时重新挂到Grid下
		if (rows.getPage() != this.getPage()) {
			rows.setParent(null);
			rows.setParent(this);
		}
	}

	public void onPageDetached(Page page) {
		super.onPageDetached(page);

		// rows不在同一页面时重新挂到Grid下
		if (rows.getPage() != this.getPage() && rows.getParent() == this) {
			rows.setParent(null);
			rows.setParent(this);
		}
	}

	protected void redrawChildren(Writer out) throws IOException {
		isNeedRealChildren = true;
		super.redrawChildren(out);
		isNeedRealChildren = false;
	}

	@Override
	public void setMold(String mold) {
		// The Paging is registered through super, because the overridden setPaginal ignores its
		// argument. isAddingChildInside makes beforeChildAdded skip validation for this internal
		// insert.
		super.setMold(mold);
		if ("paging".equals(mold)) {
			Paging paging = new Paging();
			super.setPaginal(paging);

			isAddingChildInside = true;
			super.insertBefore(paging, null);
			isAddingChildInside = false;
		}
	}

	@Override
	@Deprecated
	public void setPaginal(org.zkoss.zul.ext.Paginal pgi) {
		// doNothing
	}

	public void beforeChildAdded(Component newChild, Component refChild) {
		// Internal inserts skip all checks, and Griditems skip the ZK check because insertBefore
		// hands them to rows.
		if (isAddingChildInside == false) {
			if (newChild == null
					|| !ObjectUtils.instanceOfAny(newChild, Griditem.class)) {
				super.beforeChildAdded(newChild, refChild);
			}
		}
	}

	@Override
	public boolean insertBefore(Component child, Component refChild) {
		isNeedRealChildren = true;
		// An auxhead with another target is moved in front of the Gridhead, or else in front of
		// the last existing head, or else to the very front. The flag keeps getFirstChild
		// returning the real first child here.
		if (child instanceof Auxhead) {
			if (refChild == null || refChild instanceof Auxhead) {
				// 指向Heads
			} else {
				if (this.getGridhead() != null) {
					refChild = this.getGridhead();
				} else {
					Collection heads = this.getHeads();
					if (heads.isEmpty()) {
						refChild = this.getFirstChild();
					} else {
						refChild = (Component) CollectionUtils.get(heads,
								(heads.size() - 1));
					}
				}
			}
		} else {
			// A Gridhead or Gridrows goes right after the last existing head, or first when there
			// are no heads.
			if (child instanceof Gridhead || child instanceof Gridrows) {
				Collection heads = this.getHeads();
				if (heads.isEmpty()) {
					refChild = this.getFirstChild();
				} else {
					refChild = (Component) CollectionUtils.get(heads,
							(heads.size() - 1));
					refChild = refChild.getNextSibling();
				}
			} else if (child instanceof Gridfoot) {
				// 指向rows之后
				if (!(refChild instanceof Paging)) {
					refChild = rows.getNextSibling();
				}
			} else if (child instanceof Paging) {
				// A Paging goes just before the current last real child, or before rows when the
				// grid is empty.
				refChild = this.getLastChild();
				if (refChild == null) {
					refChild = rows;
				}
			}
		}

		final boolean result;
		// Griditems are inserted into rows rather than into the grid.
		if (child instanceof Griditem) {
			result = rows.insertBefore(child, refChild);
		} else {
			result = super.insertBefore(child, refChild);
		}
		isNeedRealChildren = false;
		return result;
	}

	@Override
	public boolean removeChild(Component child) {
		final boolean result;
		// Griditems are removed from rows, mirroring insertBefore.
		if (child instanceof Griditem) {
			result = rows.removeChild(child);
		} else {
			result = super.removeChild(child);
		}
		return result;
	}

	@Deprecated
	public Rows getRows() {
		// Returns rows only during internal access or sorting; other callers get null.
		if (isNeedRealChildren || isSorting) {
			return rows;
		}
		return null;
	}

	Gridrows getGridrows() {
		return rows;
	}

	/**
	 * isNeedRealChildren 供重新提供了children化定制的Griditem，Cell的灵活性扩张。
	 */
	boolean isNeedRealChildren() {
		return isNeedRealChildren;
	}

	/**
	 * isSorting 方便排序时，正确输出渲染过去
	 */
	boolean isSorting() {
		return isSorting;
	}

	void setSorting(boolean isSorting) {
		this.isSorting = isSorting;
	}

	public List<Griditem> getItems() {
		return rows.getChildren();
	}

	public Griditem getFirstItem() {
		return (Griditem) rows.getFirstChild();
	}

	public Griditem getLastItem() {
		return (Griditem) rows.getLastChild();
	}

	public int getItemCount() {
		return rows.getChildren().size();
	}

	// An out-of-range index returns null rather than throwing.
	public Griditem getItemAtIndex(int index) {
		List<Griditem> items = getItems();
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	// Only the row index is checked; colIndex must fall within that row's children.
	public Component getCell(int rowIndex, int colIndex) {
		Griditem row = getItemAtIndex(rowIndex);
		if (row == null) {
			return null;
		}
		return (Component) row.getChildren().get(colIndex);
	}

	// Finds the nearest Griditem ancestor. It throws UiException when there is none, or when that
	// item belongs to another grid, such as a nested one.
	public Griditem getItemByChild(Component child) {
		Griditem row = ComponentUtils.getFirstMatchedParent(child,
				Griditem.class);
		if (row != null && row.getGrid() == this) {
			return row;
		}
		throw new UiException(Griditem.class.getSimpleName()
				+ " not found by " + child);
	}

	@Override
	@Deprecated
	public Gridhead getColumns() {
		// Gated like getRows; use getGridhead for unconditional access.
		if (isNeedRealChildren || isSorting) {
			return (Gridhead) super.getColumns();
		}
		return null;
	}

	public Gridhead getGridhead() {
		return (Gridhead) super.getColumns();
	}

	@Override
	/**
	 * heads在这边可能触发真正children，所以包了个MyHeadCollection
	 */
	public Collection getHeads() {
		// The ZK heads collection may read the grid's children, so its size is computed with the
		// real child view.
		return new MyHeadCollection(this, super.getHeads());
	}

	private static class MyHeadCollection extends AbstractCollection {
		private final Grid grid;
		private final Collection src;

		public MyHeadCollection(Grid grid, Collection src) {
			this.grid = grid;
			this.src = src;
		}

		public int size() {
			// The previous flag value is restored rather than cleared, so an outer section that
			// set the flag keeps it.
			boolean old = grid.isNeedRealChildren;
			grid.isNeedRealChildren = true;
			int sz = src.size();
			grid.isNeedRealChildren = old;
			return sz;
		}

		public Iterator iterator() {
			return src.iterator();
		}
	}

	@Override
	@Deprecated
	public Gridfoot getFoot() {
		return (Gridfoot) super.getFoot();
	}

	public Gridfoot getGridfoot() {
		return (Gridfoot) super.getFoot();
	}

	@Override
	public Frozen getFrozen() {
		return (Frozen) super.getFrozen();
	}

	@Override
	public Paginal getPaginal() {
		return (Paginal) super.getPaginal();
	}

	@Override
	@Deprecated
	public org.zkoss.zul.Paging getPagingChild() {
		return null;
	}

	public List getChildren() {
		// Returns a new list in which rows is replaced by its items. Example: real children
		// [Gridhead, Gridrows with 3 items, Gridfoot] become [Gridhead, item1, item2, item3,
		// Gridfoot]. Changing the returned list does not change the grid.
		if (isNeedRealChildren) {
			return super.getChildren();
		}

		List children = new ArrayList();
		for (Component child : super.getChildren()) {
			if (child instanceof Gridrows) {
				children.addAll(this.getItems());
			} else {
				children.add(child);
			}
		}
		return children;
	}

	@Override
	public Component getFirstChild() {
		// When rows comes first and has items, the first item is returned; otherwise the result
		// moves past rows and any Paging or Toolbar.
		Component firstChild = super.getFirstChild();
		if (isNeedRealChildren) {
			return firstChild;
		}
		if (firstChild instanceof Gridrows) {
			List<Griditem> items = this.getItems();
			if (!items.isEmpty()) {
				return items.get(0);
			}
			firstChild = firstChild.getNextSibling();
		}
		while (ObjectUtils.instanceOfAny(firstChild, Paging.class, Toolbar.class)) {
			firstChild = firstChild.getNextSibling();
		}
		return firstChild;
	}

	@Override
	public Component getLastChild() {
		// Mirrors getFirstChild from the end: it skips trailing Paging or Toolbar, then uses the
		// last item when rows has any.
		Component lastChild = super.getLastChild();
		if (isNeedRealChildren) {
			return lastChild;
		}

		while (ObjectUtils.instanceOfAny(lastChild, Paging.class, Toolbar.class)) {
			lastChild = lastChild.getPreviousSibling();
		}
		if (lastChild instanceof Gridrows) {
			List<Griditem> items = this.getItems();
			if (!items.isEmpty()) {
				return items.get(items.size() - 1);
			}
			lastChild = lastChild.getPreviousSibling();
		}
		return lastChild;
	}

	@Override
	@Deprecated
	public GriditemRenderer getRowRenderer() {
		return (GriditemRenderer) super.getRowRenderer();
	}

	public GriditemRenderer getItemRenderer() {
		return (GriditemRenderer) super.getRowRenderer();
	}
	
	@Override
	@Deprecated
	public void setRowRenderer(RowRenderer renderer) {
		// doNothing
	}

	// The flag lets ZK reach the real Gridrows while the renderer is applied.
	void setRowRenderer(GriditemRenderer renderer) {
		isNeedRealChildren = true;
		super.setRowRenderer(renderer);
		isNeedRealChildren = false;
	}

	private static class Rdr extends BaseGriditemRenderer {
		static final Rdr INSTANCE = new Rdr();

		/**
		 * Nothing happens until a template has been captured. Only rows that are still empty get
		 * template clones, so rows that already have children keep them.
		 */
		public void prepareRow(Griditem item) {
			Object data = item.getValue();
			Grid grid = item.getGrid();

			if (grid.itemTemplate != null) {
				if (item.getFirstChild() == null) {
					List<Component> children = ComponentUtils.cloneChildrenOfComponent(
							grid.itemTemplate, item);
					for (Component child : children) {
						item.insertBefore(child, null);
					}
				}

				// The render event is sent synchronously before binding; a failure shows an error
				// box, but the linked values are still pushed afterward.
				try {
					Events.sendEvent(new RenderEntityEvent(grid, data,
							false, item, false));
				} catch (Exception e) {
					Messagebox.error(log, e);
				}
				EditCtrler.setLinkedElementValueToComponent(item, data);
			}
		}
	}

	@Override
	public ListModel getModel() {
		return (ListModel) super.getModel();
	}

	@Override
	@Deprecated
	public void setModel(org.zkoss.zul.ListModel model) {
		// A model that is not this package's ListModel fails the cast.
		setModel((ListModel) model);
	}

	public void setModel(ListModel model, boolean showEmptyMsg) {
		setModel(model);

		// The not-found message appears only on request, for either a null or an empty model.
		if (showEmptyMsg && (model == null || model.getSize() == 0)) {
			Messagebox.info(BaseLabels.getMsgOfDataNotFound());
		}
	}

	@Override
	public void setModel(ListModel model) {
		// initTemplate runs before super.setModel, so the template comes from the declared rows
		// before the model-driven rows are built.
		isNeedRealChildren = true;

		initTemplate();

		// When the model is replaced, both listeners are detached from the old one.
		if (model != this.getModel() && this.getModel() != null) {
			this.getModel().removeListDataListener(this.getBeforeZKListener());
			this.getModel().removeListDataListener(this.getAfterZKListener());
		}
		// The before listener is attached to the new model before super.setModel registers ZK's
		// own handling.
		if (model != null && model != this.getModel()) {
			model.addListDataListener(this.getBeforeZKListener());
		}

		super.setModel(model);

		if (model != null && model != this.getModel()) {
			model.addListDataListener(this.getAfterZKListener());
		}

		// When there is data, the grid returns to page 0 if it has a paging child and scrolls the
		// first item into view.
		this.invalidate();
		if (model != null && model.getSize() > 0) {
			if (super.getPagingChild() != null) {
				this.setActivePage(0);
			}

			Clients.scrollIntoView(this.getFirstItem());
		}

		isNeedRealChildren = false;
	}

	private ListDataListener getBeforeZKListener() {
		if (beforeZKListener == null) {
			beforeZKListener = new ListDataListener() {
				public void onChange(ListDataEvent event) {
					Grid.this.isNeedRealChildren = true;
				}
			};
		}
		return beforeZKListener;
	}

	private ListDataListener getAfterZKListener() {
		if (afterZKListener == null) {
			afterZKListener = new ListDataListener() {
				public void onChange(ListDataEvent event) {
					Grid.this.isNeedRealChildren = false;
				}
			};
		}
		return afterZKListener;
	}

	/**
	 * 处理onInnerWidth请求后，若当前执行的最后一个事件不是本Grid的onInnerWidth，
	 * 则再补发一次onInnerWidth事件
	 */
	public void service(AuRequest request, boolean everError) {
		// The finally block clears the flag even when the request fails.
		isNeedRealChildren = true;

		try {
			super.service(request, everError);
		} finally {
			isNeedRealChildren = false;
		}

		// The current execution's pending event list is read by reflection. Another onInnerWidth
		// is posted when that list is empty, when its last entry is null, or when its last entry's
		// text does not name onInnerWidth for this grid. Any failure is only logged.
		String cmd = request.getCommand();
		if (cmd.equals("onInnerWidth")) {
			try {
				Execution exec = Executions.getCurrent();
				Field field = AbstractExecution.class
						.getDeclaredField("_evtInfos");
				field.setAccessible(true);
				List _evtInfos = (List) field.get(exec);

				boolean doFix = false;
				if (_evtInfos.isEmpty()) {
					doFix = true;
				} else {
					Object ei = _evtInfos.get(_evtInfos.size() - 1);
					if (ei == null) {
						doFix = true;
					} else if (ei.toString().indexOf(
							" onInnerWidth " + this.toString()) < 0) {
						doFix = true;
					}
				}

				if (doFix) {
					Events.postEvent("onInnerWidth", this, null);
				}
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

}
