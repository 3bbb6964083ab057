/*
 * Column head for Grid that is made sizable on construction. When the grid does not need real
 * children, its next sibling is the first Griditem or, if there are no items, whatever follows the
 * rows container. A head not attached to a grid returns null.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Columns;

/**
 * A Specified implementation of {@link Columns}.
 */
public class Gridhead extends Columns {

    public Gridhead() {
        super();
        setSizable(true);
    }

    @Override
    public Grid getGrid() {
        return (Grid) super.getGrid();
    }

    @Override
    public Component getNextSibling() {
        Grid grid = getGrid();
        if (grid != null) {
            if (grid.isNeedRealChildren()) {
                return super.getNextSibling();
            } else {
                List<Griditem> items = grid.getItems();
                if (items.isEmpty()) {
                    return grid.getGridrows().getNextSibling();
                } else {
                    return items.get(0);
                }
            }
        }
        return null;
    }

    @Override
    public List getChildren() {
        return super.getChildren();
    }

}
