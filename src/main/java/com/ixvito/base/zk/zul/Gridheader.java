/*
 * Grid column header that copies its label into the tooltip and wraps ZK FieldComparators in this
 * package's FieldComparator. It also notes whether a sort type was set explicitly. sort marks the
 * owning grid as sorting for the length of the call and clears the mark in finally, even when
 * sorting throws. Client-reported widths are cached so that frozen columns can fall back to their
 * last positive width.
 */
package com.ixvito.base.zk.zul;

import java.util.Comparator;
import java.util.List;

import org.zkoss.zk.ui.UiException;
import org.zkoss.zul.Column;

/**
 * A Specified implementation of {@link Column}.
 */
public class Gridheader extends Column {

    /**
     * hasSetSortType turns true as soon as setSort is called, even if that call throws.
     * clientOffsetWidth is the latest client value, which may be 0. oldWidth keeps the last
     * positive one and is -1 until one arrives.
     */
    private boolean hasSetSortType;
    private int clientOffsetWidth;
    private int oldWidth = -1;

    public Gridheader() {
        super();
    }

    public Gridheader(String label, String src, String width) {
        super(label, src, width);
    }

    public Gridheader(String label, String src) {
        super(label, src);
    }

    public Gridheader(String label) {
        super(label);
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        super.setTooltiptext(label);
    }

    @Override
    public Grid getGrid() {
        return (Grid) super.getGrid();
    }

    @Override
    public void setSortAscending(Comparator sorter) {
        Object o = sorter;
        if (o instanceof org.zkoss.zul.FieldComparator) {
            o = new FieldComparator((org.zkoss.zul.FieldComparator) o);
        }
        super.setSortAscending((Comparator) o);
    }

    @Override
    public void setSortDescending(Comparator sorter) {
        Object o = sorter;
        if (o instanceof org.zkoss.zul.FieldComparator) {
            o = new FieldComparator((org.zkoss.zul.FieldComparator) o);
        }
        super.setSortDescending((Comparator) o);
    }

    /**
     * Sets the default sort type.
     */
    @Override
    public void setSort(String type) {
        hasSetSortType = true;
        try {
            super.setSort(type);
        }catch (Exception e) {
            // Any exception from the superclass is rethrown wrapped as a UiException.
            throw UiException.Aide.wrap(e);
        }
    }

    /**
     * Check if user has set sort type to this header.
     */
    boolean hasSetSortType() {
        if (hasSetSortType) {
            return true;
        }

        // Comparators set directly also count as a sort type, even if setSort was never called.
        if (getSortAscending() != null || getSortDescending() != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean sort(boolean ascending) {
        Grid grid = getGrid();
        if(grid != null){
            grid.setSorting(true);
        }
        try {
            return super.sort(ascending);
        } finally {
            if(grid != null){
                grid.setSorting(false);
            }
        }
    }

    @Override
    public void setAlign(String align) {
        super.setAlign(align);
    }

    /**
     * Returns the column index of this header. Returns -1 if this header has no
     * parent head.
     */
    public int getColumnIndex() {
        // Returns the index among the head's children, so it assumes the parent is a Gridhead.
        Gridhead head = (Gridhead) getParent();
        if (head == null) {
            return -1;
        }

        List<Gridheader> headers = head.getChildren();
        return headers.indexOf(this);
    }

    /**
     * Example: the client reports 120 and later 0, and the grid freezes columns up to start 2.
     * Column index 1 then returns 120, and column index 3 returns -1. The fallback works only for
     * columns before the frozen start.
     */
    public int getClientWidth() {
        if (clientOffsetWidth > 0) {
            return clientOffsetWidth;
        }

        if (oldWidth > 0) {
            Grid grid = getGrid();
            if (grid != null) {
                Frozen frozen = grid.getFrozen();
                // frozen columns fall back to the last known client width
                if (frozen != null) {
                    if (frozen.getStart() > getColumnIndex()) {
                        return oldWidth;
                    }
                }
            }
        }

        return -1;
    }

    @Override
    protected void updateByClient(String name, Object value) {
        // The value must be an Integer. Only positive widths update oldWidth, so a later 0 keeps
        // the last visible width.
        if ("clientOffsetWidth".equals(name)) {
            clientOffsetWidth = ((Integer) value).intValue();
            if (clientOffsetWidth > 0) {
                oldWidth = clientOffsetWidth;
            }
        } else {
            super.updateByClient(name, value);
        }
    }

    @Override
    public List getChildren() {
        return super.getChildren();
    }
}
