/*
 * Builds a tree model from a flat list of MapBean rows linked by id and parent id. Rows with a
 * null parent id go under the root. Each other row is attached to the first row whose id equals
 * its parent id, and a row with no matching parent row is left out of the tree.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.MapBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A {@link List} of {@link MapBean} to {@link org.zkoss.zul.TreeModel} adapter.
 */
@SuppressWarnings("unchecked")
public class MapBeanListTreeModel extends MapTreeModel {
	/**
	 * 构建树型结构模型
	 * @param data 数据
	 * @param idColName 数据中主键列的名称
	 * @param parentIdColName 数据中父主键列的名称
	 */
	public MapBeanListTreeModel(List<MapBean> data, String idColName, String parentIdColName) {
		// map holds the children of each parent, and parentInfo records the parent of each child;
		// both are passed to init.
		HashMap<Object,List> map = new HashMap<Object,List>();
		HashMap parentInfo = new HashMap();
		for (MapBean child: data) {
			Object parentId = child.get(parentIdColName);
        	if (parentId == null) {
        		addChild(map, parentInfo, getRoot(), child);
        	}else {
        		// Linear search for the parent, so building takes time proportional to the square
        		// of the row count.
        		for (MapBean parent: data) {
        			if (parentId.equals(parent.get(idColName))) {
        				addChild(map, parentInfo, parent, child);
        				break;
        			}
				}
        	}
		}
		init(map, parentInfo);
	}
	
	/**
	 * Adds child to the end of the parent's list, creating the list on first use, and records the
	 * child's parent.
	 */
	private static void addChild(HashMap<Object,List> map, HashMap parentInfo,
			Object parent, MapBean child) {
		List children = map.get(parent);
		if (children == null) {
			children = new ArrayList();
			map.put(parent, children);
		}
		children.add(child);
		parentInfo.put(child, parent);
	}
}
