package com.ixvito.base.zk.zul;

/**
 * Adds overloads typed to this package's Treeitem, a render without data and a preparation step to
 * the stock renderer.
 */
public interface TreeitemRenderer extends org.zkoss.zul.TreeitemRenderer {

	/**
	 * Creates and renders the child components for the specified data.
	 *
	 * @param row
	 *            the tree item to render
	 * @param data
	 *            the data to render
	 */
	void render(Treeitem row, Object data);

	/**
	 * Renders the specified tree item.
	 * @param row the row to render
	 */
	void render(Treeitem row);

	/**
	 * Prepares to render the specified tree item.
	 */
	void prepareItem(Treeitem item);
}
