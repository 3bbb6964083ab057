/*
 * An editable listbox that hands adding, modifying, saving, cancelling and item rendering to its
 * EGridLikeEditCtrler, and picks the item renderer itself from the mode and from whether an emodal
 * child exists. At creation it checks the configuration, requires a template elistitem, installs
 * an empty model if none is set and posts onInitEditCtrl. Model changes need confirmation while an
 * edit is open and then go to the controller; setModelReal installs a model on the base listbox.
 * isNeedRealChildren is raised around framework calls such as attaching, redrawing, cloning,
 * setting the model or renderer and serving requests, and lowered after them.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ExceptionHelper;
import com.ixvito.base.zk.util.Labels;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.GroupsModel;
import org.zkoss.zul.event.PageSizeEvent;
import org.zkoss.zul.event.PagingEvent;

/**
 * An editable extension of tag "listbox":elistbox
 * <p>
 * One "elistitem" must be added as template.
 */
@SuppressWarnings({"serial","unchecked", "rawtypes"})
public class Elistbox extends Listbox {
	
	private static final Logger log = LoggerFactory.getLogger(Elistbox.class);
	
	// Holds only "single" or "multi"; setMode maps null to "single".
	private String mode;//"single" (default) or "multi"
	private EGridLikeEditCtrler editCtrler;
	// Raised just before and lowered just after base calls that work on the actual child items;
	// read through isNeedRealChildren().
	private boolean isNeedRealChildren = false;
	
	// The first Emodal child added; when present, single mode edits in a popup.
	private Emodal modal;
	
	/**
	 * Clones this listbox and gives the clone its own edit controller.
	 */
	@Override
	public Object clone() {
		// The flag is raised so the base clone sees the real children, and the clone gets its own
		// controller bound to it.
		isNeedRealChildren = true;
		Elistbox clone = (Elistbox) super.clone();
		clone.editCtrler = new EGridLikeEditCtrler(clone);
		isNeedRealChildren = false;
		return clone;
	}

	public Elistbox() {
		mode = "single";
		editCtrler = new EGridLikeEditCtrler(this);
		setVflex("1");
	}
	
	@Override
	void _onCreate() {
		
		// Popup editing through an emodal is single-mode only, so this combination fails before
		// anything is built.
		if("multi".equals(mode) && modal != null) {
			throw new UiException("<emodal> cannot be use when mode is multi.");
		}
		
		if(modal != null) {
			// The popup window is prepared and given to the controller before the base creation
			// runs.
			modal.wrapperPopupEditWindow();
			editCtrler.setPopupEditWindow(modal.getPopupEditWindow());
		}
		
		super._onCreate();
		
		// After base creation the template elistitem must be among the items.
		if(getItems().isEmpty()) {
			throw new UiException("please add one <elistitem> in "+this+" for template.");
		}
		
		// Single mode picks inline or popup editing by whether a modal exists; multi mode renders
		// inline and keeps the edit mode that setMode set.
		if("single".equals(mode)) {
			if(modal==null) {
				editCtrler.setEditMode(EGridLikeEditCtrler.EDIT_MODE_INLINE);
				setItemRenderer(InlineEditListitemRenderer.INSTANCE);
			} else {
				editCtrler.setEditMode(EGridLikeEditCtrler.EDIT_MODE_POPUP);
				setItemRenderer(PopupEditListitemRenderer.INSTANCE);
			}
		} else {
			setItemRenderer(InlineEditListitemRenderer.INSTANCE);
		}
		
		if (getModel() == null) {
			//goes through setModel, which may ask for confirmation
			setModel(new ListModelList());
		}
		
		//post onInitEditCtrl after creation
		Events.postEvent("onInitEditCtrl",this,null);
	}
	
	/**
	 * Skips automatic sorting when the move buttons ("V") are enabled.
	 */
	@Override
	void autoSetSort() {
		// When the button string contains V, base automatic sorting is not applied.
		if(!editCtrler.getBtns().contains("V")) {
			super.autoSetSort();
		}
	}
	
	/*
	 * Elistitem and Emodal children are taken without further checks; other listitems are rejected.
	 */
	@Override
	public void beforeChildAdded(Component newChild, Component refChild) {
		if(newChild instanceof Elistitem) {
			return;
		}
		if(newChild instanceof Emodal) {
			// Only the first Emodal is kept; later ones are accepted as children but not used by
			// this listbox.
			if(modal==null) modal = (Emodal)newChild;
			return;
		}
		if(newChild instanceof Listitem) {
			throw ExceptionHelper.getUnSupportedChildException(this,newChild,Elistitem.class);
		}
		super.beforeChildAdded(newChild, refChild);
	}

