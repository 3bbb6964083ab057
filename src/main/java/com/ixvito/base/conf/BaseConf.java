/*
 * Loads the base module settings once, in a static initializer, into constants exposed through
 * static getters, and adds helpers for date formatting and decimal rounding. Settings come from
 * BaseConf.properties when that resource exists, otherwise from the bundled
 * DefaultBaseConf.properties. A key missing from the first is looked up in the default file, and a
 * key absent from both stops class loading with a RuntimeException. getConf loads and caches
 * Configuration objects per path and is also called by BaseSysConf in this package. The
 * initializer also reads MANIFEST.MF resources to build a version string.
 */
package com.ixvito.base.conf;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.IOUtils;
import com.ixvito.base.util.ResourceUtils;
import com.ixvito.base.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.configuration.AbstractFileConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * 基礎模組設定檔
 * 
 */
public class BaseConf {

	private static final Logger log = LoggerFactory.getLogger(BaseConf.class);

	/**
	 * Holds loaded configurations keyed by the exact path string passed to getConf. It must be
	 * declared before baseConfDefault, whose initializer calls getConf, because static fields
	 * initialize in textual order.
	 */
	private static final Map<String, Configuration> cachedConfs = new HashMap<>();

	/**
	 * Resolves to the resource name "BaseConf.properties".
	 */
	private static final String confFilePath = new StringBuilder(BaseConf.class
			.getSimpleName()).append(".properties").toString();
	/**
	 * Refers either to the project file or, when that is absent, to the same object as
	 * baseConfDefault. The single-argument lookups read it first.
	 */
	private static Configuration baseConf;
	/**
	 * Loaded during class initialization. If DefaultBaseConf.properties is not on the classpath,
	 * getConf throws and BaseConf fails to initialize.
	 */
	private static final Configuration baseConfDefault = BaseConf
			.getConf("com/ixvito/base/conf/DefaultBaseConf.properties");

	private static final String dateFormat;
	private static final String datetimeFormat;
	private static final String timeFormat;
	private static final String ymFormat;
	private static final SimpleDateFormat dateSDF;
	private static final SimpleDateFormat datetimeSDF;
	private static final SimpleDateFormat timeSDF;
	private static final SimpleDateFormat ymSDF;
	private static final String roundType;
	private static final String serviceHost;
	private static final String eipContextPath;
	private static int httpPort;
	private static final int httpsPort;
	private static final boolean forceHttps;
	private static final boolean forceHttp;
	private static final boolean enableUserMenuVisitLog;
	private static final boolean enableUserUrlVisitLog;
	private static final boolean convertDBChar1ToChar;
	private static final boolean enterToTab;
	private static final boolean batchLogMail;
	private static final int batchHour;

	private static String version;

