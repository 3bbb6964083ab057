package com.ixvito.base.zk.zul;

import java.util.Map;

/**
 * Mark an editable window be a co-save form style window
 */
public interface CoSaveFormStyleWindow {
	
	/**
	 * Do commit after co-saving
	 */
	public void doCommit() throws Exception;

	/**
	 * Do rollback when co-saving fails
	 */
	public void doRollback(Exception e, Map map);
}
