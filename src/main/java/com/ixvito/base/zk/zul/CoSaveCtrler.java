package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

class CoSaveCtrler{
	private static final Logger log = LoggerFactory.getLogger(CoSaveCtrler.class);
	
	/**
	 * Both sides must be set: the master keeps the detail in its list, and the detail is flagged.
	 * Components that are neither Form nor Elistbox are ignored on either side.
	 */
	static void setAsCoSaveDetail(Component master, Component detail) {
		// 1. Set detail as co-save detail of master
		if(master instanceof Form){
			Form form = (Form) master;
			form.addCoSaveDetail(detail);
		}else if(master instanceof Elistbox){
			Elistbox ebox = (Elistbox) master;
			ebox.getEditCtrler().addCoSaveDetail(detail);
		}
		
		// 2. Set detail as co-save detail
		if(detail instanceof Form){
			Form form = (Form) detail;
			form.setAsCoSaveDetail(true);
		}else if(detail instanceof Elistbox){
			Elistbox ebox = (Elistbox) detail;
			ebox.getEditCtrler().setAsCoSaveDetail(true);
		}
	}
	
	/**
	 * Control the processing flow after pulling up an action on individual child form/elistbox
	 * @param comp
	 * @param compAction
	 * @throws Exception
	 */
	static void followUpEditAction(Component comp, EditAction compAction) throws Exception{
		boolean isMaster = false;
		Component master = null;
		Form formMaster = null;
		Form formCurr = comp instanceof Form ? (Form)comp : null;
		Elistbox eboxMaster = null;
		Elistbox eboxCurr = comp instanceof Elistbox ? (Elistbox)comp : null;
		List<Component> details = new ArrayList<>();
		// When the owner is neither window type, master and details stay empty and no master steps
		// run.
		if(ObjectUtils.instanceOf(comp.getSpaceOwner(), IndexAndFormWindow.class)){
			IndexAndFormWindow win = (IndexAndFormWindow) comp.getSpaceOwner();
			if(comp == win.getMasterForm()){
				isMaster = true;
			}
			master = win.getMasterForm();
			formMaster = (Form) master;
			details = win.getMasterForm().getCoSaveDetails();
		}else if(ObjectUtils.instanceOf(comp.getSpaceOwner(), SingleGridWindow.class)){
			SingleGridWindow win = (SingleGridWindow) comp.getSpaceOwner();
			if(comp == win.getMasterEbox()){
				isMaster = true;
			}
			master = win.getMasterEbox();
			eboxMaster = (Elistbox) master;
			details = win.getMasterEbox().getEditCtrler().getCoSaveDetails();
		}
		
		// Only a Form master reports its editing state. An Elistbox master always counts as not
		// editing here.
		boolean isMasterModifing = false;
		if(formMaster != null){
			isMasterModifing = formMaster.isEditableMode();
		}
		switch(compAction){
			case beforeAdd :{
				if(isMaster){
					if(formMaster != null){
						formMaster._onAddEntity();
						formMaster._onAfterAddEntity();
						
						// After the master adds, every detail is switched to modify mode through
						// all three steps.
						processDetails(details, EditAction.beforeModify, null);
						processDetails(details, EditAction.modify, null);
						processDetails(details, EditAction.afterModify, null);
					}
				}else {
					// Operate on detail
					if(formCurr != null){
						formCurr._onAddEntity();
					}else if(eboxCurr != null){
						eboxCurr.getEditCtrler()._onAddEntity();
					}
					
					// set master as modifing
					if(!isMasterModifing && formMaster != null){
						formMaster._onModifyEntity();
					}
					
					// set other details as modifing
					processDetails(details, EditAction.modify, comp);
					
					// after add detail
					if(formCurr != null){
						formCurr._onAfterAddEntity();
					}else if(eboxCurr != null){
						eboxCurr.getEditCtrler()._onAfterAddEntity();
					}
					
					// after set master as modifing
					if(!isMasterModifing){
						if(formMaster != null){
							formMaster._onAfterModifyEntity();
						}else if(eboxMaster != null){
							// With an Elistbox master this always runs, because isMasterModifing
							// is only set for a Form master.
							eboxMaster.getEditCtrler()._onAfterModifyEntity(eboxMaster.getSelectedItem());
						}
					}
					
					// after set other details as modifing
					processDetails(details, EditAction.afterModify, comp);
				}
				break;
			}
			case beforeModify: {
				// set master as modifing
				if(formMaster != null){
					formMaster._onModifyEntity();
				}
				
				// set other details as modifing
				processDetails(details, EditAction.modify, null);
				
				// after set master as modifing
				if(formMaster != null){
					formMaster._onAfterModifyEntity();
				}
				
				// after set other details as modifing
				processDetails(details, EditAction.afterModify, null);
				break;
			}
			case beforeDelete :{
				if(isMaster){
					if(formMaster != null){
						formMaster._onDeleteEntity();
						formMaster._onAfterDeleteEntity();
					}
				}else {
					// Operate on detail
					Elistitem item = null;
					if(formCurr != null){
						((Form) comp)._onDeleteEntity();
					}else if(eboxCurr != null){
						item = eboxCurr.getSelectedItem();
						eboxCurr.getEditCtrler()._onDeleteEntity(item);
					}
					
					// set master as modifing
					if(!isMasterModifing && formMaster != null){
						formMaster._onModifyEntity();
					}
					
					// set other details as modifing
					processDetails(details, EditAction.modify, comp);
					
					// after delete detail
					if(formCurr != null){
						((Form) comp)._onAfterDeleteEntity();
					}else if(eboxCurr != null){
						((Elistbox) comp).getEditCtrler()._onAfterDeleteEntity(item);
					}
					
					// after set master as modifing
					if(!isMasterModifing && formMaster != null){
						formMaster._onAfterModifyEntity();
					}
					
					// after set other details as modifing
					processDetails(details, EditAction.afterModify, comp);
				}
				break;
			}
			case beforeSave :{
				// The owning window of the master must implement CoSaveFormStyleWindow. The commit
				// runs only after the master and every detail have saved, and any exception rolls
				// back and is rethrown, so the after-save steps below run only on a successful
				// commit.
				CoSaveFormStyleWindow win = (CoSaveFormStyleWindow) master.getSpaceOwner();
				try {
					// save master
					if(formMaster != null){
						formMaster._onSaveEntity();
					}
					
					// save other details
					processDetails(details, EditAction.save, null);
					
					win.doCommit();
				} catch (Exception e) {
					win.doRollback(e, null);
					throw e;
				}
				
				// finalize operation on master
				if(formMaster != null){
					formMaster._onAfterSaveEntity();
				}
				
				// finalize operation on details
				processDetails(details, EditAction.afterSave, null);
				break;
			}
			case add : break;
			case afterAdd: break;
			case afterDelete : break;
			case afterModify : break;
			case afterSave : break;
			case cancel: break;
			case afterCancel: break;
			case clear : break;
			case delete: break;
			case modify: break;
			case save: break;
			case refresh: break;	
		}
	}
	
