package com.ixvito.base.zk.zul;

import org.zkoss.zk.ui.Component;

/**
 * Component that exposes its ListModel for reading and replacing.
 */
interface ModelContainer extends Component {
	/** Returns the list model associated with this component.
	 */
	public ListModel getModel();
	/** Sets the list model associated with this component.
	 */
	public void setModel(ListModel model);
}
