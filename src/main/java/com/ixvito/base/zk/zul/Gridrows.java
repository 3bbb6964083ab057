/*
 * Rows container whose getGrid narrows the inherited owner to this package's Grid, so Griditem can
 * read grid flags without casting. The cast throws ClassCastException if the owning grid is a
 * plain ZK Grid.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Rows;

class Gridrows extends Rows {
	private static final Logger log = LoggerFactory.getLogger(Gridrows.class);

	public Gridrows() {
	}

	/** 获取所属的Grid */
	@Override
	public Grid getGrid() {
		return (Grid) super.getGrid();
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}

	@Override
	public boolean insertBefore(Component child, Component insertBefore) {
		return super.insertBefore(child, insertBefore);
	}
}
