/*
 * Warms up at web app start by loading the add-button label under Taiwan Chinese and then English,
 * then loading and initializing a utility class by name; any failure becomes a RuntimeException
 * that stops init.
 */
package com.ixvito.base.zk.listener;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.LocaleUtils;
import com.ixvito.base.zk.util.BaseLabels;

import java.util.Locale;

import org.zkoss.util.Locales;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.WebAppInit;

public class PreloadClassesListener implements WebAppInit {
	private static final Logger log = LoggerFactory.getLogger(PreloadClassesListener.class);
	
	public void init(WebApp webapp) throws Exception {
		webapp.setAttribute("com.ixvito.base.zk.listener.PreloadClassesListener", this);
		
		// 預先載入Class
		String preloadClass = "com.ixvito.base.util.PreloadClassesUtils";
		try {
			// 預先載入指定語系的文字
			Locale currLocale = Locale.TAIWAN; // 台灣繁體中文
			// Both the ZK thread locale and LocaleUtils are set before each label call so the call
			// resolves under that locale; the init thread is left on English.
			Locales.setThreadLocal(currLocale);
			LocaleUtils.setCurrent(currLocale);
			BaseLabels.getButtonLabelOfAdd();
			Locales.setThreadLocal(Locale.ENGLISH);
			LocaleUtils.setCurrent(Locale.ENGLISH);
			BaseLabels.getButtonLabelOfAdd();
			
			ClassLoader loader = this.getClass().getClassLoader();
			// Passing true runs the class's static initializers now, through this listener's class
			// loader.
			Class.forName(preloadClass, true, loader);
		} catch(Exception ex) {
			throw new RuntimeException("Preload Class occurs error!", ex);
		}
	}
}
