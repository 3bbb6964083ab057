/*
 * Keeps one masking component per page, stored as a page attribute, that records by uuid which
 * components are masked and tells the client widget which masks to add or remove. addMaskOn and
 * removeMaskOn change the masked set, disable or re-enable buttons and inputable elements, and
 * queue each uuid in one of two pending lists that are pushed with smartUpdate. The client
 * confirms through onAfterAddMask and onAfterRemoveMask, which drop finished uuids from the
 * pending lists. renderProperties sends whatever is still pending when the widget is rendered in
 * full. A uuid sits in at most one pending list at a time, because each call removes it from the
 * opposite list first.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zkoss.json.JSONArray;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class Mask extends AbstractComponent {
    private static final Logger log = LoggerFactory.getLogger(Mask.class);

    /**
     * Page attribute key under which the page's instance is stored, so init finds at most one Mask
     * per page.
     */
    private static final String INS_KEY = "com.ixvito.base.zk.zul.MaskIns";
    
    /**
     * Uuids of components currently masked; isMasked reads this set, and both public methods use
     * it to skip repeated calls.
     */
    private final JSONArray maskedComps = new JSONArray(); 
    
    /**
     * Uuids whose mask was requested but not yet confirmed by the client; the whole list goes out
     * on each addMaskOn and again in renderProperties.
     */
    private final JSONArray addMaskComps = new JSONArray(); 

    /**
     * Removal counterpart of addMaskComps, emptied as onAfterRemoveMask reports uuids done.
     */
    private final JSONArray removeMaskComps = new JSONArray();
    
    /**
     * Private, so instances come only from init, which attaches the new component to the page and
     * stores it under INS_KEY.
     */
    private Mask(Page page) {
        setPage(page);
        setWidgetClass("pcc.base.zul.Mask");
    }
    
    /**
     * Takes the page from the first argument that has one, falling back to the first page of the
     * current execution's desktop, then returns that page's instance or creates it. It returns
     * null only when no page is found and every argument is null; if no page is found and at least
     * one argument is non-null, it throws NullPointerException. A call can attach a new Mask to
     * the page as a side effect, even when it comes from isMasked.
     */
    private static Mask init(Component... comps){
        Page page = null;
        boolean allCompIsNull=true;
        for (Component comp : comps) {
            // The flag flips at most once, so it records whether any argument seen so far is
            // non-null, not only the one that supplies the page.
            if(allCompIsNull && comp != null){
                allCompIsNull = false;
            }
            
            if(comp != null && comp.getPage() != null){
                page = comp.getPage();
                break;
            }
        }

        if(page == null){
            page = Executions.getCurrent().getDesktop().getFirstPage();
        }
        
        if(page == null){
            if(allCompIsNull){
                return null;
            }else{
                throw new NullPointerException("Set Page of components first.");
            }
        }

        Mask ins = (Mask) page.getAttribute(INS_KEY);
        if(ins == null){
            ins = new Mask(page);
            page.setAttribute(INS_KEY, ins);
        }
        
        return ins;
    }
    
    @Override
    public List getChildren() {
        return super.getChildren();
    }

    /**
     * True only when the component's uuid is in the masked set of its page's instance; a null
     * component or an unresolvable page gives false.
     */
    public static boolean isMasked(Component comp){
        if(comp == null){
            return false;
        }
        Mask ins = init(comp); 
        if(ins == null){
            return false;
        }
        
        return ins.maskedComps.contains(comp.getUuid());
    }
    /**
     * Masks each non-null component that is not already masked: it records the uuid, disables an
     * org.zkoss.zul.Button or InputableElement that is still enabled, and queues the uuid for the
     * client. Null entries and repeats are skipped, and no update is sent when nothing new was
     * queued.
     */
    public static void addMaskOn(Component... components){
        if(components == null||components.length==0){
            return ;
        }
        Mask ins = init(components);
        if(ins == null){
            return ;
        }

        List<Component> updated = new ArrayList<Component>();
        
        for (Component comp : components) {
            if(comp == null){
                continue;
            }
            
            if(ins.maskedComps.contains(comp.getUuid())){
                continue;
            }
            
            ins.maskedComps.add(comp.getUuid());
            
            if(comp instanceof org.zkoss.zul.Button){
                org.zkoss.zul.Button btn = (org.zkoss.zul.Button)comp;
                if(!btn.isDisabled()){
                    btn.setDisabled(true);
                }
            }else if(comp instanceof InputableElement){
                InputableElement ie = (InputableElement)comp;
                if(!ie.isDisabled()){
                    ie.setDisabled(true);
                }
            }
            
            // Cancels a pending removal for the same component, so a remove followed by an add
            // before the client answers ends with only the add being sent.
            ins.removeMaskComps.remove(comp.getUuid());
            if(!ins.addMaskComps.contains(comp.getUuid())){
                ins.addMaskComps.add(comp.getUuid());
                updated.add(comp);
            }
        }

        if(updated.isEmpty()){
            return ;
        }

        // The whole pending list is sent, so uuids from earlier calls that the client has not yet
        // confirmed go out again together with the new ones.
        ins.smartUpdate("addMask", ins.addMaskComps);
        if(log.isDebugEnabled()){
            log.debug("addMaskOn components={}",getCompsString(updated));
        }
    }
    
    /**
     * Reverse of addMaskOn, applied only to components in the masked set; any other component is
     * left untouched, including its disabled state.
     */
    public static void removeMaskOn(Component... components){
        if(components == null||components.length==0){
            return ;
        }
        Mask ins = init(components);
        if(ins == null){
            return ;
        }

        List<Component> updated = new ArrayList<Component>();
        
        for (Component comp : components) {
            if(comp == null){
                continue;
            }
            if(!ins.maskedComps.contains(comp.getUuid())){
                continue;
            }
            
            ins.maskedComps.remove(comp.getUuid());
            
            
            if(comp instanceof org.zkoss.zul.Button){
                org.zkoss.zul.Button btn = (org.zkoss.zul.Button)comp;
                if(btn.isDisabled()){
                    btn.setDisabled(false);
                }
            }else if(comp instanceof InputableElement){
                InputableElement ie = (InputableElement)comp;
                if(ie.isDisabled()){
                    ie.setDisabled(false);
                }
            }
            
            // Cancels a pending add for this uuid before queuing the removal.
            ins.addMaskComps.remove(comp.getUuid());
            if(!ins.removeMaskComps.contains(comp.getUuid())){
                ins.removeMaskComps.add(comp.getUuid());
                updated.add(comp);
            }
        }
        
        if(updated.isEmpty()){
            return;
        }

        ins.smartUpdate("removeMask", ins.removeMaskComps);
        if(log.isDebugEnabled()){
            log.debug("removeMaskOn components={}",getCompsString(updated));
        }
    }
    
    /**
     * On a full render both pending lists are written, so a widget created after the updates still
     * receives the masks and removals not yet confirmed.
     */
    @Override
    protected void renderProperties(ContentRenderer renderer)
            throws IOException {
        super.renderProperties(renderer);
        if(log.isDebugEnabled()){
            log.debug("renderProperties addMaskComps={},removeMaskComps={}",getCompsStringByUuid(addMaskComps),getCompsStringByUuid(removeMaskComps));
        }
        render(renderer, "addMask", addMaskComps);
        render(renderer, "removeMask", removeMaskComps);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void service(AuRequest request, boolean everError) {
        final String name = request.getCommand();
        // The client reports the uuids it has applied. Removing them from the pending list keeps
        // later updates and renders from sending them again. Any other command goes to the base
        // class.
        if ("onAfterAddMask".equals(name)){
            final Map data = request.getData();
            JSONArray done = (JSONArray)data.get("");

            addMaskComps.removeAll(done);
            if(log.isDebugEnabled()){
                log.debug("onAfterAddMask done={}",getCompsStringByUuid(done));
            }
        }else if ("onAfterRemoveMask".equals(name)){
            final Map data = request.getData();
            JSONArray done = (JSONArray)data.get("");

            removeMaskComps.removeAll(done);
            if(log.isDebugEnabled()){
                log.debug("onAfterRemoveMask done={}",getCompsStringByUuid(done));
            }
        }else{
            super.service(request, everError);
        }
    }
    
    /**
     * Builds a debug string for a list of uuids, resolving each one on this instance's desktop; a
     * uuid with no live component prints as null(uuid).
     */
    private String getCompsStringByUuid(JSONArray uuids){
        List<String> compList = new ArrayList<String>();
        for (Object uuid : uuids) {
            Component comp = getDesktop().getComponentByUuidIfAny(uuid.toString());
            if(comp == null){
                compList.add(new StringBuilder("null(").append(uuid.toString()).append(")").toString());
                continue;
            }
            compList.add(getCompsString(comp));
        }
        
        return compList.toString();
    }
    
    private static String getCompsString(List<Component> comps){
        List<String> compList = new ArrayList<String>();
        if(comps != null){
            for (Component comp : comps) {
                compList.add(getCompsString(comp));
            }
        }
        
        return compList.toString();
    }
    
    /**
     * Formats one component for logs as <SimpleClassName uuid id label>. For example, a Textbox
     * with uuid u5 and id name gives <Textbox u5 name>. A blank id is omitted; zul buttons add
     * their label, or their tooltip text when the label is blank.
     */
    private static String getCompsString(Component comp){
        if(comp == null){
            return "null";
        }
        
        // Components of this package's Button type print with their own toString instead of this
        // format.
        if(comp instanceof Button){
            return comp.toString();
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(comp.getClass().getSimpleName()).append(' ').append(comp.getUuid());
        if(!StringUtils.isBlank(comp.getId())){
            sb.append(' ').append(comp.getId());
        }
        
        if(comp instanceof org.zkoss.zul.Button){
            org.zkoss.zul.Button btn = (org.zkoss.zul.Button)comp;
            if(!StringUtils.isBlank(btn.getLabel())){
                sb.append(' ').append(btn.getLabel());
            }else if(!StringUtils.isBlank(btn.getTooltiptext())){
                sb.append(' ').append(btn.getTooltiptext());
            }
        }
        sb.append('>');
        
        return sb.toString();
    }

}
