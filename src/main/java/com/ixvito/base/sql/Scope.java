/*
 * Tracks an in-use flag; when destroyed it clears the flag and asks DAO to close this scope's
 * connections.
 */
package com.ixvito.base.sql;

import javax.annotation.PreDestroy;

public class Scope {
	private boolean isUsing;
	
	@PreDestroy
	public void finalize() {
		isUsing=false;
		DAO.closeScopeConnections(this);
	}

	boolean isUsing() {
		return isUsing;
	}

	void setUsing(boolean isUsing) {
		this.isUsing = isUsing;
	}
}
