/*
 * A form window holding one editable Elistbox in a center region. renderLayout creates the Center;
 * _onCreate requires a Masterarea child, captured by insertBefore, whose master component must be
 * an Elistbox, hands it the window's toolbar and moves the master area into the center. A select
 * on the list box is forwarded as a posted onAfterSelectMaster event, ending in the overridable
 * _onAfterSelectMaster. Query and report buttons track edit mode, and report buttons are also
 * disabled whenever the model is empty, after a query, an edit mode change or a delete. Exports
 * use the list box.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.zk.ui.event.AfterDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.EditModeChangeEvent;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

public class SingleGridWindow extends FormStyleWindow {

	@SuppressWarnings("unused")
	private final static Logger log = LoggerFactory.getLogger(SingleGridWindow.class);
	private Masterarea masterArea;
	private Center center;
	private Elistbox ebox;

	public SingleGridWindow() {
		addEventListener("onAfterSelectMaster",OnAfterSelectMasterListener.INSTANCE);
	}

	void renderLayout() {
		super.renderNonIndexLayout();
	
		center = new Center();
		super.addLayoutRegionToMainAreaContainer(center);
	}
	
	LayoutRegion getMainRegion() {
		return this.center;
	}
	
	Masterarea getMasterArea() {
		return this.masterArea;
	}
	
	Elistbox getMasterEbox() {
		return this.ebox;
	}
	
	void _onCreate() {
		super._onCreate();				
		
		// masterArea is set only by insertBefore, so it is null here if no Masterarea child was
		// added.
		if(this.masterArea == null) {
			throw ExceptionHelper.getChildRequiredException(this,Masterarea.class);
		}
		
		Component child = this.masterArea.getMasterComp();
		if(child instanceof Elistbox) {
			this.ebox = (Elistbox) child;
		}else {
			throw ExceptionHelper.getUnAcceptedChildException(child, 
					this.masterArea, this, Elistbox.class);
		}		
		
		// The list box places its edit actions on the window's toolbar.
		this.ebox.setButtonBar(this.getToolBar());		
		this.ebox.addEventListener("onSelect", OnSelectMasterListener.INSTANCE);
		this.masterArea.setParentWithoutValidate(getMainRegion());
		this.masterArea.setZulParent(this);
	}
	
	private static class OnSelectMasterListener implements EventListener {
		static final OnSelectMasterListener INSTANCE 
			= new OnSelectMasterListener();
		
		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			// The shared listener finds the window as the ID space owner of the list box, so the
			// window must own that space.
			SingleGridWindow win = (SingleGridWindow) comp.getSpaceOwner();
			win._onSelectMaster();
		}		
	}

	void _onSelectMaster() {
			// Posting runs the after-select hook as a separate event, once the current select
			// handling has finished.
			Events.postEvent("onAfterSelectMaster",this,null);
	}
	
	private static class OnAfterSelectMasterListener implements EventListener {
		static final OnAfterSelectMasterListener INSTANCE 
			= new OnAfterSelectMasterListener();
	
		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			SingleGridWindow win = (SingleGridWindow) comp.getSpaceOwner();
			win._onAfterSelectMaster();
		}
	}
	
	/**选择主表记录之后调用，供子类覆盖*/
	void _onAfterSelectMaster() {
	}
	
	/**可接受的子控件类型*/
	@Override
	List<Class> getAcceptableChildClass() {
		return (List) CollectionUtils.addAll(super.getAcceptableChildClass(),Masterarea.class);
	}

	@Override
	List<Component> getOnlyOneAllowedChild() {
		// Adds the current masterArea reference, which is null before any Masterarea is inserted.
		return (List) CollectionUtils.addAll(super.getOnlyOneAllowedChild(),this.masterArea);
	}
	
	@Override
	public boolean insertBefore(Component child, Component refChild) {
		boolean result = super.insertBefore(child, refChild);
		
		if(result) {
			// A later inserted Masterarea replaces the reference held here.
			if(child instanceof Masterarea && this.masterArea != child) {
				this.masterArea = (Masterarea) child;
			}
		}
		
		return result;
	}

	
	void _onEditModeChange(EditModeChangeEvent event) {
		super._onEditModeChange(event);
		
		Component eventTarget = event.getTarget();
		// Only mode changes coming from the master list box adjust the buttons here.
		if(eventTarget == this.ebox) {
			// 弹出编辑模式需另行处理
			if(!this.ebox.getEditCtrler().isPopupMode()) {
				// 普通模式直接修改
				super.setQueryBtnDisabled(event.isEditableMode());
								
				// Inline editing disables query and report buttons while editing; in read-only
				// mode reports are enabled only if the model has rows.
				super.setReportBtnsDisabled(event.isEditableMode()
						|| this.ebox.getModel().getSize() == 0);
			}else {
				// 使用弹出编辑时，只需要在readonly时取消禁用即可
				if(event.isReadOnlyMode())
					super.setReportBtnsDisabled(this.ebox.getModel().getSize() == 0);
			}
		}
	}

	boolean _onAfterQuery() {
		super._onAfterQuery();		
		
		ListModel model = this.ebox.getModel();
		// An empty or missing model disables reports and makes the method return false; one row
		// enables them and returns true.
		super.setReportBtnsDisabled(model == null
				|| model.getSize() == 0);

		// 返回model中是否有数据
		if(model != null && model.getSize() > 0)
			return true;
		
		return false;
	}
	
	void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {
		super._onAfterDeleteEntity(event);
		ListModel model = this.ebox.getModel();
		// Recomputed after each delete so removing the last row disables the report buttons.
		super.setReportBtnsDisabled(model == null || model.getSize() == 0);
	}	
	
	protected void toDefaultPdf(final String resultFileName,final String reportTitle) {
		super.toPdf(resultFileName, reportTitle, ebox);
	}
	
	protected void toDefaultXls(String resultFileName) {
		LinkedHashMap<String,List<Component>> tabComponents 
			= new LinkedHashMap<String, List<Component>>();
		tabComponents.put(this.masterArea.getTitle()
			, CollectionUtils.newArrayList((Component)this.ebox));
		
		super.toXls(resultFileName,tabComponents);
	}	
}
