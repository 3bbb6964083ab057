/*
 * Tree item that starts collapsed in every constructor and holds a package-private node reference
 * and an open-on-template flag. Its getters return this package's Tree, Treerow, Treechildren and
 * parent Treeitem. setLabel builds the row and first cell when they are missing. clone copies the
 * value but drops the node. isInParentPathOf walks ancestor links to test whether this item is
 * above another in the same tree.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.List;

public class Treeitem extends org.zkoss.zul.Treeitem {
	static private final Logger log = LoggerFactory.getLogger(Treeitem.class);
	private Object node;
	private Boolean isOpenOnTemplate;

	public Treeitem() {
		super();
		super.setOpen(false);
	}

	public Treeitem(String label, Object value) {
		super(label, value);
		super.setOpen(false);
	}

	public Treeitem(String label) {
		super(label);
		super.setOpen(false);
	}

	Object getNode() {
		return node;
	}

	void setNode(Object node) {
		this.node = node;
	}

	Boolean isOpenOnTemplate() {
		// Null means the flag was never set and reads as false.
		return (isOpenOnTemplate == null) ? false : isOpenOnTemplate;
	}

	void setOpenOnTemplate(Boolean isOpenOnTemplate) {
		this.isOpenOnTemplate = isOpenOnTemplate;
	}

	public void setLabel(String label) {
		// A missing row or first cell is created first, so setLabel works on a bare item; the
		// first child is cast to Treecell, so a row whose first child is another type fails with
		// ClassCastException.
		Treerow row = getTreerow();
		if (row == null) {
			row = new Treerow();
			row.setParent(this);
		}
		Treecell firstChild = (Treecell) row.getFirstChild();
		if (firstChild == null) {
			firstChild = new Treecell();
			firstChild.setParent(row);
		}
		firstChild.setLabel(label);
	}

	@Override
	public Treerow getTreerow() {
		return (Treerow) super.getTreerow();
	}

	@Override
	public Treechildren getTreechildren() {
		return (Treechildren) super.getTreechildren();
	}

	@Override
	public Treeitem getParentItem() {
		return (Treeitem) super.getParentItem();
	}

	@Override
	public Tree getTree() {
		return (Tree) super.getTree();
	}

	@Override
	public Object clone() {
		Treeitem item = (Treeitem) super.clone();
		item.setValue(getValue());
		// The copy keeps the value but has no node until setNode is called on it.
		item.node = null;
		return item;
	}

	public boolean isInParentPathOf(Treeitem item) {
		if (item == null) {
			return false;
		}
		Tree tree = getTree();
		// Items in different trees are never ancestors of each other.
		if (item.getTree() != tree) {
			return false;
		}
		// The walk starts at the item's parent, so an item is not in its own parent path: for A >
		// B > C, A.isInParentPathOf(C) is true and C.isInParentPathOf(C) is false.
		Treeitem parent = item.getParentItem();
		while (parent != null) {
			if (this == parent) {
				return true;
			}
			parent = parent.getParentItem();
		}
		return false;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
