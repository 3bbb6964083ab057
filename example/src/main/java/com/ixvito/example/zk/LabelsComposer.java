/*
 * Labels page. After compose it queries every order and creates one component per order from a
 * classpath page, passing that order in as the argument "order". A button asks for a further page
 * from the classpath with no arguments.
 */
package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.util.MapUtils;
import com.ixvito.base.zk.ui.Executions;
import com.ixvito.base.zk.zul.Div;
import com.ixvito.example.bean.Order;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The labels page: one card per order, each created from a page on the classpath.
 */
public class LabelsComposer extends SelectorComposer<Component> {

	@Wire
	private Div cards;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		DAOFactoryImpl factory = (DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(LabelsComposer.class);
		for (Order order : factory.getOrderDAO().queryOrders(null, null)) {
			// Each card is added under the cards div, in the order queryOrders returns.
			Executions.createComponent("cp:com/ixvito/example/zk/orderCard.zul", cards, MapUtils.newHashMap("order", order));
		}
	}

	@Listen("onClick = #missingCard")
	public void missingCard() {
		// Uses the same classpath form and parent as the order cards but passes null instead of an
		// argument map.
		Executions.createComponent("cp:com/ixvito/example/zk/noSuchCard.zul", cards, null);
	}
}
