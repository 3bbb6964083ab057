/*
 * Builds the read-only view of an Elistitem. It resets the item's children, switches each cell to
 * read-only display, lets listeners fill the row through a RenderEntityEvent, and copies linked
 * entity values into components. It then adds a leading cell of action buttons chosen by the
 * list's EGridLikeEditCtrler.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.ui.event.RenderEntityEvent;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;

abstract class EGridLikeEditRenderer {
	private static final Logger log = LoggerFactory
			.getLogger(EGridLikeEditRenderer.class);

	void renderReadOnlyMode(Elistitem item) {

		item.resetChildren();
		Elistbox lbox = item.getListbox();
		EGridLikeEditCtrler editCtrler = lbox.getEditCtrler();
		Object entity = item.getValue();
		// Flag 'A' marks the entity as new for the event listeners.
		boolean isNewEntity = item.getFlag() == 'A';
		for (Elistcell cell : (List<Elistcell>) item.getChildren()) {
			cell.doReadOnlyMode();
		}
		// sendEvent delivers synchronously, so listeners finish before linked values are copied
		// and before the button cell is inserted.
		Events.sendEvent(new RenderEntityEvent(item.getListbox(), entity,
				isNewEntity, item, false));
		EditCtrler.setLinkedElementValueToComponent(item, entity);

		// Render action buttons and mark label in a leading cell.
		boolean needAbtn = editCtrler.isNeedAddButton();
		boolean needMbtn = editCtrler.isNeedModifyButton();
		boolean needDbtn = editCtrler.isNeedDeleteButton();
		org.zkoss.zul.Hbox hbox = null;
		// The leading cell is created only when some button can appear or popup mode is on, and
		// goes before the first cell.
		if (needAbtn || needMbtn || needDbtn || editCtrler.isPopupMode()) {
			Component columnLike = new Elistcell();
			item.insertBefore(columnLike, item.getFirstChild());
			hbox = new org.zkoss.zul.Hbox();
			hbox.setParent(columnLike);
		}
		if (editCtrler.isMultiMode()) {
			if (hbox != null)
				item.getMarkLbl().setParent(hbox);
			// Delete is offered only to unflagged rows ('\0'); a row flagged 'D' gets a star mark
			// and a refresh button instead.
			if (needDbtn && item.getFlag() == '\0'
					&& item.isDeletable()) {
				Basebutton btn = item.getBtn("delete");
				btn.setParent(hbox);
			}
			if (item.getFlag() == 'D') {
				item.getMarkLbl().setValue("*");
				Basebutton btn = item.getBtn("refresh");
				btn.setParent(hbox);
			}
		} else {
			if (needMbtn && item.isModifiable()) {
				Basebutton btn = item.getBtn("modify");
				btn.setParent(hbox);
			}
			if (needDbtn && item.isDeletable()) {
				Basebutton btn = item.getBtn("delete");
				btn.setParent(hbox);
			}
			// In popup mode without a modify button, a view button is offered instead.
			if (editCtrler.isPopupMode() && !needMbtn) {
				Basebutton btn = item.getBtn("view");
				btn.setParent(hbox);
			}
		}
	}
}
