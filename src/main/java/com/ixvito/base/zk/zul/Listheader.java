/*
 * Extends the ZK list header with a "required" flag that is sent to the client, a tooltip that
 * copies the label, and wrapping of ZK field comparators into this package's comparator. Sorting
 * is refused while the owning Elistbox is in editable mode. After a sort, the header reselects the
 * item whose value was selected before. It also keeps the width the client last reported, so
 * callers can read a width for columns inside the frozen area.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.Labels;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import org.zkoss.zk.ui.event.SortEvent;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class Listheader extends org.zkoss.zul.Listheader {
	private final static Logger log = LoggerFactory.getLogger(Listheader.class);
	
	/**
	 * Defaults to false and is sent to the client in two ways: by renderProperties at first render
	 * and by smartUpdate on each later change.
	 */
	private boolean required = false;
	/**
	 * Becomes true on the first setSort call and is never reset; hasSetSortType also treats either
	 * comparator being set as true.
	 */
	private boolean hasSetSortType ;
	
	/**
	 * -1 until the client sends "clientOffsetWidth" through updateByClient; after that it holds
	 * whatever value arrived, including 0.
	 */
	private int clientOffsetWidth = -1;
	/**
	 * Last width reported by the client that was greater than 0; getClientWidth falls back to it
	 * only for frozen columns.
	 */
	private int oldWidth = -1;
	
	public Listheader() {
		super();
	}

	public Listheader(String label, String src, String width) {
		super(label, src, width);
	}

	public Listheader(String label, String src) {
		super(label, src);
	}

	public Listheader(String label) {
		super(label);
	}

	public boolean isRequired() {
		return required;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
		// smartUpdate reaches a widget that is already rendered, and renderProperties covers the
		// first render, so the client sees the flag in both cases.
		smartUpdate("required", required);
	}
	
	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "required", required);
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zul.Listheader#setLabel(java.lang.String)
	 */
	@Override
	public void setLabel(String label) {
		super.setLabel(label);
		// The tooltip is set to the same text as the label, so a label too long for the column can
		// still be read in full.
		super.setTooltiptext(label);
	}

	@Override
	public Listbox getListbox() {
		return (Listbox)super.getListbox();
	}

	@Override
	public void setSortAscending(Comparator sorter) {
		Object o = sorter;
		// Only ZK FieldComparator instances are wrapped; any other comparator, and null, reaches
		// the superclass unchanged.
		if (o instanceof org.zkoss.zul.FieldComparator) {
			o = new com.ixvito.base.zk.zul.FieldComparator((org.zkoss.zul.FieldComparator)o);
		}
		super.setSortAscending((Comparator)o);
	}

	@Override
	public void setSortDescending(Comparator sorter) {
		Object o = sorter;
		if (o instanceof org.zkoss.zul.FieldComparator) {
			o = new com.ixvito.base.zk.zul.FieldComparator((org.zkoss.zul.FieldComparator)o);
		}
		super.setSortDescending((Comparator)o);
	}
	
	@Override
	public void setSort(String type) {
		hasSetSortType = true;
		super.setSort(type);
	}
	
	/**
	 * Package-private check: true once setSort has been called, or when either an ascending or a
	 * descending comparator is present.
	 */
	boolean hasSetSortType() {
		if (hasSetSortType) return true;
		if (getSortAscending() != null || getSortDescending() != null) return true;
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.zkoss.zul.Listheader#onSort(org.zkoss.zk.ui.event.SortEvent)
	 */
	@Override
	public void onSort(SortEvent event) {
		Listbox lbox = getListbox();
		if (lbox instanceof Elistbox) {
			Elistbox ebox = (Elistbox) lbox;
			// While the list is being edited, a message is shown and super.onSort is skipped, so
			// the row order stays as it is.
			if (ebox.isEditableMode()) {
				Messagebox.info(com.ixvito.base.zk.util.Labels.getLabel("base.msg.cannotSortWhenModifing"));
				return;
			}
		}
		super.onSort(event);
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zul.Listheader#sort(boolean)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean sort(boolean ascending) {
		Listbox lbox = getListbox();
		//save old selected item.
		Object value = null;
		if (lbox != null) {
			Listitem item = lbox.getSelectedItem();
			if (item != null) value = item.getValue();
		}
		boolean result = super.sort(ascending);
		if (lbox != null) {
			ListModel listModel = lbox.getModel();
			// Nothing is restored when no item was selected, when the selected item's value is
			// null, or when the listbox has no model.
			if (value == null || listModel == null) return result;
			//after sort, list selected item if it exists.
			if (!(listModel instanceof ListModelList)) {
				int count = listModel.getSize();
				for (int i = 0; i < count; i++) {
					if (ObjectUtils.equals(value, listModel.getElementAt(i))) {
						lbox.setSelectedIndex(i);
						break;
					}
				}
				return result;
			}
			ListModelList model = (ListModelList) listModel;
			// When the value is not found, indexOf returns -1 and the selection is left as the
			// sort left it.
			int idx = model.indexOf(value);
			if (idx >= 0) {
				lbox.setSelectedIndex(idx);
			}
		}
		return result;
	}

	@Override
	public void setAlign(String align) {
		super.setAlign(align);
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}

	/**
	 * 返回客户端的显示宽度
	 * <p>客户端回传了有效宽度时返回该宽度；否则若该列位于冻结区内，返回之前记录的宽度，其它情况返回-1。</p>
	 *
	 * @return 客户端的显示宽度
	 */
	public int getClientWidth() {
		// Example: the client reports 120, so 120 is returned. If it later reports 0, oldWidth is
		// still 120; with a frozen start of 2 this returns 120 for column 1 and -1 for column 3.
		if (clientOffsetWidth > 0) {
			return clientOffsetWidth;
		}else if (oldWidth > 0) {
			Listbox listbox = this.getListbox();
			if (listbox != null) {
				Frozen frozen = listbox.getFrozen();
				if (frozen != null && frozen.getStart() > this.getColumnIndex()) {
					//位于冻结区内时，返回之前记录的宽度
					return oldWidth;
				}
			}
		}
		return -1;
	}
	
	@Override
	protected void updateByClient(String name, Object value) {
		if ("clientOffsetWidth".equals(name)) {
			// The value is cast directly to Integer, so the client must send a number for this
			// property.
			clientOffsetWidth = (Integer) value;
			if (clientOffsetWidth > 0) {//记录最近一次有效的显示宽度
				this.oldWidth = clientOffsetWidth;
			}
		}else {
			// Every other property name goes to ZK's normal handling.
			super.updateByClient(name, value);
		}
	}
	
}
