/*
 * Window that only works in modal form. Any mode other than modal is rejected, and making it
 * visible enters modal mode instead of just showing it. It starts hidden and runs afterCompose
 * when an onFulfill event reaches it. On close it either hides itself or, when detachWhenClose is
 * set, hands over to the superclass onClose.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.IOException;

import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class ModalWindow extends Window {
	private final static Logger log = LoggerFactory.getLogger(ModalWindow.class);

	private boolean detachWhenClose;	

	public ModalWindow() {
		super(false);
		
		super.setTitle(" ");
		super.setBorder("normal");
		super.setMaximizable(true);
		super.setClosable(true);
		super.setSizable(true);
		
		setWidth(null);
		setHeight(null);
		
		setVisible(false);
		
		// One shared, stateless listener; it casts the event target to ModalWindow, so it must
		// only be registered on ModalWindow instances.
		addEventListener(Events.ON_FULFILL, OnFulfillListener.INS);
	}
	
	private static class OnFulfillListener implements EventListener{
		private static final OnFulfillListener INS = new OnFulfillListener();

		public void onEvent(Event event) throws Exception {
			ModalWindow win = (ModalWindow)event.getTarget();
			win.afterCompose();
		}
	}

	/**
	 * Returns whether to detach the modal window when it was closed, default
	 * is false. If true, it will call {@link #detach} when {@link #onClose} , 
	 * default is false.
	 */
	public boolean isDetachWhenClose() {
		return detachWhenClose;
	}

	public void setDetachWhenClose(boolean detachWhenClose) {
		this.detachWhenClose = detachWhenClose;
	}

	public void doModal() throws SuspendNotAllowedException {
		super.doModal();
	}

	public void setMode(String mode) {
		if(!"modal".equals(mode))
			throw new UiException("ModalWindow can only in modal mode");

		super.setMode(mode);
	}
	public void setMode(int mode) {
		if(mode!=Window.MODAL)
			throw new UiException("ModalWindow can only in modal mode");

		super.setMode(mode);
	}

	public boolean setVisible(boolean visible){
		// Showing a window that is not yet modal goes through doModal; hiding it, or showing one
		// that is already modal, uses the plain superclass call.
		if(visible && !inModal()){
			boolean old = isVisible();
			try {
				doModal();
			} catch (SuspendNotAllowedException e) {
				throw new UiException(e);
			}
			// Returns the visibility from before the call, e.g. false for a hidden window that has
			// just been made modal.
			return old;
		}else{
			return super.setVisible(visible);
		}
	}

	public void onClose(){
		if(detachWhenClose)
			super.onClose();
		else
			setVisible(false);
	}
	
	
	protected void renderProperties(ContentRenderer renderer)
			throws IOException {
		super.renderProperties(renderer);

		render(renderer, "isMainControlWindow" , 0);
	}
}
