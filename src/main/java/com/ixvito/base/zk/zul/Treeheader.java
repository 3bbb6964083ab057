/*
 * Subclass of the ZK tree column that returns this package's Tree from getTree and copies each
 * label set through setLabel into the tooltip.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zul.Treecol;

public class Treeheader extends Treecol {
	public Treeheader() {
		super();
	}

	public Treeheader(String label, String src, String width) {
		super(label, src, width);
	}

	public Treeheader(String label, String src) {
		super(label, src);
	}

	public Treeheader(String label) {
		super(label);
	}

	@Override
	public Tree getTree() {
		return (Tree) super.getTree();
	}

	@Override
	public void setLabel(String label) {
		super.setLabel(label);
		// The tooltip is overwritten on every setLabel call, so a tooltip set earlier is lost when
		// the label changes.
		super.setTooltiptext(label);
	}

	@Override
	public void setAlign(String align) {
		super.setAlign(align);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getChildren() {
		return super.getChildren();
	}

}
