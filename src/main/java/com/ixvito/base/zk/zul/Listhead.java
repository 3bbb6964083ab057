/*
 * Listhead whose columns can be resized by default and whose getListbox returns this package's
 * Listbox type.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Listhead extends org.zkoss.zul.Listhead {

    public Listhead() {
    	setSizable(true);
    }

    @Override
    public List getChildren() {
        return super.getChildren();
    }

    @Override
    public Listbox getListbox() {
        return (Listbox) super.getListbox();
    }

}
