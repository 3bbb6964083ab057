/*
 * Shows one entity of a ListModel at a time in Formcell cells, and drives its add, modify, delete,
 * save and cancel lifecycle through a toolbar of up to five Basebuttons. A click goes to
 * BtnListener, or to a co-save listener, which runs an _onBeforeXXX step that sends a continuable
 * event. The matching _onXXX and _onAfterXXX steps return early when isStoppedByBeforeAction shows
 * that the before step was vetoed. renderData is the shared path: it picks currEntity, sets
 * isModifing, switches buttons and cells through switchStatus, and pushes entity values into the
 * linked components. Setup waits for the posted onAfterCreate event, and rendering requested
 * before then is deferred.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.ArrayUtils;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.MapUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.event.AddEntityEvent;
import com.ixvito.base.zk.ui.event.AfterAddEntityEvent;
import com.ixvito.base.zk.ui.event.AfterCancelEntityEvent;
import com.ixvito.base.zk.ui.event.AfterDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.AfterModifyEntityEvent;
import com.ixvito.base.zk.ui.event.AfterSaveEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeAddEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeModifyEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeSaveEntityEvent;
import com.ixvito.base.zk.ui.event.CancelEntityEvent;
import com.ixvito.base.zk.ui.event.DeleteEntityEvent;
import com.ixvito.base.zk.ui.event.EditModeChangeEvent;
import com.ixvito.base.zk.ui.event.RenderEntityEvent;
import com.ixvito.base.zk.ui.event.SaveEntityEvent;
import com.ixvito.base.zk.util.EipUtils;
import com.ixvito.base.zk.util.ExceptionHelper;
import com.ixvito.base.zk.util.Labels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.sys.ContentRenderer;

/**
 * Hides its own Gridhead and toolbar from getChildren, and from outside accepts only Gridrows and
 * Formrow children.
 */
public class Form extends Grid {

	private static final Logger log = LoggerFactory.getLogger(Form.class);

	/**
	 * Internal header created in the constructor; its Gridheader children carry the column widths,
	 * and _onCreate sizes it to the widest row's colspan total.
	 */
	private final Gridhead columns;

	/**
	 * When true, each header gets a one-space label instead of null, and new headers carry a
	 * tooltip about dragging the border to resize.
	 */
	private boolean colSizable = true;

	/**
	 * toolbar or its superclass: Component
	 */
	private Component bar = null;
	/**
	 * Cleared when initBtns has to create the inner toolbar itself, instead of using one that was
	 * set with setToolbar or added as a child.
	 */
	private boolean isOuterBar = true;

	/**
	 * Raised around internal appendChild and setParent calls so that beforeChildAdded lets the
	 * header and the inner toolbar through; at all other times only Gridrows and Formrow children
	 * pass.
	 */
	private boolean isAddingChildInside = false;

	/**
	 * The function limit no. It's for check if this function is permitted to
	 * view. And it's for check button permission for add, modify or delete the
	 * entity.
	 */
	private String limitNo;

	/**
	 * the code for operation permission. "A" for Add permission, "M" for Modify
	 * permission, "D" for Delete permission. ex. "AD, AM, ADM, M, MD".
	 * Case-sensitive
	 */
	private String btns = "";

	/**
	 * True while the form is in edit mode; renderData forces it to false when there is no model or
	 * no current entity.
	 */
	private boolean isModifing = false;

	/**
	 * if any action is stop by "onBeforeXXX" event, this flag indicates the
	 * action is stopped. At next "onXXX" event or "onAfterXXX" event, this flag
	 * is checked, if true then ignore the subsequent code.
	 */
	private boolean isStoppedByBeforeAction = false;

	/**
	 * Set by OnAfterCreateListener; until then initBtns returns without doing anything.
	 */
	private boolean canStartInit = false;
	/**
	 * Before this is true, renderData only records renderOnAfterInit and returns.
	 */
	private boolean isInited = false;
	/**
	 * Makes _onAfterCreate run the deferred renderData instead of a plain switchStatus.
	 */
	private boolean renderOnAfterInit = false;

	/**
	 * Entity created by add and not yet saved; the identity test newEntity == currEntity is how
	 * the form decides that the shown entity is new, for immutable cells, for events and for
	 * removal on cancel.
	 */
	private Object newEntity;

	private String customConfirmDeleteMsg;
	private boolean isLocaleCustomConfirmDeleteMsg = true;
	private boolean isCustomConfirmFocusCancel;

	/**
	 * Indexed like btnsMode: 0 add, 1 modify, 2 delete, 3 save, 4 cancel. An entry is null while
	 * that button is not needed.
	 */
	private final Basebutton[] buttons = new Basebutton[5];

	private final String[] btnsMode = { "add", "modify", "delete", "save", "cancel" };

	/**
	 * Same indexing as buttons; save and cancel are needed whenever add or modify is, unless this
	 * form is a co-save detail.
	 */
	private final boolean[] isNeedButton = new boolean[5];

	/**
	 * check permission, 0 for "add ability", 1 for "modify ability", 2 for
	 * "delete ability".
	 */
	private final boolean[] btnPermission = new boolean[3];

	private ListModel model;

	private Object currEntity;

	private boolean isNewEntity;

	/**
	 * Cleared when add or modify starts and restored after save or cancel, so setActiveEntity
	 * cannot switch entities in the middle of an edit.
	 */
	private boolean canSetActiveEntity = true;

