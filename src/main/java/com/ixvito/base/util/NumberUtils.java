/*
 * Formats numbers as grouped decimal strings and clamps primitive values into ranges. Each public
 * format overload picks a DecimalFormat and a scale, then calls the private formateValue, which
 * converts the value to BigDecimal, rounds it with BaseConf.round when the scale is non-negative,
 * and formats it. The accounting variants build a "positive;(positive)" pattern so that negatives
 * print in parentheses. The four static formats are shared by all callers, so formatting locks on
 * the format object.
 */
package com.ixvito.base.util;

import com.ixvito.base.conf.BaseConf;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数字相关工具类
 */
public class NumberUtils {
	/**
	 * Used only for negative scales, where LDF and ALDF show optional fraction digits up to this
	 * count.
	 */
	private static final int MAX_FLOATING_COUNT = 10;
	private static final char FLOATING_FORMAT_SYMBOL = '#';
	private static final String FLOATING_FORMAT_SYMBOLS = new StringBuilder(".").append(
			StringUtils.getStringByRepeatChar(FLOATING_FORMAT_SYMBOL, MAX_FLOATING_COUNT)).toString();
	private static final String DEFAULT_FORMAT = "#,##0";
	private static final String LONG_FLOATING_FORMAT = new StringBuilder(DEFAULT_FORMAT).append(
			FLOATING_FORMAT_SYMBOLS).toString();
	/**
	 * The DecimalFormat negative subpattern puts negatives in parentheses, so -1234 formats as
	 * "(1,234)".
	 */
	private static final String ACCOUNT_DEFAULT_FORMAT = "#,##0;(#,##0)";
	private static final String ACCOUNT_LONG_FLOATING_FORMAT = new StringBuilder(LONG_FLOATING_FORMAT).append(
			";(").append(LONG_FLOATING_FORMAT).append(")").toString();
	
	/**
	 * These instances are shared across threads and DecimalFormat keeps mutable state, which is
	 * why formateValue synchronizes on the format.
	 */
	private static final DecimalFormat DF = new DecimalFormat(DEFAULT_FORMAT);
	private static final DecimalFormat LDF = new DecimalFormat(LONG_FLOATING_FORMAT);
	private static final DecimalFormat ADF = new DecimalFormat(ACCOUNT_DEFAULT_FORMAT);
	private static final DecimalFormat ALDF = new DecimalFormat(ACCOUNT_LONG_FLOATING_FORMAT);
	
	public static String formatValue(Number value){
		return formateValue(value, 0, DF);
	}
	
	/**
	 * A negative scale selects the shared LDF and skips rounding; scale 2 builds "#,##0.##" and
	 * rounds to 2 places first.
	 */
	public static String formateValue(Number value, int scale){
		DecimalFormat format = getDecimalFormat(scale, false);
		return formateValue(value, scale, format);
	}
	
	public static String formateValue(Number value, DecimalFormat format){
		int scale = 0;
		if(format == null){
			format = DF;
		} else {
			// The scale is read back from the pattern so that rounding matches the digits shown;
			// "#,##0.00" gives 2.
			scale = getScale(format);
		}
		return formateValue(value, scale, format);
	}
	
	public static String formateValue(Number value, String pattern){
		int scale = 0;
		DecimalFormat format;
		if(pattern == null){
			format = DF;
		} else {
			format = new DecimalFormat(pattern);
			scale = getScale(pattern);
		}
		return formateValue(value, scale, format);
	}
	
	public static String formatAccountingValue(Number value){
		return formateValue(value, 0, ADF);
	}
	
	public static String formateAccountingValue(Number value, int scale){
		DecimalFormat format = getDecimalFormat(scale, true);
		return formateValue(value, scale, format);
	}
	
	public static String formateAccountingValue(Number value, DecimalFormat format){
		if(format == null){
			return formateValue(value, 0, ADF);
		}
		// Going through the pattern string discards any negative subpattern the caller's format
		// had and rebuilds it as parentheses.
		return formateAccountingValue(value, format.toPattern());
	}
	
