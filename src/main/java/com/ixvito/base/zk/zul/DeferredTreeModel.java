/*
 * Holds a tree whose child lists are fetched lazily. When a read asks for a parent's children and
 * none are cached, each registered load listener receives a LoadChildrenEvent, the children it
 * supplies are copied into the cache, and the loaded listeners are then notified. getChildCount,
 * isLeaf, getChild and getIndexOfChild all go through that lazy lookup. addChild, removeChild and
 * updateChild edit the cached lists directly and report each change through fireTreeDataListeners
 * with the parent's path. getPath searches only the cache, while unSetChildren and
 * clearAllChildren drop cached lists so the next read reloads them.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.ui.event.LoadChildrenEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.EventListener;

/**
 * A tree model whose children are loaded on demand through listeners.
 */
public class DeferredTreeModel extends AbstractTreeModel implements
		UpdatableTreeModel {
	/** Defines a logger. */
	private static final Logger log = LoggerFactory
			.getLogger(DeferredTreeModel.class);

	//the field of cache data,mapping the parent to a list of children of the parent.
	private final ChildrenInfo childrenInfo = new ChildrenInfo();

	/** The invisible root node. */
	private static final Object UN_VISIBLE_ROOT = new Object();

	/**
	 * Asked in registration order to supply a parent's children; with several listeners, the last
	 * one's result is what stays cached.
	 */
	private final List<EventListener> onLoadChildrenListeners = new ArrayList<>();
	/**
	 * Notified once loading for a parent has finished; each receives a null event.
	 */
	private final List<EventListener> onLoadedChildrenListeners = new ArrayList<>();

	@Override
	public final boolean isLeaf(Object node) {
		// Counting may trigger a load, so asking whether an unloaded node is a leaf fetches its
		// children first.
		if (getChildCount(node) == 0)
			return true;
		else
			return false;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Returns -1 both when the parent has no children and when the child is not among them;
		// matching uses equals.
		List children = getLoadedChildren(parent);
		if (children != null) {
			return children.indexOf(child);
		} else
			return -1;
	}

	@Override
	public Object getRoot() {
		return this.UN_VISIBLE_ROOT;
	}

	@Override
	public final Object getChild(Object parent, int index) {
		List children = getLoadedChildren(parent);
		return children.get(index);
	}

	@Override
	public final int getChildCount(Object parent) {
		List children = getLoadedChildren(parent);
		return children == null ? 0 : children.size();
	}

	/**
	 * Only a cache miss fires the load listeners; a list cached as empty counts as loaded and is
	 * not reloaded. If no listener supplies children, null is returned.
	 */
	private List getLoadedChildren(Object parent) {
		List children = childrenInfo.get(parent);
		if (children == null) {
			fireOnLoadChildrenListeners(parent);
			children = childrenInfo.get(parent);
		}
		return children;
	}

	/**
	 * A null collection removes the entry so the next read loads again; otherwise a new ArrayList
	 * copy is stored, so later edits never touch the listener's collection.
	 */
	private void setChildren(Object parent, Collection children) {
		if (children == null)
			childrenInfo.remove(parent);
		else
			childrenInfo.put(parent, new ArrayList(children));
	}

	/**
	 * Clears every cached descendant first, then stores null for the parent, which get reports as
	 * a miss, so the next read reloads it.
	 */
	void unSetChildren(Object parent) {
		List children = childrenInfo.get(parent);
		if (children != null)
			for (Object child : children) {
				unSetChildren(child);
			}
		childrenInfo.put(parent, null);
	}

	/**
	 * Also forgets children added with addChild; every later read reloads from the listeners.
	 */
	void clearAllChildren() {
		childrenInfo.clear();
	}

	/**
	 * Adds a child to a parent at the location determined by index.
	 * 
	 * @param parent
	 *            the parent.
	 * @param index
	 *            the index. If its out of range or negative, the child will be
	 *            appended to the end.
	 * @param child
	 *            the child to be appended.
	 */
	@Override
	public void addChild(Object parent, int index, Object child) {
		if (parent == null)
			throw new IllegalArgumentException("parent cannot be null");
		else if (child == null)
			throw new IllegalArgumentException("child cannot be null");

		// An unloaded parent gets a new empty list, so adding under it fires no load, and later
		// reads see only the added children.
		ArrayList children = childrenInfo.get(parent);
		if (children == null) {
			children = new ArrayList();
			childrenInfo.put(parent, children);
		}

		// Example: with 3 children, an index of 5 or -1 becomes 3, appending the child.
		if (index < 0 || index > children.size())
			index = children.size(); // as append
		children.add(index, child);
		int[] nodePath = getPath(parent);
		super.fireTreeDataListeners(1, nodePath,
				index, index);
	}

	/** Removes a child from its parent.
	 * @return true if this node was removed.
	 */
	@Override
	public boolean removeChild(Object parent, Object child) {
		if (parent == null)
			throw new IllegalArgumentException("parent cannot be null");
		else if (child == null)
			throw new IllegalArgumentException("child cannot be null");

		ArrayList children = childrenInfo.get(parent);
		int index = -1;
		if (children != null)
			index = children.indexOf(child);
		if (index >= 0) {
			// The child's path must be taken before removal, because getPath only finds nodes
			// still in the cache.
			int[] childPath = getPath(child);
			removeSelectionPath(childPath);
			children.remove(child);
			int[] nodePath = getPath(parent);
			super.fireTreeDataListeners(2,
					nodePath, index, index);
		}
		return (index >= 0);
	}

	/** Updates a child. */
	@Override
	public boolean updateChild(Object parent, Object child) {
		if (parent == null)
			throw new IllegalArgumentException("parent cannot be null");
		else if (child == null)
			throw new IllegalArgumentException("child cannot be null");

		ArrayList children = childrenInfo.get(parent);
		int index = -1;
		if (children != null)
			index = children.indexOf(child);
		if (index >= 0) {
			// The equal element found by indexOf is replaced by the given instance.
			children.set(index, child);
			int[] nodePath = getPath(parent);
			super.fireTreeDataListeners(0,
					nodePath, index, index);
		}
		return (index >= 0);
	}

	void addOnLoadChildrenListener(EventListener listener) {
		onLoadChildrenListeners.add(listener);
	}

	boolean removeOnLoadChildrenListener(EventListener listener) {
		return onLoadChildrenListeners.remove(listener);
	}

	void addOnLoadedChildrenListener(EventListener listener) {
		onLoadedChildrenListeners.add(listener);
	}

	boolean removeOnLoadedChildrenListener(EventListener listener) {
		return onLoadedChildrenListeners.remove(listener);
	}

	/**
	 * Each load listener gets its own event with a null source. Checked exceptions are wrapped in
	 * UiException and runtime ones rethrown, and either stops the remaining listeners.
	 */
	private void fireOnLoadChildrenListeners(Object parent) {
		for (EventListener listener : onLoadChildrenListeners) {
			try {
				LoadChildrenEvent event = new LoadChildrenEvent(null, parent);
				listener.onEvent(event);
				Collection children = event.getChildren();
				setChildren(parent, children);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new UiException(e);
			}
		}

		for (EventListener listener : onLoadedChildrenListeners) {
			try {
				listener.onEvent(null);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new UiException(e);
			}
		}
	}

	@Override
	public Object getChild(int[] path) {
		// A null path gives null and an empty path gives the root.
		if (path == null)
			return null;

		Object parent = getRoot();
		if (path.length == 0)
			return parent;

		Object node = null;
		int childCount = _childCount(parent);

		// Each index is checked against the current parent's child count. Example: root [a,b] with
		// b [c]: path {1,0} returns c, while {0,0} returns null because a has no children and is
		// not the last step.
		for (int i = 0; i < path.length; ++i) {
			if (path[i] < 0 || path[i] >= childCount)
				return null; // out of index
			else {
				node = getChild(parent, path[i]);
				if (node != null && (childCount = _childCount(node)) > 0)
					parent = node;
				else if (i != path.length - 1)
					return null; // out of range
			}
		}
		return node;
	}

	private int _childCount(Object parent) {
		return getChildCount(parent);
	}

	/**
	 * Example: root [a,b] with b [c] gives {1,0} for c; the root or a node not in the cache gives
	 * an empty array.
	 */
	@Override
	public int[] getPath(Object child) {
		final List<Integer> path = new ArrayList<Integer>();
		dfSearch(path, getRoot(), child);

		final int[] ipath = new int[path.size()];
		for (int j = 0; j < ipath.length; ++j)
			ipath[j] = path.get(j).intValue();
		return ipath;
	}

	/** Search depth-first. */
	private boolean dfSearch(List<Integer> path, Object node, Object target) {
		if (node.equals(target))
			return true;

		List children = childrenInfo.get(node);
		for (int i = 0, size = children == null ? 0 : children.size(); i < size; ++i) {
			if (dfSearch(path, children.get(i), target)) {
				path.add(0, new Integer(i));
				return true;
			}
		}
		return false;
	}

	/**
	 * Two parallel lists where parents[i] owns childrenCache[i], found by linear equals scans;
	 * every change must touch both lists at the same position.
	 */
	private static class ChildrenInfo {

		private List<Object> parents = new ArrayList<Object>();

		private List<ArrayList> childrenCache = new ArrayList<ArrayList>();

		/**
		 * A new parent is appended to both lists together; an existing one has its list replaced,
		 * possibly with null.
		 */
		public synchronized void put(Object parent, ArrayList children) {
			int i = parents.indexOf(parent);
			if (i < 0) {
				parents.add(parent);
				i = parents.size() - 1;
				childrenCache.add(i, children);
			} else
				childrenCache.set(i, children);
		}

		public ArrayList get(Object parent) {
			int i = parents.indexOf(parent);
			if (i < 0)
				return null;
			return childrenCache.get(i);
		}

		public ArrayList remove(Object parent) {
			int i = parents.indexOf(parent);
			if (i < 0)
				return null;
			ArrayList old = childrenCache.get(i);

			parents.remove(i);
			childrenCache.remove(i);

			return old;
		}

		public void clear() {
			this.parents.clear();
			this.childrenCache.clear();
		}
	}
}
