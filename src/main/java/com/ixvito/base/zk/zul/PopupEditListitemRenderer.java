/*
 * Shared renderer that creates list items for an Elistbox and fills each one in read-only form.
 * Items are cloned from the listbox's item template when it has one, and are built fresh
 * otherwise. Rendering stores the data, clears the children and then renders read-only mode.
 */
package com.ixvito.base.zk.zul;

class PopupEditListitemRenderer extends PopupEditRenderer implements ListitemRenderer{
	static final PopupEditListitemRenderer INSTANCE = new PopupEditListitemRenderer();
	public int getControls() {
		return 1;
	}
	public Elistcell newListcell(org.zkoss.zul.Listitem item) {
		return new Elistcell();
	}
	public Elistitem newListitem(org.zkoss.zul.Listbox lbox) {
		Elistbox ebox = (Elistbox)lbox;
		Elistitem item = null;
		// The listbox must be an Elistbox; the template is cloned without its children so that
		// each item gets its own cells.
		item = (Elistitem)ebox.getItemTemplate(); 
		if(item != null){
			return (Elistitem)ComponentUtils.cloneComponentWithoutChildren(item);			
		} else{
			item = new Elistitem();
			item.applyProperties();
			return item;
		}
	}
	public void render(org.zkoss.zul.Listitem item, Object data, int index) {
		render((Listitem)item,data);
	}
	public void render(Listitem item, Object data) {
		item.setValue(data);
		render(item);
	}
	public void render(Listitem item) {
		item.getChildren().clear();
		prepareItem(item);
	}

	public void prepareItem(Listitem item){
		Elistbox ebox = (Elistbox)item.getListbox();
		renderReadOnlyMode((Elistitem)item);
	}
	

}
