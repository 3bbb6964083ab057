/*
 * Subclass of the ZK Flash component passing both constructors through.
 */
package com.ixvito.base.zk.zul;

public class Flash extends org.zkoss.zul.Flash {

    public Flash() {
        super();
    }

    public Flash(String src) {
        super(src);
    }

}
