/*
 * Adds this library's helpers on top of commons-lang's StringUtils: slf4j-style placeholder
 * formatting, splitting with each piece trimmed, repeating a char, testing several prefixes or
 * suffixes at once, and Base64 encoding.
 */
package com.ixvito.base.util;

import java.util.Base64;

import org.slf4j.helpers.MessageFormatter;

/**
 * String工具类，在commons-lang之上加上本庫所用的方法
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * 以slf4j的方式用參數依序替換pattern中的{}，單引號不做處理
	 */
	public static String format(String pattern, Object... args) {
		return MessageFormatter.arrayFormat(pattern, args).getMessage();
	}

	/**
	 * 以正則表達式分割，每一段去掉首尾空白；null得到空數組
	 */
	public static String[] splitAndTrim(String str, String regex) {
		if (str == null) {
			return new String[0];
		}
		// String.split drops trailing empty pieces but keeps leading ones, so "a, b,," split on
		// "," yields "a" and "b", while ",a" yields "" and "a".
		String[] parts = str.split(regex);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	public static String getStringByRepeatChar(char c, int count) {
		return repeat(String.valueOf(c), count);
	}

	public static boolean startsWithAny(String str, String... prefixes) {
		if (str == null || prefixes == null) {
			return false;
		}
		for (String prefix : prefixes) {
			// Null entries are skipped rather than failing, and an empty prefix matches any
			// non-null string.
			if (prefix != null && str.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	public static boolean endsWithAny(String str, String... suffixes) {
		if (str == null || suffixes == null) {
			return false;
		}
		for (String suffix : suffixes) {
			if (suffix != null && str.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	public static String toBase64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
