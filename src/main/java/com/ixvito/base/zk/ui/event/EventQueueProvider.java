/*
 * Subclasses ZK's EventQueueProviderImpl, and each lookup and remove overload, whether keyed by
 * scope name, session or web application, hands its arguments unchanged to the superclass. Queue
 * lookup and removal therefore behave exactly as in the stock provider.
 */
package com.ixvito.base.zk.ui.event;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.impl.EventQueueProviderImpl;

class EventQueueProvider extends EventQueueProviderImpl {

	/**
	 * The autoCreate flag is passed through untouched, so creation of missing queues follows the
	 * superclass.
	 */
	@Override
	public EventQueue lookup(String name, String scope, boolean autoCreate) {
		return super.lookup(name, scope, autoCreate);
	}

	@Override
	public EventQueue lookup(String name, Session sess, boolean autoCreate) {
		return super.lookup(name, sess, autoCreate);
	}

	@Override
	public EventQueue lookup(String name, WebApp wapp, boolean autoCreate) {
		return super.lookup(name, wapp, autoCreate);
	}

	@Override
	public boolean remove(String name, String scope) {
		return super.remove(name, scope);
	}

	@Override
	public boolean remove(String name, Session sess) {
		return super.remove(name, sess);
	}

	@Override
	public boolean remove(String name, WebApp wapp) {
		return super.remove(name, wapp);
	}
}
