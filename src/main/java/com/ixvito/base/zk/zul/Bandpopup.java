/*
 * A ZK Bandpopup subtype whose getChildren just delegates to the superclass.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Bandpopup extends org.zkoss.zul.Bandpopup {

    @Override
    public List getChildren() {
        return super.getChildren();
    }

}
