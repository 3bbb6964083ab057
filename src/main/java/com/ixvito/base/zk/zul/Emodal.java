/*
 * A full-size div whose width, height, title and closable settings are held until
 * wrapperPopupEditWindow creates a PopupEditWindow in the owning FormStyleWindow. After that,
 * width, height and closable are forwarded to the window, and the size getters read back from it.
 * setVisible never changes visibility, and getMainForm expects a Form as first child.
 */
package com.ixvito.base.zk.zul;

import org.zkoss.zk.ui.Component;

public class Emodal extends Div {
	private String title;
	
	// below for wrapping popup edit window
	private boolean needCheckParent = true;
	private boolean returnZulParent = false;
	private Component zulParent;
	private PopupEditWindow popupWin;
	private final int childCount = 0;
	
	private String width = "80%";
	private String height = "80%";
	private boolean closable = true;

	public Emodal() {
		super();
		// Superclass setters size the div itself to fill its container, while the overridden
		// setters keep the popup's size.
		super.setWidth("100%");
		super.setHeight("100%");
	}
	
	@Override
	@Deprecated
	public boolean setVisible(boolean visible) {
		// The argument is ignored and the current visibility is returned unchanged.
		return isVisible();
	}

	/**
	 * The space owner must be a FormStyleWindow. needCheckParent is cleared while the window is
	 * inserted and set again at the end. The title is copied only here, so later setTitle calls do
	 * not reach the window.
	 */
	void wrapperPopupEditWindow() {
		returnZulParent = true;
		needCheckParent = false;
		zulParent = super.getParent();
		popupWin = new PopupEditWindow();
		FormStyleWindow rootWin = (FormStyleWindow) getSpaceOwner();
		rootWin.insertBeforeWithoutValidate(popupWin, null);
		popupWin.setHeight(height);
		popupWin.setWidth(width);
		if (getTitle() != null)
			popupWin.setTitle(getTitle());
		popupWin.setClosable(closable);
		popupWin.setEmodal(this);
		needCheckParent = true;
	}
	
	public void setButtonsDisabled(boolean b) {
		// Only usable after wrapperPopupEditWindow, since popupWin is null before it.
		popupWin.setButtonsDisabled(b);
	}
	
	PopupEditWindow getPopupEditWindow() {
		return this.popupWin;
	}
	
	public boolean isClosable() {
		return closable;
	}

	public void setClosable(boolean closable) {
		this.closable = closable;
		if (popupWin != null)
			popupWin.setClosable(closable);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWidth() {
		if (popupWin != null)
			return popupWin.getWidth();
		else
			return width;
	}

	@Override
	public void setWidth(String width) {
		this.width = width;
		if (popupWin != null)
			popupWin.setWidth(width);
	}

	public String getHeight() {
		if (popupWin != null)
			return popupWin.getHeight();
		else
			return height;
	}

	@Override
	public void setHeight(String height) {
		this.height = height;
		if (popupWin != null)
			popupWin.setHeight(height);
	}

	Form getMainForm() {
		return (Form) this.getFirstChild();
	}
}
