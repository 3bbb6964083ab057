/*
 * Groupbox whose getCaption casts the inherited caption to this package's Caption type.
 */
package com.ixvito.base.zk.zul;

import java.util.List;

class Groupbox extends org.zkoss.zul.Groupbox {
	public Groupbox() {
	}

	@Override
	public Caption getCaption() {
		return (Caption) super.getCaption();
	}

	@Override
	public List getChildren() {
		return super.getChildren();
	}
}
