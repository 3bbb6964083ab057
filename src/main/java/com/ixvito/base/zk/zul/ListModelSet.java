/*
 * Set-backed model with the same bound-Listbox handling as the list model. Listboxes registered
 * through addBindListbox are checked before any element is selected: the item at the element's
 * index must be absent or checkable in each, and unloaded items are rendered before the check.
 * Every superclass selection call runs with isModelAction set to true on each bound listbox and
 * reset to false afterwards. Index-based removal walks the set's iteration order.
 */
package com.ixvito.base.zk.zul;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ListModelSet extends org.zkoss.zul.ListModelSet implements ListModel {

	/**
	 * Listboxes bound to this model, each held once.
	 */
	private Set<Listbox> lboxes = new HashSet<Listbox>();
	
	public ListModelSet() {
		super();
	}

	public ListModelSet(Collection c) {
		super(c);
	}

	public ListModelSet(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public ListModelSet(int initialCapacity) {
		super(initialCapacity);
	}

	public ListModelSet(Object[] array) {
		super(array);
	}

	public ListModelSet(LinkedHashSet set, boolean live) {
		super(set, live);
	}


	/**
	 * Removes the idx-th element in iteration order from the backing _set, bypassing the model's
	 * own removal path; the range check up front ensures the loop finds it. For idx 2, successive
	 * next() calls bring idx to 1, 0 and -1, so the third element is removed.
	 */
	Object removeElementAt(int idx) {
		if (idx < 0 || idx >= _set.size())
			throw new IndexOutOfBoundsException(idx + "");
		Iterator it = _set.iterator();
		// walk forward to the element at idx
		while (true) {
			Object r = it.next();
			if (--idx < 0) {
				it.remove();
				return r;
			}
		}
	}


	
	
	void addBindListbox(Listbox lbox) {
		lboxes.add(lbox);
	}

	void removeBindListbox(Listbox lbox) {
		lboxes.remove(lbox);
	}
	
	@Override
	public boolean addToSelection(Object obj) {
		// Index is the element's position in the set's iteration order, matched against each
		// listbox's item at that index.
		int idx = indexOf(obj);
		if(idx>=0){

			for(Listbox lbox : lboxes){
				Listitem item = lbox.getItemAtIndex(idx);
				// Rendering first means isCheckable is read from a loaded item.
				if(item!=null && !item.isLoaded()){
					lbox.renderItem(item);
				}
				// Any bound listbox with a non-checkable item here rejects the whole call before
				// any flag is set.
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
		// Only presence in the model is required to deselect.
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


	@Override
	public void setSelection(Collection selobj)
	{
		// Collects the accepted objects first, then replaces the whole selection with them in one
		// superclass call; rejected or unknown objects are silently left out.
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

	/**
	 * Only flags bound listboxes around the superclass call; nothing is filtered.
	 */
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