	/**
	 * Marks this form as a detail saved with a master. It suppresses save and cancel (and, under a
	 * Window root, add, modify and delete too), skips the delete and unsaved-model confirmations,
	 * and skips BeforeEditListener forwarding.
	 */
	private boolean coSaveDetail = false;

	/**
	 * Computed in _onBeforeSaveEntity and passed as "isDirty" in the save, and after-save event
	 * maps.
	 */
	private boolean isChanged = true;

	/**
	 * Detail components registered through addCoSaveDetail; a non-empty list makes initBtns use
	 * the CoSaveCtrler listener instead of BtnListener.
	 */
	private final List<Component> coSaveDetails = new ArrayList<Component>();

	private EventListener btnListener;

	/**
	 * Neighbour of the deleted entity, chosen before removal and carried in
	 * AfterDeleteEntityEvent.
	 */
	private Object newFocusEntity;

	/**
	 * Entity being cancelled, captured before currEntity may move to another element, for
	 * AfterCancelEntityEvent.
	 */
	private Object cancelEntity;

	/**
	 * Blank instance built lazily by getTempEntity; every renderData resets it to null.
	 */
	private Object tempEntity;

	/**
	 * Registers the shared after-create listener, then builds the header while isAddingChildInside
	 * is true so that beforeChildAdded accepts it.
	 */
	public Form() {
		this.addEventListener("onAfterCreate", OnAfterCreateListener.INSTANCE);

		isAddingChildInside = true;
		columns = new Gridhead();
		columns.setParent(this);
		isAddingChildInside = false;
	}

	public boolean isColSizable() {
		return colSizable;
	}

	public boolean isEditableMode() {
		return isModifing;
	}

	/**
	 * Relabels the existing headers at once; headers created later read the flag themselves.
	 */
	public void setColSizable(boolean colSizable) {
		this.colSizable = colSizable;
		List<Gridheader> headers = columns.getChildren();
		for (Gridheader header : headers) {
			header.setLabel(colSizable ? " " : null);
		}
	}

	public String[] getColWidthsArray() {
		List<Gridheader> cols = columns.getChildren();
		String[] widths = new String[cols.size()];
		for (int i = 0; i < cols.size(); i++) {
			Gridheader col = cols.get(i);
			widths[i] = col.getWidth();
		}
		return widths;
	}

	public int[] getClientColWidthsArray() {
		List<Gridheader> cols = columns.getChildren();
		int[] widths = new int[cols.size()];
		for (int i = 0; i < cols.size(); i++) {
			Gridheader col = cols.get(i);
			widths[i] = col.getClientWidth();
		}
		return widths;
	}

	public String getColWidths() {
		return StringUtils.join(getColWidthsArray(), ",");
	}

	/**
	 * Example: "100px, *, 50%" applied to four headers removes the fourth, keeps three and sets
	 * the widths 100px, unset and 50%. Entries beyond the existing count create new headers with
	 * the drag tooltip. A blank or "*" entry leaves the width unset.
	 */
	public void setColWidths(final String widths) {
		List<Gridheader> oldColumns = columns.getChildren();
		String[] ws = StringUtils.splitAndTrim(widths, ",");
		// Removes from the end, so the indexes of the headers that are kept stay stable.
		for (int i = oldColumns.size(); i > ws.length; i--) {
			oldColumns.remove(i - 1);
		}
		for (int i = 0; i < ws.length; i++) {
			Gridheader col;
			if (i < oldColumns.size()) {
				col = oldColumns.get(i);
				col.setLabel(colSizable ? " " : null);
			} else {
				col = new Gridheader(colSizable ? " " : null);
				col.setTooltiptext(Labels.getLabel("base.msg.dragBorderToChangeColWidth"));
				col.setParent(columns);
			}
			String width = ws[i];
			if (StringUtils.isBlank(width) || "*".equals(width)) {
				width = null;
			}
			col.setWidth(width);
			col.setSclass("k0b-formheader");
		}
	}

	void addCoSaveDetail(Component comp) {
		coSaveDetails.add(comp);
	}

	void setAsCoSaveDetail(boolean coSave) {
		this.coSaveDetail = coSave;
	}

	List<Component> getCoSaveDetails() {
		return coSaveDetails;
	}

	////// Override methods ///////////////////////////////////////////////////

	@Override
	public List getChildren() {
		// The superclass's isNeedRealChildren decides whether the internal header and toolbar are
		// left in the returned list or taken out of it.
		List children = super.getChildren();
		// It is sub-Component Object. Don't allow use to access
		if (!super.isNeedRealChildren()) {
			children.remove(columns);
			children.remove(bar);
		}
		return children;
	}

	@Deprecated
	@Override
	public Gridhead getGridhead() {
		// Returns null so callers cannot reach the internal header through this getter.
		return null;
	}

	@Override
	public Cell getCell(int rowIndex, int colIndex) {
		return (Cell) super.getCell(rowIndex, colIndex);
	}

	/**
	 * Posts onAfterCreate so that setup runs later, then makes the header count match the widest
	 * row.
	 */
	@Override
	void _onCreate() {
		// must use AFTER_CREATE, make sure that dom has been render.
		Events.postEvent("onAfterCreate", this, null);

		// Example: rows with colspans 1+2 and 1+1+1+1 total 3 and 4, so the header ends with 4
		// Gridheaders; extra headers are removed and missing ones appended.
		int maxColCount = 0;
		List<Formrow> rowList = getGridrows().getChildren();
		for (Formrow row : rowList) {
			List<Cell> cells = row.getChildren();
			int colCount = 0;
			for (Cell cell : cells) {
				colCount += cell.getColspan();
			}
			if (colCount > maxColCount) {
				maxColCount = colCount;
			}
		}

		List<Gridheader> oldColumns = columns.getChildren();
		for (int i = oldColumns.size(); i > maxColCount; i--) {
			oldColumns.remove(i - 1);
		}
		for (int i = oldColumns.size(); i < maxColCount; i++) {
			Gridheader col = new Gridheader(colSizable ? " " : null);
			col.setTooltiptext(Labels.getLabel("base.msg.dragBorderToChangeColWidth"));
			col.setParent(columns);
			col.setSclass("k0b-formheader");
		}
	}

