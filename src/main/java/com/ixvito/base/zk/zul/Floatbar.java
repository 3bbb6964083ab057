/*
 * A Div bound to a client-side floating toolbar widget, carrying an orientation and a component to
 * scroll to. Orientation is normalised, pushed to the client with smartUpdate when changed and
 * also written out on the initial render; the scroll target is sent only when it is set.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.io.IOException;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.sys.ContentRenderer;

/**
 * 浮動工具列。
 */
/* package */ class Floatbar extends Div {

	public static final String HORIZONTAL = "horizontal";
	public static final String VERTICAL = "vertical";

	private String orient = HORIZONTAL;
	private Component scrollToComponent;

	public Floatbar() {
		super();

		setWidgetClass("pcc.base.zul.Floatbar");
	}

	public String getOrient() {
		return orient;
	}

	public void setOrient(String orient) {
		// Accepts the short forms "h" and "v" as well as the full names; anything else throws.
		if (!ObjectUtils.equalsAny(orient, "h", "v", HORIZONTAL, VERTICAL)) {
			throw ExceptionHelper.getUnSupportedValueException("orient",
					orient, "horizontal|vertical");
		}

		// Short forms are stored as the full names, so getOrient and isVertical only ever see
		// horizontal or vertical.
		if ("h".equals(orient)) {
			this.orient = HORIZONTAL;
		} else if ("v".equals(orient)) {
			this.orient = VERTICAL;
		} else {
			this.orient = orient;
		}

		smartUpdate("orient", this.orient);
	}

	public boolean isVertical() {
		return VERTICAL.equals(orient);
	}

	public Component getScrollToComponent() {
		return scrollToComponent;
	}

	public void setScrollToComponent(Component scrollToComponent) {
		this.scrollToComponent = scrollToComponent;
		smartUpdate("scrollToComponent", this.scrollToComponent);
	}

	@Override
	protected void renderProperties(ContentRenderer renderer)
			throws IOException {
		super.renderProperties(renderer);

		render(renderer, "orient", orient);
	}

}
