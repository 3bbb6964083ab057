/*
 * Footer cell for Grid that narrows getGrid to Grid and returns its column as a Gridheader.
 * getGridheader does the same lookup as the deprecated getColumn; the constructors pass straight
 * to Footer.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zul.Footer;

/**
 * A Specified implementation of {@link Footer}.
 */
public class Gridfooter extends Footer {

    public Gridfooter(){
        super();
    }

    public Gridfooter(String label, String src){
        super(label, src);
    }

    public Gridfooter(String label){
        super(label);
    }

    @Override
    public Grid getGrid() {
        return (Grid) super.getGrid();
    }

    @Override
    @Deprecated
    public Gridheader getColumn() {
        return (Gridheader) super.getColumn();
    }

    public Gridheader getGridheader() {
        return (Gridheader) super.getColumn();
    }

    @Override
    public List getChildren() {
        return super.getChildren();
    }
}
