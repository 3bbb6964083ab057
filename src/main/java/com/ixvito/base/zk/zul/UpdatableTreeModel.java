package com.ixvito.base.zk.zul;

/**
 * Tree model whose children can be added, removed or replaced under a given parent.
 */
public interface UpdatableTreeModel extends TreeModel {
	/**
	 * Adds a new child to the callers model and sets the right parent and child
	 * @param parent the parent, which is a child of model
	 * @param newChild the child, which is a child of parent
	 */
	void addChild(Object parent, int index, Object newChild);

	/**
	 * Removes the child from node parent.
	 */
	boolean removeChild(Object parent, Object child);

	/**
	 * Set a child of parent
	 * @param parent, the parent
	 * @param newChild, the child
	 * @return true if update success
	 */
	boolean updateChild(Object parent, Object newChild);
}
