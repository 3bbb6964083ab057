/*
 * A grid row that accepts only a Grid or Gridrows as parent. When given a Grid as parent,
 * setParent attaches the row to that grid's Gridrows instead. getParent then reports the Grid to
 * callers, unless the real Gridrows is needed during reparenting or by the grid.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Row;

public class Griditem extends Row {
	private boolean isNeedRealParent = false;

	public Griditem() {
		setNowrap(true);
	}

	/**
	 * 只允许Grid或Gridrows作为父组件
	 */
	public void beforeParentChanged(Component parent) {
		if (parent != null && !ObjectUtils.instanceOfAny(parent, Grid.class, Gridrows.class))
			throw ExceptionHelper.getUnSupportedParentException(this, parent);
	}

	@Override
	public Grid getGrid() {
		// The real parent is always a Gridrows, because setParent replaces a Grid parent with the
		// grid's Gridrows before attaching.
		Gridrows rows = (Gridrows) super.getParent();
		Grid grid = null;
		if (rows != null)
			grid = rows.getGrid();
		return grid;
	}

	@Override
	public Object clone() {
		Griditem row = (Griditem) super.clone();
		row.setValue(getValue());
		return row;
	}

	/** 根据id查找component */
	public Component getComponent(String id) {
		return ComponentUtils.getFellow(id, this);
	}

	@Override
	public Component getParent() {
		Gridrows rows = (Gridrows) super.getParent();
		Grid grid = null;
		if (rows != null)
			grid = rows.getGrid();
		// The real Gridrows is returned while setParent runs or when the grid asks for real
		// children, so framework bookkeeping sees the true tree; other callers see the Grid.
		if (isNeedRealParent || grid != null && grid.isNeedRealChildren())
			return rows;
		else
			return grid;
	}

	@Override
	public void setParent(Component parent) {
		// The flag is raised before delegating so getParent answers with the real Gridrows during
		// reparenting; the finally block clears it even if super.setParent throws.
		isNeedRealParent = true;
		try {
			if (parent instanceof Grid)
				parent = ((Grid) parent).getGridrows();
			super.setParent(parent);
		} finally {
			isNeedRealParent = false;
		}
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
