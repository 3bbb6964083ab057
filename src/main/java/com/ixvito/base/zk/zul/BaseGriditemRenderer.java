/*
 * Default row renderer for this package's Grid. ZK's render entry point casts the row to Griditem
 * and stores the data as its value. prepareRow, the overridable hook, then adds one Cell showing
 * data.toString(), or null text for null data. newRow copies the grid's item template without its
 * children, or builds a new Griditem.
 */
package com.ixvito.base.zk.zul;

import org.zkoss.zul.Row;

class BaseGriditemRenderer implements GriditemRenderer {
        public final void render(Row row, Object data, int index) throws Exception {
            // The cast requires rows to be Griditems, such as those made by newRow.
            render((Griditem)row, data);
        }
      public final void render(Griditem row, Object data) {
        row.setValue(data);
        render(row);
      }
      
      public final void render(Griditem row) {
        prepareRow(row);    
      }

      public void prepareRow(Griditem row){
          Object data=row.getValue();
          new Cell(data==null?null:data.toString()).setParent(row);
      }
      
      public int getControls() {
        return 1;
      }
      public Cell newCell(Row row) {
        return new Cell();
      }
      
      public Griditem newRow(org.zkoss.zul.Grid grid){
          Grid lbox=(Grid)grid;
          Griditem item=null;
          item=lbox.getItemTemplate();
          if(item!=null){//模版复制
              return (Griditem)ComponentUtils.cloneComponentWithoutChildren(item);
          }else{
              item=new Griditem();
              // applyProperties runs only on a new item; a cloned template keeps the template's
              // properties.
              item.applyProperties();
              return item;
          }
      }



}
