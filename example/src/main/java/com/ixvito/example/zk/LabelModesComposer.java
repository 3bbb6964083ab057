package com.ixvito.example.zk;

import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.util.MapUtils;
import com.ixvito.base.zk.zul.Form;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.ListModelList;
import com.ixvito.example.dao.hibernate.DAOFactoryImpl;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The label modes page: shows the first order; its remark is mapped to a caption; a button asks a label
 * for a mode it does not have.
 */
public class LabelModesComposer extends SelectorComposer<Component> {

	@Wire
	private Form form;
	@Wire
	private Label mapped;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		mapped.setParseMap(MapUtils.newHashMap("First order", "1st order"));
		DAOFactoryImpl daoFactory = (DAOFactoryImpl) BaseDAOHelper.generateDAOFactory(LabelModesComposer.class);
		form.setModel(new ListModelList(daoFactory.getOrderDAO().queryOrders("SO-0001", null)));
	}

	@Listen("onClick = #badMode")
	public void badMode() {
		mapped.setMode("percent");
	}
}
