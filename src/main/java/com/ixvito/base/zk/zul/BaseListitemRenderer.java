/*
 * Default item renderer for this package's Listbox: each render path ends with the data stored as
 * the item value and a call to prepareItem. That hook is empty, so no cells are added unless a
 * subclass overrides it. newListitem copies the listbox's item template without its children, or
 * builds a new Listitem.
 */
package com.ixvito.base.zk.zul;

class BaseListitemRenderer implements ListitemRenderer {
        public final void render(org.zkoss.zul.Listitem item, Object data, int index) {
            // The cast requires items to be this package's Listitem.
            render((Listitem)item, data);
        }
      public final void render(Listitem item, Object data) {
        item.setValue(data);
        render(item);
      }
      public final void render(Listitem item) {
        prepareItem(item);    
      }
      public void prepareItem(Listitem item){
      }
      
      public int getControls() {
        return 1;
      }
      public Listcell newListcell(org.zkoss.zul.Listitem item) {
        return new Listcell();
      }
      
      public Listitem newListitem(org.zkoss.zul.Listbox listbox){
          Listbox lbox=(Listbox)listbox;
          Listitem item=null;
          item=lbox.getItemTemplate();
          if(item!=null){//模版复制
              return (Listitem)ComponentUtils.cloneComponentWithoutChildren(item);
          }else{
              item=new Listitem();
              item.applyProperties();
              return item;
          }
      }



}
