/*
 * Drives row editing for an Elistbox in one of three modes: inline, popup window, or multi-row.
 * Setters for btns, limitNo, edit mode, model and popup window store values and call init, which
 * does nothing until the onInitEditCtrl event sets canStartInit. Once it runs, init reads
 * permissions from the root Window, adds or removes a leading button column and Frozen, and
 * rebuilds the button bar. Each action is split into a before step, a do step and an after step
 * that share currItem, currEntity, isModifing, dirtyEntries and isStoppedByBeforeAction, so they
 * must run in that order. Rows carry a flag of 'A', 'M' or 'D' while pending, and '\0' once clean.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.MapUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.event.AddEntityEvent;
import com.ixvito.base.zk.ui.event.AfterAddEntityEvent;
import com.ixvito.base.zk.ui.event.AfterCancelAllEntityEvent;
import com.ixvito.base.zk.ui.event.AfterCancelEntityEvent;
import com.ixvito.base.zk.ui.event.AfterClearEntityEvent;
import com.ixvito.base.zk.ui.event.AfterDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.AfterModifyAllEntityEvent;
import com.ixvito.base.zk.ui.event.AfterModifyEntityEvent;
import com.ixvito.base.zk.ui.event.AfterMoveElistitemEvent;
import com.ixvito.base.zk.ui.event.AfterRefreshEntityEvent;
import com.ixvito.base.zk.ui.event.AfterSaveAllEntityEvent;
import com.ixvito.base.zk.ui.event.AfterSaveEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeAddEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeModifyAllEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeModifyEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeMoveElistitemEvent;
import com.ixvito.base.zk.ui.event.BeforeSaveAllEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeSaveEntityEvent;
import com.ixvito.base.zk.ui.event.CancelAllEntityEvent;
import com.ixvito.base.zk.ui.event.CancelEntityEvent;
import com.ixvito.base.zk.ui.event.DeleteEntityEvent;
import com.ixvito.base.zk.ui.event.DirtyEntry;
import com.ixvito.base.zk.ui.event.EditModeChangeEvent;
import com.ixvito.base.zk.ui.event.RenderEntityEvent;
import com.ixvito.base.zk.ui.event.SaveAllEntityEvent;
import com.ixvito.base.zk.ui.event.SaveEntityEvent;
import com.ixvito.base.zk.util.BaseLabels;
import com.ixvito.base.zk.util.Labels;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.util.Clients;

class EGridLikeEditCtrler {
	private static final Logger log = LoggerFactory.getLogger(EGridLikeEditCtrler.class);
	
	/**
	 * Edit mode codes; editMode always holds one of these three chars and starts as inline.
	 */
	static final char EDIT_MODE_INLINE = 'I'; static final char EDIT_MODE_POPUP = 'P'; static final char EDIT_MODE_MULTI = 'M';
	
	/**
	 * Passed to the root window's permission queries in init and to every bar button created in
	 * prepareBtnOnBar.
	 */
	private String limitNo;
	private char editMode = EDIT_MODE_INLINE;
	private String btns = "";
	/**
	 * init returns at once while this is false, so setters called before the onInitEditCtrl event
	 * only store their values.
	 */
	private boolean canStartInit = false;
	/**
	 * Starts true so the first real init reads permissions and builds the column and bar;
	 * setLimitNo and setBtns set it again, and init clears it at the end.
	 */
	private boolean isLimitChanged = true;
	/**
	 * The four provide flags come from the letters A, M, D and V in btns; doAdd(List) and
	 * doModifyAll may also force add or modify on.
	 */
	private boolean provideAddButton = false;
	private boolean provideModifyButton = false;
	private boolean provideDeleteButton = false;
	private boolean provideMoveButton = false;
	private boolean isSaveBtnVisible = true;
	/**
	 * Set only in multi mode through setAsCoSaveDetail; while true, the modify and save buttons
	 * are suppressed and doBeforeAction is skipped.
	 */
	private boolean coSaveDetail = false;
	
	/**
	 * Filled by init from mainWindow, or all set to true when the root is not a Window.
	 */
	private boolean hasAddPermission = false;
	private boolean hasModifyPermission = false;
	private boolean hasDeletePermission = false;
	/**
	 * Records whether a leading header, auxheader and footer cell has been inserted, so adding or
	 * removing the column happens at most once.
	 */
	private boolean hasBtnColumn = false;
	
	private ListModel model;
	private EGridLikeEditRenderer renderer;
	/**
	 * True while a row, or in multi mode the whole page, is in edit state; it drives renderItem,
	 * button masking, selection locking and the single-row guard in checkStopBtnAction.
	 */
	private boolean isModifing = false;
	/**
	 * Set when a before step is vetoed; the do and after steps read it through checkStopBtnAction
	 * and return early.
	 */
	private boolean isStoppedByBeforeAction = false;
	private String customConfirmDeleteMsg;
	private boolean isLocaleCustomConfirmDeleteMsg = true;
	private boolean isCustomConfirmFocusCancel;

	private final Elistbox ebox;
	private PopupEditWindow popupEditWindow;
	
	/**
	 * Bar buttons keyed by action name such as "add", "modify_all" or "moveUp"; an entry is reused
	 * across rebuilds and dropped when the button is no longer needed.
	 */
	private final Map<String, Basebutton> buttons = new HashMap<String, Basebutton>();
	/**
	 * True only when addFrozen created the Frozen itself, so removeFrozen detaches only its own
	 * Frozen.
	 */
	private boolean isFrozenAddByInside = false;
	
	/**
	 * Cached root Window for permission lookups; once a non-Window root is found,
	 * shouldCheckPermission stays false and the lookup is not retried.
	 */
	private Window mainWindow;
	private boolean shouldCheckPermission = true;
	
	/**
	 * Components registered by addCoSaveDetail; when any exist, new bar buttons use
	 * coSaveBtnListener instead of the per-action listener.
	 */
	private final List<Component> coSaveComp = new ArrayList<Component>();
	CoSaveCtrler.CoSaveBtnListener coSaveBtnListener;
	private boolean isCoSaveProcessing = false;
	
	/**
	 * Both listeners are shared singletons that find the controller through the target's
	 * getEditCtrler, so one instance serves every listbox.
	 */
	EGridLikeEditCtrler(Elistbox ebox) {
		this.ebox = ebox;
		this.ebox.addEventListener("onAfterCoSaveProcess", OnAfterCoSaveProcessListener.INS);
		this.ebox.addEventListener("onInitEditCtrl", OnInitEditCtrlListener.INS);
	}
	
	/**
	 * Returns null when the listbox has no items.
	 */
	private Elistitem getLastElistitem() {
		List<Elistitem> items = ebox.getItems();
		if (items.size() > 0) {
			return items.get(items.size()-1);
		}
		return null;
	}
	
	String getLimitNo() {
		return limitNo;
	}
	
	/**
	 * Only a real change re-reads permissions, because isLimitChanged makes init redo the
	 * permission and layout step.
	 */
	void setLimitNo(String limitNo) {
		if (!ObjectUtils.equals(this.limitNo, limitNo)) {
			this.limitNo = limitNo;
			isLimitChanged = true;
			init();
		}
	}

	/**
	 * A change runs init but does not set isLimitChanged, so the column and bar are rebuilt only
	 * if a limitNo or btns change is also pending.
	 */
	void setEditMode(char editMode) {
		if (this.editMode != editMode) {
			this.editMode = editMode;
			init();
		}
	}
	
	boolean isInlineMode() {
		if (EDIT_MODE_INLINE == editMode) {
			return true;
		}
		return false;
	}
	
	boolean isPopupMode() {
		if (EDIT_MODE_POPUP == editMode) {
			return true;
		}
		return false;
	}

	boolean isMultiMode() {
		if (EDIT_MODE_MULTI == editMode) {
			return true;
		}
		return false;
	}
	
	boolean hasButtonColumn() {
		return hasBtnColumn; 
	}
	
	String getBtns() {
		return btns;
	}
	
	/**
	 * Whitespace is stripped before validation, so " A M D " becomes "AMD". Letters may repeat or
	 * appear in any order, and "AX" throws. An empty string passes the check and turns every
	 * provide flag off, the same as null. The equality test compares the raw argument with the
	 * stored stripped value.
	 */
	void setBtns(String btns) {
		if (!ObjectUtils.equals(this.btns, btns)) {
			if (btns != null) {
				btns = btns.replaceAll("\\s", "");
				if (!Pattern.matches("[AMDV]*", btns)) {
					String msg = StringUtils.format("Unsupported btns code:\"{}\". Please use A/M/D/V. ex. \"AMD\"", btns);
					throw new IllegalArgumentException(msg);
				}
				provideAddButton = btns.indexOf('A') >= 0;
				provideModifyButton = btns.indexOf('M') >= 0;
				provideDeleteButton = btns.indexOf('D') >= 0;
				provideMoveButton = btns.indexOf('V') >= 0;
			} else {
				provideAddButton = false;
				provideModifyButton = false;
				provideDeleteButton = false;
				provideMoveButton = false;
			}
			this.btns = btns;
			isLimitChanged = true;
			init();
		}
	}
	
	boolean isSaveBtnVisible() {
		return isSaveBtnVisible;
	}
	
	/**
	 * Does not call init; the new value takes effect the next time the bar is rebuilt or buttons
	 * are masked.
	 */
	void setSaveBtnVisible(boolean isSaveBtnVisible) {
		this.isSaveBtnVisible = isSaveBtnVisible;
	}
	
	ListModel getModel() {
		return model;
	}
	
	/**
	 * Editing state is dropped before the new model is applied, so init re-masks buttons for an
	 * idle list.
	 */
	void setModel(ListModel model) {
		isModifing = false;
		this.model = model;
		init();
	}
	
	void setPopupEditWindow(PopupEditWindow popupEditWindow) {
		this.popupEditWindow = popupEditWindow;
		init();
	}
	
	/**
	 * The cast succeeds only when the listbox's item renderer is an InlineEditRenderer; any other
	 * renderer throws ClassCastException.
	 */
	private InlineEditRenderer getInlineRenderer() {
		return (InlineEditRenderer)renderer;
	}
	
	PopupEditRenderer getPopupRenderer() {
		return (PopupEditRenderer)renderer;
	}
	
	/**
	 * Width rule: 50px when popup mode shows delete or inline mode shows modify or add, otherwise
	 * 35px in multi mode and 25px elsewhere. For example, inline mode with btns "D" gives 25px.
	 * Every Auxhead gets an empty Auxheader and every Listhead gets a Listheader at the front, and
	 * the Listfoot gets a Listfooter, so all rows keep the same column count.
	 */
	private void addBtnListheader() {
		if (hasBtnColumn) {
			return;
		}
		String align = "center";
		boolean big = (isPopupMode() && isNeedDeleteButton())
			|| (isInlineMode() && (isNeedModifyButton() || isNeedAddButton()));
		String width = big ? "50px" : (isMultiMode() ? "35px" : "25px");
		hasBtnColumn = true;
		Listheader col = null;
		for (Component headComp : ebox.getHeads()) {
			if (headComp instanceof Auxhead) {
				headComp.insertBefore(new Auxheader(), headComp.getFirstChild());
				continue;
			}
			if (headComp instanceof Listhead) {
				col = new Listheader();
				col.setAlign(align);
				col.setWidth(width);
				headComp.insertBefore(col, headComp.getFirstChild());
			}
		}
		Listfoot foot = ebox.getListfoot();
		if (foot != null) {
			foot.insertBefore(new Listfooter(), foot.getFirstChild());
		}
	}
	
	/**
	 * Removes the first child of every head and of the foot, relying on addBtnListheader having
	 * inserted those cells in front.
	 */
	private void removeBtnListheader() {
		if (hasBtnColumn) {
			for (Component headComp : ebox.getHeads()) {
				headComp.removeChild(headComp.getFirstChild());
			}
			Listfoot foot = ebox.getListfoot();
			if (foot != null) {
				foot.removeChild(foot.getFirstChild());
			}
			hasBtnColumn = false;
		}
	}
	
	/**
	 * A missing Frozen is created with one column, covering the button column, and marked as
	 * owned; an existing Frozen only has its columns reset.
	 */
	private void addFrozen() {
		Frozen frozen = ebox.getFrozen();
		if (frozen == null) {
			frozen = new Frozen();
			frozen.setColumns(1);
			ebox.insertBefore(frozen, null);
			isFrozenAddByInside = true;
		} else {
			frozen.resetColumns();
		}
	}
	
	/**
	 * A Frozen supplied from outside is left in place but still gets resetColumns if it is
	 * attached.
	 */
	private void removeFrozen() {
		Frozen frozen = ebox.getFrozen();
		if (isFrozenAddByInside) {
			ebox.removeChild(frozen);
			isFrozenAddByInside = false;
		}
		if (frozen != null && frozen.getParent() != null) {
			frozen.resetColumns();
		}
	}
	
	/**
	 * Checks the move rule, resolves the root window once, re-reads permissions and layout only
	 * when limitNo or btns changed, applies the model, and re-masks buttons when the model or
	 * limits changed. The renderer is fetched last, after setModelReal.
	 */
	void init() {
		if (!canStartInit) {
			return;
		}
		
		// Move buttons need a ListModelList because onClickMove casts the model to it and
		// re-inserts the row by index.
		if (!StringUtils.isBlank(btns) && btns.indexOf('V') >= 0) {
			if (!(model instanceof ListModelList)) {
				throw new UiException("Move buttons cannot be used when model is not a ListModelList");
			}
		}
		
		if (shouldCheckPermission && mainWindow == null) {
			Component root = ebox.getRoot();
			if (!(root instanceof Window)) {
				shouldCheckPermission = false;
			} else {
				mainWindow = (Window)root;
			}
		}
		
		if (isLimitChanged) { // limit,btns change
			if (mainWindow != null) {
				hasAddPermission = mainWindow.getPermissionOfAdd(limitNo);
				hasModifyPermission = mainWindow.getPermissionOfModify(limitNo);
				hasDeletePermission = mainWindow.getPermissionOfDelete(limitNo);
			} else {
				hasAddPermission = true;
				hasModifyPermission = true;
				hasDeletePermission = true;
			}
			
			// Popup mode always gets the button column, even when no add, modify or delete button
			// is needed.
			boolean needBtnColumn = isPopupMode() || isNeedAnyOfAMDButton();
			if (needBtnColumn) {
				addBtnListheader();
				addFrozen();
			} else {
				removeBtnListheader();
				removeFrozen();
			}
			
			prepareBtnsOnBar();
		}

		isModifing = false;
		// Compared before setModelReal replaces the model, so a newly assigned model triggers a
		// re-mask.
		boolean newModal = ebox.getModel() != model;
		ebox.setModelReal(model);
		if (newModal || isLimitChanged) {
			doMaskWhenEditModeChange();
		}
		
		isLimitChanged = false;
		renderer = (EGridLikeEditRenderer)ebox.getItemRenderer();
	}
	
	/**
	 * The bar is emptied and needed buttons are re-parented from the cache in a fixed order: add,
	 * then in multi mode modify_all, save_all and cancel_all, then the four move buttons.
	 */
	private void prepareBtnsOnBar() {
		ebox.getButtonBar().getChildren().clear();
		// prepare coSaveBtnListener
		if (coSaveComp.size() > 0 || coSaveDetail) {
			coSaveBtnListener = new CoSaveCtrler.CoSaveBtnListener(ebox, coSaveComp);
		}
		prepareBtnOnBar("add", isNeedAddButton());
		if (isMultiMode()) {
			prepareBtnOnBar("modify_all", isNeedModifyButton());
			boolean isNeedSaveButton = isNeedSaveButton();
			prepareBtnOnBar("save_all", isNeedSaveButton);
			prepareBtnOnBar("cancel_all", isNeedSaveButton);
		}
		boolean isNeedMoveButton = isNeedMoveButton();
		prepareBtnOnBar("moveToFirst", isNeedMoveButton);
		prepareBtnOnBar("moveUp", isNeedMoveButton);
		prepareBtnOnBar("moveDown", isNeedMoveButton);
		prepareBtnOnBar("moveToLast", isNeedMoveButton);
	}
	
	/**
	 * The button mode is the name before the first underscore, so "modify_all" gives "modify" and
	 * "moveToFirst" stays whole. An unneeded button is detached and removed from the cache, so it
	 * is recreated if it is needed again.
	 */
	private void prepareBtnOnBar(String button, boolean isNeed) {
		Basebutton btn = buttons.get(button);
		if (isNeed) {
			if (btn == null) {
				int i = button.indexOf('_');
				String btnMode = i > 0 ? button.substring(0, i) : button;
				btn = new Basebutton(btnMode);
				btn.setLimitNo(getLimitNo());
				if (coSaveBtnListener != null) {
					btn.addEventListener("onClick", coSaveBtnListener);
				} else {
					btn.addEventListener("onClick", getBtnListener(button));
				}
				buttons.put(button, btn);
			}
			btn.setParent(ebox.getButtonBar());
		} else if (btn != null) {
			btn.detach();
			buttons.remove(button);
		}
	}

	private boolean isNeedAnyOfAMDButton() {
		if (isNeedAddButton() || isNeedModifyButton() || isNeedDeleteButton()) {
			return true;
		}
		return false;
	}
	
	boolean isNeedAddButton() {
		if (provideAddButton && hasAddPermission) {
			return true;
		}
		return false;
	}
	
	boolean isNeedModifyButton() {
		if (provideModifyButton && hasModifyPermission && !coSaveDetail) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike isNeedModifyButton this ignores coSaveDetail, so a co-save detail can still render
	 * rows in modify mode without showing a modify button.
	 */
	boolean isNeedToRenderModifyMode() {
		if (provideModifyButton && hasModifyPermission) {
			return true;
		}
		return false;
	}
	
	boolean isNeedDeleteButton() {
		if (provideDeleteButton && hasDeletePermission) {
			return true;
		}
		return false;
	}
	
	private boolean isNeedSaveButton() {
		// Save and cancel-all appear only in multi mode when the save button is visible, some add,
		// modify or delete button is present, and the box is not a co-save detail.
		if (isSaveBtnVisible() && isMultiMode() && isNeedAnyOfAMDButton() && !coSaveDetail) {
			return true;
		}
		return false;
	}
	
	private boolean isNeedMoveButton() {
		// Moving reorders the model, so it is gated on modify permission rather than on any
		// separate permission.
		if (provideMoveButton && hasModifyPermission) {
			return true;
		}
		return false;
	}
	
	/**
	 * In the before phase the stop flag is cleared, and in non-multi modes a warning blocks a new
	 * action while a row is already being edited; callers pass false for save steps because the
	 * row being saved is itself in edit. In later phases only the flag left by the last before
	 * step counts, so the do and after steps depend on a before step having run.
	 */
	private boolean checkStopBtnAction(boolean inBeforeAction, boolean isNeedCheckModifing) {
		if (inBeforeAction) {
			isStoppedByBeforeAction = false;
			if (isNeedCheckModifing && !isMultiMode() && isModifing) {
				Messagebox.warn(Labels.getLabel("base.msg.modifingOneRow"));
				return true;
			}
		} else {
			if (isStoppedByBeforeAction) {
				return true;
			}
		}
		return false;
	}
	
	boolean isModifing() {
		return isModifing;
	}
	
	void addCoSaveDetail(Component comp) {
		if (!isInlineMode()) {
			throw new UiException("mode must be inline when used as master in CoSaveFormStyleWindow");
		}
		coSaveComp.add(comp);
	}
	
	List<Component> getCoSaveDetails() {
		return coSaveComp;
	}
	
	void setAsCoSaveDetail(boolean coSave) {
		if (isMultiMode()) {
			coSaveDetail = coSave;
		} else {
			throw new UiException("mode must be multi when used as detail in CoSaveFormStyleWindow");
		}
	}
	
	boolean isCoSaveDetail() {
		return coSaveDetail;
	}
	
	boolean isCoSaveProcessing() {
		return isCoSaveProcessing;
	}
	
	void setCoSaveProcessing(boolean isCoSaveProcessing) {
		this.isCoSaveProcessing = isCoSaveProcessing;
	}
	
	private org.zkoss.zul.ext.Paginal getRealPaginal() {
		// The paging child takes priority, with the listbox's own paginal as the fallback; the
		// result may be null.
		Object pagingChild = ebox.getPagingChild();
		if (pagingChild == null) {
			pagingChild = ebox.getPaginal();
		}
		return (org.zkoss.zul.ext.Paginal)pagingChild;
	}
	
	private void sendEditModeChangeEvent(Elistitem item, boolean isNewEntity) {
		// Outside multi mode, selection is locked while a row is edited so the user cannot move
		// away from it.
		if (!isMultiMode()) {
			ebox.setSelectionChangeable(!isModifing);
		}
		doMaskWhenEditModeChange();
		
		Object entity = item == null ? null : item.getValue();
		// The form-style window sees the event before the listbox's own listeners.
		EditModeChangeEvent editModeChangeEvent = new EditModeChangeEvent(ebox, entity, isNewEntity, item, isModifing);
		// FormStyleWindow
		FormStyleWindow.sendEventToFormStyleWindow(editModeChangeEvent);
		// send event
		Events.sendEvent(editModeChangeEvent);
	}
	
	/**
	 * While editing in multi mode, add stays enabled, modify_all is disabled, and save_all and
	 * cancel_all are enabled. Inline editing disables every bar button, and popup editing leaves
	 * them unchanged. When idle, add is enabled, modify_all is enabled only when the model has
	 * rows, and save and cancel are disabled. Move buttons are always re-evaluated at the end.
	 */
	private void doMaskWhenEditModeChange() {
		log.debug("isMultiMode:{},isModifing:{}", isMultiMode(), isModifing);
		
		boolean hasData = ebox.getModel() != null && ebox.getModel().getSize() > 0;
		if (isModifing) {
			if (isMultiMode()) {
				if (isNeedAddButton()) {
					Button.disableBtns(false, buttons.get("add"));
				}
				if (isNeedModifyButton()) {
					Button.disableBtns(true, buttons.get("modify_all"));
				}
				if (isNeedSaveButton()) {
					Button.disableBtns(false, buttons.get("save_all"), buttons.get("cancel_all"));
				}
			} else if (isInlineMode()) {
				Button[] btns = ebox.getButtonBar().getChildren().toArray(new Button[0]);
				Button.disableBtns(true, btns);
			}
		} else {
			if (isNeedAddButton()) {
				Button.disableBtns(false, buttons.get("add"));
			}
			if (isNeedModifyButton()) {
				if (hasData) {
					Button.disableBtns(false, buttons.get("modify_all"));
				} else {
					Button.disableBtns(true, buttons.get("modify_all"));
				}
			}
			if (isNeedSaveButton()) {
				Button.disableBtns(true, buttons.get("save_all"), buttons.get("cancel_all"));
			}
		}
		switchMoveBtnsState();
	}
	
	/**
	 * With 3 rows and index 2 selected, index 2 equals size-1, so down and last are disabled. With
	 * a single row the index-0 branch wins, so down and last stay enabled. Editing or having no
	 * selection disables all four.
	 */
	void switchMoveBtnsState() {
		if (!isNeedMoveButton()) { return; } //if no permission,return.
		Elistitem item = ebox.getSelectedItem();
		if (!isModifing && item != null) {
			if (item.getIndex() == 0) {
				Button.disableBtns(true, buttons.get("moveToFirst"), buttons.get("moveUp"));
				Button.disableBtns(false, buttons.get("moveDown"), buttons.get("moveToLast"));
			} else if (item.getIndex() == ebox.getModel().getSize()-1) {
				Button.disableBtns(false, buttons.get("moveToFirst"), buttons.get("moveUp"));
				Button.disableBtns(true, buttons.get("moveDown"), buttons.get("moveToLast"));
			} else {
				Button.disableBtns(false, buttons.get("moveToFirst"), buttons.get("moveUp"), buttons.get("moveDown"), buttons.get("moveToLast"));
			}
		} else {
			Button.disableBtns(true, buttons.get("moveToFirst"), buttons.get("moveUp"), buttons.get("moveDown"), buttons.get("moveToLast"));
		}
	}
	
	/**
	 * In paging mold only the active page, or the last page when inLastPage is true, is
	 * re-rendered. With pageSize 10 and 25 rows the last page has index 2, so start is 20 and end
	 * is 30, clamped to 25. Without a paginal, end stays 0 and the whole model is rendered.
	 */
	void renderItemsInPage(boolean inLastPage) {
		if ("paging".equals(ebox.getMold())) {
			org.zkoss.zul.ext.Paginal paginal = getRealPaginal();
			int start = 0;
			int end = 0;
			if (paginal != null) {
				int pageIndex = inLastPage ? paginal.getPageCount()-1 : paginal.getActivePage();
				start = paginal.getPageSize() * pageIndex;
				end = start + paginal.getPageSize();
			}
			if (end == 0 || end > ebox.getModel().getSize()) {
				end = ebox.getModel().getSize();
			}
			for (int i=start; i<end; i++) {
				renderItem(ebox.getItemAtIndex(i));
			}
		} else {
			for (Elistitem item : (List<Elistitem>) ebox.getItems()) {
				renderItem(item);
			}
		}
	}
	
	/**
	 * Only loaded items whose own editing state differs from the controller's are re-rendered,
	 * which moves them into or out of edit state.
	 */
	private void renderItem(Elistitem item) {
		if (item.isLoaded()) {
			if (isModifing) {
				if (!item.isModifing()) {
					ebox.rerenderEntity(item);
				}
			} else {
				if (item.isModifing()) {
					ebox.rerenderEntity(item);
				}
			}
		}
	}
	
	/**
	 * Paging mold first switches to the item's page so the client can scroll to it; the item is
	 * also recorded in itemShouldScrollIntoView.
	 */
	private void scrollIntoView(Elistitem item) {
		if (item != null) {
			if ("paging".equals(ebox.getMold())) {
				ebox.setActivePage(item);
			}
			Clients.scrollIntoView(item);
			itemShouldScrollIntoView = item;
		}
	}
	
	
	/**************** Add ****************/
	Object[] _onBeforeAddEntity() throws Exception {
		// Returns {continue, event}, where event is null if the single-row guard blocked the
		// action. The form-style window sees the event first and the listbox listeners second, and
		// a veto at either point sets the stop flag. doBeforeAction runs only when no co-save is
		// configured.
		if (checkStopBtnAction(true, true)) {
			return new Object[]{false, null}; 
		}
		
		BeforeAddEntityEvent beforeAddEntityEvent = new BeforeAddEntityEvent(ebox);
		// FormStyleWindow
		FormStyleWindow.sendEventToFormStyleWindow(beforeAddEntityEvent);
		// special check
		Boolean rtn = beforeAddEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[]{false, beforeAddEntityEvent};
		}
		// send
		Events.sendEvent(beforeAddEntityEvent);
		
		// special check
		rtn = beforeAddEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[]{false, beforeAddEntityEvent};
		}
		if (coSaveComp.size() == 0 && !coSaveDetail) {
			BeforeEditListenerWrapper.doBeforeAction(beforeAddEntityEvent);
		}
		return new Object[]{true, beforeAddEntityEvent};
	}
	
	/**
	 * A listener of onAddEntity must supply the new entity, otherwise a UiException is raised. In
	 * multi mode the last page is rendered in edit state before the row is appended. The appended
	 * row is flagged 'A', rendered, made the active page and selected, and in popup mode the edit
	 * window opens for it.
	 */
	void _onAddEntity() {
		if (checkStopBtnAction(false, true)) {
			return;
		}
		AddEntityEvent addEvt = new AddEntityEvent(ebox);
		Events.sendEvent(addEvt);
		Object entity = addEvt.getNewEntity();
		currEntity = entity;
		if (entity == null) {
			String msg = StringUtils.format("Please set a new entity to {} in {} event.", AddEntityEvent.class.getSimpleName(), "onAddEntity");
			throw new UiException(msg);
		}
		isModifing = true;
		if (isMultiMode()) {
			renderItemsInPage(true);
		}
		((Collection<Object>)ebox.getModel()).add(entity);
		currItem = getLastElistitem();
		currItem.setFlag('A');
		ebox.renderItem(currItem);
		org.zkoss.zul.ext.Paginal paginal = getRealPaginal();
		if (paginal != null) {
			paginal.setActivePage(paginal.getPageCount()-1);
		}
		ebox.setSelectedItem(currItem, true);
		if (EDIT_MODE_POPUP == editMode) {
			openPopupEditWindow(currItem.getValue(), currItem, false);
		}
		
		scrollIntoView(currItem);
	}
	
	/**
	 * currItem and currEntity carry the row and entity from a before step to the matching do and
	 * after steps.
	 */
	private Elistitem currItem;
	private Object currEntity;
	/**
	 * Remembers whether multi mode was already editing before a delete, so the after step sends a
	 * mode change only on the first edit.
	 */
	private boolean oldIsModifing;
	/**
	 * Dirty result from the last single-row save check, repeated in the isDirty entry of the save
	 * events.
	 */
	private boolean isChanged = true;
	/**
	 * Neighbour row chosen by a non-multi delete to receive the selection after removal.
	 */
	private Elistitem newItemAfterEditAction;
	Elistitem itemShouldScrollIntoView;
	
	void _onAfterAddEntity() {
		if (checkStopBtnAction(false, false)) { return; }
		Events.sendEvent(new AfterAddEntityEvent(ebox, currEntity, currItem));
		sendEditModeChangeEvent(currItem, true);
	}

	/**
	 * Programmatic add with a ready entity: it skips the before event and onAddEntity, but the
	 * single-row guard can still block it, and it sends the after and mode-change events itself.
	 */
	void doAdd(Object entity) {
		if (checkStopBtnAction(true, true)) {
			return;
		}
		isModifing = true;
		if (isMultiMode()) {
			renderItemsInPage(true);
		}
		((Collection<Object>)ebox.getModel()).add(entity);
		Elistitem item = getLastElistitem();
		item.setFlag('A');
		ebox.renderItem(item);
		org.zkoss.zul.ext.Paginal paginal = getRealPaginal();
		if (paginal != null) {
			paginal.setActivePage(paginal.getPageCount()-1);
		}
		ebox.setSelectedItem(item, true);
		if (EDIT_MODE_POPUP == editMode) {
			openPopupEditWindow(item.getValue(), item, false);
		}
		
		scrollIntoView(item);
		
		Events.sendEvent(new AfterAddEntityEvent(ebox, entity, item));
		sendEditModeChangeEvent(item, true);
	}
	
	/**
	 * Multi mode only. It forces the add provision and the button column on without rebuilding the
	 * bar, appends every entity flagged 'A', and renders the page once. Only after that does it
	 * send one AfterAddEntityEvent per row, followed by a single mode change for the last row.
	 */
	void doAdd(List entities) {
		if (!isMultiMode()) {
			return;
		}

		if (checkStopBtnAction(true, false)) {
			return;
		}
		if (!hasAddPermission) {
			return;
		}

		// 一つ以上のActionバトン有効は前提
		provideAddButton = true;
		addBtnListheader();
		addFrozen();
		
		Elistitem item = null;
		Elistitem[] items = new Elistitem[entities.size()];
		for (int i=0; i<entities.size(); i++) {
			Object entity = entities.get(i);
			isModifing = true;
			((Collection<Object>)ebox.getModel()).add(entity);
			item = getLastElistitem();
			item.setFlag('A');
			items[i] = item;
		}
		if (isMultiMode()) {
			renderItemsInPage(true);
		}
		
		org.zkoss.zul.ext.Paginal paginal = getRealPaginal();
		if (paginal != null) {
			paginal.setActivePage(paginal.getPageCount()-1);
		}
		ebox.setSelectedItem(item, true);
		if (EDIT_MODE_POPUP == editMode) {
			openPopupEditWindow(item.getValue(), item, false);
		}
		
		scrollIntoView(item);
		
		for (int i=0; i<entities.size(); i++) {
			Elistitem itm = items[i];
			if (itm != null) {
				Object entity = entities.get(i);
				Events.sendEvent(new AfterAddEntityEvent(ebox, entity, itm));
			}
		}
		
		sendEditModeChangeEvent(item, true);
	}
	
	/**
	 * Runs modify-all without a before event. It forces the modify provision and the button
	 * column, then runs the do and after steps directly.
	 */
	void doModifyAll() {
		if (!hasModifyPermission) {
			return;
		}
		
		// 一つ以上のActionバトン有効は前提
		provideModifyButton = true;
		addBtnListheader();
		addFrozen();
		
		_onModifyAllEntity();
		_onAfterModifyAllEntity();
	}
	
	/**************** Modify ****************/
	Object[] _onBeforeModifyAllEntity() throws Exception {
		// Unlike add, this before step is not forwarded to the form-style window.
		if (checkStopBtnAction(true, true)) {
			return new Object[]{false, null};
		}
		
		BeforeModifyAllEntityEvent beforeModifyAllEntityEvent = new BeforeModifyAllEntityEvent(ebox);
		// send
		Events.sendEvent(beforeModifyAllEntityEvent);
		
		// special check
		Boolean rtn = beforeModifyAllEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[]{false, beforeModifyAllEntityEvent};
		}
		if (coSaveComp.size() == 0 && !coSaveDetail) {
			BeforeEditListenerWrapper.doBeforeAction(beforeModifyAllEntityEvent);
		}
		return new Object[]{true, beforeModifyAllEntityEvent};
	}
	
	/**
	 * Puts every loaded row of the active page into edit state.
	 */
	void _onModifyAllEntity() {
		if (checkStopBtnAction(false, true)) { return; }
		isModifing = true;
		renderItemsInPage(false);
	}
	
	void _onAfterModifyAllEntity() {
		if (checkStopBtnAction(false, false)) { return; }
		Elistitem item = ebox.getSelectedItem();
		Events.sendEvent(new AfterModifyAllEntityEvent(ebox));
		boolean isNewEntity = item != null && item.getFlag() == 'A' ? true : false;
		sendEditModeChangeEvent(item, isNewEntity);
		// During co-save processing, onAfterCoSaveProcess is posted; the constructor's listener
		// handles it by clearing isCoSaveProcessing.
		if (isCoSaveProcessing) {
			Events.postEvent("onAfterCoSaveProcess", ebox, null);
		}
	}
	
	/**
	 * The row is selected first so listeners see it as the current row. A veto here returns
	 * without setting isStoppedByBeforeAction.
	 */
	Object[] _onBeforeModifyEntity(Elistitem item) throws Exception {
		if (checkStopBtnAction(true, true)) {
			return new Object[]{false, null};
		}
		
		if (ebox.getSelectedItem() != item) {
			ebox.setSelectedItem(item, true);
		}
		currEntity = item.getValue();
		
		BeforeModifyEntityEvent beforeModifyEntityEvent = new BeforeModifyEntityEvent(ebox, currEntity, item); 		
		// send
		Events.sendEvent(beforeModifyEntityEvent);
		// special check
		Boolean rtn = beforeModifyEntityEvent.isContinuable();
		if (!rtn) {
			return new Object[]{false, beforeModifyEntityEvent};
		}
		if (coSaveComp.size() == 0 && !coSaveDetail) {
			BeforeEditListenerWrapper.doBeforeAction(beforeModifyEntityEvent);
		}
		return new Object[]{true, beforeModifyEntityEvent};
	}
	
	/**
	 * Flags the row 'M'. Inline mode switches just that row to editable, popup mode opens the
	 * window, and multi mode re-renders the page.
	 */
	void _onModifyEntity(Elistitem item) {
		if (checkStopBtnAction(false, true)) { return; }
		item.setFlag('M');
		isModifing = true;
		
		if (isInlineMode()) {
			getInlineRenderer().renderEditableMode(item);
		} else if (isPopupMode()) {
			openPopupEditWindow(item.getValue(), item, false);
		} else if (isMultiMode()) {
			renderItemsInPage(false);
		}
	}
	
	void _onAfterModifyEntity(Elistitem item) {
		if (checkStopBtnAction(false, false)) { return; }
		Events.sendEvent(new AfterModifyEntityEvent(ebox, currEntity, item));
		sendEditModeChangeEvent(item, false);
	}
	
	/**
	 * Binds the window to this controller, the row and the entity, chooses the title from the
	 * read-only and new-entity state, and shows it modally. Form components are rendered and
	 * filled from the entity after it opens, and any failure is wrapped in a UiException.
	 */
	private void openPopupEditWindow(Object entity, Elistitem item, boolean readOnly) {
		PopupEditWindow win = popupEditWindow;
		log.debug("win={}", win);
		try {
			win.setEditCtrler(this);
			win.setElistitem(item);
			win.setEntity(entity);
			win.setReadonly(readOnly);
			boolean isNewEntity = item.getFlag() == 'A' ? true : false;
			if (readOnly) {
				win.setTitle(BaseLabels.getButtonLabelOfView());
			} else {
				if (isNewEntity) {
					win.setTitle(BaseLabels.getButtonLabelOfAdd());
				} else {
					win.setTitle(BaseLabels.getButtonLabelOfModify());
				}
			}
			win.doModal();
			win.setPosition("center");
			
			// render
			Events.sendEvent(new RenderEntityEvent(item.getListbox(), entity, isNewEntity, win.getEmodal().getMainForm(), !readOnly));
			EditCtrler.setLinkedElementValueToComponent(win.getEmodal().getMainForm(), entity);
		} catch (Exception e) {
			throw new UiException(e);
		}
	}
	
	/*** PopupEditWindow Save ***/
	Object[] _onBeforePopupSaveEntity(PopupEditWindow win) throws Exception {
		// customized validation
		EditCtrler.validateElements(win);
		
		// Form values are copied into a fresh instance made with the public no-arg constructor, so
		// listeners can compare them against the untouched entity. The dirty check is stored in
		// isChanged for the save and after-save events.
		currEntity = win.getEntity();
		boolean isNewEntity = win.getElistitem().getFlag() == 'A' ? true : false;
		
		// create tempEntity to copy data
		Object tempEntity = null;
		try {
			tempEntity = currEntity.getClass().newInstance();
			EditCtrler.setLinkedElementValueToEntity(win.getEmodal().getMainForm(), tempEntity);
		} catch (Exception e) {
			throw new UiException(e);
		}
		
		isChanged = BeforeEditListenerWrapper.isChanged(win.getEmodal().getMainForm(), currEntity, null, null);
		
		// send pre save event
		BeforeSaveEntityEvent beforeSaveEntityEvent = new BeforeSaveEntityEvent(ebox, currEntity, isNewEntity, win.getEmodal().getMainForm(), tempEntity
						, MapUtils.newHashMap("isDirty", isChanged));
		Events.sendEvent(beforeSaveEntityEvent);
		// special check
		Boolean rtn = beforeSaveEntityEvent.isContinuable();
		if (!rtn) {
			return new Object[]{false, beforeSaveEntityEvent};
		}
		if (coSaveComp.size() == 0 && !coSaveDetail) {
			BeforeEditListenerWrapper.doBeforeAction(beforeSaveEntityEvent);
		}
		
		return new Object[]{true, beforeSaveEntityEvent};
	}
	
	/**
	 * Writes the form into currEntity, which _onBeforePopupSaveEntity must have set.
	 */
	void _onPopupSaveEntity(PopupEditWindow win) {
		boolean isNewEntity = win.getElistitem().getFlag() == 'A' ? true : false;
		EditCtrler.setLinkedElementValueToEntity(win.getEmodal().getMainForm(), currEntity);
		// post save event
		SaveEntityEvent saveEntityEvent = new SaveEntityEvent(ebox, currEntity, isNewEntity, win.getEmodal().getMainForm()
						, MapUtils.newHashMap("isDirty", isChanged));
		Events.sendEvent(saveEntityEvent);
	}
	
	/**
	 * Single-call popup save: it runs validation, the before event and the copy in one go, without
	 * the isDirty map or doBeforeAction, and returns false on a veto.
	 */
	boolean onPopupEditModeSaveEntity(PopupEditWindow win) {
		// customized validation
		EditCtrler.validateElements(win);
		
		Object entity = win.getEntity();
		boolean isNewEntity = win.getElistitem().getFlag() == 'A' ? true : false;
		
		// create tempEntity to copy data
		Object tempEntity = null;
		try {
			tempEntity = entity.getClass().newInstance();
			EditCtrler.setLinkedElementValueToEntity(win.getEmodal().getMainForm(), tempEntity);
		} catch (Exception e) {
			throw new UiException(e);
		}
		
		// send pre save event
		BeforeSaveEntityEvent beforeSaveEntityEvent = new BeforeSaveEntityEvent(ebox, entity, isNewEntity, win.getEmodal().getMainForm(), tempEntity);
		Events.sendEvent(beforeSaveEntityEvent);
		// special check
		Boolean rtn = beforeSaveEntityEvent.isContinuable();
		if (!rtn) {
			return false;
		}
		
		EditCtrler.setLinkedElementValueToEntity(win.getEmodal().getMainForm(), entity);
		// post save event
		SaveEntityEvent saveEntityEvent = new SaveEntityEvent(ebox, entity, isNewEntity, win.getEmodal().getMainForm());
		Events.sendEvent(saveEntityEvent);

		return true;
	}
	
	/**
	 * A new entity is removed from the model, and the last remaining row is selected with a posted
	 * onSelect; an existing row is re-rendered read-only. This method always returns true.
	 */
	boolean onPopupEditModeCancelEntity(PopupEditWindow win) {
		Object entity = win.getEntity();
		boolean isNewEntity = win.getElistitem().getFlag() == 'A' ? true : false;
		// send
		Events.sendEvent(new CancelEntityEvent(ebox, entity, isNewEntity, win.getEmodal().getMainForm()));
		
		Elistitem newItem = null;
		if (isNewEntity) {
			// remove
			((Collection<Object>)ebox.getModel()).remove(entity);
			newItem = getLastElistitem();
			if (newItem != null) {
				ebox.setSelectedItem(newItem);
				SelectEvent event = new SelectEvent("onSelect", ebox, CollectionUtils.newHashSet(newItem), newItem);
				Events.postEvent(event);
			}
		} else {
			getPopupRenderer().renderReadOnlyMode(win.getElistitem());
			newItem = win.getElistitem();
		}
		return true;
	}
	
	/**
	 * Read-only windows change nothing. Otherwise the flag and editing state are cleared, and the
	 * window's saved state decides between an after-save event and an after-cancel event.
	 */
	void afterClosePopupEditWindow(PopupEditWindow win) {
		if (win.isReadonly()) {
			return;
		}
		Elistitem item = win.getElistitem();
		Object entity = win.getEntity();
		boolean isNewEntity = win.getElistitem().getFlag() == 'A' ? true : false;
		
		item.setFlag('\0');
		isModifing = false;

		if (win.isSaved()) {
			getPopupRenderer().renderReadOnlyMode(item);
			Events.sendEvent(new AfterSaveEntityEvent(ebox, entity, isNewEntity, win.getEmodal().getMainForm()
							, MapUtils.newHashMap("isDirty", isChanged)));
		} else {
			Elistitem newItem = null;
			Object newEntity = null;
			if (isNewEntity) {
				// A canceled new row has already been removed, so the last row stands in as the
				// new current row.
				newItem = getLastElistitem();
			} else {
				newItem = item;
			}
			if (newItem != null) {
				newEntity = newItem.getValue();
			}
			Events.sendEvent(new AfterCancelEntityEvent(ebox, entity, isNewEntity, win.getEmodal().getMainForm(), newEntity, newItem));
		}
		sendEditModeChangeEvent(item, isNewEntity);
	}
	
	/**************** View ****************/
	private void onClickView(Elistitem item) {
		// View opens the popup read-only for the clicked row.
		if (ebox.getSelectedItem() != item) {
			ebox.setSelectedItem(item, true);
		}
		
		Object entity = item.getValue();

		openPopupEditWindow(entity, item, true);
	}
	
	/**************** Delete ****************/
	void setDeleteMsg(String msg, boolean isResourceKey, boolean isDefaultCancel) {
		// msg is a label key when isResourceKey is true and literal text otherwise;
		// isDefaultCancel sets which confirm button has focus.
		customConfirmDeleteMsg = msg;
		isLocaleCustomConfirmDeleteMsg = isResourceKey;
		isCustomConfirmFocusCancel = isDefaultCancel;
	}
	
	Object[] _onBeforeDeleteEntity(Elistitem item) throws Exception {
		if (checkStopBtnAction(true, true)) {
			return new Object[]{false, null};
		}
		
		if (ebox.getSelectedItem() != item) {
			// Selection events fire only in multi mode.
			ebox.setSelectedItem(item, isMultiMode());
		}
		
		// send
		BeforeDeleteEntityEvent beforeDeleteEntityEvent = new BeforeDeleteEntityEvent(ebox, item.getValue(), item);
		Events.sendEvent(beforeDeleteEntityEvent);
		
		// special check
		Boolean rtn = beforeDeleteEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[]{false, beforeDeleteEntityEvent};
		}
		
		// A confirm message from listeners goes through doBeforeAction when no co-save is set.
		// Otherwise multi mode marks the row at once (a co-save detail does nothing here), and
		// other modes ask for confirmation. The default message focuses cancel, and a custom
		// message uses the stored focus flag.
		if (beforeDeleteEntityEvent.getConfirmMsg() != null
			&& coSaveComp.size() == 0 && !coSaveDetail) {
			BeforeEditListenerWrapper.doBeforeAction(beforeDeleteEntityEvent);
		} else {
			if (isMultiMode()) {
				if (!coSaveDetail) {
					doDelete(item);
				}
			} else {
				DeleteListener listener = new DeleteListener(item);
				if (customConfirmDeleteMsg == null) {
					String msg = Labels.getLabel("base.msg.confirmDeleteImmediately");
					Messagebox.confirm(msg, true, listener);
				} else {
					if (isLocaleCustomConfirmDeleteMsg) {
						Messagebox.confirm(Labels.getLabel(customConfirmDeleteMsg), isCustomConfirmFocusCancel, listener);
					} else {
						Messagebox.confirm(customConfirmDeleteMsg, isCustomConfirmFocusCancel, listener);
					}
				}
			}
		}
		
		return new Object[]{true, beforeDeleteEntityEvent};
	}
	
	/**
	 * Multi mode only flags the row 'D' and keeps it so DeleteEntityEvent handlers can still read
	 * its components. Other modes remove the entity at once and pick the next row, or else the
	 * previous one. With 3 rows, deleting index 1 picks index 2, deleting index 2 picks index 1,
	 * and deleting a lone row picks none.
	 */
	void _onDeleteEntity(Elistitem item) {
		if (checkStopBtnAction(false, true)) { return; }
		currEntity = item.getValue();
		
		if (isMultiMode()) {
			// at this time, cannot remove item from listbox, because need to set value to component in DeleteEntityEvent in multi mode.
			item.setFlag('D');
			oldIsModifing = isModifing;
			isModifing = true;
			
			if (oldIsModifing) {
				ebox.rerenderEntity(item);
			} else {
				 renderItemsInPage(false);
			}
			
			scrollIntoView(item);
		} else {
			Events.sendEvent(new DeleteEntityEvent(ebox, currEntity, item));
			newItemAfterEditAction = null;
			List<Elistitem> items = ebox.getItems();
			int index = item.getIndex();
			int rowCount = items.size();
			if (rowCount-1 > index) {
				newItemAfterEditAction = items.get(index+1);
			} else if (index > 0) {
				newItemAfterEditAction = items.get(index-1);
			}
			((Collection<Object>)ebox.getModel()).remove(currEntity);
		}
	}
	
	void _onAfterDeleteEntity(Elistitem item) {
		if (checkStopBtnAction(false, false)) { return; }
		// The after-delete event is posted rather than sent, so its listeners run after this
		// request's current handling.
		if (isMultiMode()) {
			AfterDeleteEntityEvent afterDeleteEntityEvent = new AfterDeleteEntityEvent(ebox, currEntity, item, currEntity, item);
			// FormStyleWindow
			FormStyleWindow.sendEventToFormStyleWindow(afterDeleteEntityEvent);
			Events.postEvent(afterDeleteEntityEvent);
			if (!oldIsModifing) {
				sendEditModeChangeEvent(item, false);
			}
		} else {
			Object newEntity = null;
			if (newItemAfterEditAction != null) {
				newEntity = newItemAfterEditAction.getValue();
			}
			AfterDeleteEntityEvent afterDeleteEntityEvent = new AfterDeleteEntityEvent(ebox, currEntity, item, newEntity, newItemAfterEditAction);
			// FormStyleWindow
			FormStyleWindow.sendEventToFormStyleWindow(afterDeleteEntityEvent);
			Events.postEvent(afterDeleteEntityEvent);

			if (newItemAfterEditAction != null) {
				ebox.setSelectedItem(newItemAfterEditAction, true);
			}
			switchMoveBtnsState();
		}
	}
	
	/**
	 * Runs the delete only when the dialog result is 1; any other result leaves the row untouched.
	 */
	private class DeleteListener implements EventListener {
		private final Elistitem item;
		
		DeleteListener(Elistitem item) {
			this.item = item;
		}
		
		@Override
		public void onEvent(Event event) throws Exception {
			int result = (Integer)event.getData();
			if (result == 1) {
				doDelete(item);
			}
		}
	}
	
	/**
	 * Does the do and after delete work in one call, without stop-flag checks, using the same
	 * multi and non-multi rules as _onDeleteEntity and _onAfterDeleteEntity.
	 */
	private void doDelete(Elistitem item) {
		Object entity = item.getValue();
		if (isMultiMode()) {
			item.setFlag('D');
			boolean oldIsModifing = isModifing;
			isModifing = true;
			if (oldIsModifing) {
				ebox.rerenderEntity(item);
			} else {
				renderItemsInPage(false);
			}
			scrollIntoView(item);
			
			AfterDeleteEntityEvent afterDeleteEntityEvent = new AfterDeleteEntityEvent(ebox, entity, item, entity, item);
			// FormStyleWindow
			FormStyleWindow.sendEventToFormStyleWindow(afterDeleteEntityEvent);
			Events.postEvent(afterDeleteEntityEvent);
			if (!oldIsModifing) {
				sendEditModeChangeEvent(item, false);
			}
		} else {
			// send when user select yes
			Events.sendEvent(new DeleteEntityEvent(ebox, entity, item));
			Elistitem newItem = null;
			List<Elistitem> items = ebox.getItems();
			int index = item.getIndex();
			int rowCount = items.size();
			if (rowCount-1 > index) {
				newItem = items.get(index+1);
			} else if (index > 0) {
				newItem = items.get(index-1);
			}
			((Collection<Object>)ebox.getModel()).remove(entity);
			Object newEntity = null;
			if (newItem != null) {
				newEntity = newItem.getValue();
			}
			AfterDeleteEntityEvent afterDeleteEntityEvent = new AfterDeleteEntityEvent(ebox, entity, item, newEntity, newItem);
			// FormStyleWindow
			FormStyleWindow.sendEventToFormStyleWindow(afterDeleteEntityEvent);
			Events.postEvent(afterDeleteEntityEvent);
			if (newItem != null) {
				ebox.setSelectedItem(newItem, true);
			}
			switchMoveBtnsState();
		}
	}
	
	/**************** Save ****************/
	int dirtyCount;
	/**
	 * Built by prepareSaveInfo or _onCancelAllEntity and read by the later save-all and cancel-all
	 * steps and by _getDirtyEntries.
	 */
	private List<DirtyEntry> dirtyEntries;
	
	/**
	 * Save-all without a before event: it collects dirty rows, copies their values and finishes.
	 */
	void doSaveAll() {
		prepareSaveInfo();
		_onSaveAllEntity();
		_onAfterSaveAllEntity();
	}
	
	/**
	 * Validates rows flagged 'A' or 'M'; on failure the offending row is scrolled into view and
	 * the exception is rethrown. Each flagged row becomes a DirtyEntry, and rows not flagged 'D'
	 * also get a copy of their component values in a fresh instance. Deleted rows carry a null
	 * copy.
	 */
	private void prepareSaveInfo() {
		currItem = ebox.getSelectedItem();
		currIndex = currItem != null ? currItem.getIndex() : -1;
		dirtyEntries = new ArrayList<DirtyEntry>(dirtyCount);
		for (Elistitem item : (List<Elistitem>) ebox.getItems()) {
			if (item.getFlag() == 'A' || item.getFlag() == 'M') {
				try {
					EditCtrler.validateElements(item);
				} catch (WrongValueException e) {
					scrollIntoView(item);
					throw e;
				}
			}
			
			if (item.getFlag() != '\0') {
				Object entity = item.getValue(); // original entity from model
				// create tempEntity to copy data
				Object tempEntity = null;
				
				if (item.getFlag() != 'D') {
					try {
						try {
							tempEntity = entity.getClass().newInstance();
						} catch (Exception e) {
							// fall back to a non-public no-arg constructor
							Class clz = entity.getClass();
							Constructor constructor = clz.getDeclaredConstructor();
							constructor.setAccessible(true);
							tempEntity = constructor.newInstance();
						}
						EditCtrler.setLinkedElementValueToEntity(item, tempEntity);
					} catch (Exception e) {
						throw new UiException(e);
					}
				}
				
				DirtyEntry entry = new DirtyEntry(item.getFlag() == 'A' ? true : false
												, item.getFlag() == 'M' ? true : false
												, item.getFlag() == 'D' ? true : false, entity, item, tempEntity);
				dirtyEntries.add(entry);
			}
		}
	}
	
	Object[] _onBeforeSaveAllEntity() throws Exception {
		if (checkStopBtnAction(true, false)) {
			return new Object[]{false, null}; 
		}

		// The dirty list is rebuilt here, so listeners of the before event see the current rows.
		prepareSaveInfo();

		BeforeSaveAllEntityEvent beforeSaveAllEntityEvent = new BeforeSaveAllEntityEvent(ebox, dirtyEntries);
		// send
		Events.sendEvent(beforeSaveAllEntityEvent);
		// special check
		Boolean rtn = beforeSaveAllEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[]{false, beforeSaveAllEntityEvent};
		}
		if (coSaveComp.size() == 0 && !coSaveDetail) {
			BeforeEditListenerWrapper.doBeforeAction(beforeSaveAllEntityEvent);
		}
		return new Object[]{true, beforeSaveAllEntityEvent};
	}
	
	List<DirtyEntry> _getDirtyEntries() { return dirtyEntries; }
	
	void _onSaveAllEntity() {
		if (checkStopBtnAction(false, false)) { return; }
		
		// fill entity from components
		for (DirtyEntry entry : dirtyEntries) {
			Elistitem item = (Elistitem)entry.getContainer();
			Object entity = entry.getEntity();
			EditCtrler.setLinkedElementValueToEntity(item, entity);
		}
		
		SaveAllEntityEvent saveAllEntityEvent = new SaveAllEntityEvent(ebox, dirtyEntries);
		// send
		Events.sendEvent(saveAllEntityEvent);
	}
	
	/**
	 * Deleted entities leave the model and the other rows are cleared. If the selected row was
	 * removed, the same index is reselected, clamped to the end: with 5 rows and index 4 deleted,
	 * index 3 is selected. The active page is kept.
	 */
	void _onAfterSaveAllEntity() {
		if (checkStopBtnAction(false, false)) { return; }
		Collection<Object> model = (Collection<Object>)ebox.getModel();
		for (DirtyEntry entry : dirtyEntries) {
			if (entry.isDeleteEntity()) {
				model.remove(entry.getEntity());
				continue;
			}
			Elistitem item = (Elistitem) entry.getContainer();
			item.setFlag('\0'); // reset flag
		}
		isModifing = false;

		int pageIndex = ebox.getActivePage();
		if (model.size() > 0 && currItem != null && currItem.getParent() != ebox) {
			int newIndex = currIndex;
			if (newIndex >= model.size()) {
				newIndex = model.size()-1;
			}
			Elistitem newSelectedItem = (Elistitem)ebox.getItems().get(newIndex);
			ebox.setSelectedItem(newSelectedItem, true);
		}
		ebox.setActivePage(pageIndex);
		// render
		renderItemsInPage(false);
		boolean isNewEntity = currItem != null && currItem.getFlag() == 'A' ? true : false;
		AfterSaveAllEntityEvent afterSaveAllEntityEvent = new AfterSaveAllEntityEvent(ebox, dirtyEntries);
		// send
		Events.sendEvent(afterSaveAllEntityEvent);
		sendEditModeChangeEvent(currItem, isNewEntity);
	}

	/**** Inline/Multi SaveEntity ****/
	Object[] _onBeforeSaveEntity(Elistitem item) throws Exception {
		// The single-row guard is skipped because the row being saved is itself in edit.
		// Validation runs before any event, so invalid input throws before listeners are called.
		if (checkStopBtnAction(true, false)) {
			return new Object[]{false, null}; 
		}

		EditCtrler.validateElements(item);
		currEntity = item.getValue();
		boolean isNewEntity = item.getFlag() == 'A' ? true : false;
		
		// create tempEntity to copy data
		Object tempEntity = null;
		try {
			tempEntity = currEntity.getClass().newInstance();
			EditCtrler.setLinkedElementValueToEntity(item, tempEntity);
		} catch (Exception e) {
			throw new UiException(e);
		}
		
		isChanged = BeforeEditListenerWrapper.isChanged(item, currEntity, null, null);
		// send pre save event
		BeforeSaveEntityEvent beforeSaveEntityEvent = new BeforeSaveEntityEvent(ebox, currEntity, isNewEntity, item, tempEntity
						, MapUtils.newHashMap("isDirty", isChanged));
		Events.sendEvent(beforeSaveEntityEvent);
		// special check
		Boolean rtn = beforeSaveEntityEvent.isContinuable();
		if (!rtn) {
			return new Object[]{false, beforeSaveEntityEvent};
		}
		if (coSaveComp.size() == 0 && !coSaveDetail) {
			BeforeEditListenerWrapper.doBeforeAction(beforeSaveEntityEvent);
		}
		
		return new Object[]{true, beforeSaveEntityEvent};
	}
	
	void _onSaveEntity(Elistitem item) {
		if (checkStopBtnAction(false, false)) { return; }
		boolean isNewEntity = item.getFlag() == 'A' ? true : false;
		EditCtrler.setLinkedElementValueToEntity(item, currEntity);
		// post save event
		SaveEntityEvent saveEntityEvent = new SaveEntityEvent(ebox, currEntity, isNewEntity, item
						, MapUtils.newHashMap("isDirty", isChanged));
		// send
		Events.sendEvent(saveEntityEvent);
	}
	
	/**
	 * Clears the flag and re-renders the row read-only through the item renderer before the
	 * after-save events.
	 */
	void _onAfterSaveEntity(Elistitem item) {
		if (checkStopBtnAction(false, false)) { return; }
		boolean isNewEntity = item.getFlag() == 'A' ? true : false;
		item.setFlag('\0');
		isModifing = false;
		ebox.getItemRenderer().render(item);
		// send
		AfterSaveEntityEvent afterSaveEntityEvent = new AfterSaveEntityEvent(ebox, currEntity, isNewEntity, item
				, MapUtils.newHashMap("isDirty", isChanged));
		// FormStyleWindow
		FormStyleWindow.sendEventToFormStyleWindow(afterSaveEntityEvent);
		Events.sendEvent(afterSaveEntityEvent);
		sendEditModeChangeEvent(item, isNewEntity);
	}

	/**** Inline/Multi CancelEntity ****/
	void doCancelAll() {
		_onCancelAllEntity();
		_onAfterCancelAllEntity();
	}
	
	/**
	 * Row index captured by prepareSaveInfo for reselection in _onAfterSaveAllEntity.
	 */
	private int currIndex;
	/**
	 * Added rows are removed from last to first so earlier indexes stay valid: with added rows at
	 * 5 and 6, removing 6 first leaves 5 in place. ListModelList removes by index, ListModelSet by
	 * element index, and any other collection by entity. Rows flagged 'M' or 'D' keep their entity
	 * and only lose the flag.
	 */
	void _onCancelAllEntity() {
		currItem = ebox.getSelectedItem();
		
		List<Elistitem> items = ebox.getItems();

		dirtyEntries = new ArrayList<DirtyEntry>(dirtyCount);
		for (Elistitem item : items) {
			if (item.getFlag() != '\0') {
				Object entity = item.getValue(); // original entity from model
				DirtyEntry entry = new DirtyEntry(item.getFlag() == 'A' ? true : false
												, item.getFlag() == 'M' ? true : false
												, item.getFlag() == 'D' ? true : false, entity, item, null);
				dirtyEntries.add(entry);
			}
		}
		Events.sendEvent(new CancelAllEntityEvent(ebox, dirtyEntries));

		Collection<Object> model = (Collection<Object>)ebox.getModel();
		ListModelList modelList = null;
		ListModelSet modelSet = null;
		if (model instanceof ListModelList) {
			modelList = ((ListModelList)model);
		} else if (model instanceof ListModelSet) {
			modelSet = ((ListModelSet)model);
		} 
		for (int i=dirtyEntries.size()-1; i>=0; i--) {
			DirtyEntry entry = dirtyEntries.get(i);
			Elistitem item = (Elistitem)entry.getContainer();
			if (item.getFlag() == 'A') {
				if (modelList != null) {
					modelList.remove(item.getIndex());
				} else if (modelSet != null) {
					modelSet.removeElementAt(item.getIndex());
				} else {
					model.remove(entry.getEntity());
				}
			} else {
				item.setFlag('\0');
			}
		}
		isModifing = false;
		renderItemsInPage(false);
	}
	
	void _onAfterCancelAllEntity() {
		// The local currIndex is read from currItem after the cancel step's removals. A removed
		// selection moves to the previous index, clamped to the valid range: index 3 gives 2, and
		// index 0 gives 0.
		int currIndex = currItem != null ? currItem.getIndex() : -1;
		boolean isNewEntity = currItem != null && currItem.getFlag() == 'A' ? true : false;

		List<Elistitem> items = ebox.getItems();
		Elistitem newSelectedItem = null;
		Collection<Object> model = (Collection<Object>)ebox.getModel();
		if (model.size() > 0 && currItem != null && currItem.getParent() != ebox) {
			int newIndex = currIndex-1;
			if (newIndex >= model.size()) {
				newIndex = model.size()-1;
			}
			if (newIndex < 0) {
				newIndex = 0;
			}
			newSelectedItem = items.get(newIndex);
			ebox.setSelectedItem(newSelectedItem, true);
		}
		Object newSelectedEntity = newSelectedItem == null ? null : newSelectedItem.getValue();
		AfterCancelAllEntityEvent afterCancelAllEntityEvent = new AfterCancelAllEntityEvent(ebox, dirtyEntries, newSelectedEntity, newSelectedItem);
		Events.sendEvent(afterCancelAllEntityEvent);
		sendEditModeChangeEvent(currItem, isNewEntity);
	}
	
	/**
	 * Cancel-all button path: it does both steps at once in a local entry list, taking the
	 * selected index before any row is removed.
	 */
	private void onClickCancelAll() {
		Elistitem currItem = ebox.getSelectedItem();
		int currIndex = currItem != null ? currItem.getIndex() : -1;
		boolean isNewEntity = currItem != null && currItem.getFlag() == 'A' ? true : false;
		
		List<Elistitem> items = ebox.getItems();

		List<DirtyEntry> entries = new ArrayList<DirtyEntry>(dirtyCount);
		for (Elistitem item : items) {
			if (item.getFlag() != '\0') {
				Object entity = item.getValue(); // original entity from model
				DirtyEntry entry = new DirtyEntry(item.getFlag() == 'A' ? true : false
												, item.getFlag() == 'M' ? true : false
												, item.getFlag() == 'D' ? true : false, entity, item, null);
				entries.add(entry);
			}
		}
		Events.sendEvent(new CancelAllEntityEvent(ebox, entries));

		Collection<Object> model = (Collection<Object>)ebox.getModel();
		ListModelList modelList = null;
		ListModelSet modelSet = null;
		if (model instanceof ListModelList) {
			modelList = ((ListModelList)model);
		} else if (model instanceof ListModelSet) {
			modelSet = ((ListModelSet)model);
		} 
		for (int i=entries.size()-1; i>=0; i--) {
			DirtyEntry entry = entries.get(i);
			Elistitem item = (Elistitem)entry.getContainer();
			if (item.getFlag() == 'A') {
				if (modelList != null) {
					modelList.remove(item.getIndex());
				} else if (modelSet != null) {
					modelSet.removeElementAt(item.getIndex());
				} else {
					model.remove(entry.getEntity());
				}
			} else {
				item.setFlag('\0');
			}
		}
		isModifing = false;
		renderItemsInPage(false);
		
		Elistitem newSelectedItem = null;
		if (model.size() > 0 && currItem != null && currItem.getParent() != ebox) {
			int newIndex = currIndex-1;
			if (newIndex >= model.size()) {
				newIndex = model.size()-1;
			}
			if (newIndex < 0) {
				newIndex = 0;
			}
			newSelectedItem = items.get(newIndex);
			ebox.setSelectedItem(newSelectedItem, true);
		}
		Object newSelectedEntity = newSelectedItem == null ? null : newSelectedItem.getValue();
		AfterCancelAllEntityEvent afterCancelAllEntityEvent = new AfterCancelAllEntityEvent(ebox, entries, newSelectedEntity, newSelectedItem);
		Events.sendEvent(afterCancelAllEntityEvent);
		sendEditModeChangeEvent(currItem, isNewEntity);
	}

	/**
	 * Single-row cancel. A new row is removed and the last row selected; an existing row is
	 * cleared and re-rendered read-only through the inline renderer.
	 */
	private void onClickCancel(Elistitem item) {
		Object entity = item.getValue();
		boolean isNewEntity = item.getFlag() == 'A' ? true : false;
		// send
		Events.sendEvent(new CancelEntityEvent(ebox, entity, isNewEntity, item));
		Elistitem newItem = null;
		isModifing = false;
		if (isNewEntity) {
			((Collection<Object>)ebox.getModel()).remove(entity);
			newItem = getLastElistitem();
			ebox.setSelectedItem(newItem, true);
		} else {
			item.setFlag('\0'); // reset flag
			newItem = item;
			getInlineRenderer().renderReadOnlyMode(newItem);
		}
		Object newEntity = null;
		if (newItem != null) {
			newEntity = newItem.getValue();
		}
		// send
		Events.sendEvent(new AfterCancelEntityEvent(ebox, entity, isNewEntity, item, newEntity, newItem));
		sendEditModeChangeEvent(item, isNewEntity);
	}
	
	/**************** Clear ****************/
	void onClickClear(Elistitem item) {
		// Removal by index happens only for ListModelList and ListModelSet. The previous row is
		// then selected, clamped at 0, so clearing index 0 selects the new first row.
		int currIndex = item.getIndex();
		Collection<Object> model = (Collection<Object>)ebox.getModel();
		Object entity = item.getValue();
		
		if (model instanceof ListModelList) {
			ListModelList mdl = (ListModelList)model;
			mdl.remove(currIndex);
		} else if (model instanceof ListModelSet) {
			ListModelSet mdl = (ListModelSet)model;
			mdl.remove(currIndex);
		}
		dirtyCount--;
		Elistitem newSelectedItem = null;
		if (model.size() > 0) {
			int newIndex = currIndex-1;
			if (newIndex < 0) {
				newIndex = 0;
			}
			newSelectedItem = ebox.getItemAtIndex(newIndex);
			ebox.setSelectedItem(newSelectedItem, true);
		}
		Object newEntity = null;
		if (newSelectedItem != null) {
			newEntity = newSelectedItem.getValue();
		}
		Events.sendEvent(new AfterClearEntityEvent(ebox, entity, item, newEntity, newSelectedItem));
	}
	
	/**************** Refresh ****************/
	void onClickRefresh(Elistitem item) {
		// The flag held before the refresh is passed on so listeners know what was discarded.
		char actionBeforeRefresh = item.getFlag();
		item.setFlag('\0');
		ebox.rerenderEntity(item);
		Object entity = item.getValue();
		Events.sendEvent(new AfterRefreshEntityEvent(ebox, entity, item, actionBeforeRefresh));
	}
	
	/**************** Move ****************/
	private void onClickMove(char type) {
		// Types are F first, U up, D down and L last. Moving b down in [a,b,c,d,e] uses c at index
		// 2 as the reference, removes b and inserts it at 2, giving [a,c,b,d,e]. L has no
		// reference row and goes to size-1. Moves past either end are ignored, and a veto from the
		// before event stops the move.
		Elistitem item = ebox.getSelectedItem();
		if (item == null) {
			return;
		}
		Elistitem refItem = null;
		int oldIndex = item.getIndex();
		if ((type == 'F' || type == 'U') && oldIndex == 0) {
			return;
		} else if ((type == 'D' || type == 'L') && oldIndex == ebox.getItemCount()-1) {
			return;
		}
		if (type == 'F') {
			refItem = ebox.getItemAtIndex(0);
		} else if (type == 'U') {
			refItem = (Elistitem)item.getPreviousSibling();
		} else if (type == 'D') {
			refItem = (Elistitem)item.getNextSibling();
		}
		
		BeforeMoveElistitemEvent beforeEvent = new BeforeMoveElistitemEvent(ebox, item, refItem);
		Events.sendEvent(beforeEvent);
		if (!beforeEvent.isContinuable()) {
			return;
		}
		
		ListModelList model = (ListModelList)ebox.getModel();
		int newIndex = refItem == null ? model.getSize()-1 : refItem.getIndex();
		Object entity = item.getValue();
		model.remove(entity);
		model.add(newIndex, entity);
		item = ebox.getItemAtIndex(newIndex);
		scrollIntoView(item);
		ebox.setSelectedItem(item); // for fire JavaScript event's onSelect
		Events.sendEvent(new AfterMoveElistitemEvent(ebox, item, refItem, oldIndex));
		switchMoveBtnsState();
	}
	
	
	/**********************************************************************************************/
	private final Map<String, BtnListener> btnListeners = new HashMap<String, BtnListener>();
	/**
	 * One listener per action name is cached and reused by every button with that action.
	 */
	BtnListener getBtnListener(String action) {
		BtnListener listener = btnListeners.get(action);
		if (listener == null) {
			listener = new BtnListener();
			listener.editCtrler = this;
			listener.action = action;
			btnListeners.put(action, listener);
		}
		return listener;
	}
	
	/**
	 * Row actions find the enclosing Elistitem, stopping at the Elistbox, and a click outside any
	 * row is ignored. Add, modify, modify_all, delete, save and save_all run only their before
	 * step here. Popup save uses the controller's popup window rather than the clicked row.
	 */
	static class BtnListener implements EventListener {
		private EGridLikeEditCtrler editCtrler;
		private String action;

		@Override
		public void onEvent(Event event) throws Exception {
			Button btn = (Button)event.getTarget();
			Elistitem item = null;
			if (ObjectUtils.equalsAny(action, "modify", "delete", "save", "cancel", "view", "clear", "refresh")) {
				item = ComponentUtils.getFirstMatchedParent(btn, Elistitem.class, Elistbox.class);
				if (item == null) {
					return;
				}
			}
			
			if ("add".equals(action)) {
				editCtrler._onBeforeAddEntity();
			} else if ("modify".equals(action)) {
				editCtrler._onBeforeModifyEntity(item);
			} else if ("modify_all".equals(action)) {
				editCtrler._onBeforeModifyAllEntity();
			} else if ("delete".equals(action)) {
				editCtrler._onBeforeDeleteEntity(item);
			} else if ("save".equals(action)) {
				if (editCtrler.isInlineMode()) {
					editCtrler._onBeforeSaveEntity(item);
				} else if (editCtrler.isPopupMode()) {
					editCtrler._onBeforePopupSaveEntity(editCtrler.popupEditWindow);
				}
			} else if ("save_all".equals(action)) {
				editCtrler._onBeforeSaveAllEntity();
			} else if ("cancel".equals(action)) {
				editCtrler.onClickCancel(item);
			} else if ("cancel_all".equals(action)) {
				editCtrler.onClickCancelAll();
			} else if ("view".equals(action)) {
				editCtrler.onClickView(item);
			} else if ("clear".equals(action)) {
				editCtrler.onClickClear(item);
			} else if ("refresh".equals(action)) {
				editCtrler.onClickRefresh(item);
			} else if ("moveToFirst".equals(action)) {
				editCtrler.onClickMove('F');
			} else if ("moveUp".equals(action)) {
				editCtrler.onClickMove('U');
			} else if ("moveDown".equals(action)) {
				editCtrler.onClickMove('D');
			} else if ("moveToLast".equals(action)) {
				editCtrler.onClickMove('L');
			}
		}
	}
	
	/**** Save CascadeComponent ****/
	private static class OnAfterCoSaveProcessListener implements EventListener {
		/**
		 * Stateless, so a single instance can serve every listbox.
		 */
		private static final OnAfterCoSaveProcessListener INS = new OnAfterCoSaveProcessListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			if (comp instanceof Elistbox) {
				Elistbox ebox = (Elistbox)comp;
				ebox.getEditCtrler().setCoSaveProcessing(false);
			}
		}
	}
	
	private static class OnInitEditCtrlListener implements EventListener {
		private static final OnInitEditCtrlListener INS = new OnInitEditCtrlListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			if (comp instanceof Elistbox) {
				// Enabling init here is what activates every setter call made before this event.
				Elistbox lbox = (Elistbox)comp;
				lbox.getEditCtrler().canStartInit = true;
				lbox.getEditCtrler().init();
			}
		}
	}
	
	/**** Automatically mark flag in multi mode. ****/
	static void handleChangedEvent(InputableElement ie) {
		// Forwards input changes only for loaded rows of an editable listbox in multi mode,
		// sending onInputableElementChanged to the row with chkAll set and no input or value.
		Elistitem item = ComponentUtils.getFirstMatchedParent(ie, Elistitem.class);
		if (item != null
			&& item.isLoaded()
			&& item.getListbox() != null
			&& item.getListbox().isEditableMode()
			&& item.getListbox().getEditCtrler().isMultiMode()) {
			
			MapUtils.newHashMap("input", ie, "value", ie.getRawFldValue(), "chkAll", true);
			
			Events.sendEvent("onInputableElementChanged", item, MapUtils.newHashMap("input", null, "value", null, "chkAll", true));
		}
	}
	
	static void listenChangedEvent(String eventName, InputableElement ie) {
		// The same listener instance is registered for any event name.
		ie.addEventListener(eventName, OnChangeListener.INS);
	}
	
	private static class OnChangeListener implements EventListener {
		private static final OnChangeListener INS = new OnChangeListener();

		@Override
		public void onEvent(Event event) throws Exception {
			handleChangedEvent((InputableElement)event.getTarget());
		}
	}
	
}
