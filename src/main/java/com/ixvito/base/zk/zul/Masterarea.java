/*
 * Holds the master part of a master/detail layout. It accepts list boxes and forms as master
 * components plus one detail area, and records them as they are inserted so window code can reach
 * them through the package-level getters. beforeChildAdded rejects children according to the kind
 * of window that owns the space. setVisible allows hiding only inside three window types; while
 * the master is hidden, the detail area's layout region is resized to fill the space.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.BaseLabels;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

public class Masterarea extends FormStyleTitlableArea{
	/**
	 * Master components in insertion order, without duplicates; getMasterComp returns the first,
	 * and getMasterComps hands out this live list.
	 */
	private final List<Component> masterComps = new ArrayList<Component>();
	private Detailarea detailArea;
	/**
	 * When set, beforeChildAdded skips the single-master check.
	 */
	private boolean validateMasterCompByWindow;
	/**
	 * Visibility lives in this field only; neither isVisible nor setVisible calls the base
	 * component's visibility methods.
	 */
	private boolean visible = true;

	@Override
	List<Class> getAcceptableChildClass() {
		return CollectionUtils.newArrayList(Elistbox.class,Form.class,Listbox.class, Detailarea.class);
	}

	/**
	 * The list holds null until a Detailarea has been inserted.
	 */
	@Override
	List<Component> getOnlyOneAllowedChild() {
		return CollectionUtils.newArrayList(detailArea);
	}

	@Override
	boolean canAcceptMoreThanOneChild() {
		return true;
	}
	
	@Override
	public void beforeChildAdded(Component child, Component insertBefore) {
        super.beforeChildAdded(child, insertBefore);
        // Report-style windows take a plain Listbox but not an Elistbox, and form-style windows
        // take only the Elistbox kind of list box.
        if (getSpaceOwner() instanceof ReportStyleWindow && child instanceof Elistbox) {
            throw ExceptionHelper.getUnSupportedChildException(this, child, Listbox.class);
        }
        if (getSpaceOwner() instanceof FormStyleWindow && child instanceof Listbox && !(child instanceof Elistbox)) {
            throw ExceptionHelper.getUnSupportedChildException(this, child, Elistbox.class);
        }
	    // Any earlier master component, a Listbox included, blocks a further Elistbox or Form; a
	    // Listbox itself is never blocked by this check.
	    if(!validateMasterCompByWindow && ObjectUtils.instanceOfAny(child, Elistbox.class,Form.class) && masterComps.size()>0){
	        throw new UiException("Only one master component is allowed in MasterArea");
	    }
	}

	@Override
	public boolean insertBefore(Component child, Component refChild) {
		boolean result = super.insertBefore(child, refChild);
		if (result) {
		    // A later Detailarea replaces the stored one. Recording happens only after the base
		    // insert succeeds, so a rejected child is never tracked.
		    if(child instanceof Detailarea && detailArea != child){
		        this.detailArea = (Detailarea)child;
		    }else if (ObjectUtils.instanceOfAny(child,Elistbox.class,Form.class,Listbox.class) 
		            && !masterComps.contains(child)) {
		        masterComps.add(child);
            }
		}
		
		return result;
	}

	
    Component getMasterComp(){
	    if(masterComps.isEmpty()){
	        return null;
	    }
	    
		return masterComps.get(0);
	}
    
	List<Component> getMasterComps(){
		return masterComps;
	}
	
	Detailarea getDetailArea() {
		return detailArea;
	}

	void setValidateMasterCompByWindow(boolean validateMasterCompByWindow) {
		this.validateMasterCompByWindow = validateMasterCompByWindow;
	}

	public String getDefaultTitle(){
		return BaseLabels.getFormStyleAreaTitleOfMaster();
	}
	

	@Override
	public boolean isVisible() {
		return visible;
	}
	
    /**
     * Returns the previous value. Showing is always allowed. Hiding throws UiException unless the
     * ZUL parent, or the plain parent when there is none, is one of the three listed windows; when
     * it throws, the state is left unchanged.
     */
    @Override
    public boolean setVisible(boolean visible) {
        boolean old = this.visible;
        Component winParent = getZulParent()==null?getParent():getZulParent();
        if(!visible && !ObjectUtils.instanceOfAny(winParent, FormMasterAndGridDetailWindow.class,
                FormMasterAndTabDetailWindow.class,GridMasterAndTabDetailWindow.class)){
            throw new UiException(new StringBuilder("Unsupported to set this masterarea not visible in ").append(winParent).toString());
        }
        this.visible = visible;
        // Runs only when the value actually changes and a detail area has been inserted.
        if( visible ^ old && detailArea!=null){
            Component parent = detailArea.getRealParent();
            org.zkoss.zul.LayoutRegion layourRegion=null;
            if(parent!=null){
                // A Center parent sits two levels below the region to resize.
                if(parent instanceof Center){
                    layourRegion = (org.zkoss.zul.LayoutRegion)parent.getParent().getParent();
                }else if(parent instanceof org.zkoss.zul.LayoutRegion){
                    layourRegion = (org.zkoss.zul.LayoutRegion)parent;
                }
            }
            if(layourRegion!=null){
                // When the master is shown, the detail region gets back its own size and can be
                // split and collapsed. When it is hidden, the region takes 100% and can be neither
                // split nor collapsed.
                layourRegion.setSize(visible?detailArea.getSize():"100%");
                layourRegion.setSplittable(visible);
                layourRegion.setCollapsible(visible);
            }
        }
        
        return old;
    }
}