	/**
	 * <h5>Control the processing flow after pulling up an EditAction on child forms/ebox</h5>
	 * During the processing a cancellation or error may occur and need return, thus details are processed one by one.
	 * exclude the expComp
	 */
	static boolean processDetails(List<Component> details, EditAction ea, Component expComp) throws Exception{
		// Stays true for an empty list or when only non-"before" actions are run, because only the
		// before-steps read a result flag.
		boolean isContinueable = true;
		for(Component comp : details){
			// The component that started the action is matched by identity and skipped, so it is
			// not pushed through the same step twice.
			if(expComp == comp) continue;
			
			if(ObjectUtils.instanceOf(comp, Form.class)){ // deal with form
				Form form = (Form) comp;
				switch(ea){
				 	case beforeAdd : {
						Object[] result = form._onBeforeAddEntity();
						// Every before-step returns an array whose index 0 is the continue flag
						// and whose index 1, when not null, is a confirm event.
						isContinueable = (boolean) result[0];
						break;
				 	}
					case add: {
						form._onAddEntity();
						break;
					}
					case afterAdd: {
						form._onAfterAddEntity();
						break;
					}
					case beforeModify : {
						Object[] result = form._onBeforeModifyEntity();
						isContinueable = (boolean) result[0];
						break;
					}
					case modify: {
						form._onModifyEntity();
						break;
					}
					case afterModify: {
						form._onAfterModifyEntity();
						break;
					}
					case beforeSave: {
						Object[] result = form._onBeforeSaveEntity();
						isContinueable = (boolean) result[0];
						break;
					}
					case save: {
						form._onSaveEntity();
						break;
					}
					case afterSave: {
						form._onAfterSaveEntity();
						break;
					}
					case cancel: {
						form._onCancelEntity();
						break;
					}
					case afterCancel: {
						form._onAfterCancelEntity();
						break;
					}
					default : break;
				}
			}else if(ObjectUtils.instanceOf(comp, Elistbox.class)){ // deal with elistbox
				Elistbox ebox = (Elistbox) comp;
				switch(ea){
					case beforeAdd:{
						// An Elistbox detail has no separate before-add check, so the modify-all
						// check is used. A detail that gets rows added is treated as modified.
						Object[] result = ebox.getEditCtrler()._onBeforeModifyAllEntity();
						isContinueable = (boolean) result[0];
						break;
					}
					case add: {
						ebox.getEditCtrler()._onAddEntity();
						break;
					}
					case afterAdd: {
						ebox.getEditCtrler()._onAfterAddEntity();
						break;
					}
					case beforeModify : {
						// for elistbox as detail, need to indicate co-save processing before proceed
						ebox.getEditCtrler().setCoSaveProcessing(true);
						
						Object[] result = ebox.getEditCtrler()._onBeforeModifyAllEntity();
						isContinueable = (boolean) result[0];
						break;
					}
					case modify :{
						ebox.getEditCtrler()._onModifyAllEntity();
						break;
					}
					case afterModify: {
						ebox.getEditCtrler()._onAfterModifyAllEntity();
						break;
					}
					case beforeSave: {
						Object[] result = ebox.getEditCtrler()._onBeforeSaveAllEntity();
						isContinueable = (boolean) result[0];
						break;
					}
					case save : {
						ebox.getEditCtrler()._onSaveAllEntity();
						break;
					}
					case afterSave : {
						ebox.getEditCtrler()._onAfterSaveAllEntity();
						break;
					}
					case cancel: {
						ebox.getEditCtrler()._onCancelAllEntity();
						break;
					}
					case afterCancel:{
						ebox.getEditCtrler()._onAfterCancelAllEntity();
						break;
					}
					default : break;
				}
			}

			// Stops at the first detail that refuses, so later details are not checked.
			if(!isContinueable){ 
				break;
			}
		}
		return isContinueable;
	}
	
	
	/**
	 * Button Listener Wrapper. Invoke process on co-save relationship.
	 */
	static class CoSaveBtnListener implements EventListener{		
		private final Component comp;
		private Component master;
		private List<Component> details = new ArrayList<>();
		private boolean isMaster = false;
		private Elistitem eventItem = null;
		
