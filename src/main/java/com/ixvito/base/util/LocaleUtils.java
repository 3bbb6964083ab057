/*
 * Keeps a per-thread current locale and parses, compares and narrows locale strings. getCurrent
 * uses the value stored by setCurrent first, then the ZK framework's current locale found by
 * reflection, then English. The getClosestLocale methods map any locale onto a fixed set of
 * supported ones, and the label helpers look up display names for that result.
 */
package com.ixvito.base.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.util.Labels;

import java.lang.reflect.Method;
import java.util.Locale;

public class LocaleUtils {
	private static final Logger log = LoggerFactory.getLogger(LocaleUtils.class);
	
	/**
	 * Inheritable, so threads created after setCurrent start with their creator's locale.
	 */
	private static final InheritableThreadLocal<Locale> threadLocale = new InheritableThreadLocal<>();
	
	/**
	 * Vietnamese
	 */
	public static final Locale VI = new Locale("vi","VN");
	
	/**
	 * Indonesian
	 */
	public static final Locale ID = new Locale("in","ID");
	
	public static Locale getCurrent(){
		Locale locale = null;
		locale = threadLocale.get();
		if(locale!=null){
			return locale;
		}
		// With debug logging on, a missing thread locale is logged at error level with a stack
		// trace, which shows the caller that reached the fallback.
		if(log.isDebugEnabled()){
			log.error(new RuntimeException("ThreadLocale current locale is null. (This mail is just for debug)"));
		}
		try {
			// Looked up by name, so ZK is only needed at run time; an absent class or method
			// raises an exception that lands in the catch below.
			Class zkLocales = Class.forName("org.zkoss.util.Locales");
			Method getCurrentMethod = zkLocales.getMethod("getCurrent");
			locale = (Locale)getCurrentMethod.invoke(null);
			log.debug("zk current locale={}",locale);
			return locale;
		} catch (Exception e) {
			log.info("Use ThreadLocale value, because cannot use ZK Locales.getCurrent():{}",e.getLocalizedMessage());
			if(locale==null){
				locale = Locale.ENGLISH;
			}
			return locale;
		}
	}
	
	public static void setCurrent(Locale locale){
		threadLocale.set(locale);
	}
	

    /**
     * Converts a String to a Locale.
     *
     * <pre>
     *   LocaleUtils.getLocale("en")         = new Locale("en", "")
     *   LocaleUtils.getLocale("en_GB")      = new Locale("en", "GB")
     *   LocaleUtils.getLocale("en_GB_xxx")  = new Locale("en", "GB", "xxx")
     * </pre>
     *
     * @param localeString  the locale String to convert, null or "null" returns null
     * @param separator  the separator between the parts; (char)0 uses '_' if present, otherwise ','
     * @return a Locale, null if null input String
     * @throws IllegalArgumentException if the string is an invalid format
     */
	public static final Locale getLocale(String localeString, char separator) {
		if ((localeString == null) || "null".equalsIgnoreCase(localeString)) {
			return null;
		}
		// A zero separator picks '_' when the string contains one, else ','; for example "zh,TW"
		// is split on ',' into zh and TW.
		if(separator == (char)0){
			separator = (localeString.indexOf('_')>=0)?'_':',';
		}
		String sep = String.valueOf(separator);
		// The separator is used as a regular expression, and the -1 limit keeps empty trailing
		// parts. "en_" gives ["en",""] with an empty country, while "" gives [""] and fails the
		// language check.
		final String[] parts = localeString.split(sep, -1);
		if(parts.length==0){
			return null;
		}
		final String lang = parts[0];
		final String cnt = (parts.length >= 2) ? parts[1] : "";
		final String variant = (parts.length >= 3) ? parts[2] : "";
		// Exactly two letters are required, so a three-letter code such as "fil" is rejected; any
		// parts after the third are ignored.
		if (lang.length() != 2) {
			throw new IllegalArgumentException("Not a valid language: " + localeString);
		}
		if ((cnt.length() != 0) && (cnt.length() != 2)) {
			throw new IllegalArgumentException("Not a valid country: " + localeString);
		}
		return new Locale(lang, cnt, variant);
	}
	
	public static final Locale getLocale(String localeString) {
		return getLocale(localeString, (char)0);
	}
	
	/**
	 * Both strings must parse to non-null locales, because the Locale overload calls getLanguage
	 * on both.
	 */
	public static final boolean isLanguageEquals(String localeString1, String localeString2) {
		Locale locale1 = getLocale(localeString1);
		Locale locale2 = getLocale(localeString2);
		return isLanguageEquals(locale1,locale2);
	}
	
	public static final boolean isLanguageEquals(String localeString1, Locale locale2) {
		Locale locale1 = getLocale(localeString1);
		return isLanguageEquals(locale1,locale2);
	}
	
	public static final boolean isLanguageEquals(Locale locale1, Locale locale2) {
		return locale1.getLanguage().equals(locale2.getLanguage());
	}
	
	/**
	 * Returns the first entry whose language matches, ignoring country. For
	 * {"en_US","zh_TW","zh_CN"} and "zh_CN" the result is "zh_TW".
	 */
	public static final String getClosestLocale(String[] locales, String locale) {
		for(String localeName : locales){
			if (isLanguageEquals(localeName,locale)){
				return localeName;
			}
		}
		return null;
	}
	
	/**
	 * Parses, narrows and returns the string form, so "ja" gives "ja_JP".
	 */
	public static final String getClosestLocale(String locale) {
		Locale srcLocale = getLocale(locale);
		return getClosestLocale(srcLocale).toString();
	}
	
	public static Locale getCurrentClosestLocale() {
		Locale locale = getCurrent();
		return getClosestLocale(locale);
	}
	
	/**
	 * zh_TW and zh_CN are matched exactly before the Chinese language test, so zh_HK falls to
	 * Taiwan. Null, English and any unlisted language give English.
	 */
	public static final Locale getClosestLocale(Locale locale) {
	    if (locale == null || locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
	        return Locale.ENGLISH;
	    }else if(locale.equals(Locale.TAIWAN)){
	        return Locale.TAIWAN;
	    }else if(locale.equals(Locale.CHINA)){
	        return Locale.CHINA;
	    }else if(locale.getLanguage().equals(Locale.TAIWAN.getLanguage())){
	        return Locale.TAIWAN;
	    }else if(locale.getLanguage().equals(Locale.JAPAN.getLanguage())){
		    return Locale.JAPAN;
		}else if(locale.getLanguage().equals(Locale.KOREA.getLanguage())){
		    return Locale.KOREA;
		}else if(locale.getLanguage().equals(VI.getLanguage())){
            return VI;
        }else if(locale.getLanguage().equals(ID.getLanguage())){
            return ID;
        }
	    return Locale.ENGLISH;
    }
	
	/**
	 * The key is "base.locallabel." plus the string as given; when there is no label, the raw
	 * string is returned.
	 */
	public static String getLocaleLabel(String locale) {
        String value = Labels.getLabel("base.locallabel."+locale);
        if(value==null){
            value = locale.toString();
        }
        return value;
	}
	
	/**
	 * Narrows first so related locales share a label: "zh_HK" becomes "zh_TW" and is looked up as
	 * "base.locallabel.zh_TW".
	 */
	public static String getClosestLocaleLabel(String locale) {
        locale = getClosestLocale(locale);
        String value = Labels.getLabel("base.locallabel."+locale);
        if(value==null){
            value = locale.toString();
        }
        return value;
    }
}
