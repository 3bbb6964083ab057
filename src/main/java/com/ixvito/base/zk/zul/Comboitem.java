/*
 * A combo item that offers the parent's constructors; getChildren only returns the parent's list.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

public class Comboitem extends org.zkoss.zul.Comboitem {

  public Comboitem() {}

  public Comboitem(String label, String image) {
    super(label, image);
  }

  public Comboitem(String label) {
    super(label);
  }

  @Override
  public List getChildren() {
    return super.getChildren();
  }

}