		private Form formMaster = null;
		private Form formCurr = null;
		private Elistbox eboxMaster = null;
		private Elistbox eboxCurr = null;
		
		/**
		 * The given details are used only when comp is the master. Otherwise the list is taken
		 * from the master of the owning window.
		 */
		CoSaveBtnListener(Component comp, List<Component> details){
			this.comp = comp;
			if(ObjectUtils.instanceOf(comp.getSpaceOwner(), IndexAndFormWindow.class)){
				IndexAndFormWindow win = (IndexAndFormWindow) comp.getSpaceOwner();
				if(comp == win.getMasterForm()){
					isMaster = true;
					master = comp;
					this.details = details;
				}else{
					master = win.getMasterForm();
					this.details = win.getMasterForm().getCoSaveDetails();
				}
			}else if(ObjectUtils.instanceOf(comp.getSpaceOwner(), SingleGridWindow.class)){
				SingleGridWindow win = (SingleGridWindow) comp.getSpaceOwner();
				if(comp == win.getMasterEbox()){
					isMaster = true;
					master = comp;
					this.details = details;
				}else{
					master = win.getMasterEbox();
					this.details = win.getMasterEbox().getEditCtrler().getCoSaveDetails();
				}
			}
			
			if(master instanceof Form){
				formMaster = (Form) master;
			}else{
				eboxMaster = (Elistbox) master;
			}
			
			if(this.comp instanceof Form){
				formCurr = (Form) this.comp;
			}else{
				eboxCurr = (Elistbox) this.comp;
			}
		}

