/*
 * The list-item renderer for Elistbox. New items are clones of the box's item template (without
 * children), or fresh Elistitems when there is no template. Rendering stores the data as the item
 * value. prepareItem then chooses between the editable and read-only layouts inherited from
 * InlineEditRenderer.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.ui.event.BeforeRenderEntityEvent;

import org.zkoss.zk.ui.event.Events;

class InlineEditListitemRenderer extends InlineEditRenderer implements
		ListitemRenderer {
	private static final Logger	log			= LoggerFactory
															.getLogger(InlineEditListitemRenderer.class);
	static final InlineEditListitemRenderer	INSTANCE	= new InlineEditListitemRenderer();

	@Override
	public int getControls() {
		return 1;
	}

	@Override
	public Elistcell newListcell(org.zkoss.zul.Listitem item) {
		return new Elistcell();
	}

	@Override
	public Elistitem newListitem(org.zkoss.zul.Listbox lbox) {
		Elistbox ebox = (Elistbox) lbox;
		Elistitem item = null;
		// The template is cloned without children, so each rendered item builds its own cells.
		item = (Elistitem) ebox.getItemTemplate();
		if (item != null) {
			return (Elistitem) ComponentUtils
					.cloneComponentWithoutChildren(item);
		}
		item = new Elistitem();
		item.applyProperties();
		return item;
	}

	@Override
	public void render(org.zkoss.zul.Listitem item, Object data, int index) {
		render((Listitem) item, data);
	}

	@Override
	public void render(Listitem item, Object data) {
		item.setValue(data);
		render(item);
	}

	@Override
	public void render(Listitem item) {
		this.prepareItem(item);
	}

	@Override
	public void prepareItem(Listitem listItem) {
		Elistitem item = (Elistitem) listItem;
		Elistbox ebox = item.getListbox();
		EGridLikeEditCtrler ctrler = ebox.getEditCtrler();
		// A flag of 'A' is treated as a new entity.
		boolean isNewEntity = (item.getFlag() == 'A');
		boolean editable;
		// In multi mode, an item is editable while the controller is modifying, if it is new, or
		// if its flag is not 'D' and modify-mode rendering is needed. In single mode, it must be
		// new or flagged 'M' and the controller must be modifying. Example: in single mode with
		// flag 'M' and modifying on, the item is editable.
		if (ctrler.isMultiMode()) {
			editable =  ctrler.isModifing() &&
					( isNewEntity 
					|| (item.getFlag()!='D' && ctrler.isNeedToRenderModifyMode()) );
		} else {
			editable = (isNewEntity || item
					.getFlag() == 'M')
					&& ctrler.isModifing();
		}
		// Sent synchronously, so listeners finish before the mode is chosen below.
		Events.sendEvent(new BeforeRenderEntityEvent(ebox, item.getValue(),
				isNewEntity, item));
		if (editable && item.isModifiable()) {
			renderEditableMode(item);
		} else {
			renderReadOnlyMode(item);
		}
		// The modifying state follows the box's edit mode, whichever layout was rendered.
		item.setModifing(ebox.isEditableMode());
	}
}
