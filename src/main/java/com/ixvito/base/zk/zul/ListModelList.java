/*
 * List model that knows the Listbox components bound to it through addBindListbox and
 * removeBindListbox. Selecting is filtered: an element is selected only if, in every bound
 * listbox, the item at its index is absent or checkable, with unloaded items rendered first so the
 * check sees the real item. Around each superclass selection call, every bound listbox has
 * isModelAction set to true and then back to false, so those listboxes see the change flagged as
 * model-driven.
 */
package com.ixvito.base.zk.zul;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListModelList<E> extends org.zkoss.zul.ListModelList<E> implements ListModel<E> {

	/**
	 * Each bound listbox is held once; the selection methods check and flag all of them.
	 */
	private Set<Listbox> lboxes = new HashSet<Listbox>();
	
	public ListModelList() {
		super();
	}

	public ListModelList(Collection c) {
		super(c);
	}

	public ListModelList(int initialCapacity) {
		super(initialCapacity);
	}

	public ListModelList(List list, boolean live) {
		super(list, live);
	}

	public ListModelList(E[] array) {
		super(array);
	}

	/**
	 * Removes straight from the backing _list, bypassing this model's remove(int) and the data
	 * event ZK fires from it.
	 */
	Object removeElementAt(int idx) {
		return _list.remove(idx);
	}


	
	
	void addBindListbox(Listbox lbox) {
		lboxes.add(lbox);
	}

	void removeBindListbox(Listbox lbox) {
		lboxes.remove(lbox);
	}
	
	/**
	 * Returns false, changing nothing, when obj is not in the model or when any bound listbox
	 * holds an item at its index that is not checkable; a missing item does not block.
	 */
	@Override
	public boolean addToSelection(E obj) {
		int idx = indexOf(obj);
		if(idx>=0){

			for(Listbox lbox : lboxes){
				Listitem item = lbox.getItemAtIndex(idx);
				// Renders unloaded items first so isCheckable reflects the real item.
				if(item!=null && !item.isLoaded()){
					lbox.renderItem(item);
				}
				if(item==null || item.isCheckable()){
					//在lbox的列表中
				}
				else{
					//不在lbox的列表中
					return false;
				}
			}
			for(Listbox lbox : lboxes){
				lbox.isModelAction = true;
			}
			boolean b = super.addToSelection(obj);
			for(Listbox lbox : lboxes){
				lbox.isModelAction = false;
			}
			return b;
		}
		else{
			return false;
		}
	}

	@Override
	public boolean removeFromSelection(Object obj) {
		// Removal only needs obj to be in the model; checkability is not tested.
		int idx = indexOf(obj);
		if(idx>=0){
			for(Listbox lbox : lboxes){
				lbox.isModelAction = true;
			}
			boolean b = super.removeFromSelection(obj);
			for(Listbox lbox : lboxes){
				lbox.isModelAction = false;
			}
			return b;
		}
		else
			return false;
		
	}


	/**
	 * Keeps only the objects that pass the same checks as addToSelection and replaces the
	 * selection with them; for {a, b} where b's item is not checkable in one listbox, only a is
	 * selected, and objects not in the model are dropped.
	 */
	@Override
	public void setSelection(Collection selobj)
	{
		List real = new ArrayList();
		for(Object obj : selobj){
			int idx = indexOf(obj);
			if(idx >=0 ){
				boolean b = true;
				for(Listbox lbox : lboxes){
					Listitem item = lbox.getItemAtIndex(idx);
					if(item!=null && !item.isLoaded()){
						lbox.renderItem(item);
					}
					if(item==null || item.isCheckable()){
						//在lbox的列表中
					}
					else{
						//不在lbox的列表中
						b = false;
						break;
					}
				}
				if(b){
					real.add(obj);
				}
			}
		}

		for(Listbox lbox : lboxes){
			lbox.isModelAction = true;
		}
		super.setSelection(real);
		for(Listbox lbox : lboxes){
			lbox.isModelAction = false;
		}
	}

	@Override
	public void clearSelection() {
		
		for(Listbox lbox : lboxes){
			lbox.isModelAction = true;
		}
		super.clearSelection();
		for(Listbox lbox : lboxes){
			lbox.isModelAction = false;
		}
	}
	
	
}
