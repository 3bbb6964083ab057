/*
 * Confirmation dialog built from a classpath ZUL page and shown as a blocking modal. The
 * constructor takes the title and child components from the params map. doModal makes the dialog
 * visible and waits on the private mutex until onPageDetached notifies that same object. If
 * entering the modal state fails, handleFailedModal resets the dialog before the exception is
 * passed on.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.ui.Executions;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.impl.EventProcessingThreadImpl;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.impl.MessageboxDlg;

class MessageboxConfirmDlg extends MessageboxDlg {
	private static final Logger log = LoggerFactory.getLogger(MessageboxConfirmDlg.class);
	/**
	 * One lock object per dialog: enterModal waits on this exact instance and leaveModal notifies
	 * it, so the two must share it.
	 */
	private final Mutex _mutex = new Mutex();
	private class Mutex implements Serializable {}
	
	public MessageboxConfirmDlg(Map params) {
		setTitle((String)params.get("title"));
		log.debug("title={}",params.get("title"));
		setBorder("normal");
		setWidth("250pt");
		setClosable(true);
		// Children come from the ZUL page with this dialog as parent, and the same params map is
		// passed on, so the page can read the same keys.
		Executions.createComponent("cp:com/ixvito/base/zk/zul/MessageboxConfirmDlg.zul", this, params);
	}

	public void doModal() {
		final Thread thd = Thread.currentThread();
		// Blocking is only allowed on a ZK event-processing thread, so any other caller gets a
		// UiException before anything changes.
		if (!(thd instanceof EventProcessingThreadImpl))
			throw new UiException("This method can be called only in an event thread mode");

		if (!"modal".equals(getMode())) {
			if (!Events.inEventListener()) //not an event listener for the previous event
				throw new SuspendNotAllowedException("doModal must be called in an event listener");

			int oldmode = 0;
			boolean oldvisi = isVisible();
			setVisible(true);
			try {
				enterModal();
			} catch (SuspendNotAllowedException ex) {
				handleFailedModal(oldmode, oldvisi);
				throw ex;
			} catch (InterruptedException e) {
				log.error(e);
				handleFailedModal(oldmode, oldvisi);
				// Restoring the interrupt flag lets callers further up the thread see the
				// interruption, even though the exception is rewrapped.
				Thread.currentThread().interrupt();
				throw new UiException(e);
			}
		}
	}

	private void enterModal() throws InterruptedException{
		Executions.wait(_mutex);
	}
	private void leaveModal(int mode){
		Executions.notifyAll(_mutex);
	}
	
    public void onPageDetached(Page page) {
		leaveModal(2);
	}
    
    private void handleFailedModal(int oldmode, boolean oldvisi) {
		try {
			// When the current execution carries a servlet error exception, the dialog switches to
			// mode 4 instead of getting back its old mode and visibility.
			if (Executions.getCurrent().getAttribute("javax.servlet.error.exception") != null) {
				setMode(4); //highlighted
			} else {
				setMode(oldmode);
				setVisible(oldvisi);
			}
		} catch (Throwable ex) { //just in case
			log.error(ex);
		}
	}
    
  //-- Component --//
	protected void renderProperties(ContentRenderer renderer) 
	throws IOException {
		super.renderProperties(renderer); //always call superclass
		
		//always render as modal
		renderer.render("mode", "modal");
	}
}
