/*
 * Table row for the pcc.base.zul.TR widget that refuses any parent other than a Table. A null
 * parent, which means detaching, is allowed.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.impl.XulElement;

class TR extends XulElement {

	public TR() {
		setWidgetClass("pcc.base.zul.TR");
	}

	public List getChildren() {
		return super.getChildren();
	}

	public void beforeParentChanged(Component parent) {
		// Checked before the superclass call, so an invalid parent throws before anything else
		// runs.
		if (parent != null
				&& !ObjectUtils.instanceOfAny(parent, Table.class)) {
			throw ExceptionHelper.getUnSupportedParentException(this, parent);
		}

		super.beforeParentChanged(parent);
	}

}
