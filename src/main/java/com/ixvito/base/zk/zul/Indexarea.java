/*
 * A sized form area that accepts a Listbox or Tree. It remembers the last child inserted
 * successfully as the index component and sets that child's vflex to "1" so it fills the area
 * vertically.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.zk.util.BaseLabels;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;

public class Indexarea extends FormStyleSizableArea {
	private Component indexComp;

	Component getIndexComp() {
		return indexComp;
	}

	@Override
	List<Class> getAcceptableChildClass() {
		return CollectionUtils.newArrayList(Listbox.class, Tree.class);
	}

	@Override
	List<Component> getOnlyOneAllowedChild() {
		return CollectionUtils.newArrayList(indexComp);
	}
	
	@Override
	boolean canAcceptMoreThanOneChild() {
		return true;
	}

	@Override
	public String getDefaultTitle() {
		return BaseLabels.getFormStyleAreaTitleOfIndex();
	}

	@Override
	public boolean insertBefore(Component child, Component refChild) {
		boolean result = super.insertBefore(child, refChild);
		// The cast to HtmlBasedComponent relies on getAcceptableChildClass limiting children to
		// Listbox and Tree.
		if (result && indexComp != child) {
			this.indexComp = child;
			((HtmlBasedComponent) indexComp).setVflex("1");
		}
		return result;
	}
}
