/*
 * Tree model interface that redeclares the listener registration methods of ZK's TreeModel.
 */
package com.ixvito.base.zk.zul;

import org.zkoss.zul.event.TreeDataListener;

public interface TreeModel extends org.zkoss.zul.TreeModel {

	void addTreeDataListener(TreeDataListener l);

	void removeTreeDataListener(TreeDataListener l);
}
