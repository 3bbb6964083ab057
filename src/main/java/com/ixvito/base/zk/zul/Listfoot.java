/*
 * Narrows getListbox to this package's Listbox; the cast fails under any other listbox.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Listfoot extends org.zkoss.zul.Listfoot {

    @Override
    public Listbox getListbox() {
        return (Listbox) super.getListbox();
    }

    @Override
    public List getChildren() {
        return super.getChildren();
    }
}
