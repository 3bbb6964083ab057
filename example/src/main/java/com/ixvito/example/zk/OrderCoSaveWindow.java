package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.zk.zul.CoSaveFormStyleWindow;
import com.ixvito.base.zk.zul.FormMasterAndGridDetailWindow;

import java.util.Map;

/**
 * The co-saving order window: the order form and its lines are saved in one transaction, which
 * this window commits, or rolls back when any of them fails.
 */
public class OrderCoSaveWindow extends FormMasterAndGridDetailWindow implements CoSaveFormStyleWindow {

	@Override
	public void doCommit() throws Exception {
		BaseDAOHelper.generateDAOFactory(OrderCoSaveWindow.class).commit();
	}

	@Override
	public void doRollback(Exception e, Map map) {
		BaseDAOHelper.generateDAOFactory(OrderCoSaveWindow.class).rollback();
	}
}
