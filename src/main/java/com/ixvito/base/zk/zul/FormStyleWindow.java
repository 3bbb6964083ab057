/*
 * Routes entity and edit-mode events to the nearest FormStyleWindow ancestor of the event's
 * target, choosing a per-event hook by event name. Only the edit-mode hook does anything: it
 * toggles the query-area buttons and re-sends the event from the window as a ForwardEvent, while
 * the other three hooks are empty. An event whose target has no such ancestor, or whose name
 * matches none of the four, is dropped.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.ui.event.AfterDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.AfterSaveEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeAddEntityEvent;
import com.ixvito.base.zk.ui.event.EditModeChangeEvent;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;

@SuppressWarnings("serial")
abstract class FormStyleWindow extends BaseStyledWindow {
	private static final Logger log = LoggerFactory
			.getLogger(FormStyleWindow.class);

	/**
	 * Each name is cast to its matching event class, so an event that carries one of these names
	 * must be of that class or the cast fails.
	 */
	static void sendEventToFormStyleWindow(Event event) {
		String eventName = event.getName();
		Component originTarget = event.getTarget();
		FormStyleWindow win = ComponentUtils
				.getFirstMatchedParent(originTarget, FormStyleWindow.class);
		if (win != null) {
			if ("onEditModeChange".equals(eventName)) {
				win._onEditModeChange((EditModeChangeEvent) event);
			} else if ("onBeforeAddEntity".equals(eventName)) {
				win._onBeforeAddEntity((BeforeAddEntityEvent) event);
			} else if ("onAfterDeleteEntity".equals(eventName)) {
				win._onAfterDeleteEntity((AfterDeleteEntityEvent) event);
			} else if ("onAfterSaveEntity".equals(eventName)) {
				win._onAfterSaveEntity((AfterSaveEntityEvent) event);
			}
		}
	}

	void _onEditModeChange(EditModeChangeEvent event) {
		/*
		 * editable mode: btnsInQueryareaDisabled = TRUE;
		 * readonly mode: btnsInQueryareaDisabled = FALSE;
		 */
		super._setBtnInQueryareaDisabled(event.isEditableMode());

		ForwardEvent evt = new ForwardEvent(
				"onEditModeChange", this, event);
		Events.sendEvent(evt);
	}

	void _onBeforeAddEntity(BeforeAddEntityEvent event) {
	}

	void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {

	}

	void _onAfterSaveEntity(AfterSaveEntityEvent event) {
	}
}
