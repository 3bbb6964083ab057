package com.ixvito.base.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.Comparator;

/**
 * A <code>Comparator</code> implementation that compares beans by one or more of their properties,
 * supporting sorting in reverse order and configurable ordering of null values.
 * Multiple properties are separated by commas.
 * 
 * 包装bean的比较器
 * 
 * @param <T> bean的类型，如：{@link java.util.Date} 、{@link com.ixvito.base.bean.MapBean}
 */
public class BeanComparator<T> implements Comparator<T>{
	
	/**
	 * Logger for this class
	 */
	private final static Logger log = LoggerFactory.getLogger(BeanComparator.class);
	/**
	 * true if ascending, false if descending
	 */
	private final boolean ascending;
	/**
	 * true if sorting ignores case
	 */
	private boolean ignoreCase;
	/**
	 * true if null sorts as greater than, false if null sorts as less than
	 */
	private boolean nullIsMax;
	/**
	 * 要排序的属性名，多个属性以逗号分隔
	 */
	private String propertyName;
	
	/**
	 * 构造一个新<code>BeanComparator</code>。（属性为忽略大小写，null值为最小值）
	 * 
	 * @param ascending sort order.  true=ascending (e.g. a,b,c), false=descending (e.g. c,b,a)
	 * @param propertyName 要排序的属性
	 */
	public BeanComparator(boolean ascending, String propertyName){
		// Defaults are ignoreCase true and nulls sorting as the smallest value.
		this(ascending, propertyName, getIgnoreCaseDefaultValue(), getNullIsMaxDefaultValue());
	}
	
	/**
	 * 构造一个新<code>BeanComparator</code>。（null值为最小值）
	 * 
	 * @param ascending sort order.  true=ascending (e.g. a,b,c), false=descending (e.g. c,b,a)
	 * @param propertyName 要排序的属性
	 * @param ignoreCase true - 字符串的大小写不分，忽略大小写
	 */
	public BeanComparator(boolean ascending, String propertyName, boolean ignoreCase){
		this(ascending, propertyName, ignoreCase, getNullIsMaxDefaultValue());
	}
	
	/**
	 * 构造一个新<code>BeanComparator</code>。
	 * 
	 * @param ascending sort order.  true=ascending (e.g. a,b,c), false=descending (e.g. c,b,a)
	 * @param propertyName 要排序的属性
	 * @param ignoreCase true - 字符串的大小写不分，忽略大小写
	 * @param nullIsMax true - null值为最大值, false - null值为最小值
	 */
	public BeanComparator(boolean ascending, String propertyName, boolean ignoreCase, boolean nullIsMax){
		super();
		this.ascending = ascending;
		this.ignoreCase = ignoreCase;
		this.nullIsMax = nullIsMax;
		this.propertyName = propertyName;
	}
	
	/** 
	 * {@inheritDoc} 
	 */
	public int compare(T bean1, T bean2) {
		// The property list is split on every call. "name, id" sorts by name, and by id only when
		// names tie.
		final String[] properties = StringUtils.splitAndTrim(this.propertyName, ",");
		//默认相等
		int compareResult = 0;
		for(final String property : properties){
			//properties是一个多列排序的列表，当1~n-1列的compare都相等时，此时才去compare第n列。
			Object v1 = handleCase(BeanUtils.getProperty(bean1, property));
			Object v2 = handleCase(BeanUtils.getProperty(bean2, property));
			log.debug("v1:{}, v2:{}", v1, v2);
			// Null placement is decided here, before the direction is applied. With ascending
			// false and nullIsMax false, a null therefore ends up last.
			if (v1 == null && v2 != null) {
				compareResult = nullIsMax ? 1 : -1;
			} else if (v1 != null && v2 == null) {
				compareResult = nullIsMax ? -1 : 1;
			} else if (v1 != null && v2 != null) {//null产生NullPointerException
				// Both values must implement Comparable and accept each other's type, otherwise a
				// ClassCastException leaves the sort.
				compareResult = ((Comparable<Object>)(v1)).compareTo(v2);
			} else {
				compareResult = 0;
			}
			// The first column that differs decides, and later columns are not read at all.
			if(compareResult != 0){
				break;
			}
		}
		// Negating here reverses the whole result, including where nulls land.
		return ascending ? compareResult : -compareResult;
	}
	
	/**
	 * 处理字符串的大小写
	 * 
	 * @param value 要处理的字符串或者字符
	 * @return 返回处理后的字符或者字符串
	 */
	private Object handleCase(Object value) {
		if (ignoreCase) {
			if (value instanceof String) {
				return ((String) value).toUpperCase();
			} else if (value instanceof Character) {
				return Character.valueOf(Character.toUpperCase(((Character) value)
						.charValue()));
			}
		}
		return value;
	}
	
	
	/* ***********************************************************************
	 * Helper methods for getting default values
	 * *********************************************************************** */
	
	/**
	 * 获取当忽略大小写为默认值 true
	 */
	public static boolean getIgnoreCaseDefaultValue() {
		return true;
	}
	
	/**
	 * 获取当null值为默认最小值 false
	 */
	public static boolean getNullIsMaxDefaultValue() {
		return false;
	}
}