	Emodal getEModal() {
		return modal;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		// null resets to single, setting the current mode again does nothing, and any value other
		// than single or multi, e.g. "grid", throws.
		if(mode==null) mode="single";
		if(!mode.equals(this.mode)) {
			if(!ObjectUtils.equalsAny(mode,"single","multi")) {
				throw new IllegalArgumentException("Unsupported mode:\""+mode+"\", expect \"single\"|\"multi\".");
			}
			this.mode = mode;
			// Leaving multi mode shows the save button again, since only multi mode may hide it
			// through setSaveBtnVisible.
			if(!"multi".equals(mode)) {
				editCtrler.setSaveBtnVisible(true);
			}
			if("single".equals(mode)) {
				// The modal may not be added yet when the mode is set, so _onCreate chooses the
				// single-mode edit mode again.
				if(modal==null) {
					editCtrler.setEditMode(EGridLikeEditCtrler.EDIT_MODE_INLINE);
				} else {
					editCtrler.setEditMode(EGridLikeEditCtrler.EDIT_MODE_POPUP);
				}
			} else {
				editCtrler.setEditMode(EGridLikeEditCtrler.EDIT_MODE_MULTI);
			}
		}
	}

	public String getLimitNo() {
		return editCtrler.getLimitNo();
	}

	public void setLimitNo(String limitNo) {
		editCtrler.setLimitNo(limitNo);
	}

	public String getBtns() {
		return editCtrler.getBtns();
	}

	public void setBtns(String btns) {
		editCtrler.setBtns(btns);
	}

	public boolean isSaveBtnVisible() {
		return editCtrler.isSaveBtnVisible();
	}

	public void setSaveBtnVisible(boolean isSaveBtnVisible) {
		if(!editCtrler.isMultiMode()) {
			throw new IllegalStateException("Elistbox.setSaveBtnVisible() can only be invoke when using multi-mode.");
		}
		editCtrler.setSaveBtnVisible(isSaveBtnVisible);
	}

	public boolean hasButtonColumn() {
		return editCtrler.hasButtonColumn();
	}

	public void setDeleteMsg(String msg, boolean isDefaultCancel) {
		editCtrler.setDeleteMsg(msg, false , isDefaultCancel);
	}

	EGridLikeEditCtrler getEditCtrler() {
		return editCtrler;
	}
	
	//==component build==//

	boolean isNeedRealChildren() {
		return isNeedRealChildren;
	}
	
	@Override
	public void setPage(Page page) {
		// Attaching, re-parenting and redrawing run the base code with real children exposed.
		isNeedRealChildren = true;
		super.setPage(page);
		isNeedRealChildren = false;
	}
	
	@Override
	public void setParent(Component parent) {
		isNeedRealChildren = true;
		super.setParent(parent);
		isNeedRealChildren = false;
	}
	
	@Override
	protected void redrawChildren(Writer out) throws IOException {
		isNeedRealChildren = true;
		super.redrawChildren(out);
		isNeedRealChildren = false;
	}
	
	//==data view==//

	/** groups models are ignored */
	@Deprecated
	public void setModel(GroupsModel model) {
	}
	
	@Override
	@Deprecated
	public void setModel(org.zkoss.zul.ListModel model) {
		setModel((ListModel)model);
	}

	/**
	 * Sets the list model; asks for confirmation first while editing.
	 */
	@Override
	public void setModel(ListModel model) {
		// While an add or modify is open and no save is running, the model changes only after
		// confirmation; the listener applies it when the dialog answers 1, and any other answer
		// keeps the current model.
		if(isEditableMode() && !editCtrler.isCoSaveProcessing()) {
			EventListener listener = new EventListener() {
				public void onEvent(Event event) throws Exception {
					int rtn = (Integer)event.getData();
					if(rtn==1) {
						setModelWithoutConfirm(model);
					}
				}
			};
			Messagebox.confirm(Labels.getLabel("base.msg.confirmUnSave"),listener);
		} else {
			setModelWithoutConfirm(model);
		}
	}

	/**
	 * call after confirm
	 */
	private void setModelWithoutConfirm(ListModel model) {
		// The controller receives the model instead of the base listbox.
		editCtrler.setModel(model);
	}
	
	void setModelReal(ListModel model) {
		isNeedRealChildren = true;
		// Installs the model on the base listbox with real children exposed.
		super.setModel(model);
		isNeedRealChildren = false;
	}

	/** mode add/modify */
	public boolean isEditableMode() {
		return editCtrler.isModifing();
	}

	@Deprecated
	public boolean isModifyMode() {
		return isEditableMode();
	}
	
	public void rerenderEntity(Elistitem item) {
		
		// An item without a value takes the model element at its own index before rendering, so
		// item 3 gets getElementAt(3).
		if(item.getValue()==null && getModel() != null) {
			item.setValue(getModel().getElementAt(item.getIndex()));
		}
		
		getItemRenderer().render(item);
	}
	
	void setSelectedItem(Elistitem item, boolean triggerOnSelect) {
		// Reselecting the current item does nothing; otherwise onSelect is posted only on request,
		// with the item as both the whole selection and the reference item.
		if(getSelectedItem() != item) {
			super.setSelectedItem(item);
			if(triggerOnSelect) {
				SelectEvent event = new SelectEvent("onSelect",this,CollectionUtils.newHashSet(item),item);
				Events.postEvent(event);
			}
		}
	}
	
