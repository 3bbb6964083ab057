/*
 * Border layout that fills its parent and holds at most one region per position. The add methods
 * build a titled, bordered region through initRegion and attach it. Every region except Center is
 * also made splittable and collapsible. beforeChildAdded rejects any child that is not one of the
 * five region types and any second region for a position already filled.
 */
package com.ixvito.base.zk.zul;

import org.zkoss.zk.ui.Component;

class Borderlayout extends org.zkoss.zul.Borderlayout {
	public Borderlayout() {
		setWidth("100%");
		setHeight("100%");
	}
	
	public void addCenter(String title) {
		initRegion(new Center(), title).setParent(this);
	}
	
	public void addNorth(String title) {
		initRegion(new North(), title).setParent(this);
	}
	
	public void addSouth(String title) {
		initRegion(new South(), title).setParent(this);
	}
	
	public void addEast(String title) {
		initRegion(new East(), title).setParent(this);
	}
	
	public void addWest(String title) {
		initRegion(new West(), title).setParent(this);
	}
	
	public LayoutRegion initRegion(LayoutRegion region, String title) {
		region.setTitle(title);
		region.setBorder("true");
		if(!(region instanceof Center)) {
			region.setSplittable(true);
			region.setCollapsible(true);
		}
		return region;
	}
	
	@Override
	public void beforeChildAdded(Component child, Component ref) {
		ComponentUtils.checkIsChildAcceptable(this, child, 
				North.class, South.class, East.class, West.class, Center.class);
		
		ComponentUtils.checkIfMoreThanOneChild(this, child, 
				super.getNorth(), super.getSouth(), super.getEast(), super.getWest(), super.getCenter());
	}
}
