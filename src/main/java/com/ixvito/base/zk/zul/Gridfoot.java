/*
 * Grid footer that, when the grid does not need real children, reports as its previous sibling the
 * last Griditem or, if there are no items, the sibling before the rows container. It uses the
 * grid's item list instead of the component tree; a footer not attached to a grid returns null.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Foot;

/**
 * A Specified implementation of {@link Foot}.
 */
public class Gridfoot extends Foot {

    @Override
    public Grid getGrid() {
        return (Grid) super.getGrid();
    }

    @Override
    public Component getPreviousSibling() {
        Grid grid = getGrid();
        if (grid != null) {
            if (grid.isNeedRealChildren()) {
                return super.getPreviousSibling();
            } else {
                List<Griditem> items = grid.getItems();
                if (items.isEmpty()) {
                    return grid.getGridrows().getPreviousSibling();
                } else {
                    return items.get(items.size() - 1);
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
