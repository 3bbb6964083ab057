/*
 * ZK Auxheader that can be flagged as a button header through a package-private constructor;
 * Auxhead reads the flag to hide that header. getPreviousSibling returns null when the previous
 * sibling is a button header, so the header after it acts as the first one.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

import org.zkoss.zk.ui.Component;

public class Auxheader extends org.zkoss.zul.Auxheader{
    
    private boolean isBtnHeader=false;

    public Auxheader() {
        super();
    }
    public Auxheader(String label, String src) {
        super(label, src);
    }
    public Auxheader(String label) {
        super(label);
    }

    /**
     * Only this constructor sets the flag, and nothing changes it afterwards.
     */
    Auxheader(boolean isBtnHeader){
        this.isBtnHeader=isBtnHeader;
    }   
    
    boolean isBtnHeader() {
        return isBtnHeader;
    }
    @Override
    public Component getPreviousSibling() {
        // The cast requires the previous sibling to be an Auxheader.
        Auxheader prev=(Auxheader) super.getPreviousSibling();
        if(prev!=null&&prev.isBtnHeader)
            return null;
        return prev;
    }

    @Override
    public List getChildren() {
        return super.getChildren();
    }
    
}
