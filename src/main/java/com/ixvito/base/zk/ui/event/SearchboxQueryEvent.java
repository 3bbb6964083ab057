/*
 * Event named onSearchboxQuery sent from a Searchbox with the typed condition; a listener runs the
 * search and hands the matches back through setResultEntities.
 */
package com.ixvito.base.zk.ui.event;

import com.ixvito.base.zk.zul.Searchbox;

import java.util.Collection;

import org.zkoss.zk.ui.event.Event;

/**
 * Searchbox查询的事件
 * 
 * 
 */
public class SearchboxQueryEvent extends Event {

	public static final String EVENT_NAME = "onSearchboxQuery";
	private final String condition;
	private Collection resultEntities;

	public SearchboxQueryEvent(Searchbox target, String condition) {
		super(EVENT_NAME, target, null);
		this.condition = condition;
	}

	/**
	 * Null until a listener sets the results.
	 */
	public Collection getResultEntities() {
		return resultEntities;
	}

	public void setResultEntities(Collection resultEntities) {
		this.resultEntities = resultEntities;
	}

	public String getCondition() {
		return condition;
	}

}