	public static String formateAccountingValue(Number value, String pattern){
		if(pattern == null){
			return formateValue(value, 0, ADF);
		}
		// For example, "0.00;-0.00" keeps "0.00" and gets scale 2, so the final pattern is
		// "0.00;(0.00)".
		String normalPattern = getPositivePattern(pattern);
		int scale = getScale(normalPattern);
		pattern = new StringBuilder(normalPattern).append(";(").append(normalPattern).append(")").toString();
		DecimalFormat format = new DecimalFormat(pattern);
		return formateValue(value, scale, format);
	}
	
	/**
	 * Returns null for a null value instead of formatting anything.
	 */
	private static String formateValue(Number value, int scale, DecimalFormat format){
		if(value == null){
			return null;
		}
		BigDecimal dcm = getBigDecimal(value);
		// With a negative scale no explicit rounding happens, and DecimalFormat applies its own
		// HALF_EVEN rounding at its maximum fraction digits.
		if(scale >= 0){
			dcm = BaseConf.round(dcm, scale);
		}
		String str;
		synchronized(format){
			str = format.format(dcm);
		}
		return str;
	}
	
	private static BigDecimal getBigDecimal(Number number){
		BigDecimal dcm;
		if(number instanceof BigDecimal){
			dcm = (BigDecimal)number;
		} else {
			// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055…; rounding then trims it to the scale. Other Number types are
			// parsed from toString().
			if(ObjectUtils.instanceOfAny(number, Double.class, Float.class)){
				dcm = new BigDecimal(number.doubleValue());
			} else {
				dcm = new BigDecimal(number.toString());
			}
		}
		return dcm;
	}
	
	private static int getScale(DecimalFormat format){
		String pattern = format.toPattern();
		return getScale(pattern);
	}
	
	/**
	 * Counts every character after the first '.' in the positive subpattern: "#,##0.00" has length
	 * 8 and the point at 5, so the scale is 8-5-1=2.
	 */
	private static int getScale(String pattern){
		String normalPattern = getPositivePattern(pattern);
		int pointPos = normalPattern.indexOf(".");
		int scale;
		if(pointPos >= 0){
			scale = normalPattern.length() - pointPos - 1;
		} else {
			scale = 0;
		}
		return scale;
	}
	
	/**
	 * There is no null check here, so callers test the pattern for null first.
	 */
	private static String getPositivePattern(String pattern){
		int semicolonPos = pattern.indexOf(";");
		String normalPattern;
		if(semicolonPos >= 0){
			normalPattern = pattern.substring(0, semicolonPos);
		} else {
			normalPattern = pattern;
		}
		return normalPattern;
	}
	
	/**
	 * Because '#' marks optional digits, scale 3 gives "#,##0.###" and 1.5 formats as "1.5"
	 * without trailing zeros; in accounting mode it becomes "#,##0.###;(#,##0.###)".
	 */
	private static DecimalFormat getDecimalFormat(int scale, boolean isAccounting){
		if(scale < 0){
			return isAccounting?ALDF:LDF;
		}
		String pattern;
		if(scale > 0){
			String floatingSymbols = new StringBuilder(".").append(
					StringUtils.getStringByRepeatChar(FLOATING_FORMAT_SYMBOL, scale)).toString();
			pattern = new StringBuilder(DEFAULT_FORMAT).append(floatingSymbols).toString();
		} else {
			pattern = DEFAULT_FORMAT;
		}
		if(isAccounting){
			pattern = new StringBuilder(pattern).append(";(").append(pattern).append(")").toString();
		}
		return new DecimalFormat(pattern);
	}
	
	/**
	 * Clamps the value into [min, max]. If min > max, values below min return min. In the double
	 * and float versions, NaN fails both comparisons and is returned unchanged.
	 */
	public static int getSafeValue(int value, int min, int max){
		if(value < min){
			return min;
		} else if(value > max){
			return max;
		}
		return value;
	}
	
	public static long getSafeValue(long value, long min, long max){
		if(value < min){
			return min;
		} else if(value > max){
			return max;
		}
		return value;
	}
	
	public static double getSafeValue(double value, double min, double max){
		if(value < min){
			return min;
		} else if(value > max){
			return max;
		}
		return value;
	}
	
	public static float getSafeValue(float value, float min, float max){
		if(value < min){
			return min;
		} else if(value > max){
			return max;
		}
		return value;
	}
}
