package com.ixvito.base.conf;

import com.ixvito.base.util.ClassUtils;
import com.ixvito.base.util.StringUtils;

import java.text.MessageFormat;

import org.apache.commons.configuration.Configuration;

/**
 * 專案參數設定類別.
 * <p>
 * 若專案欲進行參數設定，需繼承此類別，並將設定檔放置於
 * "子類別所屬系統套件目錄/conf/conf.properties"，
 * 檔案内格式為Apache Commons Configuration的properties格式
 * 
 */
public abstract class BaseSysConf {

	/**
	 * Field initializers run in textual order before the subclass constructor body, so confPath
	 * must be set before conf is loaded. Here confPath is still null, so it is built from the
	 * runtime class's package.
	 */
	private String confPath = getConfigFilePath();

	private final Configuration conf = BaseConf.getConf(confPath);

	/**
	 * Protected constructor for concrete subclasses only.
	 */
	protected BaseSysConf() {
	}

	/**
	 * The path is the system package name of the concrete class with '/' separators, followed by
	 * conf/conf.properties.
	 */
	private String getConfigFilePath() {
		if (confPath == null) {
			confPath = new StringBuilder(ClassUtils.getSystemPackageName(
					this.getClass(), '/')).append("conf/conf.properties")
					.toString();
		}
		return confPath;
	}

	/**
	 * Get the value of the specified key as a boolean.
	 * 
	 * @param key
	 *            The property key.
	 * @return The value of the specified key as a boolean.
	 */
	public final boolean getBoolean(String key) {
		// checkValue throws before unboxing, so a missing key reports the key and path instead of
		// raising NullPointerException.
		Boolean value = conf.getBoolean(key, null);
		checkValue(key, value);
		return value;
	}

	/**
	 * Get the value of the specified key as an int.
	 * 
	 * @param key
	 *            -The property key.
	 * @return The value of the specified key.
	 */
	public final int getInt(String key) {
		Integer value = conf.getInteger(key, null);
		checkValue(key, value);
		return value;
	}

	/**
	 * Get the value of the specified key as a long.
	 * 
	 * @param key
	 *            -The property key.
	 * @return The value of the specified key.
	 */
	public final long getLong(String key) {
		Long value = conf.getLong(key, null);
		checkValue(key, value);
		return value;
	}

	/**
	 * Get the value of the specified key as a float.
	 * 
	 * @param key
	 *            -The property key.
	 * @return The value of the specified key.
	 */
	public final float getFloat(String key) {
		Float value = conf.getFloat(key, null);
		checkValue(key, value);
		return value;
	}

	/**
	 * Get the value of the specified key as a double.
	 * 
	 * @param key
	 *            -The property key.
	 * @return The value of the specified key.
	 */
	public final double getDouble(String key) {
		Double value = conf.getDouble(key, null);
		checkValue(key, value);
		return value;
	}

	/**
	 * Get the value of the specified key as a String
	 * 
	 * @param key
	 *            The property key.
	 * @param args
	 *            args to {@link MessageFormat#format}
	 * @return The value of the specified key.
	 */
	public final String getString(String key, Object... args) {
		// Calling getString(key) passes an empty array, not null, so the value goes through
		// MessageFormat only when args are given. Then single quotes and braces in it are read as pattern syntax.
		String value = conf.getString(key);
		checkValue(key, value);

		if (args != null && args.length > 0) {
			value = MessageFormat.format(value, args);
		}
		return value;
	}

	/**
	 * Return the value of the specified array property.
	 * 
	 * @param key
	 *            The property key.
	 * @return An array of String value of the specified array property.
	 */
	public final String[] getStringArray(String key) {
		String[] value = conf.containsKey(key) ? conf.getStringArray(key) : null;
		checkValue(key, value);
		return value;
	}

	private void checkValue(String key, Object value) {
		if (value == null) {
			String msg = StringUtils.format("Key({}) not found in {}", key,
					confPath);
			throw new RuntimeException(msg);
		}
	}
}
