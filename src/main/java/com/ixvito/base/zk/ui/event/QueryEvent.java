/*
 * Event named onQuery whose listeners can halt the query through the inherited continuable flag.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Component;

/**
 * 查询的事件
 * 
 * 
 */
public class QueryEvent extends StoppableActionEvent {

	public static final String EVENT_NAME = "onQuery";

	public QueryEvent(Component target) {
		super(EVENT_NAME, target, null);
	}

}
