/*
 * Extends ZK Auxhead to hide a leading button header (an Auxheader flagged by isBtnHeader) and to
 * step over Toolbar siblings. Inside an Elistbox, getChildren returns a view over the live child
 * list and getFirstChild returns a child; both skip a first button header unless real children are
 * needed. Real children are needed when the Elistbox asks for them or while clone runs.
 */
package com.ixvito.base.zk.zul;

import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

import org.zkoss.zk.ui.Component;

public class Auxhead extends org.zkoss.zul.Auxhead{
    /**
     * Set to true only for the duration of clone, so the copy sees every child, including the
     * button header.
     */
    private boolean isNeedRealChildren=false;

    @Override
    public Object clone() {
        isNeedRealChildren=true;
        Object clone = super.clone();
        isNeedRealChildren=false;
        return clone;
    }
    
    public Component getNextSibling() {
        Component comp=super.getNextSibling();
        // Consecutive Toolbars are skipped; if only Toolbars follow, the result is null.
        while(comp!=null&&comp instanceof Toolbar){
            comp=comp.getNextSibling();
        }
        return comp;
    }
    public Component getPreviousSibling() {
        Component comp=super.getPreviousSibling();
        while(comp!=null&&comp instanceof Toolbar){
            comp=comp.getPreviousSibling();
        }
        return comp;
    }

    boolean isNeedRealChildren(){
        final boolean b;
        // Outside an Elistbox, the real children are always used.
        if(getParent() instanceof Elistbox){
            Elistbox elbox=(Elistbox)getParent();
            b=elbox.isNeedRealChildren();
        }else{
            b=true;
        }
        if(b||isNeedRealChildren)
            return true;
        else return false;
    }
    
    public List getChildren() {
        // The view is built only for an Elistbox parent; any other parent gets the plain list.
        if(!(getParent() instanceof Elistbox))
            return super.getChildren();
        return new Children(this, super.getChildren());
    }
    /**
     * List view that offsets indexes past a leading button header; add, set and remove from
     * AbstractSequentialList go through the returned iterator into childrenSrc.
     */
    private static class Children extends AbstractSequentialList{
        private final Auxhead parent;
        private final List childrenSrc;
        
        public Children(Auxhead parent, List childrenSrc) {
            super();
            this.parent = parent;
            this.childrenSrc = childrenSrc;
        }

        @Override
        public ListIterator listIterator(int index) {
            // Every index is shifted past the button header unless real children are needed.
            if(parent.isNeedRealChildren())
                return childrenSrc.listIterator(index);
            // With children [btn, A, B], index 0 becomes 1, so iteration starts at A.
            Auxheader header=getRealFirstChild();
            if(header!=null&&header.isBtnHeader())
                index++;
            return childrenSrc.listIterator(index);
        }

        @Override
        public int size() {
            int size=childrenSrc.size();
            if(parent.isNeedRealChildren())
                return size;
            Auxheader header=getRealFirstChild();
            // With the same [btn, A, B], size reports 2.
            if(header!=null&&header.isBtnHeader())
                return size-1;
            else
                return size;
        }

        private Auxheader getRealFirstChild(){
            if(childrenSrc.isEmpty())
                return null;
            // The cast requires the first child to be an Auxheader; any other type throws
            // ClassCastException.
            return (Auxheader) childrenSrc.get(0);
        }
    }

    
    
    @Override
    public Component getFirstChild() {
        // A detached Auxhead, with no parent, returns its real first child.
        if(isNeedRealChildren()||getParent()==null)
            return super.getFirstChild();
        Auxheader header=(Auxheader)super.getFirstChild();
        if(header!=null&&header.isBtnHeader())
            return header.getNextSibling();
        else
            return header;
    }
}
