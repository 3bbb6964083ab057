/*
 * A ZK Div whose mode, duration, open state, inner style class and inner style are mirrored to the
 * client widget class set in both constructors. Each setter stores its value and pushes it with
 * smartUpdate, so an attached widget changes without a full redraw. renderProperties sends all
 * five on the first render. setVisible also overwrites open, which keeps isOpen in step with
 * visibility.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ArrayUtils;
import com.ixvito.base.util.StringUtils;

import java.io.IOException;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.sys.ContentRenderer;

class Animatediv extends Div{

    /**
     * setMode accepts only these two values and throws UiException for any other.
     */
    private static final String[] AVALIBLE_MODE={"default","slide"};

    /**
     * Stays null until setMode is called, and is rendered as null in that case.
     */
    private String mode;
    private int duration=400;
    private boolean open=true;
    private String innerSClass;
    private String innerStyle;

    public Animatediv() {
        super();
        setWidgetClass("pcc.base.zul.Animatediv");
    }
    public Animatediv(Component... children) {
        super(children);
        setWidgetClass("pcc.base.zul.Animatediv");
    }   

    public String getMode() {
        return mode;
    }
    public void setMode(String mode) {
        // The check runs before the assignment, so a rejected mode leaves the previous one in
        // place.
        if(!ArrayUtils.contains(AVALIBLE_MODE, mode)){
            String msg=StringUtils.format("Unsupported mode of {} : {}", this,mode);
            throw new UiException(msg);
        }
        this.mode = mode;
        smartUpdate("mode", this.mode);
    }  
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        // Negative values are clamped, so -100 is stored and sent as 0.
        if(duration<0)
            duration=0;
        this.duration = duration;
        smartUpdate("duration", this.duration);     
    }
    
    public void open(){
        open=true;
        smartUpdate("open",open);
    }
    public void close(){
        open=false;
        smartUpdate("open",open);
    }
    public boolean isOpen() {
        return open;
    }
    public void setOpen(boolean open) {
        this.open = open;
        smartUpdate("open",this.open);
    }
    @Override
    public boolean setVisible(boolean visible) {
        // Hiding marks the div closed and showing marks it open; open is assigned here without its
        // own smartUpdate.
        open=visible;
        return super.setVisible(visible);
    }
    @Override
    protected void renderProperties(ContentRenderer renderer) throws IOException {
        // The Div's own properties are rendered first, then these five.
        super.renderProperties(renderer);
        render(renderer, "mode", mode);
        render(renderer, "duration", duration);
        render(renderer, "open", open);
        render(renderer, "innerSClass", innerSClass); 
        render(renderer, "innerStyle", innerStyle); 
    }
    public String getInnerSClass() {
        return innerSClass;
    }
    public void setInnerSClass(String innerSClass) {
        this.innerSClass = innerSClass;
        smartUpdate("innerSClass",this.innerSClass);
    }
    public String getInnerStyle() {
        return innerStyle;
    }
    public void setInnerStyle(String innerStyle) {
        this.innerStyle = innerStyle;
        smartUpdate("innerStyle",this.innerStyle);
    }
    
}