	/**
	 * One shared stateless instance serves every Form, because it reads the form from the event
	 * target.
	 */
	private static class OnAfterCreateListener implements EventListener {
		static final OnAfterCreateListener INSTANCE = new OnAfterCreateListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Form form = (Form) event.getTarget();
			// Must be set before _onAfterCreate, because initBtns returns at once while
			// canStartInit is false.
			form.canStartInit = true;
			form._onAfterCreate();
		}
	}

	////// Override methods End ///////////////////////////////////////////////

	private void _onAfterCreate() {

		// Runs first so that the buttons exist before switchStatus or renderData enables and
		// disables them.
		initBtns();

		// Clears newEntity, so nothing shown at startup counts as a newly added entity.
		newEntity = null;
		isInited = true;

		// a renderData requested before initialization was deferred until now
		if (renderOnAfterInit) {
			renderData(isModifing);
			renderOnAfterInit = false;
		} else {
			switchStatus();
		}
	}

	/**
	 * Builds or tears down the buttons from btns, limitNo and the user's permissions. It also runs
	 * from setBtns and setLimitNo, so it creates only missing buttons and detaches the ones no
	 * longer needed.
	 */
	private void initBtns() {
		if (!canStartInit) {
			return;
		}

		if (!StringUtils.isBlank(btns)) {
			// The local Toolbar shadows the field. The field is set by the insertBefore override
			// that appendChild goes through; as a child, this inner toolbar is drawn after the rows.
			if (bar == null) {
				Toolbar bar = new Toolbar();
				bar.setAlign("center");

				isAddingChildInside = true;
				this.appendChild(bar);
				isOuterBar = false;
				isAddingChildInside = false;
			}

			// Under a Window root the window answers per limitNo; otherwise the session's userMB
			// and the request URL are used, and with no user in the session btns alone decides.
			// btnPermission is filled only in the Window branch, and addEntity and modifyEntity
			// check it.
			if(getRoot() instanceof Window){
				Window topWin = (Window)getRoot();
				btnPermission[0] = topWin.getPermissionOfAdd(limitNo);
				btnPermission[1] = topWin.getPermissionOfModify(limitNo);
				btnPermission[2] = topWin.getPermissionOfDelete(limitNo);
				isNeedButton[0] = btns.indexOf("A") >= 0 && btnPermission[0] && !coSaveDetail;
				isNeedButton[1] = btns.indexOf("M") >= 0 && btnPermission[1] && !coSaveDetail;
				isNeedButton[2] = btns.indexOf("D") >= 0 && btnPermission[2] && !coSaveDetail;
			}else{
				MapBean user = (MapBean)Executions.getCurrent().getSession()
						.getAttribute("userMB");
				if(user != null){
					HttpServletRequest request = (HttpServletRequest) Executions
							.getCurrent().getNativeRequest();
					Map<String, Map<String, Boolean>> limitMap = EipUtils
							.getPermission((String)user.get("user_id"), request.getRequestURL()
									.toString());
					// When limitMap is null, the add, modify and delete flags keep their earlier
					// values, which start as false.
					if(limitMap != null){
						Map<String, Boolean> map = limitMap.get(limitNo);

						// A limitNo missing from the page's permission map throws a
						// RuntimeException instead of hiding the buttons.
						if (map == null) {
							String msg = StringUtils.format(
									" limitNo[{}] not found for this page", limitNo);
							throw new RuntimeException(msg);
						}
						isNeedButton[0] = btns.indexOf("A") >= 0
								&& map.get("add").booleanValue();
						isNeedButton[1] = btns.indexOf("M") >= 0
								&& map.get("modify").booleanValue();
						isNeedButton[2] = btns.indexOf("D") >= 0
								&& map.get("delete").booleanValue();
					}
				}else{
					isNeedButton[0] = btns.indexOf("A") >= 0;
					isNeedButton[1] = btns.indexOf("M") >= 0;
					isNeedButton[2] = btns.indexOf("D") >= 0;
				}
			}
			// Example: btns "D" with delete permission leaves add and modify false, so neither
			// save nor cancel is needed.
			isNeedButton[3] = (isNeedButton[0] || isNeedButton[1]) && !coSaveDetail;
			isNeedButton[4] = isNeedButton[3];

			// The listener is replaced on every run, but only newly created buttons get the new
			// one.
			if ((coSaveDetails.size() > 0 || coSaveDetail)) {
				btnListener = new CoSaveCtrler.CoSaveBtnListener(this, coSaveDetails);
			} else {
				btnListener = new BtnListener();
			}

			// Goes from cancel down to add, inserting each button at the front of the bar, so the
			// bar ends up as add, modify, delete, save, cancel ahead of any children it already
			// had.
			for (int i = buttons.length - 1; i >= 0; i--) {
				if (isNeedButton[i] && buttons[i] == null) {
					try {
						buttons[i] = new Basebutton(btnsMode[i]);
					} catch (Exception e) {
						log.error(e);
					}
					// Only permission buttons get the limit code.
					if (buttons[i].isPermissionButton()) {
						buttons[i].setLimitNo(limitNo);
					}
					buttons[i].addEventListener("onClick", btnListener);
				} else if (!isNeedButton[i] && buttons[i] != null) {
					buttons[i].detach();
					buttons[i] = null;
				}

				if (buttons[i] != null) {
					// New and kept buttons follow the form's current visibility.
					buttons[i].setVisible(isVisible());
					bar.insertBefore(buttons[i], bar.getFirstChild());
				}
			}
		} else {
			// A blank btns detaches and forgets every button.
			for (int i = buttons.length - 1; i >= 0; i--) {
				if (buttons[i] != null) {
					buttons[i].detach();
					buttons[i] = null;
				}
			}
		}
	}

	/**
	 * Switches the buttons and cells between editable mode and view mode.
	 */
	private void switchStatus() {
		// Enables everything first, then disables by mode. In edit mode only save and cancel stay
		// active. In view mode save and cancel are off, add needs a model, and modify and delete
		// need a current entity.
		Button.disableBtns(false, buttons);
		if (isModifing) {
			// is in modify mode
			Button.disableBtns(true, buttons[0], buttons[1], buttons[2]);
		} else {
			log.debug("switchStatus ,this.currEntity={}", currEntity);
			Button.disableBtns(true, buttons[3], buttons[4]);
			if (model == null) {
				Button.disableBtns(true, buttons[0]);
			}
			if (currEntity == null) {
				Button.disableBtns(true, buttons[1], buttons[2]);
			}
		}

		switchCellMode(this);
	}

	/**
	 * Walks the component tree recursively and stops at each Formcell, whose children are not
	 * visited.
	 */
	private void switchCellMode(Component comp) {
		if (!(comp instanceof Formcell)) {
			for (Component child : comp.getChildren()) {
				switchCellMode(child);
			}
			return;
		}

		Formcell cell = (Formcell) comp;

		// An immutable cell is editable only while a newly added entity is shown, so such fields
		// can be filled on add but not changed on modify.
		if (isModifing
				&& (!cell.isImmutable() || newEntity == currEntity)) {
			cell.doEditableMode();
		} else {
			cell.doReadOnlyMode();
		}
	}

	/**
	 * The parameter shadows the field; the field takes the requested mode only when a current
	 * entity exists.
	 */
	private void renderData(boolean isModifing) {
		tempEntity = null;

		if (ObjectUtils.allNotNull(model)) {
			// An empty model drops currEntity; a non-empty model with no current entity defaults
			// to its first element.
			if (model.getSize() == 0) {
				this.currEntity = null;
			} else if (model.getSize() > 0 && currEntity == null) {
				this.currEntity = model.getElementAt(0);
			}

			// Without an entity there is nothing to edit, so edit mode is refused.
			if (currEntity == null) {
				this.isModifing = false;
			} else {
				this.isModifing = isModifing;
			}

			// State is updated before this check, so the deferred render in _onAfterCreate uses
			// the entity and mode chosen here.
			if (!isInited) {
				renderOnAfterInit = true;
				return;
			}

			// Computed before the render event so listeners learn whether the shown entity is the
			// unsaved new one.
			boolean isNewEntity = newEntity == currEntity;

			switchStatus();

			if (this.isModifing) {
				Events.sendEvent(new RenderEntityEvent(this, currEntity, isNewEntity, this, true));
				EditCtrler.setLinkedElementValueToComponent(this, currEntity);
			} else {
				if (currEntity != null) {
					Button.disableBtns(false, buttons[1]);
					Button.disableBtns(false, buttons[2]);
				} else {
					Button.disableBtns(true, buttons[1]);
					Button.disableBtns(true, buttons[2]);
				}
				Events.sendEvent(new RenderEntityEvent(this, currEntity, isNewEntity, this, false));
				EditCtrler.setLinkedElementValueToComponent(this, currEntity);
			}
		} else {
			// With no model, newEntity, currEntity and edit mode are all cleared, and the linked
			// components are filled from null.
			this.newEntity = null;
			this.currEntity = null;
			this.isModifing = false;
			switchStatus();

			EditCtrler.setLinkedElementValueToComponent(this, null);
		}
	}

	/**
	 * refresh this.currEntity 's data to UI in the current mode
	 */
	public void rerenderEntity() {
		renderData(isModifing);
	}

	/**
	 * @param entity
	 */
	void setActiveEntity(Object entity) {
		// Ignored while an edit is running or when the same instance is passed; otherwise the
		// entity is shown read-only.
		log.debug("canSetActiveEntity={},currEntity={},new entity={}", canSetActiveEntity, currEntity, entity);
		if (canSetActiveEntity && currEntity != entity) {
			currEntity = entity;
			renderData(false);
		}
	}

	public Object getCurrentEntity() {
		return currEntity;
	}

	Object getTempEntity() {
		// Needs a public no-argument constructor on the entity's class; any failure is wrapped in
		// UiException. The instance is reused until the next renderData.
		if (tempEntity == null && currEntity != null) {
			try {
				tempEntity = currEntity.getClass().newInstance();
			} catch (Exception e) {
				throw new UiException(e);
			}
		}
		return tempEntity;
	}

	/**
	 * A different previous bar is detached before it is replaced.
	 */
	void setToolbar(Component bar) {
		if(this.bar != null && this.bar != bar){
			this.bar.detach();
		}
		this.bar = bar;
	}

    @Deprecated
    @Override
    public Collection getHeads() {
        // Returns the header only when the superclass asks for real children; otherwise the list
        // is empty.
        List heads = new ArrayList();
        if (super.isNeedRealChildren() && columns != null) {
			heads.add(columns);
		}
        return heads;
    }

	@Override
	public void beforeChildAdded(Component child, Component insertBefore) {
		// Outside the internal flag, anything that is not a Gridrows or a Formrow is rejected, a
		// toolbar included.
		if (child != null && !isAddingChildInside && !ObjectUtils.instanceOfAny(child, Gridrows.class, Formrow.class)) {
			throw ExceptionHelper.getUnSupportedChildException(this, child);
		}
		
		// Allows at most one toolbar.
		if (child instanceof Toolbar && bar != null && bar != child) {
			throw ExceptionHelper.getOnlyOneChildAllowedException(this, child);
		}
	}

	@Override
	public boolean insertBefore(Component child, Component refChild) {
		// Records a newly inserted toolbar in bar, which is how the inner toolbar built in
		// initBtns reaches the field.
		boolean result = super.insertBefore(child, refChild);
		if (result && child instanceof Toolbar
				&& bar != child) {
			bar = child;
		}
		return result;
	}
	
	@Override
	public boolean removeChild(Component child) {
		// Forgets the bar only when the removed child is that bar.
		boolean result = super.removeChild(child);
		if (result && child instanceof Toolbar
				&& bar == child) {
			bar = null;
		}
		return result;
	}

	public String getLimitNo() {
		return limitNo;
	}

	/**
	 * Rebuilds the buttons for the new code. switchStatus runs only after setup, because before
	 * onAfterCreate initBtns does nothing.
	 */
	public void setLimitNo(String limitNo) {
		if (!ObjectUtils.equals(this.limitNo, limitNo)) {
			this.limitNo = limitNo;
			initBtns();
			if (isInited) {
				switchStatus();
			}
		}
	}

	public String getBtns() {
		return btns;
	}

	/**
	 * Whitespace is stripped first, so " A M " becomes "AM"; any other letter throws
	 * IllegalArgumentException. The value is also sent to the client with smartUpdate.
	 */
	public void setBtns(String btns) {
		if (!ObjectUtils.equals(this.btns, btns)) {
			if (btns != null) {
				btns = btns.replaceAll("\\s", "");

				if (!Pattern.matches("[AMD]*", btns)) {
					String msg = StringUtils.format(
							"Unsupported btns code:\"{}\". Please use A/M/D. ex. \"AMD\"", btns);
					throw new IllegalArgumentException(msg);
				}
			}
			this.btns = btns;
			initBtns();
			smartUpdate("btns", this.btns);
		}
	}

	@Override
	public boolean setVisible(boolean visible) {
		// Buttons follow the form's visibility, since the bar may sit outside the form.
		for (Button btn : buttons) {
			if (btn != null)
				btn.setVisible(visible);
		}

		return super.setVisible(visible);
	}

	@Override
	public ListModel getModel() {
		return model;
	}

	@Override
	public void setModel(ListModel model) {
		// In edit mode, a form that is not a co-save detail asks before dropping unsaved edits,
		// and applies the new model only when the box returns 1.
		if (this.model != model
				|| !ObjectUtils.equals(this.model, model)) {
			if (isEditableMode() && !coSaveDetail) {
				EventListener listener = new EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						int rtn = (Integer) event.getData();
						if (rtn == 1) {
							setModelWithoutConfirm(model);
						}
					}
				};
				Messagebox.confirm(Labels.getLabel("base.msg.confirmUnSave"), listener);
			} else {
				setModelWithoutConfirm(model);
			}
		}
	}

	/**
	 * Clearing currEntity makes renderData show the first element of the new model.
	 */
	private void setModelWithoutConfirm(ListModel model) {
		this.model = model;
		currEntity = null;
		renderData(false);
	}

	/**
	 * Mold requests are ignored.
	 */
	@Override
	public void setMold(String mold) {

	}

	void setNewEntity(Object entity) {
		newEntity = entity;
	}

	/**
	 * Before steps pass inBeforeAction true: this clears the veto flag and, when asked, stops if
	 * the form is already editing. Later steps pass false and stop only after a veto. Example: a
	 * vetoed before-delete sets the flag, so _onDeleteEntity and _onAfterDeleteEntity return, and
	 * the next before step clears it.
	 */
	private boolean checkStopBtnAction(boolean inBeforeAction, boolean isNeedCheckModifing) {
		if (inBeforeAction) {
			isStoppedByBeforeAction = false;// set to false for start brand-new
											// action

			// user may call refresh or query when is in "modify mode"
			if (isNeedCheckModifing && isModifing) {
				return true;
			}

		} else if (isStoppedByBeforeAction) {
			return true;
		}

		return false;
	}

	/**
	 * Stops if in modify mode, then sends the before-add event to the
	 * FormStyleWindow and to listeners. Without co-save details, the event is
	 * also passed to the BeforeEditListener partner.
	 * 
	 * @return Object[0]==true if continue , false if discontinue Object[1] this
	 *         event.
	 */
	Object[] _onBeforeAddEntity() throws Exception {
		if (checkStopBtnAction(true, true)) {
			return new Object[] { false, null };
		}

		BeforeAddEntityEvent beforeAddEntityEvent = new BeforeAddEntityEvent(this);

		// The FormStyleWindow sees the event first; a veto there keeps it from reaching ordinary
		// listeners.
		FormStyleWindow.sendEventToFormStyleWindow(beforeAddEntityEvent);

		Boolean rtn = beforeAddEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[] { false, beforeAddEntityEvent };
		}

		Events.sendEvent(beforeAddEntityEvent);

		rtn = beforeAddEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[] { false, beforeAddEntityEvent };
		}

		if (coSaveDetails.size() == 0 && !coSaveDetail) {
			// send event if no child detail or I don't have to care about master
			// , then BeforeEditListener can work
			BeforeEditListenerWrapper.doBeforeAction(beforeAddEntityEvent);
		}

		return new Object[] { true, beforeAddEntityEvent };
	}

	/**
	 * New an empty entity and set into model and render it
	 */
	void _onAddEntity() {
		// A listener of AddEntityEvent must supply the new entity, and the model is cast to
		// Collection so the entity can be appended to it.
		if (checkStopBtnAction(false, true)) {
			return;
		}

		// Locks the active entity until save or cancel.
		canSetActiveEntity = false;
		AddEntityEvent addEvt = new AddEntityEvent(this);
		Events.sendEvent(addEvt);

		newEntity = addEvt.getNewEntity();
		if (newEntity == null) {
			String msg = StringUtils.format("Please set a new entity to {} in {} event.",
					AddEntityEvent.class.getSimpleName(), "onAddEntity");
			throw new UiException(msg);
		}

		((Collection) model).add(newEntity);
		currEntity = newEntity;

		renderData(true);
	}

	void _onAfterAddEntity() {
		if (checkStopBtnAction(false, true)) {
			return;
		}

		Events.sendEvent(new AfterAddEntityEvent(this, newEntity, this));

		// Marks the entity as new, since it was just added.
		EditModeChangeEvent editModeChangeEvent = new EditModeChangeEvent(this, currEntity, true, this, true);

		FormStyleWindow.sendEventToFormStyleWindow(editModeChangeEvent);

		Events.sendEvent(editModeChangeEvent);
	}

	/**
	 * isNewEntity is taken before renderData, because with no model renderData clears newEntity.
	 */
	void changeEditMode(boolean isModifing) {
		if (this.isModifing != isModifing) {
			boolean isNewEntity = newEntity == currEntity;

			renderData(isModifing);

			EditModeChangeEvent editModeChangeEvent = new EditModeChangeEvent(this, currEntity, isNewEntity, this,
					isModifing);

			FormStyleWindow.sendEventToFormStyleWindow(editModeChangeEvent);

			Events.sendEvent(editModeChangeEvent);
		}
	}

	/**
	 * Stops if in modify mode, then sends the before-modify event to
	 * listeners. Without co-save details, the event is also passed to the
	 * BeforeEditListener partner.
	 * 
	 * @return Object[0]==true if continue , false if discontinue Object[1] this
	 *         event.
	 */
	Object[] _onBeforeModifyEntity() throws Exception {
		if (checkStopBtnAction(true, true)) {
			return new Object[] { false, null };
		}

		BeforeModifyEntityEvent beforeModifyEntityEvent = new BeforeModifyEntityEvent(this, currEntity, this);

		Events.sendEvent(beforeModifyEntityEvent);

		Boolean rtn = beforeModifyEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[] { false, beforeModifyEntityEvent };
		}

		if (coSaveDetails.size() == 0 && !coSaveDetail) {
			// send event if no child detail or I don't have to care about master
			// , then BeforeEditListener can work
			BeforeEditListenerWrapper.doBeforeAction(beforeModifyEntityEvent);
		}

		return new Object[] { true, beforeModifyEntityEvent };
	}

	/**
	 * Switch into modify mode
	 */
	void _onModifyEntity() {
		if (checkStopBtnAction(false, true)) {
			return;
		}

		// Locks the active entity until save or cancel, then renders the current entity in edit
		// mode.
		canSetActiveEntity = false;

		renderData(true);
	}

	void _onAfterModifyEntity() {
		if (checkStopBtnAction(false, true)) {
			return;
		}

		Events.sendEvent(new AfterModifyEntityEvent(this, currEntity, this));

		EditModeChangeEvent editModeChangeEvent = new EditModeChangeEvent(this, currEntity, false, this, true);

		FormStyleWindow.sendEventToFormStyleWindow(editModeChangeEvent);

		Events.sendEvent(editModeChangeEvent);
	}

	/**
	 * The message is always treated as a label key, and isDefaultCancel chooses whether cancel is
	 * the focused answer.
	 */
	public void setDeleteMsg(String msg, boolean isDefaultCancel) {
		customConfirmDeleteMsg = msg;
		isLocaleCustomConfirmDeleteMsg = true;
		isCustomConfirmFocusCancel = isDefaultCancel;
	}

	/**
	 * Stops if in modify mode, then sends the before-delete event to
	 * listeners. With a confirm message and without co-save details, the event
	 * is passed to the BeforeEditListener partner; otherwise, unless this is a
	 * co-save detail, a confirm box asks before deleting.
	 * 
	 * @return Object[0]==true if continue , false if discontinue Object[1] this
	 *         event.
	 */
	Object[] _onBeforeDeleteEntity() throws Exception {
		if (checkStopBtnAction(true, true)) {
			return new Object[] { false, null };
		}

		BeforeDeleteEntityEvent beforeDeleteEntityEvent = new BeforeDeleteEntityEvent(this, currEntity, this);

		Events.sendEvent(beforeDeleteEntityEvent);

		Boolean rtn = beforeDeleteEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[] { false, beforeDeleteEntityEvent };
		}

		// When a listener set a confirm message and there are no co-save details,
		// BeforeEditListener handles it. Otherwise a form that is not a co-save detail shows its
		// own confirm box and deletes through doDelete on result 1.
		if (beforeDeleteEntityEvent.getConfirmMsg() != null && coSaveDetails.size() == 0
				&& !coSaveDetail) {
			// send event if no child detail or I don't have to care about master
			// , then BeforeEditListener can work
			BeforeEditListenerWrapper.doBeforeAction(beforeDeleteEntityEvent);
		} else if (!coSaveDetail) {
			EventListener listener = new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					int result = (Integer) event.getData();
					if (result == 1)
						doDelete();
				}
			};
			// With no custom message, the default label is used with cancel focused.
			if (customConfirmDeleteMsg == null) {
				Messagebox.confirm(Labels.getLabel("base.msg.confirmDeleteImmediately"), true, listener);
			} else if (isLocaleCustomConfirmDeleteMsg) {
				Messagebox.confirm(Labels.getLabel(customConfirmDeleteMsg), isCustomConfirmFocusCancel, listener);
			} else {
				Messagebox.confirm(customConfirmDeleteMsg, isCustomConfirmFocusCancel, listener);
			}
		}

		return new Object[] { true, beforeDeleteEntityEvent };
	}

	/**
	 * Delete immediately
	 */
	void _onDeleteEntity() {
		if (checkStopBtnAction(false, true)) {
			return;
		}

		// Example: deleting index 2 of 5 focuses index 3; deleting index 4 of 5 focuses index 3;
		// deleting the only element leaves null.
		int index = CollectionUtils.indexOf((Collection) model, currEntity);
		newFocusEntity = null;
		if (model.getSize() - 1 > index) {
			newFocusEntity = model.getElementAt(index + 1);
		} else if (index > 0) {
			newFocusEntity = model.getElementAt(index - 1);
		}

		Events.sendEvent(new DeleteEntityEvent(this, currEntity, this));

		((Collection) model).remove(currEntity);
		renderData(false);
	}

	void _onAfterDeleteEntity() {
		if (checkStopBtnAction(false, true)) {
			return;
		}

		AfterDeleteEntityEvent afterDeleteEntityEvent = new AfterDeleteEntityEvent(this, currEntity, this,
				newFocusEntity, this);

		// send event to FormStyleWindow for form change Status
		FormStyleWindow.sendEventToFormStyleWindow(afterDeleteEntityEvent);

		// Posted rather than sent, so listeners run after the current event finishes.
		Events.postEvent(afterDeleteEntityEvent);
	}

	/**
	 * Confirm-box path: runs the delete and after-delete steps together, without the veto checks.
	 */
	private void doDelete() throws Exception {
		int index = CollectionUtils.indexOf((Collection) model, currEntity);
		newFocusEntity = null;
		if (model.getSize() - 1 > index) {
			newFocusEntity = model.getElementAt(index + 1);
		} else if (index > 0) {
			newFocusEntity = model.getElementAt(index - 1);
		}

		Events.sendEvent(new DeleteEntityEvent(this, currEntity, this));

		((Collection) model).remove(currEntity);
		renderData(false);

		AfterDeleteEntityEvent afterDeleteEntityEvent = new AfterDeleteEntityEvent(this, currEntity, this,
				newFocusEntity, this);

		// send event to FormStyleWindow for form change Status
		FormStyleWindow.sendEventToFormStyleWindow(afterDeleteEntityEvent);

		Events.postEvent(afterDeleteEntityEvent);
	}

	/**
	 * 1.check if all editable component character is valid 2.fill a new
	 * entity with the edited values 3.send the before-save event
	 */
	Object[] _onBeforeSaveEntity() throws Exception {
		// Passes false for the mode check, since save runs while the form is editing.
		if (checkStopBtnAction(true, false)) {
			return new Object[] { false, null };
		}

		// Validation comes first, so invalid input stops the save before any entity is built.
		EditCtrler.validateElements(this);

		isNewEntity = newEntity == currEntity;

		// Copies the edited values into a fresh instance, so currEntity stays unchanged until
		// _onSaveEntity writes them in.
		Object tempEntity = null;
		try {
			tempEntity = currEntity.getClass().newInstance();
			EditCtrler.setLinkedElementValueToEntity(this, tempEntity);
		} catch (Exception e) {
			throw new UiException(e);
		}

		// Dirty flag taken before listeners run, and reused by the save and after-save events.
		isChanged = BeforeEditListenerWrapper.isChanged(this, currEntity, null, null);

		BeforeSaveEntityEvent beforeSaveEntityEvent = new BeforeSaveEntityEvent(this, currEntity,
				isNewEntity, this, tempEntity,
				MapUtils.newHashMap("isDirty", isChanged));

		Events.sendEvent(beforeSaveEntityEvent);

		Boolean rtn = beforeSaveEntityEvent.isContinuable();
		if (!rtn) {
			isStoppedByBeforeAction = true;
			return new Object[] { false, beforeSaveEntityEvent };
		}

		if (coSaveDetails.size() == 0 && !coSaveDetail) {
			// send event if no child detail or I don't have to care about master
			// , then BeforeEditListener can work
			BeforeEditListenerWrapper
					.doBeforeAction(beforeSaveEntityEvent);
		}

		return new Object[] { true, beforeSaveEntityEvent };
	}

	void _onSaveEntity() {
		if (checkStopBtnAction(false, false)) {
			return;
		}

		// The edited values reach currEntity only here.
		EditCtrler.setLinkedElementValueToEntity(this, currEntity);

		SaveEntityEvent saveEntityEvent = new SaveEntityEvent(this, currEntity,
				isNewEntity, this, MapUtils.newHashMap("isDirty", isChanged));

		Events.sendEvent(saveEntityEvent);
	}

	/**
	 * Leaves edit mode and allows switching the active entity again
	 */
	void _onAfterSaveEntity() {
		if (checkStopBtnAction(false, false)) {
			return;
		}

		// Clears newEntity before rendering, so the saved entity no longer counts as new; the
		// isNewEntity field still carries the value for the events.
		newEntity = null;

		renderData(false);

		canSetActiveEntity = true;

		AfterSaveEntityEvent afterSaveEntityEvent = new AfterSaveEntityEvent(this, currEntity,
				isNewEntity, this, MapUtils.newHashMap("isDirty", isChanged));

		// send event to FormStyleWindow for form change Status
		FormStyleWindow.sendEventToFormStyleWindow(afterSaveEntityEvent);

		Events.sendEvent(afterSaveEntityEvent);

		EditModeChangeEvent editModeChangeEvent = new EditModeChangeEvent(this, currEntity, isNewEntity, this, false);

		FormStyleWindow.sendEventToFormStyleWindow(editModeChangeEvent);

		Events.sendEvent(editModeChangeEvent);
	}

	void _onCancelEntity() {
		// Cancel has no before step and no veto check.
		isNewEntity = newEntity == currEntity;

		Events.sendEvent(new CancelEntityEvent(this, currEntity, isNewEntity, this));

		cancelEntity = currEntity;
		// A cancelled new entity is removed from the model, and the focus falls on the model's
		// last element.
		if (newEntity != null && newEntity == currEntity) {
			((Collection) model).remove(newEntity);
			if (model.getSize() > 0) {
				currEntity = model.getElementAt(model.getSize() - 1);
			} else {
				currEntity = null;
			}
		}
		newEntity = null;

		renderData(false);

		canSetActiveEntity = true;
	}

	void _onAfterCancelEntity() {
		// Carries both the cancelled entity and the entity now shown.
		Events.sendEvent(new AfterCancelEntityEvent(this, cancelEntity, isNewEntity, this, currEntity, this));

		EditModeChangeEvent editModeChangeEvent = new EditModeChangeEvent(this, currEntity, isNewEntity, this, false);

		FormStyleWindow.sendEventToFormStyleWindow(editModeChangeEvent);

		Events.sendEvent(editModeChangeEvent);
	}

	////// Override Events Handler ///////////////////////////////////////////////
	private class BtnListener implements EventListener {

		/**
		 * Action "A/M/D/S/C" event
		 */
		@Override
		public void onEvent(Event event) throws Exception {
			// Only the before step runs here for add, modify, delete and save; cancel has no
			// before step, so both of its steps run directly.
			Button btn = (Button) event.getTarget();
			int index = ArrayUtils.indexOf(buttons, btn);
			switch (index) {
			case 0:
				_onBeforeAddEntity();
				break;
			case 1:
				_onBeforeModifyEntity();
				break;
			case 2:
				_onBeforeDeleteEntity();
				break;
			case 3:
				_onBeforeSaveEntity();
				break;
			case 4:
				_onCancelEntity();
				_onAfterCancelEntity();
				break;
			}
		}
	}

	/**
	 * Adds the given entity to the model and switches into edit mode; for use
	 * with custom buttons.
	 */
	public void addEntity(Object entity){
		// Returns silently without add permission, which is filled only under a Window root, or
		// while editing. It throws on a null entity or a null model.
		boolean addPermitted = btnPermission[0];
		if (entity == null) {
			throw new NullPointerException("entity");
		}
		if (getModel() != null) {
			if (!addPermitted) {
				return;
			}
			if (checkStopBtnAction(true, true)) {
				return;
			}

			canSetActiveEntity = false;

			newEntity = entity;
			((Collection) model).add(newEntity);
			currEntity = newEntity;

			renderData(true);

			Events.sendEvent(new AfterAddEntityEvent(this, newEntity, this));

			EditModeChangeEvent editModeChangeEvent = new EditModeChangeEvent(this, currEntity, true, this, true);

			FormStyleWindow.sendEventToFormStyleWindow(editModeChangeEvent);

			Events.sendEvent(editModeChangeEvent);
		} else {
			String msg = "Form.addEntity(Object entity) can only be invoke when model is not null.";
			throw new IllegalStateException(msg);
		}
	}

	/**
	 * Skips the before-modify event and its veto.
	 */
	public void modifyEntity(){
		//如果目前有帳號權限
		if (btnPermission[1]) {
			_onModifyEntity();

			_onAfterModifyEntity();
		}
	}

	/**
	 * Skips _onBeforeSaveEntity, so there is no validation; isNewEntity and isChanged keep
	 * whatever the last before-save or cancel set.
	 */
	public void saveEntity(){
		_onSaveEntity();

		_onAfterSaveEntity();
	}

	/**
	 * Same two steps as the cancel button.
	 */
	public void cancelEntity(){
		_onCancelEntity();

		_onAfterCancelEntity();
	}

	
	/**
	 * Sends btns to the client along with the grid properties.
	 */
	@Override
	protected void renderProperties(ContentRenderer renderer)
			throws IOException {
		super.renderProperties(renderer);
		render(renderer, "btns", btns);
	}
}
