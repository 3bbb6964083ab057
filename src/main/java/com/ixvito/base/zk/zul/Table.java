/*
 * Full-width table component for the pcc.base.zul.Table widget that accepts only TR rows as
 * children. The border flag defaults to on, is pushed to the client by smartUpdate when it
 * changes, and is sent at first render by renderProperties.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.zk.util.ExceptionHelper;

import java.io.IOException;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.impl.XulElement;

class Table extends XulElement {

	/**
	 * Defaults to true, so new tables render with a border.
	 */
	private boolean border = true;

	public Table() {

		// Default width is 100% of the container.
		super.setWidth("100%");

		setWidgetClass("pcc.base.zul.Table");
	}

	public boolean getBorder() {
		return border;
	}

	public void setBorder(boolean border) {

		// An unchanged value sends no update.
		if (this.border == border) {
			return;
		}

		this.border = border;

		super.smartUpdate("border", this.border);
	}

	public List getChildren() {
		return super.getChildren();
	}

	public void beforeChildAdded(Component child, Component insertBefore) {
		// Rejects non-TR children before the superclass inserts them.
		validateChild(child, this);

		super.beforeChildAdded(child, insertBefore);
	}

	static void validateChild(Component child, Component parent) {
		// A null child passes; only a non-null child that is not a TR throws.
		if (child != null && !(child instanceof TR)) {
			throw ExceptionHelper.getUnSupportedChildException(parent, child);
		}
	}

	protected void renderProperties(ContentRenderer renderer)
			throws IOException {

		super.renderProperties(renderer);

		render(renderer, "border", border);
	}
}
