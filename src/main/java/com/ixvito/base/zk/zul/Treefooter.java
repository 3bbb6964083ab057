/*
 * Tree footer cell that casts getTree to this package's Tree and offers getTreeheader as the
 * non-deprecated name for getTreecol. Both return the superclass column cast to Treeheader.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Treefooter extends org.zkoss.zul.Treefooter {
	public Treefooter(String label, String src) {
		super(label, src);
	}

	public Treefooter(String label) {
		super(label);
	}
	
	public Treefooter(){
		super();
	}
	
	public Tree getTree() {
		return (Tree) super.getTree();
	}
	
	/**
	 * @see #getTreeheader()
	 */
	@Deprecated
	public Treeheader getTreecol() {
		return (Treeheader) super.getTreecol();
	}
	
	public Treeheader getTreeheader() {
		// Same lookup as getTreecol.
		return (Treeheader) super.getTreecol();
	}

	public List getChildren() {
		return super.getChildren();
	}
	
}