	static {
		URL confFileURL = ResourceUtils.getResource(confFilePath);
		// Without a project file, the defaults serve as both the primary and the fallback source,
		// so a key missing there fails in the fallback check.
		if (confFileURL == null) {
			baseConf = baseConfDefault;
		} else {
			baseConf = BaseConf.getConf(confFilePath);
		}

		dateFormat = getString("dateFormat");
		datetimeFormat = getString("datetimeFormat");
		timeFormat = getString("timeFormat");
		ymFormat = getString("yearMonthFormat");
		// The formatters are built from the resolved patterns. An invalid pattern throws
		// IllegalArgumentException while the class loads.
		dateSDF = new SimpleDateFormat(dateFormat);
		datetimeSDF = new SimpleDateFormat(datetimeFormat);
		timeSDF = new SimpleDateFormat(timeFormat);
		ymSDF = new SimpleDateFormat(ymFormat);

		roundType = getString("roundType");

		String serviceHostBuf = getString("serviceHost");
		if (serviceHostBuf.endsWith("/")) {
			serviceHostBuf = serviceHostBuf.substring(0,
					serviceHostBuf.length() - 1);
		}
		serviceHost = serviceHostBuf;
		eipContextPath = getString("eipContextPath");

		// For https hosts the http port comes from the httpPort key. Otherwise it is taken from
		// the host string itself.
		httpsPort = getInt("httpsPort");
		if (serviceHost.startsWith("https")) {
			httpPort = getInt("httpPort");
		} else {
			int pos = serviceHost.indexOf(':', 5);
			if (pos < 0) {
				httpPort = 80;
			} else {
				String httpPort0 = serviceHost.substring(pos + 1);
				httpPort = Integer.valueOf(httpPort0);
			}
		}

		forceHttps = getBoolean("forceHttps");
		forceHttp = getBoolean("forceHttp");

		enableUserMenuVisitLog = getBoolean("enableUserMenuVisitLog");
		enableUserUrlVisitLog = getBoolean("enableUserUrlVisitLog");

		convertDBChar1ToChar = getBoolean("sql.DAO.convertDBChar1ToChar");

		enterToTab = getBoolean("enterToTab");

		batchLogMail = getBoolean("batchLogMail");
		batchHour = getInt("batchHour");

		// Inspects every manifest on the classpath. Jars with the two fixed file names supply the
		// base and EIP versions directly, and manifests outside any jar are matched by the suffix
		// of their first line. Any failure leaves the version as "Undetected" and is only logged,
		// so class loading still succeeds.
		try {
			List<URL> urls = ResourceUtils.getResources("META-INF/MANIFEST.MF");
			String baseVersion = null, eipVersion = null;
			for (URL url : urls) {
				String urlPath = url.getPath();
				if (urlPath.indexOf("pcck0-base.jar") >= 0) {
					baseVersion = getVersionString(url)[1];
				} else if (urlPath.indexOf("eip.jar") >= 0) {
					eipVersion = getVersionString(url)[1];
				} else if (urlPath.indexOf(".jar") < 0) {
					String[] lines = getVersionString(url);
					if (lines[0].endsWith("Core of PCC AP Framework")) {
						baseVersion = getVersionString(url)[1];
					} else if (lines[0].endsWith("EIP of PCC AP Framework")) {
						eipVersion = getVersionString(url)[1];
					}
				}
			}

			// Examples: base "1.0" alone gives "1.0". With EIP "2.0" it gives "1.0,@EIP V2.0".
			// Without a base version, the EIP version is ignored.
			if (baseVersion == null)
				version = "Undetected";
			else if (eipVersion == null)
				version = baseVersion;
			else
				version = baseVersion + ",@EIP V" + eipVersion;
		} catch (Exception e) {
			version = "Undetected";
			log.error(e);
		}
	}

