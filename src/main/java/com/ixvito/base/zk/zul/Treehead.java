/*
 * Tree column header that is resizable by default, returns this package's Tree and skips Toolbar
 * siblings when navigating.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Treecols;

public class Treehead extends Treecols {

	public Treehead() {
		super();

		// Columns are sizable from construction; setSizable(false) turns this off.
		super.setSizable(true);
	}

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
