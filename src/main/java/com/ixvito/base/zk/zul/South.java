/*
 * A border-layout south region bound to its own client widget class; it can name another South as
 * its master, which is sent to the client both on change and on full render.
 */
package com.ixvito.base.zk.zul;

import java.io.IOException;
import java.util.List;

import org.zkoss.zk.ui.sys.ContentRenderer;

class South extends org.zkoss.zul.South implements LayoutRegion {

	private South masterSouth;

	public South() {
		setWidgetClass("pcc.base.zul.South");
	}
	
	public List getChildren() {
		return super.getChildren();
	}
	
	void setMasterSouth(South master) {
		this.masterSouth = master;
		smartUpdate("masterSouth", this.masterSouth);
	}

	protected void renderProperties(ContentRenderer renderer)
			throws IOException {
		super.renderProperties(renderer);
		render(renderer, "masterSouth", this.masterSouth);
	}
}