	/**
	 * Reads the whole resource as UTF-8 and splits it into trimmed lines. It returns them with the
	 * second line reduced to its value. A file with fewer than two lines, or whose first line
	 * lacks the framework suffix, yields {"Unknown", "Undetected"}.
	 */
	private static String[] getVersionString(URL url) throws IOException {
		InputStream in = url.openStream();
		byte[] bytes;
		try {
			bytes = IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
		String s = new String(bytes, "UTF-8");
		String[] lines = StringUtils.splitAndTrim(s, "\\r?\\n");
		if (lines.length < 2 || lines[0].endsWith("of PCC AP Framework") == false) {
			return new String[] { "Unknown", "Undetected" };
		}
		int pos = lines[1].indexOf(':');
		// pos + 2 skips the colon and the space after it, e.g. "Version: 3.1" becomes "3.1". If
		// the line has no colon, pos is -1 and only the first character is dropped.
		lines[1] = lines[1].substring(pos + 2).replaceAll("\\r?\\n", "");
		return lines;
	}

	/**
	 * 取得日期顯示格式 = dateFormat
	 * 
	 * @return 日期顯示格式
	 */
	public static String getDateFormat() {
		return dateFormat;
	}

	/**
	 * 取得日期/時間顯示格式 = datetimeFormat
	 * 
	 * @return 日期/時間顯示格式
	 */
	public static String getDatetimeFormat() {
		return datetimeFormat;
	}

	/**
	 * 取得時間顯示格式 = timeFormat
	 * 
	 * @return 時間顯示格式
	 */
	public static String getTimeFormat() {
		return timeFormat;
	}

	/**
	 * 取得年月顯示格式 = yearMonthFormat
	 * 
	 * @return 年月顯示格式
	 */
	public static String getYearMonthFormat() {
		return ymFormat;
	}

	/**
	 * 格式化日期
	 * 
	 * @return 格式化後的日期
	 */
	public static String formatDate(Date date) {
		// SimpleDateFormat is not thread-safe, so each shared instance is locked while it formats.
		// The four formatters use separate locks and do not block one another.
		synchronized (dateSDF) {
			return dateSDF.format(date);
		}
	}

	/**
	 * 格式化日期時間
	 * 
	 * @return 格式化後的日期時間
	 */
	public static String formatDatetime(Date date) {
		synchronized (datetimeSDF) {
			return datetimeSDF.format(date);
		}
	}

	/**
	 * 格式化時間
	 * 
	 * @return 格式化後的時間
	 */
	public static String formatTime(Date date) {
		synchronized (timeSDF) {
			return timeSDF.format(date);
		}
	}

	/**
	 * 格式化年月
	 * 
	 * @return 格式化後的年月
	 */
	public static String formatYearMonth(Date date) {
		synchronized (ymSDF) {
			return ymSDF.format(date);
		}
	}

	/**
	 * 取得小數點後第幾位的四捨五入值
	 * <p>
	 * 依組態參數的roundType -A：以Math.round計算 -B：以DecimalFormat格式化
	 * -其他：以BigDecimal四捨五入(ROUND_HALF_UP)
	 * 
	 * @param inValue
	 * @param scale
	 *            小數點後第幾位
	 * @return 四捨五入後的值
	 */
	public static double round(double inValue, int scale) {
		// Only the exact strings "A" and "B" select those paths. Any other configured value falls
		// through to roundC.
		if ("A".equals(roundType)) {
			return roundA(inValue, scale);
		} else if ("B".equals(roundType)) {
			return roundB(inValue, scale);
		}
		return roundC(inValue, scale);
	}

	/**
	 * 取得小數點後第幾位的四捨五入值
	 * <p>
	 * 依組態參數的roundType -A：以Math.round計算 -B：以DecimalFormat格式化
	 * -其他：以BigDecimal四捨五入(ROUND_HALF_UP)
	 * 
	 * @param inValue
	 * @param scale
	 *            小數點後第幾位
	 * @return 四捨五入後的值，inValue為null時回傳0
	 */
	public static double round(Double inValue, int scale) {
		if (inValue == null) {
			return 0D;
		}
		if ("A".equals(roundType)) {
			return roundA(inValue, scale);
		} else if ("B".equals(roundType)) {
			return roundB(inValue, scale);
		}
		return roundC(inValue, scale);
	}

	/**
	 * 取得小數點後第幾位的四捨五入值
	 * <p>
	 * 依組態參數的roundType -A：以Math.round計算 -B：以DecimalFormat格式化
	 * -其他：以BigDecimal四捨五入(ROUND_HALF_UP)
	 * 
	 * @param inValue
	 * @param scale
	 *            小數點後第幾位
	 * @return 四捨五入後的值，inValue為null時回傳0
	 */
	public static BigDecimal round(BigDecimal inValue, int scale) {
		if (inValue == null) {
			return new BigDecimal(0);
		}
		if ("A".equals(roundType)) {
			// Paths A and B round through a double and wrap it with new BigDecimal(double), so the
			// result's scale follows that double's exact binary value. Only the default path
			// yields exactly scale decimal places from the original digits.
			return new BigDecimal(roundA(inValue.doubleValue(), scale));
		} else if ("B".equals(roundType)) {
			return new BigDecimal(roundB(inValue.doubleValue(), scale));
		}
		return inValue.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	private static double roundA(double inValue, int scale) {
		// Shifts the value by scale places, rounds to a whole number and shifts back, e.g. 3.14159
		// at scale 2 gives 314.159, then 314, then 3.14. Math.round rounds halves upward, so -2.5
		// at scale 0 gives -2.
		double shift = Math.pow(10, scale);
		return (double) Math.round(inValue * shift) / shift;
	}

	/**
	 * DecimalFormat rounds HALF_EVEN by default, e.g. 0.125 with scale 2 gives 0.12. It
	 * formats with root-locale symbols and no grouping.
	 */
	private static double roundB(double inValue, int scale) {
		DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		df.setMaximumFractionDigits(scale);
		return Double.parseDouble(df.format(inValue));
	}

	private static double roundC(double inValue, int scale) {
		// String.valueOf gives the double's shortest decimal text, so 1.005 at scale 2 is rounded
		// from "1.005" and gives 1.01.
		return new BigDecimal(String.valueOf(inValue)).setScale(scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 取得服務主機
	 * 
	 * @return 服務主機
	 */
	public static String getServiceHost() {
		return serviceHost;
	}

	/**
	 * 取得EIP的context
	 * 
	 * @return EIP的context
	 */
	public static String getEipContextPath() {
		return eipContextPath;
	}

	/**
	 * 取得http的Port
	 * 
	 * @return http的Port
	 */
	public static int getHttpPort() {
		return httpPort;
	}

	/**
	 * 取得https的Port
	 * 
	 * @return https的Port
	 */
	public static int getHttpsPort() {
		return httpsPort;
	}

	/**
	 * 是否強制以Https進行加密傳輸
	 * 
	 * @return 是否強制以Https進行加密傳輸
	 */
	public static boolean isForceHttps() {
		return forceHttps;
	}

	/**
	 * 是否強制以Http進行傳輸
	 * 
	 * @return 是否強制以Http進行傳輸
	 */
	public static boolean isForceHttp() {
		return forceHttp;
	}

	/**
	 * 使用者作業視窗瀏覽記錄記錄啟動否
	 * 
	 * @return 是否啟動
	 */
	public static boolean isUserMenuVisitLogEnabled() {
		return enableUserMenuVisitLog;
	}

	/**
	 * 使用者ＵＲＬ瀏覽記錄記錄啟動否
	 * 
	 * @return 是否啟動
	 */
	public static boolean isUserUrlVisitLogEnabled() {
		return enableUserUrlVisitLog;
	}

	/**
	 * 是否轉換Character(1)成Character
	 * 
	 * @return 是否轉換Character(1)成Character
	 */
	public static boolean isConvertDBChar1ToChar() {
		return convertDBChar1ToChar;
	}

	/**
	 * enter鍵是否轉換為tab鍵
	 * 
	 * @return 是否轉換
	 */
	public static boolean isEnterToTab() {
		return enterToTab;
	}

	/**
	 * 是否開啟批次報錯郵件
	 * 
	 * @return 是否開啟
	 */
	public static boolean isBatchLogMail() {
		return batchLogMail;
	}

	/**
	 * 發送批次報錯郵件的時間點
	 * 
	 * @return 時間點
	 */
	public static int getBatchHour() {
		return batchHour;
	}

	/**
	 * 將設定檔內容包裝為{@link Configuration}物件回傳
	 * 
	 * @param confFilePath
	 *            放置於ClassPath之設定檔路徑(包含檔名)
	 * @return 設定檔的{@link Configuration}物件
	 */
	static final synchronized Configuration getConf(String confFilePath) {
		// Returns the cached instance when the path was loaded before. A path is cached only after
		// PropertiesConfiguration loads it, so a failed load is tried again on the next call. The
		// method synchronizes on the class, which also guards cachedConfs.
		Configuration conf = cachedConfs.get(confFilePath);
		if (conf != null) {
			return conf;
		}

		URL confFileURL = ResourceUtils.getResource(confFilePath);
		if (confFileURL == null) {
			String msg = StringUtils.format("Config file not found: {}",
					confFilePath);
			log.error(msg);
			throw new RuntimeException(msg);
		}
		// == compares references. It matches when the caller passes the same interned literal, as
		// the baseConfDefault initializer does, and the default file's URL path is then recorded
		// once.
		if (DEFAULT_CONF_FILE_PATH == null
				&& confFilePath == DEFAULT_CONF_FILE_POSITION) {
			DEFAULT_CONF_FILE_PATH = confFileURL.getPath();
		}
		try {
			conf = new PropertiesConfiguration(confFileURL);
			cachedConfs.put(confFilePath, conf);
		} catch (Exception ex) {
			String msg = StringUtils.format(
					"new PropertiesConfiguration(confFileURL) occurs error. confFilePath: {}",
					confFilePath);
			log.error(ex, msg);
			throw new RuntimeException(msg, ex);
		}
		return conf;
	}

	private static final String DEFAULT_CONF_FILE_POSITION = "com/ixvito/base/conf/DefaultBaseConf.properties";

	private static String DEFAULT_CONF_FILE_PATH;

	private static final String getConfigFileName(Configuration conf) {
		String confFileName;
		// Only file-based configurations report a file name. Others are described by toString in
		// the error message.
		if (conf instanceof AbstractFileConfiguration) {
			confFileName = ((AbstractFileConfiguration) conf).getFileName();
		} else {
			confFileName = new StringBuilder(
					"can't detect config file name:").append(conf.toString())
					.toString();
		}
		return confFileName;
	}

	private static final boolean getBoolean(Configuration conf, String key) {
		// A null default makes a missing key return null instead of throwing, so checkValue can
		// report the key and the file.
		Boolean value = conf.getBoolean(key, null);
		checkValue(value, conf, key);
		return value;
	}

	private static final int getInt(Configuration conf, String key) {
		Integer value = conf.getInteger(key, null);
		checkValue(value, conf, key);
		return value;
	}

	private static final String getString(Configuration conf, String key) {
		String value = conf.getString(key);
		checkValue(value, conf, key);
		return value;
	}

	private static void checkValue(Object value, Configuration conf, String key) {
		BaseConf.checkValue(value, conf, null, key);
	}

	private static void checkValue(Object value, Configuration conf,
			String confFilePath, String key) {
		// When no path is given, the name is taken from the configuration itself for the error
		// message.
		if (confFilePath == null)
			confFilePath = BaseConf.getConfigFileName(conf);

		if (value == null) {
			String msg = StringUtils.format("Key({}) not found in {}", key,
					confFilePath);
			throw new RuntimeException(msg);
		}
	}

	/**
	 * Reads the primary source first and falls back to the default file, where a missing key
	 * throws.
	 */
	private static String getString(String key) {
		String value = baseConf.getString(key);
		if (value == null) {
			value = BaseConf.getString(baseConfDefault, key);
		}
		return value;
	}

	private static int getInt(String key) {
		// -1 marks a missing key, so any negative value in the primary file also falls back to the
		// default file's value.
		int value = baseConf.getInt(key, -1);
		if (value < 0) {
			value = BaseConf.getInt(baseConfDefault, key);
		}
		return value;
	}

	private static boolean getBoolean(String key) {
		// A missing key, or one whose value converts to null, falls back to the checked default
		// lookup.
		Boolean value = baseConf.getBoolean(key, null);
		if (value == null) {
			value = BaseConf.getBoolean(baseConfDefault, key);
		}
		return value;
	}

	/**
	 * 取得系統版本說明
	 * 
	 * @return 系統版本說明
	 */
	public static String getVersion() {
		return version;
	}

}
