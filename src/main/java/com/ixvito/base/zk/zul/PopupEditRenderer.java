/*
 * Empty abstract base for renderers used with the popup edit window.
 */
package com.ixvito.base.zk.zul;

abstract class PopupEditRenderer extends EGridLikeEditRenderer {
	
}