		@Override
		public void onEvent(Event event) throws Exception {
			Basebutton button = (Basebutton)event.getTarget();
			if(eboxCurr != null){
				// The row is found only for an Elistbox, so row-level handlers get the row that
				// holds the clicked button.
				eventItem = ComponentUtils.getFirstMatchedParent(button, Elistitem.class, Elistbox.class);
			}
			String btnMode = button.getMode();
			
			// The button mode must equal an EditAction constant name exactly, or valueOf throws.
			EditAction mode = EditAction.valueOf(btnMode);
			switch (mode) {
				case add: {
					onClickAdd();
					break;
				}
				case modify: {
					onClickModify();
					break;
				}
				case delete: {
					onClickDelete();
					break;
				}
				case save: {
					onClickSave();
					break;
				}
				case cancel: {
					onClickCancel();
					break;
				}
				case refresh: {
					onClickRefresh();
					break;
				}
				case clear: {
					onClickClear();
					break;
				}
				// Modes that are not handled here are ignored.
				default: {
					break;
				}
			}
		}

		/**
		 * Run the before-add checks on the current component, the master and the other details,
		 * then fire the confirm event of the current component
		 * @throws Exception
		 */
		private void onClickAdd() throws Exception {
			Object[] result = null;
			boolean isContinueable = true;
			
			// master implement isContinueable checking
			if(isMaster){
				if(formMaster != null){
					result = formMaster._onBeforeAddEntity();
					isContinueable = (boolean) result[0];
				}else if(eboxMaster != null){
					result = eboxMaster.getEditCtrler()._onBeforeAddEntity();
					isContinueable = (boolean) result[0];
				}
				
				// The confirm event is fired only after every check has passed, so a refusal
				// leaves nothing half-started.
				if(!isContinueable) return;
				
				if(result != null && result[1] != null){
					Event confirmEvent = (Event) result[1];
					BeforeEditListenerWrapper.doBeforeAction(confirmEvent);
				}
				
			// detail x implement isContinueable checking
			}else {
				// original entity checking
				if(formCurr != null){
					result = formCurr._onBeforeAddEntity();
					isContinueable = (boolean) result[0];
				}else if(eboxCurr != null){
					result = eboxCurr.getEditCtrler()._onBeforeAddEntity();
					isContinueable = (boolean) result[0];
				}
				
				if(!isContinueable) return;
				
				// original master entity checking
				boolean isMasterModifing = false;
				if(formMaster != null){
					isMasterModifing = formMaster.isEditableMode();
					if(!isMasterModifing){
						Object[] masterResult = formMaster._onBeforeModifyEntity();
						isContinueable = (boolean) masterResult[0];
					}
				}else if(eboxMaster != null){
					isMasterModifing = eboxMaster.isEditableMode();
					if(!isMasterModifing){
						Object[] masterResult = eboxMaster.getEditCtrler()._onBeforeModifyEntity(eventItem);
						isContinueable = (boolean) masterResult[0];
					}
				}
				
				if(!isContinueable) return;
				// The current detail is excluded, since its own before-add check has already run.
				isContinueable = processDetails(details, EditAction.beforeModify, comp);
				if(!isContinueable) return;
				
				// The confirm event comes from the detail's own check, not from the master.
				if(result != null && result[1] != null){
					Event confirmEvent = (Event) result[1];
					BeforeEditListenerWrapper.doBeforeAction(confirmEvent);
				}
			}
		}
		
