/*
 * Tree footer row that casts getTree to this package's Tree and skips Toolbar components when
 * returning its next or previous sibling.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;

public class Treefoot extends org.zkoss.zul.Treefoot {

	public Tree getTree() {
		return (Tree) super.getTree();
	}

	public Component getNextSibling() {
		Component comp = super.getNextSibling();

		// Any run of Toolbar siblings is passed over; null when no other sibling remains.
		while (comp != null && (comp instanceof Toolbar)) {
			comp = comp.getNextSibling();
		}

		return comp;
	}

	public Component getPreviousSibling() {
		Component comp = super.getPreviousSibling();

		// Same skipping toward earlier siblings.
		while (comp != null && (comp instanceof Toolbar)) {
			comp = comp.getPreviousSibling();
		}

		return comp;
	}

	public List getChildren() {
		return super.getChildren();
	}
}
