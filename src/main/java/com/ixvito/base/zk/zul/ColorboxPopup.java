/*
 * A Div that is its own id space, with an onCreate handler that does nothing.
 */
package com.ixvito.base.zk.zul;

import org.zkoss.zk.ui.IdSpace;

class ColorboxPopup extends Div implements IdSpace {
  public void onCreate() {}
}