		/**
		 * Run the before-modify checks on the master form and the details, then fire the master's confirm event
		 * @throws Exception
		 */
		private void onClickModify() throws Exception {
			Object[] result = null;
			boolean isContinueable = true;
			
			// Only the master acts on modify. With an Elistbox master, result stays null, so only
			// the details are checked and no confirm event fires.
			if(isMaster){
				// master implement isContinueable checking
				if(formMaster != null){
					result = formMaster._onBeforeModifyEntity();
					isContinueable = (boolean) result[0];
				}
				
				if(!isContinueable) return;
				isContinueable = processDetails(details, EditAction.beforeModify, null);
				if(!isContinueable) return;
				
				if(result != null && result[1] != null){
					Event confirmEvent = (Event) result[1];
					BeforeEditListenerWrapper.doBeforeAction(confirmEvent);
				}
			}
		}
		
		/**
		 * Run the before-delete checks on the current component, the master form and the other details,
		 * then fire the confirm event of the current component
		 * @throws Exception
		 */
		private void onClickDelete() throws Exception {
			Object[] result = null;
			boolean isContinueable = true;
			
			//master implement isContinueable checking
			if(isMaster){
				if(formMaster != null){
					formMaster._onBeforeDeleteEntity();
				}else if(eboxMaster != null){
					eboxMaster.getEditCtrler()._onBeforeDeleteEntity(eventItem);
				}
			}else{ // detail x
				// original checking
				if(formCurr != null){
					result = formCurr._onBeforeDeleteEntity();
					isContinueable = (boolean) result[0];
				}else if(eboxCurr != null){
					result = eboxCurr.getEditCtrler()._onBeforeDeleteEntity(eventItem);
					isContinueable = (boolean) result[0];
				}
				if(!isContinueable) return;
				
				// master checking
				boolean isMasterModifing = false;
				if(formMaster != null){
					isMasterModifing = formMaster.isEditableMode();
					if(!isMasterModifing){
						Object[] masterResult = formMaster._onBeforeModifyEntity();
						isContinueable = (boolean) masterResult[0];
					}
				}
				if(!isContinueable) return;
				
				// details continuable checking
				isContinueable = processDetails(details, EditAction.beforeModify, comp);
				if(!isContinueable) return;
				
				if(result != null && result[1] != null){
					Event confirmEvent = (Event) result[1];
					BeforeEditListenerWrapper.doBeforeAction(confirmEvent);
				}
			}
		}
		
		/**
		 * Run the before-save checks on the master form and the details, then fire the master's confirm event
		 * @throws Exception
		 */
		private void onClickSave() throws Exception {
			Object[] result = null;
			boolean isContinueable = true;
			// Save checks the master form and then all details, whether or not the button sits on
			// the master.
			if(formMaster != null){
				result = formMaster._onBeforeSaveEntity();
				isContinueable = (boolean) result[0];
			}
			if(!isContinueable) return;
			
			isContinueable = processDetails(details, EditAction.beforeSave, null);
			if(!isContinueable) return;
			
			if(result != null && result[1] != null ){
				Event confirimEvent = (Event) result[1];
				BeforeEditListenerWrapper.doBeforeAction(confirimEvent);
			}
			
		}

		/**
		 * Cancel the details and the master form
		 * @throws Exception
		 */
		private void onClickCancel() throws Exception {
			// details are cancelled before the master
			processDetails(details, EditAction.cancel, null);
			if(formMaster != null){
				formMaster._onCancelEntity();
			}
			processDetails(details, EditAction.afterCancel, null);
			if(formMaster != null){
				formMaster._onAfterCancelEntity();
			}
		}
		
		/**
		 * Pull the listener proc on Elistbox
		 */
		private void onClickClear(){
			// Clear and refresh act only on a detail Elistbox, for the row that holds the clicked
			// button.
			if(!isMaster && eboxCurr != null){
				eboxCurr.getEditCtrler().onClickClear(eventItem);
			}
		}
		
		/**
		 * Pull the listener proc on Elistbox
		 */
		private void onClickRefresh(){
			if(!isMaster && eboxCurr != null){
				eboxCurr.getEditCtrler().onClickRefresh(eventItem);
			}
		}
	}
	
	/**
	 * Constant names are matched against button mode strings by valueOf, so renaming one breaks
	 * the buttons that use that mode.
	 */
	enum EditAction{
		beforeAdd, add, afterAdd,
		beforeModify, modify, afterModify,
		beforeDelete, delete, afterDelete,
		beforeSave, save, afterSave,
		cancel, afterCancel,
		refresh,
		clear;
	}

}
