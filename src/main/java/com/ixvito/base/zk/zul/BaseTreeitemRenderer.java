package com.ixvito.base.zk.zul;

import org.zkoss.zk.ui.Component;

class BaseTreeitemRenderer implements TreeitemRenderer {
        /**
         * Renders tree nodes for this package's Tree. A plain ZK Treeitem is first swapped for
         * this package's Treeitem at the same position. The item then gets the data as both value
         * and node, a Treerow if it has none, and a Treechildren when the model says the node is
         * not a leaf. After that it goes to the prepareItem hook.
         */
        public final void render(org.zkoss.zul.Treeitem item, Object data, int index) {
        	if(!(item instanceof Treeitem)){//替换为本包的Treeitem
        		Component parent=item.getParent();
        		org.zkoss.zul.Tree tree=item.getTree();
        		// The parent, tree and next sibling are read before detach, because detaching
        		// clears them; a null next makes insertBefore append.
        		Component next=item.getNextSibling();
        		item.detach();
        		item=newTreeitem(tree);
        		parent.insertBefore(item, next);
        	}
            render((Treeitem)item, data);
        }
      public final void render(Treeitem item, Object data) {
        item.setValue(data);
        item.setNode(data);
        render(item);
      }
      public final void render(Treeitem item) {
    	  _render(item);
      }
      void _render(Treeitem item){
        Treerow row=item.getTreerow();
        if (row == null) {
			row = new Treerow();
			row.setParent(item);
		}
        Tree tree=item.getTree();
        TreeModel model=tree.getModel();
        Object node=item.getNode();
        // An existing Treechildren is kept, and leaf nodes never get one.
        if(!model.isLeaf(node)&&item.getTreechildren()==null)
            new Treechildren().setParent(item);
        prepareItem(item);
      }
      public void prepareItem(Treeitem item){
      }
      
      Treeitem newTreeitem(org.zkoss.zul.Tree tree) {
          return new Treeitem();
      }



}
