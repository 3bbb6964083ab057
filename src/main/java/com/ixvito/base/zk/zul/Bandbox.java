/*
 * A ZK Bandbox bound to a field, where the typed value (fldValue) is kept apart from the displayed
 * text. setRawFldValue stores the value and derives the text from it, either with toString or from
 * the boxFld properties. The listeners added in init do two jobs: onOpen takes a snapshot of the
 * value and reports a change on close, and onChange turns typed text into the selected value for
 * single-value boxes. service marks client-sent onChange requests so that validate(Object) skips
 * them. setFldType reads fld, so setFld must come first.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.BeanUtils;
import com.ixvito.base.util.ObjectUtils;

import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.event.OpenEvent;

public class Bandbox extends org.zkoss.zul.Bandbox implements MultiFldRelactionComponent{
    private static final Logger log=LoggerFactory.getLogger(Bandbox.class);
    private String fld;
    private boolean singleValue;
    private boolean useMapBean;
    /**
     * True only while service handles a client onChange request.
     */
    private boolean isClientOnChange=false;
    
    private Object fldValue;
    private Class fldType;

    /**
     * Snapshot taken when the popup opens; cleared when it closes.
     */
    private Object fldValueBeforeOpen;
    /**
     * Property names of fldValue that are shown as text; defaults to fld when fld is a single
     * name.
     */
    private String boxFld=null;
    
    public Object clone() {
        Bandbox clone = (Bandbox) super.clone();
        // The copy starts without a value, snapshot or type.
        clone.fldValue=null;
        clone.fldValueBeforeOpen=null;
        clone.isClientOnChange=false;
        clone.fldType=null;
        return clone;
    }
    
    public Bandbox() {
        super();
        init();
    }
    public Bandbox(String value) throws WrongValueException {
        super(value);
        init();
    }
    private void init() {
        addEventListener("onOpen", OnOpenListener.INS);
        // Searchbox instances do not get the onChange listener.
        if(!(this instanceof Searchbox))
            addEventListener("onChange", OnChangeListener.INS);
    }
    
    private static class OnOpenListener implements EventListener{
        /**
         * A single stateless instance is shared by every box; each call gets its box from the
         * event target.
         */
        private static final OnOpenListener INS=new OnOpenListener();
        @Override
        public void onEvent(Event baseEvent) throws Exception {
            OpenEvent event=(OpenEvent)baseEvent;
            Bandbox box=(Bandbox)event.getTarget();
            if(event.isOpen()){
                box.fldValueBeforeOpen=box.fldValue;
            }else{
                // For example, with value A at open and B at close, a change is reported; if the
                // value is still A, nothing is reported.
                if(!ObjectUtils.equals(box.fldValue, box.fldValueBeforeOpen))
                    EGridLikeEditCtrler.handleChangedEvent((InputableElement)event.getTarget());
                box.fldValueBeforeOpen=null;
            }
        }
    }
    private static class OnChangeListener implements EventListener{
        private static final OnChangeListener INS=new OnChangeListener();
        @Override
        public void onEvent(Event baseEvent) throws Exception {
            InputEvent event=(InputEvent)baseEvent;
            Bandbox box=(Bandbox)baseEvent.getTarget();
            // Multi-value boxes are made readonly in setFldType, so their typed text is not turned
            // into a value here.
            if(box.singleValue){
                String newValue=event.getValue();
                if(box.useMapBean){
                    MapBean vbean=new MapBean();
                    // The typed text, passed through EditCtrler.fix0char, is stored under boxFld
                    // in a new MapBean.
                    vbean.putAsInitial(box.boxFld, EditCtrler.fix0char(newValue));
                    box.setSelectedValue(vbean);
                }else{
                    box.setSelectedValue(newValue);
                }
                log.debug("onChange fldValue={},pValue={},nValue={},text={}",
                        box.getRawFldValue(),event.getPreviousValue(),event.getValue()
                        ,box.getText());
            }
        }
    }

    void setFldType(Class fldType) {
        this.fldType = fldType;
        // isAssignableFrom is true when fldType is MapBean or one of its supertypes, such as
        // Object.
        useMapBean=fldType.isAssignableFrom(MapBean.class);
        // && binds tighter than ||. For example, a MapBean type with fld "code,name" is not
        // single-value and becomes readonly, while a String type is always single-value. fld is
        // read only when useMapBean is true.
        this.singleValue = useMapBean&&fld.indexOf(',')<0||fldType.isAssignableFrom(String.class);
        if(!singleValue){
            setReadonly(true);
        }
    }

    @Override
    public void beforeChildAdded(Component child, Component refChild) {
        // Only Bandpopup children are accepted, and no more than one dropdown.
        ComponentUtils.checkIsChildAcceptable(this, child, Bandpopup.class);
        ComponentUtils.checkIfMoreThanOneChild(this, child, super.getDropdown());
    }
    @Override
    public void validate() {
        // Calls the superclass getValue, not the deprecated override below, which only returns the
        // text.
        super.getValue();//通过getValue执行校验
    }
    @Override
    protected void validate(Object value) throws WrongValueException {
        if(isClientOnChange){//客户端引起的onchange不执行validate
        }else{
            super.validate(value);
        }
    }
    @Override
    public String getFld() {
        return fld;
    }

    @Override
    public void setFld(String entityPropertyName) {
        this.fld=entityPropertyName;
        // A comma list is never used as boxFld, and boxFld defaults only when unset. For example,
        // setFld("code") sets boxFld to "code", while setFld("code,name") leaves it alone.
        if(fld!=null&&fld.indexOf(',')<0&&boxFld==null)
            boxFld=fld;
    }
    
    public String getBoxFld() {
        return boxFld;
    }
    public void setBoxFld(String boxFld) {
        this.boxFld = boxFld;
    }

    @Override
    public void setRawFldValue(Object value) {
        this.fldValue = value;
        // A null value shows as empty text.
        if(value==null)
            super.setRawValue("");
        else{
            // Strings, or any value when boxFld is unset, are shown with toString; other values
            // show their boxFld properties.
            if(boxFld==null||value instanceof String)
                super.setRawValue(value.toString());
            else
                setRawText(BeanUtils.getCombinedPropertysAsString(fldValue, boxFld));
        }
    }
    @Override
    public Object getRawFldValue() {
        return fldValue;
    }
    
    public Object getRawSelectedValue() {
        return fldValue;
    }
    public void setRawSelectedValue(Object value) {
        setRawFldValue(value);
    }
    public Object getSelectedValue() {
        // The current text is validated first, so invalid text can throw WrongValueException
        // before any value is returned.
        validate();
        return fldValue;
    }
    public void setSelectedValue(Object value) {
        // Validation comes before the store, so a rejected value leaves fldValue unchanged.
        validate(value);
        setRawSelectedValue(value);
    }
    
    /**
     * The deprecated text accessors work on the text, not on fldValue.
     */
    @Deprecated
    public void setValue(String value) throws WrongValueException {
        setText(value);
    }
    @Deprecated
    public String getValue() throws WrongValueException {
        return getText();
    }
    
    @Deprecated
    public void setRawValue(Object value) {
        setRawFldValue(value);
    }
    @Deprecated
    public Object getRawValue() {
        return fldValue;
    }
    
    public void setRawText(String value) {
        setRawText(value, true);
    }
    void setRawText(String value,boolean handleChange) {
        if(value!=null)
            value=value.replaceAll("\\\r*\\\n", "");
        super.setRawValue(value);
    }
    @Override
    public void setText(String value) throws WrongValueException {
        super.setText(value);
        // Every setText call reports a change to the grid-like edit controller.
        EGridLikeEditCtrler.handleChangedEvent(this);
    }
    
    
    @Override
    public List getChildren() {
        return super.getChildren();
    }
    //覆盖
    public void service(AuRequest request, boolean everError) {
        String cmd = request.getCommand();
        if(cmd.equals("onChange"))
            isClientOnChange=true;
        try {
            super.service(request, everError);
        } finally {
            // The reset is in finally, so the flag is cleared even if super.service throws.
            if(cmd.equals("onChange"))
                isClientOnChange=false;
        }
    }    


}