	//==event handler==//
	
	/**
	 * Updates the move buttons' state on selection.
	 */
	@Override
	void _onSelect(Event event) {
		// Only the move buttons are updated here; the base selection handling is not called.
		String btns = editCtrler.getBtns();
		if(btns!=null && btns.contains("V")) {
			editCtrler.switchMoveBtnsState();
		}
	}
	
	/** re-renders the items of the page in multi mode */
	@Override
	void _onPaging(PagingEvent event) {
		// In multi mode each page's items are rendered again after the page or page size changes.
		super._onPaging(event);
		if(editCtrler.isMultiMode()) {
			editCtrler.renderItemsInPage(false);
		}
	}

	/** re-renders the items of the page in multi mode */
	@Override
	void _onPageSize(PageSizeEvent event) {
		super._onPageSize(event);
		if(editCtrler.isMultiMode()) {
			editCtrler.renderItemsInPage(false);
		}
	}
	
	/**Returns the listitem that contains the specified child, or null
	 * if the child is not in any listitem.
	 */
	@Override
	public Elistitem getItemByChild(Component child) {
		return (Elistitem)super.getItemByChild(child);
	}
	
	/**
	 * Returns the listitem at the specified index, or null if not found.
	 * <p> The specified index is the visible order in this listbox.
	 * @param index the index
	 */
	@Override
	public Elistitem getItemAtIndex(int index) {
		return (Elistitem)super.getItemAtIndex(index);
	}
	
	/** ignored; the renderer is chosen by this listbox */
	@Override
	@Deprecated
	public void setItemRenderer(org.zkoss.zul.ListitemRenderer renderer) {
	}
	
	/** ignored; the renderer is chosen by this listbox */
	@Deprecated
	public void setItemRenderer(String clsnm) throws ClassNotFoundException,
	NoSuchMethodException, IllegalAccessException, InstantiationException,
	InvocationTargetException {
	}
	
	@Override
	void setItemRenderer(ListitemRenderer renderer) {
		// This package-level setter is the one used inside this class; it wraps the base call in
		// the flag, while the public overloads ignore outside renderers.
		isNeedRealChildren = true;
		super.setItemRenderer(renderer);
		isNeedRealChildren = false;
	}
	
	@Override
	public Elistitem getSelectedItem() {
		return (Elistitem)super.getSelectedItem();
	}
	
	//==do add/modify==//
	
	/**
	 * add an entity; only when not in multi mode.
	 */
	public void addEntity(Object entity) {
		// The mode is checked first, then the entity, then the model, so a mode error is reported
		// before a null entity.
		if(editCtrler.isMultiMode()) {
			throw new IllegalStateException("Elistbox.addEntity(Object entity) can only be invoke when not use multi-mode.");
		}
		if(entity==null) {
			throw new NullPointerException("entity");
		}
		if(getModel() != null) {
			editCtrler.doAdd(entity);
		} else {
			throw new IllegalStateException("Elistbox.addEntity(Object entity) can only be invoke when model is not null.");
		}
	}
	
	/**
	 * add a entity list only when mode is multi.
	 */
	public void addEntities(List entities) {
		if(!editCtrler.isMultiMode()) {
			throw new IllegalStateException("Elistbox.addEntities(List entities) can only be invoke when using multi-mode.");
		}
		if(entities==null) {
			throw new NullPointerException("entities");
		}
		// An empty list is rejected rather than treated as nothing to do.
		if(entities.isEmpty()) {
			throw new RuntimeException("entities cannot be empty.");
		}
		if(getModel() != null) {
			editCtrler.doAdd(entities);
		} else {
			throw new IllegalStateException("Elistbox.addEntities(List entities) can only be invoke when model is not null.");
		}
	}
	
	public void modifyAllEntities() {
		if(!editCtrler.isMultiMode()) {
			throw new IllegalStateException("Elistbox.modifyAllEntities() can only be invoke when using multi-mode.");
		}
		editCtrler.doModifyAll();
	}
	
	public void saveAllEntities() {
		if(!editCtrler.isMultiMode()) {
			throw new IllegalStateException("Elistbox.saveAllEntities() can only be invoke when using multi-mode.");
		}
		editCtrler.doSaveAll();
	}
	
	public void cancelAllEntities() {
		if(!editCtrler.isMultiMode()) {
			throw new IllegalStateException("Elistbox.cancelAllEntities() can only be invoke when using multi-mode.");
		}
		editCtrler.doCancelAll();
	}
	
	@Override
	public void service(AuRequest request, boolean everError) {
		isNeedRealChildren = true;
		try {
			super.service(request, everError);
		} finally {
			// finally lowers the flag even when the request fails; after an onRender request a
			// pending scroll-into-view is sent once and then cleared.
			isNeedRealChildren = false;
		}
		if(request.getCommand().equals("onRender") && editCtrler.itemShouldScrollIntoView!=null) {
			Clients.scrollIntoView(editCtrler.itemShouldScrollIntoView);
			editCtrler.itemShouldScrollIntoView = null;
		}
	}
}
