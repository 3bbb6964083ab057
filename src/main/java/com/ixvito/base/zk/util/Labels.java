/*
 * Looks up localized labels through a single shared ZK LabelLoader, optionally fills in
 * MessageFormat arguments, and turns literal "\n" sequences into real line breaks. Extra label
 * bundles can be added at runtime; each one is registered on that same loader, so every later
 * lookup also searches it.
 */
package com.ixvito.base.zk.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.LocaleUtils;
import com.ixvito.base.util.ResourceUtils;

import java.net.URL;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.zkoss.text.MessageFormats;
import org.zkoss.util.resource.LabelLocator;
import org.zkoss.util.resource.impl.LabelLoader;

public class Labels {
	
	private static final Logger log = LoggerFactory.getLogger(Labels.class);
	
	private static final String replaceBufKey = "!@MessageboxBuf@!";
	private static final LabelLoader _loader = new LabelLoader();
	
	private static String parsedNewLineChar(String msg) {
		// Only text that contains a backslash followed by n is unescaped. For example, the
		// characters a\nb become "a", a newline, then "b"; other text is returned unchanged.
		if (msg != null && msg.indexOf("\\n") >= 0) {
			msg = StringEscapeUtils.unescapeJava(msg);
			return msg;
		}
		return msg;
	}
	
	public static String getLabel(String key) {
		return getLabel(LocaleUtils.getCurrentClosestLocale(), key);
	}
	
	public static String getLabel(Locale locale, String key) {
		String label = _loader.getLabel(locale, key);
		return parsedNewLineChar(label);
	}
	
	public static String getLabel(String key,Object... args) {
		String s = getLabel(key);
		// A null label is passed on without formatting. The null locale argument is handed to
		// MessageFormats.format as is.
		String label = (s != null) ? MessageFormats.format(s, args, null) : null;
		return parsedNewLineChar(label);
	}
	
	public static String getLabel(Locale locale, String key,Object... args) {
		String s = getLabel(locale, key);
		String label = (s != null) ? MessageFormats.format(s, args, null) : null;
		return parsedNewLineChar(label);
	}
	
	public static String getLabelWithKeyArgs(String key, String... keyArgs) {
		if(keyArgs == null) {
			return getLabel(key);
		}
		// Each key argument is first resolved to its own label, and those labels fill the
		// placeholders of the main label. A null array falls back to the plain lookup.
		Object[] args = new Object[keyArgs.length];
		for(int i = 0; i < keyArgs.length; i++) {
			args[i] = getLabel(keyArgs[i]);
		}
		return getLabel(key, args);
	}
	
	public static String getLabelWithKeyArgs(Locale locale, String key, String... keyArgs) {
		if(keyArgs == null) {
			return getLabel(locale,key);
		}
		Object[] args = new Object[keyArgs.length];
		for(int i = 0; i < keyArgs.length; i++) {
			args[i] = getLabel(locale, keyArgs[i]);
		}
		return getLabel(locale,key, args);
	}
	
	public static void addLabelAddOn(String baseName) {
		// The name is trimmed before being logged and registered, so surrounding spaces in
		// configured names make no difference.
		String trimedBaseName = baseName.trim();
		log.debug("register LabelAddOnLocator({})", trimedBaseName);
		LabelAddOnLocator locator = new LabelAddOnLocator(trimedBaseName);
		_loader.register(locator);
	}
	
	private static class LabelAddOnLocator implements LabelLocator {
		private final String baseName;
		
		public LabelAddOnLocator(String baseName) {
			// Dots are turned into path separators, so "a.b.labels" becomes "a/b/labels" before
			// the lookup in ResourceUtils.
			this.baseName = baseName.replaceAll("\\.", "/");
		}

		@Override
		public synchronized URL locate(Locale locale) {
			return ResourceUtils.getResource(baseName, locale);
		}
	}
	
}
