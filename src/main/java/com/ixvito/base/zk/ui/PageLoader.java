/*
 * A ZK ResourceLoader that turns a file or URL into a page definition by running ZK's Parser. When
 * the extra argument is given, it must be a Locator, and a non-Locator throws ClassCastException.
 * When extra is null, a locator is derived from the web app and the path. The logic matches the
 * parse methods of Executions' private loader.
 */
package com.ixvito.base.zk.ui;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.File;
import java.net.URL;

import org.zkoss.util.resource.Locator;
import org.zkoss.web.util.resource.ResourceLoader;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.metainfo.PageDefinition;
import org.zkoss.zk.ui.metainfo.PageDefinitions;
import org.zkoss.zk.ui.metainfo.Parser;

/**
 * Used to load the page definitions.
 */
/* package */class PageLoader extends ResourceLoader {
	private static final Logger log = LoggerFactory.getLogger(PageLoader.class);

	private final WebApp _wapp;

	public PageLoader(WebApp wapp) {
		_wapp = wapp;
	}

	protected Object parse(String path, File file, Object extra) throws Exception {
		final Locator locator = extra != null ? (Locator) extra : PageDefinitions.getLocator(_wapp, path);
		return new Parser(_wapp, locator).parse(file, path);
	}

	protected Object parse(String path, URL url, Object extra) throws Exception {
		final Locator locator = extra != null ? (Locator) extra : PageDefinitions.getLocator(_wapp, path);
		return new Parser(_wapp, locator).parse(url, path);
	}
}
