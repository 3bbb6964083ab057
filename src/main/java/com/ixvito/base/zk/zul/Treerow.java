/*
 * Tree row that records the first UUID it reports and finds fellow components by id. It also adds
 * or removes the shared Tree drop listener to match its droppable value.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.List;

import org.zkoss.zk.ui.Component;

public class Treerow extends org.zkoss.zul.Treerow {
	static private final Logger log = LoggerFactory.getLogger(Treerow.class);
	private String uuid;

	@Override
	public Object clone() {
		Treerow clone = (Treerow) super.clone();
		// Clears the recorded UUID so the copy records its own on its first getUuid call.
		clone.uuid = null;
		return clone;
	}

	@Override
	public String getUuid() {
		// The current UUID is always returned; only the first value read is kept in the field.
		String uuid = super.getUuid();
		if (this.uuid == null) {
			this.uuid = uuid;
		}
		return uuid;
	}

	@Override
	public Tree getTree() {
		return (Tree) super.getTree();
	}

	public Treeitem getTreeitem() {
		return (Treeitem) super.getParent();
	}

	public Component getComponent(String id) {
		return ComponentUtils.getFellow(id, this);
	}

	@Override
	public void setDroppable(String droppable) {
		super.setDroppable(droppable);
		// Null, empty and "false" remove the drop listener; any other value adds it.
		if (droppable == null || droppable.length() == 0 || droppable.equals("false")) {
			removeEventListener("onDrop", Tree.OnDropListener.INSTANCE);
		} else {
			addEventListener("onDrop", Tree.OnDropListener.INSTANCE);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
