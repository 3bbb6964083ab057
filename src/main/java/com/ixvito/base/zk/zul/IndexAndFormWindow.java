/*
 * Window that pairs an index component, a Listbox or a Tree, with one Masterarea whose Forms are
 * shown one at a time. During creation the forms are collected, given the window's toolbar, and
 * moved with the Masterarea into the main region. The index model is copied into the active form
 * after creation, after each query and on each selection. Selecting in the index sets the form's
 * active entity, while edit-mode, delete and save events from the form move or re-render the index
 * selection. A flag carries a Tree's add-child event into the next selection so the new entity
 * opens in edit mode.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.zk.ui.event.AfterDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.AfterSaveEntityEvent;
import com.ixvito.base.zk.ui.event.EditModeChangeEvent;
import com.ixvito.base.zk.ui.event.ImportTreeModelToFormEvent;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SelectEvent;

public class IndexAndFormWindow extends IndexStyleWindow {
	private static final Logger log = LoggerFactory.getLogger(IndexAndFormWindow.class);
	private Masterarea masterArea;
	/**
	 * The active form: set to the first collected form in _onCreate and changed only by
	 * setActiveForm. Most event handlers below act only when the event targets it.
	 */
	private Form form;
	/**
	 * Forms in Masterarea order, filled once in _onCreate; setActiveForm rejects any form not
	 * listed here.
	 */
	private final List<Form> forms = new ArrayList<Form>();
	/**
	 * indicated that entity added a child from onAfterAddChildEntity event.
	 */
	private boolean isAfterAddChild;

	Masterarea getMasterArea() {
		return masterArea;
	}

	@Override
	Form getMasterForm() {
		return form;
	}

	Form getForm() {
		return form;
	}

	/**
	 * 设置Active的Form
	 * 
	 * @param form
	 */
	protected void setActiveForm(Form form) {
		if (!forms.contains(form))
			throw new UiException(form + " not in MasterArea");
		this.form = form;
		// All collected forms are hidden first and then only the chosen one is shown, so exactly
		// one form stays visible.
		for (Form fom : forms) {
			fom.setVisible(false);
		}
		this.form.setVisible(true);
	}

	/**
	 * 只能插入<b>一个</b><code>Masterarea</code>子组件。
	 */
	@Override
	public boolean insertBefore(Component child, Component refChild) {
		boolean result = super.insertBefore(child, refChild);
		// Only a successful insert of a Masterarea that differs from the current one is recorded.
		// Re-inserting the same area skips the validation setup.
		if (result && (child instanceof Masterarea) && masterArea != child) {
			masterArea = (Masterarea) child;
			// 负责masterarea的MasterComp的验证
			masterArea.setValidateMasterCompByWindow(true);
		}
		return result;
	}

	@Override
	void _onCreate() {
		super._onCreate();
		// The add-child listener is attached only for a Tree index; its event sets
		// isAfterAddChild.
		if (super.getIndexComp() instanceof Tree) {
			super.getIndexComp().addEventListener("onAfterAddChildEntity", OnAfterAddChildEntityListener.INSTANCE);
		}
		// This check runs after superclass creation, so a window without a Masterarea fails here.
		if (masterArea == null)
			throw ExceptionHelper.getChildRequiredException(this, Masterarea.class);
		List<Component> masterComps = masterArea.getMasterComps();
		// A Listbox index allows just one master component, while a Tree index may have several.
		if (!(super.getIndexComp() instanceof Tree) && masterComps.size() > 1)
			throw new UiException("Only one master component is allowed in MasterArea");
		for (int i = 0; i < masterComps.size(); i++) {
			Component comp = masterComps.get(i);
			// Every master component must be a Form. Only index 0 starts visible, and each form
			// shares the window's toolbar.
			if (!(comp instanceof Form))
				throw ExceptionHelper.getUnAcceptedChildException(comp, masterArea, this, Form.class);
			Form form = (Form) comp;
			forms.add(form);
			form.setVisible(i == 0);
			form.setToolbar(getToolBar());
		}
		// The Masterarea is moved under the main region without parent validation, and
		// setZulParent is given this window.
		masterArea.setParentWithoutValidate(getMainRegion());
		masterArea.setZulParent(this);
		// With no master components, forms is empty and get(0) throws IndexOutOfBoundsException.
		form = forms.get(0);
	}

	@Override
	void _onAfterCreate() {
		super._onAfterCreate();
		// Passing false makes syncModel always assign the Listbox model to the form after
		// creation.
		syncModel(false);
	}

	@Override
	boolean _onAfterQuery() {
		boolean hasData = super._onAfterQuery();
		// Passing true lets a Listbox form keep its model after a query unless the model is null
		// or empty.
		syncModel(true);
		return hasData;
	}

	/**
	 * 同步index component的Model到masterform
	 * 
	 * @param isAfterQuery
	 */
	@SuppressWarnings("rawtypes")
	private void syncModel(boolean isAfterQuery) {
		ListModel model = null;
		if (super.getIndexComp() instanceof Listbox) {
			Listbox lbox = (Listbox) super.getIndexComp();
			model = lbox.getModel();
			// Example: after a query with 5 rows, isAfterQuery is true and the size is 5, so the
			// form is left alone. With 0 rows, or on any call outside a query, the model is
			// reassigned.
			if (!isAfterQuery || model == null || model.getSize() == 0)
				// 如果不是查询后或模型为空则每次都设置
				form.setModel(model);
		} else if (super.getIndexComp() instanceof Tree) {
			Tree tree = (Tree) super.getIndexComp();
			TreeModel treeModel = tree.getModel();
			// For a Tree, a model is built only outside a query and only when an item is selected.
			// In every other case model stays null, and the form's model is set to null at the
			// end.
			if (treeModel != null && !isAfterQuery) {
				if (!(treeModel instanceof UpdatableTreeModel))
					throw new RuntimeException("TreeModel must implement UpdatableTreeModel");
				if (tree.getSelectedCount() > 0) {
					final Treeitem item = tree.getSelectedItem();
					Object entity = item.getNode();
					ImportTreeModelToFormEvent event = new ImportTreeModelToFormEvent(this, entity);
					// The event is sent synchronously so listeners can mark the node as not
					// importable before any model is built. A non-importable node leaves the model
					// null.
					Events.sendEvent(event);
					
					if (event.isImportable()) {
						Treeitem parentItem = item.getParentItem();
						if (form.getModel() != null) {
							TreeListModel listModel = (TreeListModel) form.getModel();
							// If the form already holds a model for the same parent item that
							// contains the entity, the method returns early and the form keeps its
							// model.
							if (listModel.getParentItem() == parentItem && listModel.contains(entity))
								return;
						}
						model = super.getTreeListModel(parentItem, (UpdatableTreeModel) treeModel);
					}
				}

			}
			// 每次都设置
			form.setModel(model);
		}
	}

	/**
	 * Shared stateless listener that casts the event target's space owner to IndexAndFormWindow,
	 * so the index Tree must be owned by such a window.
	 */
	private static class OnAfterAddChildEntityListener implements EventListener {
		static final OnAfterAddChildEntityListener INSTANCE = new OnAfterAddChildEntityListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Component target = event.getTarget();
			IndexAndFormWindow win = (IndexAndFormWindow) target.getSpaceOwner();
			win._onAfterAddChildEntity(event);
		}
	}

	/**
	 * Only sets the flag; _onAfterSelectIndex reads and clears it on the next selection.
	 */
	void _onAfterAddChildEntity(Event event) {
		isAfterAddChild = true;
	}

	@Override
	void _onAfterSelectIndex() {
		super._onAfterSelectIndex();
		Object entity = null;
		if (super.getIndexComp() instanceof Listbox) {
			// 保证总是有最新的Model（例如新增或编辑时，不需要手工查询也会即时计算出最新结果）
			syncModel(false);
			// The listbox may have no selected item; the entity then stays null.
			Listitem selectedItem = ((Listbox) super.getIndexComp()).getSelectedItem();
			if (selectedItem != null)
				entity = selectedItem.getValue();
		} else if (super.getIndexComp() instanceof Tree) {
			// 保证总是有最新的Model（例如新增或编辑时，不需要手工查询也会即时计算出最新结果）
			syncModel(false);
			Tree tree = (Tree) super.getIndexComp();
			Treeitem item = tree.getSelectedItem();
			if (item != null)
				entity = item.getNode();
		}
		// When nothing is selected, a null entity is passed to the form as its active entity.
		form.setActiveEntity(entity);
		// 按照新选择的实体更新按钮
		super.resetTransformButtons(form.getLimitNo());
		// After a Tree add-child event, the newly selected entity becomes the form's new entity
		// and edit mode starts. The flag is then cleared so later selections behave normally.
		if (isAfterAddChild) {
			isAfterAddChild = false;// 要重置
			form.setNewEntity(entity);
			form.changeEditMode(true);
		}
	}

	/**
	 * 当form编辑模式改变时，需要重新设置SelectedItem
	 * <p>
	 * form进入编辑模式时new的实体可能会不同，所以将new的实体设置到active的实体上会很好些。对进入实体修改模式也有同样的问题，也要进行同步
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void _onEditModeChange(EditModeChangeEvent event) {
		super._onEditModeChange(event);
		// Only edit-mode changes of the active form move the index selection; events from other
		// forms reach just the superclass.
		if (event.getTarget() == form) {
			setSelectedItemOfIndexComp(event.getEntity());
		}
	}

	/**
	 * 当delete实体后，调用selectedEntity并没有添加到目标里, 以致于没有触发 onSelect
	 * 事件和active实体。需要在这里重新设置并触发
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {
		// Delete events from forms other than the active one skip even the superclass handling.
		if (event.getTarget() == form) {
			super._onAfterDeleteEntity(event);
			setSelectedItemOfIndexComp(event.getNewSelectedEntity());
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setSelectedItemOfIndexComp(Object entity) {
		if (super.getIndexComp() instanceof Listbox) {
			Listbox lbox = (Listbox) super.getIndexComp();
			ListModel model = lbox.getModel();
			if (entity == null) {
				lbox.clearSelection();
			} else {
				if (model != null && model.getSize() > 0) {
					// The model is searched as a Collection to find the entity's position. The
					// selection changes and onSelect fires only when that position differs from
					// the current one, which avoids a repeated select cycle.
					int index = CollectionUtils.indexOf((Collection) model, entity);
					log.debug("entity={},index={}", entity, index);
					if (index != lbox.getSelectedIndex()) {
						lbox.setSelectedIndex(index);
						Listitem item = lbox.getItemAtIndex(index);
						SelectEvent event = new SelectEvent("onSelect", super.getIndexComp(), CollectionUtils.newHashSet(item), item);
						if (item.getValue() == null)
							// 发起异步调用，这样可以保证首先在对index的select操作进行处理，即点击静态的null元素时，活动记录会变成null而不是增加一条
							Events.postEvent(event);
						else
							Events.sendEvent(event);
					}
				}
			}
		} else if (super.getIndexComp() instanceof Tree) {
			Tree tree = (Tree) super.getIndexComp();
			TreeModel treeModel = tree.getModel();
			TreeListModel listModel = (TreeListModel) form.getModel();
			Treeitem parentItem = null;
			if (listModel != null)
				parentItem = listModel.getParentItem();
			Treeitem item = null;
			// With no entity, a form that lists a parent's children falls back to selecting that
			// parent item. Without a parent, the selection is cleared and the handler returns
			// early.
			if (entity == null) {
				if (parentItem == null) {
					tree.clearSelection();
					// 没有生成SelectEvent，需要手工调用
					_onAfterSelectIndex();
					return;
				}
				entity = parentItem.getNode();
				item = parentItem;
			} else {
				Object parentEntity;
				Treechildren treechildren;
				// Top-level entities are looked up under the model root and the tree's own
				// Treechildren, and others under the parent item. The model index must match the
				// child position: for example, index 2 picks the third Treeitem.
				if (parentItem == null) {
					parentEntity = treeModel.getRoot();
					treechildren = tree.getTreechildren();
				} else {
					parentEntity = parentItem.getNode();
					treechildren = parentItem.getTreechildren();
				}
				int index = treeModel.getIndexOfChild(parentEntity, entity);
				item = (Treeitem) treechildren.getChildren().get(index);
			}
			// As in the Listbox branch, selection and onSelect happen only when the target item
			// differs from the current selection.
			if (item != tree.getSelectedItem()) {
				tree.setSelectedItem(item);
				SelectEvent event = new SelectEvent("onSelect", super.getIndexComp(), CollectionUtils.newHashSet(item), item);
				if (item.getValue() == null)
					// 发起异步调用，这样可以保证首先在对index的select操作进行处理，即点击静态的null元素时，活动记录会变成null而不是增加一条
					Events.postEvent(event);
				else
					Events.sendEvent(event);
			}
		}
	}

	/**
	 * 在添加成功后，对新添记录再次更新界面
	 * 
	 * @param event
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void _onAfterSaveEntity(AfterSaveEntityEvent event) {
		Object entity = event.getEntity();
		// entity有可能为null（例如Form的editmode为false）
		if (event.getTarget() == form && entity != null) {
			// 重设非key属性值
			if (super.getIndexComp() instanceof Listbox) {
				Listbox lbox = (Listbox) super.getIndexComp();
				// The selected listitem is re-rendered with the saved entity so the displayed
				// values match; the Tree branch refreshes the selected item instead.
				lbox.getItemRenderer().render(lbox.getSelectedItem(), entity);
			} else if (super.getIndexComp() instanceof Tree) {
				Tree tree = (Tree) super.getIndexComp();
				Treeitem item = tree.getSelectedItem();
				tree.refreshItem(item, entity);
			}
		}
	}

	@Override
	List<Class> getAcceptableChildClass() {
		// The superclass list is extended so a Masterarea is accepted as a child.
		List<Class> list = super.getAcceptableChildClass();
		list.add(Masterarea.class);
		return list;
	}

	@Override
	List<Component> getOnlyOneAllowedChild() {
		List<Component> list = super.getOnlyOneAllowedChild();
		// masterArea is still null here if no Masterarea has been inserted yet.
		list.add(masterArea);
		return list;
	}

	@Override
	protected void toDefaultPdf(String resultFileName, String reportTitle) {
		// PDF export covers only the active form.
		super.toPdf(resultFileName, reportTitle, form);
	}

	@Override
	protected void toDefaultXls(String resultFileName) {
		// XLS export makes one tab, titled by the Masterarea, that holds only the active form;
		// LinkedHashMap keeps tab order.
		LinkedHashMap<String, List<Component>> tabComponents = new LinkedHashMap();
		tabComponents.put(masterArea.getTitle(), CollectionUtils.newArrayList(form));
		super.toXls(resultFileName, tabComponents);
	}
}
