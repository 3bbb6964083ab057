/*
 * Listfooter with the parent's label constructors whose getListbox and getListheader return this
 * package's types; each cast throws ClassCastException when the parent or matching header is of
 * another type.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Listfooter extends org.zkoss.zul.Listfooter {

    public Listfooter() {
    }

    public Listfooter(String label, String src) {
        super(label, src);
    }

    public Listfooter(String label) {
        super(label);
    }

    @Override
    public Listbox getListbox() {
        return (Listbox) super.getListbox();
    }

    @Override
    public Listheader getListheader() {
        return (Listheader) super.getListheader();
    }

    @Override
    public List getChildren() {
        return super.getChildren();
    }

}
