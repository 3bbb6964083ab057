/*
 * A form-style window whose layout pairs an index area, holding a Listbox or Tree, with a center
 * region. The Indexarea child is captured when it is inserted, required at creation, and its
 * component is hooked so that a select goes through OnSelectIndexListener, then `_onSelectIndex`,
 * which posts onAfterSelectIndex, which the window's own listener routes to `_onAfterSelectIndex`.
 * Report buttons are kept disabled whenever the master form is editable or the index shows no data
 * (list) or no selection (tree). TreeListModel exposes the siblings of a selected tree node as a
 * live list whose changes are mirrored back into the tree model.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.zk.ui.event.AfterDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.EditModeChangeEvent;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

abstract class IndexStyleWindow extends FormStyleWindow {
	private static final Logger log = LoggerFactory.getLogger(IndexStyleWindow.class);

	private Indexarea indexArea;
	private Center center;
	private Component indexComp;

	/**
	 * Registered on the window itself so that the event posted by `_onSelectIndex` comes back
	 * here.
	 */
	public IndexStyleWindow() {
		addEventListener("onAfterSelectIndex",
				OnAfterSelectIndexListener.INSTANCE);
	}

	@Override
	void renderLayout() {
		// The index-style layout is built first; the center region only exists after this, so
		// getMainRegion returns null before renderLayout runs.
		super.renderHasIndexLayout();
		this.center = new Center();
		super.addLayoutRegionToMainAreaContainer(this.center);
	}

	LayoutRegion getMainRegion() {
		return this.center;
	}

	Indexarea getIndexArea() {
		return indexArea;
	}

	Component getIndexComp() {
		return indexComp;
	}

	abstract Form getMasterForm();

	@Override
	public boolean insertBefore(Component child, Component refChild) {
		boolean result = super.insertBefore(child, refChild);
		// Only a successful insert of a different Indexarea is recorded; a later Indexarea
		// replaces the reference.
		if (result && child instanceof Indexarea && indexArea != child) {
			this.indexArea = (Indexarea) child;
		}
		return result;
	}

	@Override
	void _onCreate() {
		super._onCreate();
		// Checked after the superclass creation step, so a window without an Indexarea fails here
		// before any listener is attached.
		if (indexArea == null) {
			throw ExceptionHelper.getChildRequiredException(this, Indexarea.class);
		}
		super.setIndexArea(indexArea);
		indexArea.setZulParent(this);
		indexComp = indexArea.getIndexComp();
		indexComp.addEventListener(Events.ON_SELECT,
				OnSelectIndexListener.INSTANCE);
	}

	@Override
	void _onAfterCreate() {
		super._onAfterCreate();
		initModel();
	}

	@Override
	boolean _onAfterQuery() {
		// The superclass result is ignored; the caller gets initModel's data check.
		super._onAfterQuery();
		return this.initModel();
	}

	/**
	 * For a Listbox, hasData means model size > 0, and an empty ListModelList is installed when no
	 * model exists so later getModel() reads find one. For a Tree, hasData means at least one
	 * selected item. Example: a listbox with 3 rows and a non-editable master form enables the
	 * report buttons and returns true.
	 */
	boolean initModel() {
		boolean hasData = false;
		if (this.indexComp instanceof Listbox) {
			Listbox lbox = (Listbox) indexComp;
			ListModel model = lbox.getModel();
			if ( model == null ) {
				model = new ListModelList();
				lbox.setModel( model );
			}
			hasData = model.getSize() > 0;
		} else if (indexComp instanceof Tree) {
			Tree tree = (Tree) indexComp;
			hasData = tree.getSelectedCount()>0;
		}
		this
		.setReportBtnsDisabled(this.getMasterForm().isEditableMode()
				|| !hasData);
		return hasData;
	}

	/**
	 * Returns the selected node's siblings (children of its parent, or of the root when the item
	 * is top level). Returns null when the index is not a Tree, it has no model, or nothing is
	 * selected.
	 */
	ListModelList getTreeListModel() {
		ListModelList model = null;
		if (this.indexComp instanceof Tree) {
			Tree tree = (Tree) indexComp;
			UpdatableTreeModel treeModel = (UpdatableTreeModel) tree.getModel();
			if ( treeModel != null ) {
				if (tree.getSelectedCount()>0) {
					Treeitem item = tree.getSelectedItem();
					Treeitem parentItem = item.getParentItem();
					model = getTreeListModel(parentItem, treeModel);
				}
			}
		}
		return model;
	}

	ListModelList getTreeListModel(Treeitem parentItem,
			UpdatableTreeModel treeModel) {
		if (treeModel == null) {
			return null;
		}
		List list = new ArrayList();
		Object parentEntity;
		if (parentItem == null) {
			parentEntity = treeModel.getRoot();
		} else {
			parentEntity = parentItem.getNode();
		}
		// Children are copied in index order. Example: a root with 3 children yields a 3-element
		// list at positions 0, 1, 2.
		int childCount = treeModel.getChildCount(parentEntity); 
		for (int i=0; i<childCount ; i++ ) {
			Object child = treeModel.getChild(parentEntity, i);
			list.add(child);
		}
		return new TreeListModel(list, true, treeModel, parentItem);
	}

	boolean isSelectedIndex() {
		if (this.indexComp instanceof Listbox) {
			if ( ((Listbox) indexComp).getSelectedCount() > 0) {
				return true;
			} 
			return false;
		} else if (indexComp instanceof Tree) {
			if ( ((Tree) indexComp).getSelectedCount() > 0) {
				return true;
			} 
			return false;
		} else {
			// Only Listbox and Tree index components are supported.
			throw new UiException("Unsupported:" + indexComp);
		}
	}

	// 导航树列表模型
	static class TreeListModel extends ListModelList {
		private final UpdatableTreeModel treeModel;
		private final Treeitem parentItem;

		public TreeListModel(List datas, boolean live,
				UpdatableTreeModel treeModel, Treeitem parentItem) {
			// The parent is resolved the same way as in getTreeListModel, but a null tree model
			// leaves it null instead of returning early.
			super(datas, live);
			this.treeModel = treeModel;
			this.parentItem = parentItem;
			Object parentEntity;
			if (parentItem==null) {
				if (treeModel == null ) {
					parentEntity = null;
				} else {
					parentEntity = treeModel.getRoot();
				}
			} else {
				parentEntity = parentItem.getNode();
			}
			// 监听列表数据变化,使调用[增、改、删]导航树对应节点
			this.addListDataListener(new TreeListDataListener(
					treeModel, parentEntity));
		}

		// 导航树父列表项
		public Treeitem getParentItem() {
			return parentItem;
		}

		private static class TreeListDataListener implements	ListDataListener {
			private final UpdatableTreeModel treeModel;
			private final Object parent;

			public TreeListDataListener(UpdatableTreeModel treeModel, Object parent) {
				this.treeModel = treeModel;
				this.parent = parent;
			}

			@Override
			public void onChange(ListDataEvent event) {
				ListModelList listModel = (ListModelList) event.getModel();
				int index = event.getIndex0();
				if (ListDataEvent.INTERVAL_ADDED == event.getType()) {
					Object entity = listModel.get(index);
					treeModel.addChild(parent, index, entity);
				} else if (event.getType() == ListDataEvent.CONTENTS_CHANGED) {
					Object entity = listModel.get(index);
					treeModel.updateChild(parent, entity);
				} else if (ListDataEvent.INTERVAL_REMOVED == event.getType()) {
					Object entity = treeModel.getChild(parent, index);
					treeModel.removeChild(parent, entity);
				}
			}
		}
	}

	private static class OnSelectIndexListener implements EventListener {
		static final OnSelectIndexListener INSTANCE = new OnSelectIndexListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			// The cast assumes the index component's space owner is the IndexStyleWindow itself.
			IndexStyleWindow win = (IndexStyleWindow) comp.getSpaceOwner();
			win._onSelectIndex();
		}
	}

	void _onSelectIndex() {
		// Posting queues the follow-up, so it runs after the current select event finishes instead
		// of inside it.
		Events.postEvent("onAfterSelectIndex", this, null);
	}

	private static class OnAfterSelectIndexListener implements EventListener {
		static final OnAfterSelectIndexListener INSTANCE = new OnAfterSelectIndexListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			IndexStyleWindow win = (IndexStyleWindow) comp.getSpaceOwner();
			win._onAfterSelectIndex();
		}
	}

	/**
	 * Only a Tree changes report-button state on selection; a Listbox depends on its row count,
	 * which selection does not change.
	 */
	void _onAfterSelectIndex() {
		boolean hasData = false;
		if (this.indexComp instanceof Tree) {
			Tree tree = (Tree) indexComp;
			hasData = tree.getSelectedCount()>0;
			this
					.setReportBtnsDisabled(this.getMasterForm()
							.isEditableMode()
							|| !hasData);
		}
	}

	@Override
	void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {
		super._onAfterDeleteEntity(event);
		// Recomputed after deletion. Example: deleting the last listbox row leaves size 0, which
		// disables the report buttons.
		boolean hasData = false;
		if (this.indexComp instanceof Tree) {
			Tree tree = (Tree) indexComp;
			hasData = tree.getSelectedCount()>0;
		} else if (this.indexComp instanceof Listbox) {
			Listbox lbox = (Listbox) this.indexComp;
			hasData = lbox.getModel().getSize() > 0;
		}
		this
		.setReportBtnsDisabled(getMasterForm().isEditableMode()
				|| !hasData);
	}

	@Override
	void _onEditModeChange(EditModeChangeEvent event) {
		super._onEditModeChange(event);
		// Querying is disabled while editing, and the index area is masked for the same period,
		// then unmasked on leaving edit mode.
		this.setQueryBtnDisabled(event.isEditableMode());
		boolean hasData = false;
		if (this.indexComp instanceof Listbox) {
			Listbox lbox = (Listbox) indexComp;
			hasData = lbox.getModel().getSize() > 0;
		} else if (indexComp instanceof Tree) {
			Tree tree = (Tree) indexComp;
			hasData = tree.getSelectedCount()>0;
		}
		this.setReportBtnsDisabled(event.isEditableMode() || !hasData);
		if (event.isEditableMode()) {
			Mask.addMaskOn(indexArea);
		} else {
			Mask.removeMaskOn(indexArea);
		}
	}

	@Override
	List<Class> getAcceptableChildClass() {
		// Adds Indexarea to the child types the superclass accepts.
		return (List<Class>) CollectionUtils.addAll(super
				.getAcceptableChildClass(), Indexarea.class);
	}

	@Override
	List<Component> getOnlyOneAllowedChild() {
		// Declares the current Indexarea as a child that may occur only once.
		return (List<Component>) CollectionUtils.addAll(super.getOnlyOneAllowedChild(), indexArea);
	}
}
