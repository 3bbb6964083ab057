/*
 * Modal popup editor for one list item's entity, driven by an EGridLikeEditCtrler. A border layout
 * holds the editing content in its center and a button toolbar in its south. doModal rebuilds the
 * toolbar each time: a close button in read-only mode, or save and cancel buttons otherwise, after
 * switching each form cell between read-only and editable. Button clicks and the window's close
 * event reach the controller through shared listeners. ok and cancel record the outcome in saved
 * before hiding the window and notifying the controller.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

class PopupEditWindow extends ModalWindow {
	private static final Logger log = LoggerFactory
			.getLogger(PopupEditWindow.class);
	private EGridLikeEditCtrler editCtrler;
	private Elistitem item;
	private Object entity;
	private boolean saved = false;
	private boolean readonly = false;
	/**
	 * True only while doModal runs, so that visibility changes made while entering modal mode go
	 * through.
	 */
	private boolean canSetVisible = false;

	private Emodal emodal;
	private Toolbar toolbar;
	private Basebutton okButton, cancelButton, closeButton;

	private final Borderlayout blayout;

	public PopupEditWindow() {
		super();
		// This goes through ModalWindow, whose setVisible(false) hides the window without entering
		// modal mode.
		super.setVisible(false);
		super.setMaximizable(true);
		super.setSizable(true);

		addEventListener(Events.ON_CLOSE, OnCloseListener.INSTANCE);

		blayout = new Borderlayout();
		// Both regions start empty; setEmodal fills the center and doModal fills the south with
		// the toolbar.
		blayout.addCenter(null);
		blayout.addSouth(null);
		blayout.getCenter().setBorder("false");
		blayout.getSouth().setBorder("false");
		blayout.getSouth().setCollapsible(false);
		blayout.getSouth().setSplittable(false);
		blayout.setParent(this);
	}

	Emodal getEmodal() {
		return emodal;
	}

	void setEmodal(final Emodal emodal) {
		this.emodal = emodal;

		blayout.getCenter().appendChild(this.emodal);
	}

	/**
	 * 設定Button是否可用
	 * 
	 * @param disabled
	 */
	void setButtonsDisabled(final boolean disabled) {
		if (disabled) {
			Button.disableBtns(true, okButton, cancelButton, closeButton);
		} else {
			Button.disableBtns(false, okButton, cancelButton, closeButton);
		}
	}

	private static class OnOkListener implements EventListener {
		static final OnOkListener INSTANCE = new OnOkListener();

		public void onEvent(final Event event) throws Exception {
			// The cast expects the clicked component's ID space owner to be the popup window
			// itself.
			final PopupEditWindow win = (PopupEditWindow) event.getTarget()
					.getSpaceOwner();
			win.onSave();
		}
	}

	private void onSave() throws Exception {
		// Saving is left to the controller; saved becomes true only through ok().
		editCtrler._onBeforePopupSaveEntity(this);
	}

	private static class OnCancelListener implements EventListener {
		static final OnCancelListener INSTANCE = new OnCancelListener();

		public void onEvent(final Event event) throws Exception {
			final PopupEditWindow win = (PopupEditWindow) event.getTarget()
					.getSpaceOwner();
			win.onCancel();
		}
	}

	/**
	 * 關閉popup edit視窗
	 */
	private void onCancel() {
		log.debug("onCancel...");
		// The window is cancelled only when the controller agrees, so the controller can keep it
		// open.
		if (editCtrler.onPopupEditModeCancelEntity(this)) {
			cancel();
		}
	}

	private static class OnCloseListener implements EventListener {
		static final OnCloseListener INSTANCE = new OnCloseListener();

		public void onEvent(final Event event) throws Exception {
			final PopupEditWindow win = (PopupEditWindow) event.getTarget()
					.getSpaceOwner();

			// Closing follows the mode: read-only only hides when the close button is enabled,
			// editable goes through onCancel when the cancel button is enabled, and otherwise
			// nothing happens; both branches read buttons created by doModal.
			if (win.readonly && !win.closeButton.isDisabled()) {
				win.close();
			} else if (!win.readonly && !win.cancelButton.isDisabled()) {
				win.onCancel();
			}

			// Stopping propagation keeps further close handling from running after the choice
			// above.
			event.stopPropagation();
		}
	}

	void setEditCtrler(EGridLikeEditCtrler editCtrler) {
		this.editCtrler = editCtrler;
	}

	Elistitem getElistitem() {
		return item;
	}

	void setElistitem(Elistitem item) {
		this.item = item;
	}

	protected Object getEntity() {
		return entity;
	}

	void setEntity(final Object entity) {
		this.entity = entity;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	boolean isSaved() {
		return saved;
	}

	/**
	 * 取得ListPage的Window
	 */
	protected Window getParentWindow() {
		if (getParent() == null) {
			log.warn("parent of {} is null", getClass().getName());
			return null;
		}

		// The parent's ID space owner is tried first; if it is not a Window, ancestors are walked
		// upward from the parent and the nearest Window is returned, else null with a warning.
		final Object owner = getParent().getSpaceOwner();
		Component win = owner instanceof Component ? (Component) owner : null;
		if (win instanceof Window) {
			return (Window) win;
		}

		// path
		win = getParent();
		while (win != null) {
			if (win instanceof Window) {
				return (Window) win;
			}

			win = win.getParent();
		}

		log.warn("Window cannot be found from the parent path of {}", getClass()
				.getName());
		return null;
	}

	/**
	 * Detaching does nothing, so the window stays attached and is reused across edits.
	 */
	@Deprecated
	public void detach() {
	}

	@Deprecated
	public boolean setVisible(final boolean visible) {
		// Outside doModal the call changes nothing and only returns the current visibility.
		if (canSetVisible) {
			return super.setVisible(visible);
		} else {
			return super.isVisible();
		}
	}

	protected void ok() {
		// saved is set before hiding, so isSaved already reports the outcome when
		// afterClosePopupEditWindow runs.
		saved = true;
		// super.setVisible bypasses the canSetVisible gate.
		super.setVisible(false);
		editCtrler.afterClosePopupEditWindow(this);
	}

	protected void cancel() {
		saved = false;
		super.setVisible(false);
		editCtrler.afterClosePopupEditWindow(this);
	}

	private void close() {
		// Only hides; unlike ok and cancel, it does not notify the controller.
		super.setVisible(false);
	}

	// -- ModalWindow --//
	public void doModal() throws SuspendNotAllowedException {
		if (toolbar == null) {
			toolbar = new Toolbar();
			toolbar.setAlign("center");
			blayout.getSouth().appendChild(toolbar);
		}
		// The toolbar is built once and emptied on every call, so buttons from an earlier
		// read-only or editable session do not pile up.
		toolbar.getChildren().clear();

		if (readonly) {
			closeButton = new Basebutton("close");
			closeButton.addEventListener(Events.ON_CLICK,
					OnCloseListener.INSTANCE);
			closeButton.setParent(toolbar);
		} else {
			// Prepare
			switchCellMode(getFirstChild());

			okButton = new Basebutton("save");
			okButton.addEventListener(Events.ON_CLICK, OnOkListener.INSTANCE);
			okButton.setParent(toolbar);

			cancelButton = new Basebutton("cancel");
			cancelButton.addEventListener(Events.ON_CLICK,
					OnCancelListener.INSTANCE);
			cancelButton.setParent(toolbar);
		}

		canSetVisible = true; //allow setVisible while entering modal mode
		super.doModal();
		canSetVisible = false;
	}

	private void switchCellMode(final Component comp) {
		if (!(comp instanceof Formcell)) {
			for (final Component child : comp.getChildren()) {
				switchCellMode(child);
			}
		} else {
			Formcell cell = (Formcell) comp;

			log.debug("immutable={},flag={}", cell.isImmutable(), item.getFlag());
			// An immutable cell is read-only unless the item flag is 'A': immutable with 'A' is
			// editable, immutable with any other flag is read-only, and a mutable cell is always
			// editable.
			if (cell.isImmutable() && item.getFlag() != 'A') {
				log.debug("doReadOnlyMode");
				cell.doReadOnlyMode();
			} else {
				log.debug("doEditableMode");
				cell.doEditableMode();
			}
		}
	}
}
