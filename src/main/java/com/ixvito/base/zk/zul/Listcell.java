/*
 * Listcell with an align property sent to the client, constructors that turn numbers into labels
 * or add child components, and a switch that forces a transparent background while keeping the
 * caller's style for later.
 */
package com.ixvito.base.zk.zul;

import java.io.IOException;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class Listcell extends org.zkoss.zul.Listcell {

    private String align;

    public Listcell() {
    }

    public Listcell(String label, String src) {
        super(label, src);
    }

    public Listcell(String label) {
        super(label);
    }

    public Listcell(int label) {
        this(String.valueOf(label));
    }

    public Listcell(long label) {
        this(String.valueOf(label));
    }

    public Listcell(float label) {
        this(String.valueOf(label));
    }

    public Listcell(double label) {
        this(String.valueOf(label));
    }

    /**
     * A null array adds no children.
     */
    public Listcell(Component... childs) {
        if (childs != null) {
            for (Component child : childs) {
                appendChild(child);
            }
        }
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
        super.smartUpdate("align", this.align);
    }

    /**
     * The caller's last style, kept apart so switchBackground can restore it.
     */
    private String style;

    @Override
    public void setStyle(String style) {
        super.setStyle(style);
        this.style = style;
    }

    void switchBackground(boolean isTranslate) {
        if (isTranslate) {
            // For example, style color:red becomes color:red;background:transparent; and a null
            // style gives ;background:transparent; alone.
            super.setStyle(new StringBuilder(style == null ? "" : style).append(";background:transparent;")
                    .toString());
        } else {
            // super.setStyle leaves the saved style alone, so switching back and forth never loses
            // it.
            super.setStyle(style);
        }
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

    @Override
    protected void renderProperties(ContentRenderer renderer) throws IOException {
        super.renderProperties(renderer);
        render(renderer, "align", align);
    }

}
