/*
 * Adapts a map from each parent to its list of children into a ZK tree model, using a hidden
 * shared object as the root. A second map from each child to its parent lets getPath climb to the
 * root. addChild, removeChild and updateChild change the lists in place and send tree data events
 * to listeners. Subclasses use the package-private constructor and then supply both maps through
 * init.
 */
package com.ixvito.base.zk.zul;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.zkoss.zul.event.TreeDataEvent;

/**
 * A {@link HashMap} to {@link org.zkoss.zul.TreeModel} adapter.
 */
public class MapTreeModel extends AbstractTreeModel implements UpdatableTreeModel {
	/**
	 * Hidden root shared by all instances; it is compared by identity in getPath.
	 */
	private static final Object UN_VISIBLE_ROOT = new Object();
	private HashMap<Object, List> data;
	/**
	 * Maps each child to its parent; getPath depends on it matching the lists in data.
	 */
	private HashMap parentInfo = new HashMap();
	
	/**
	 * Leaves data null, so init must be called before the model is used.
	 */
	MapTreeModel() {}
	
	void init(HashMap<Object,List> data, HashMap parentInfo) {
		this.data = data;
		this.parentInfo = parentInfo;
	}
	
	/**
	 * 构建树型结构模型
	 * @param data 数据
	 */
	public MapTreeModel(HashMap<? extends Object,List> data) {
		// Copies the outer map only; the child lists are shared with the caller's map.
		this.data = new HashMap<Object, List>(data);
		boolean hasRoot = this.data.containsKey(getRoot());
    	if (!hasRoot) {
    		this.data.put(getRoot(), new ArrayList());
    	}
		Set parents = this.data.keySet();
		for (Object parent: parents) {
			List children = this.data.get(parent);
			if (children != null) {
				for (Object child: children) {
					parentInfo.put(child, parent);
				}
			}
			// Keys that are not yet recorded as a child get the root as parent. A later key whose
			// list contains them replaces this entry, so the result does not depend on iteration
			// order.
			if (!parentInfo.containsKey(parent)) {
				parentInfo.put(parent, getRoot());
			}
		}
	}

	@Override
	public boolean isLeaf(Object node) {
		if (getChildCount(node) == 0) return true;
		return false;
	}

	@Override
	public Object getChild(Object parent, int index) {
		List children = this.data.get(parent);
		if (children == null) return null;
		// An index outside the list throws IndexOutOfBoundsException.
		return children.get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		List children = this.data.get(parent);
		if (children == null) return 0;
		return children.size();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		List children = this.data.get(parent);
		if (children == null) return -1;
		return children.indexOf(child);
	}

	@Override
	public Object getRoot() {
		return UN_VISIBLE_ROOT;
	}

	@Override
	public Object getChild(int[] path) {
		Object node = getRoot();
		List children = this.data.get(node);
		// Example: path [1,0] picks the root's child at index 1, then that node's child at index
		// 0; null is returned if a node on the way has no child list.
		for(int i=0; i<path.length; i++) {
			if (children == null) return null;
			node = children.get(path[i]);
			children = this.data.get(node);
		}
		return node;
	}

	@Override
	public int[] getPath(Object child) {
		List<Integer> path = new ArrayList<Integer>();
		Object parent = null;
		// Each step looks up the parent and finds the child's index in the parent's list. A
		// missing entry gives -1, which throws.
		while (child != getRoot()) {
			parent = parentInfo.get(child);
			int index = getIndexOfChild(parent, child);
			if (index < 0) {
				throw new RuntimeException("The child is not in this model, or model data is not correct.");
			}
			// Indexes are inserted at the front, so the root-most index comes first.
			path.add(0,index);
			child = parent;
		}
		int[] rtn = new int[path.size()];
		for (int i=0; i< path.size(); i++) {
			rtn[i] = path.get(i);
		}
		return rtn;
	}

	@Override
	public void addChild(Object parent, int index, Object child) {
		if (parent == null) {
			throw new IllegalArgumentException("parent cannot be null");
		}else if (child == null) {
			throw new IllegalArgumentException("child cannot be null");
		}
		List children = this.data.get(parent);
		if (children == null) {
			children = new ArrayList();
			this.data.put(parent, children);
		}
		// An index outside the list appends the child; example: with 3 children, index 7 or -1
		// becomes 3.
		if (index < 0 || index > children.size()) {
			index = children.size();
		}
		children.add(index, child);
		parentInfo.put(child, parent);
		//通知监听器新增了子节点
		int[] nodePath = this.getPath(parent);
		super.fireTreeDataListeners(
			TreeDataEvent.INTERVAL_ADDED, nodePath, index, index);
	}

	@Override
	public boolean removeChild(Object parent, Object child) {
		if (parent == null) {
			throw new IllegalArgumentException("parent cannot be null");
		}else if (child == null) {
			throw new IllegalArgumentException("child cannot be null");
		}
		List children = this.data.get(parent);
		int index = -1;
		if (children != null) {
			index = children.indexOf(child);
		}
		if (index >= 0) {
			// The child's path is computed while the child is still in the list; after removal,
			// getPath could not find it.
			int[] childPath = this.getPath(child);
			removeSelectionPath(childPath);
			// The Object overload of remove takes out the first equal element, which is the one at
			// the index found above.
			children.remove(child);
			//通知监听器删除了子节点
			int[] nodePath = this.getPath(parent);
			super.fireTreeDataListeners(
				TreeDataEvent.INTERVAL_REMOVED, nodePath, index, index);
		}
		return (index >= 0);
	}
	
	@Override
	public boolean updateChild(Object parent, Object child) {
		if (parent == null) {
			throw new IllegalArgumentException("parent cannot be null");
		}else if (child == null) {
			throw new IllegalArgumentException("child cannot be null");
		}
		List children = this.data.get(parent);
		int index = -1;
		if (children != null) {
			index = children.indexOf(child);
		}
		if (index >= 0) {
			// The given object replaces the equal element at the same position. Example: a new
			// bean equal to the old one takes its place, and listeners get CONTENTS_CHANGED for
			// that index.
			children.set(index, child);
			int[] nodePath = this.getPath(parent);
			super.fireTreeDataListeners(
				TreeDataEvent.CONTENTS_CHANGED, nodePath, index, index);
		}
		return (index >= 0);
	}
	


}
