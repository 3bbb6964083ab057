/*
 * Tree cell that forwards its constructors to ZK and narrows getTree and getTreecol to this
 * package's Tree and Treeheader by casting.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Treecell extends org.zkoss.zul.Treecell {

	public Treecell() {
		super();
	}

	public Treecell(String label, String src) {
		super(label, src);
	}

	public Treecell(String label) {
		super(label);
	}

	public Tree getTree() {
		return (Tree) super.getTree();
	}

	/**
	 * The cast fails if the column is not a Treeheader.
	 */
	public Treeheader getTreecol() {
		return (Treeheader) super.getTreecol();
	}

	public List getChildren() {
		return super.getChildren();
	}

}
