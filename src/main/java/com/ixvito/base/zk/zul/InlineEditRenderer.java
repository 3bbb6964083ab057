/*
 * Rebuilds a list item in editable form. Cells switch to edit or read-only mode, RenderEntityEvent
 * fires, and entity values are pushed into linked components. When buttons or popup mode are
 * needed, a leading cell holding an Hbox of row buttons is added: the mark label plus clear or
 * delete in multi mode, or save and cancel otherwise.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.ui.event.RenderEntityEvent;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;

abstract class InlineEditRenderer extends EGridLikeEditRenderer {
	private static final Logger log = LoggerFactory.getLogger(InlineEditRenderer.class);

	void renderEditableMode(Elistitem item) {
		item.resetChildren();
		Elistbox ebox = item.getListbox();
		EGridLikeEditCtrler editCtrler = ebox.getEditCtrler();
		Object entity = item.getValue();
		boolean isNewEntity = (item.getFlag() == 'A');
		for (Elistcell cell : (List<Elistcell>) item.getChildren()) {
			// Immutable cells stay read-only, except on a new entity.
			if (!cell.isImmutable() || isNewEntity) {
				cell.doEditableMode();
			} else {
				cell.doReadOnlyMode();
			}
		}
		try {
			Events.sendEvent(new RenderEntityEvent(ebox, entity,
					isNewEntity, item, true));
		} catch (Exception e) {
			Messagebox.error(log, e);
		}
		EditCtrler.setLinkedElementValueToComponent(item, entity);
		boolean needAbtn = editCtrler.isNeedAddButton();
		boolean needMbtn = editCtrler.isNeedModifyButton();
		boolean needDbtn = editCtrler.isNeedDeleteButton();
		org.zkoss.zul.Hbox hbox = null;
		if (needAbtn || needMbtn || needDbtn || editCtrler.isPopupMode()) {
			Component columnLike = new Elistcell();
			// The button cell goes in front of all existing cells.
			item.insertBefore(columnLike, item.getFirstChild());
			hbox = new org.zkoss.zul.Hbox();
			hbox.setParent(columnLike);
		}
		if ( editCtrler.isMultiMode() ) {
			if ( hbox != null ) {
				item.getMarkLbl().setParent(hbox);
			}
			if ( isNewEntity ) {
				Basebutton btn = item.getBtn("clear");
				btn.setParent(hbox);
			} else if (needDbtn && item.isDeletable()) {
				Basebutton btn = item.getBtn("delete");
				btn.setParent(hbox);
			}
		} else if ( editCtrler.isNeedAddButton() || editCtrler.isNeedModifyButton() ) {
			Basebutton sbtn = item.getBtn("save");
			sbtn.setParent(hbox);
			Basebutton cbtn = item.getBtn("cancel");
			cbtn.setParent(hbox);
		}
	}
}
