/*
 * Before ZK renders a desktop, adds a UTF-8 Content-Type meta tag to the page's before-head tags
 * unless they already contain http-equiv="Content-Type". That check is an exact, case-sensitive
 * substring match, and the tag must be added before super renders.
 */
package com.ixvito.base.zk.ui;

import java.io.IOException;
import java.io.Writer;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.sys.PageCtrl;

class PageRenderer extends org.zkoss.zul.impl.PageRenderer {
	@Override
	protected void renderDesktop(Execution exec, Page page, Writer out) throws IOException {
		PageCtrl ctrl = (PageCtrl) page;
		String beforeHeadTags = ctrl.getBeforeHeadTags();
		// add a UTF-8 content type meta tag unless the page already declares one
		if (!beforeHeadTags.contains("http-equiv=\"Content-Type\"")) {
			ctrl.addBeforeHeadTags("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
		}
		super.renderDesktop(exec, page, out);
	}
}
