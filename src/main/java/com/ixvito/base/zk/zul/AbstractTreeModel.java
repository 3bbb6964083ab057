package com.ixvito.base.zk.zul;

/**
 * Base of this package's tree models. Listener bookkeeping, selection and open paths come from
 * {@link org.zkoss.zul.AbstractTreeModel}; subclasses supply the root and the tree structure.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractTreeModel extends org.zkoss.zul.AbstractTreeModel implements TreeModel {

	/**
	 * The root kept by the ZK base class is null, so subclasses must override getRoot, getChild
	 * and getPath instead of relying on it.
	 */
	public AbstractTreeModel() {
		super(null);
	}

	/**
	 * Notifies the tree data listeners.
	 * @param type the event type, one of the TreeDataEvent constants
	 * @param path the path of the parent node whose children changed
	 * @param from the index of the first changed child
	 * @param to the index of the last changed child
	 */
	protected void fireTreeDataListeners(int type, int[] path, int from, int to) {
		fireEvent(type, path, from, to);
	}

}
