package com.ixvito.base.zk.fn;

import com.ixvito.base.util.LocaleUtils;
import com.ixvito.base.zk.util.Labels;

import javax.servlet.ServletException;

import org.zkoss.lang.Library;
import org.zkoss.lang.Strings;
import org.zkoss.web.fn.ServletFns;

/**
 * The numbered l-methods differ only in argument count: l2 passes one argument with the key, up to
 * l11 passing ten, all to the matching Labels.getLabel overload.
 */
public class CommonFns {
	/**
	 * @see Labels#getLabel(String)
	 */
	public static String l(String key) {
		return Labels.getLabel(key);
	}
	/**
	 * @see Labels#getLabel(String, Object)
	 */
	public static String l2(String key, Object arg1) {
		return Labels.getLabel(key, arg1);
	}
	/**
	 * @see Labels#getLabel(String, Object, Object)
	 */
	public static String l3(String key, Object arg1, Object arg2) {
		return Labels.getLabel(key, arg1, arg2);
	}
	/**
	 * @see Labels#getLabel(String, Object, Object, Object)
	 */
	public static String l4(String key, Object arg1, Object arg2, Object arg3) {
		return Labels.getLabel(key, arg1, arg2, arg3);
	}
	/**
	 * @see Labels#getLabel(String, Object, Object, Object, Object)
	 */
	public static String l5(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
		return Labels.getLabel(key, arg1, arg2, arg3, arg4);
	}
	/**
	 * @see Labels#getLabel(String, Object, Object, Object, Object, Object)
	 */
	public static String l6(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
		return Labels.getLabel(key, arg1, arg2, arg3, arg4, arg5);
	}
	/**
	 * @see Labels#getLabel(String, Object, Object, Object, Object, Object, Object)
	 */
	public static String l7(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
		return Labels.getLabel(key, arg1, arg2, arg3, arg4, arg5, arg6);
	}
	/**
	 * @see Labels#getLabel(String, Object, Object, Object, Object, Object, Object, Object)
	 */
	public static String l8(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
		return Labels.getLabel(key, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}
	/**
	 * @see Labels#getLabel(String, Object, Object, Object, Object, Object, Object, Object, Object)
	 */
	public static String l9(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
		return Labels.getLabel(key, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
	}
	/**
	 * @see Labels#getLabel(String, Object, Object, Object, Object, Object, Object, Object, Object, Object)
	 */
	public static String l10(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
		return Labels.getLabel(key, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}
	/**
	 * @see Labels#getLabel(String, Object, Object, Object, Object, Object, Object, Object, Object, Object, Object)
	 */
	public static String l11(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10) {
		return Labels.getLabel(key, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
	}
	/**
	 * Null counts as empty, so concat(null, null) is "", concat("a", null) is "a" and concat(null,
	 * "b") is "b". The text "null" is never appended.
	 */
	public static String concat(String str1, String str2) {
		if (str1 == null) {
			return str2 == null ? "" : str2;
		} else {
			return str2 == null ? str1 : str1 + str2;
		}
	}
	/**
	 * A null uri returns null. When the preferred theme property is set, every "~./" in the uri
	 * gets the theme inserted before URL encoding. With theme "dark", "~./zul/a.css" becomes
	 * "~./dark/zul/a.css". A blank theme leaves the path unchanged.
	 */
	public static final String encodeThemeURL(String uri)
			throws ServletException {
		if (uri == null) return null;
		final String theme = Library.getProperty("org.zkoss.theme.preferred");
		if (Strings.isBlank(theme))
			return ServletFns.encodeURL(uri);
		else
			return ServletFns.encodeURL(uri.replace("~./", "~./" + theme + "/"));
	}
	
	/**
	 * 取得目前語言
	 */
	public static String currentLanguage() {
		// Language only, e.g. "zh" when the current locale is Locale.TAIWAN.
		return LocaleUtils.getCurrent().getLanguage();
	}
	
	/**
	 * 目前語系
	 */
	public static String currentLocaleName() {
		// Full locale text, e.g. "zh_TW" for Locale.TAIWAN, unlike currentLanguage.
		return LocaleUtils.getCurrent().toString();
	}
}
