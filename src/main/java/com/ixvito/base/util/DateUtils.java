/*
 * Date arithmetic and field access through a fresh GregorianCalendar in the default time zone. The
 * add, get and set wrappers pass a Calendar field constant to addField, getField or setField. Each
 * of these loads the date and works on that field; the modifiers then write the millis back into
 * the same Date object. Modifiers ignore a null date, and getField returns -1 for one.
 */
package com.ixvito.base.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>
 * Utility methods for date and time.
 * </p>
 * <p>
 * 所有修改方法都直接修改传入的Date对象。
 * </p>
 */
public class DateUtils {

	/**
	 * Removes the time part of a date, that means set time to 00:00:00.000.
	 * 
	 * @param date the date to remove time part from, 如果是null则直接返回
	 */
	public static void removeTimePart(Date date) {
		if(date == null)
			return;
		Calendar cldr = new GregorianCalendar();
		cldr.setTime(date);
		// AM_PM is cleared together with the 12-hour HOUR field to reach midnight: 15:30 is PM
		// with HOUR 3, and setting AM with HOUR 0 gives 00:00.
		cldr.set(cldr.AM_PM, 0);
		cldr.set(cldr.HOUR, 0);
		cldr.set(cldr.MINUTE, 0);
		cldr.set(cldr.SECOND, 0);
		cldr.set(cldr.MILLISECOND, 0);
		date.setTime(cldr.getTimeInMillis());
	}
	
	public static Date getToday(){
		Date d = new Date();
		removeTimePart(d);
		return d;
	}
	
	public static void addYear(Date date, int amount){
		addField(date, Calendar.YEAR, amount);
	}
	public static void addMonth(Date date, int amount){
		addField(date, Calendar.MONTH, amount);
	}
	public static void addDate(Date date, int amount){
		addField(date, Calendar.DATE, amount);
	}
	

	public static void addHour(Date date, int amount){
		addField(date, Calendar.HOUR, amount);
	}
	public static void addMinute(Date date, int amount){
		addField(date, Calendar.MINUTE, amount);
	}
	public static void addSecond(Date date, int amount){
		addField(date, Calendar.SECOND, amount);
	}
	public static void addMillisecond(Date date, int amount){
		addField(date, Calendar.MILLISECOND, amount);
	}
	
	public static void addField(Date date, int field, int amount){
		if (date == null)
			return;
		Calendar cldr = new GregorianCalendar();
		cldr.setTime(date);
		// add carries overflow into larger fields and clamps the day when needed, so addMonth on
		// 31 January gives the last day of February.
		cldr.add(field, amount);
		//将结果写回传入的date
		date.setTime(cldr.getTimeInMillis());
	} 
	
	public static int getYear(Date date){
		return getField(date, Calendar.YEAR);
	}
	public static int getMonth(Date date){
		// The month is Calendar's zero-based value, so March gives 2; setMonth expects the same
		// numbering.
		return getField(date, Calendar.MONTH);
	}
	public static int getDate(Date date){
		return getField(date, Calendar.DATE);
	}
	
	public static int getHour(Date date){
		// HOUR is the 12-hour field, so 15:00 gives 3. setHour keeps the current AM/PM, so
		// setHour(d, 3) on an afternoon date gives 15:00.
		return getField(date, Calendar.HOUR);
	}
	public static int getMinute(Date date){
		return getField(date, Calendar.MINUTE);
	}
	public static int getSecond(Date date){
		return getField(date, Calendar.SECOND);
	}
	public static int getMillisecond(Date date){
		return getField(date, Calendar.MILLISECOND);
	}
	
	public static int getField(Date date, int field){
		if (date == null)
			return -1;
		Calendar cldr = new GregorianCalendar();
		cldr.setTime(date);
		return cldr.get(field);
	}
	
	public static void setYear(Date date, int value){
		setField(date, Calendar.YEAR, value);
	}
	public static void setMonth(Date date, int value){
		setField(date, Calendar.MONTH, value);
	}
	public static void setDate(Date date, int value){
		setField(date, Calendar.DATE, value);
	}
	
	public static void setHour(Date date, int value){
		setField(date, Calendar.HOUR, value);
	}
	public static void setMinute(Date date, int value){
		setField(date, Calendar.MINUTE, value);
	}
	public static void setSecond(Date date, int value){
		setField(date, Calendar.SECOND, value);
	}
	public static void setMillisecond(Date date, int value){
		setField(date, Calendar.MILLISECOND, value);
	}
	
	public static void setField(Date date, int field, int value){
		if (date == null)
			return;
		Calendar cldr = new GregorianCalendar();
		cldr.setTime(date);
		// A lenient calendar rolls out-of-range values over, so setDate(d, 32) on a January date
		// gives 1 February.
		cldr.set(field, value);
		date.setTime(cldr.getTimeInMillis());
	}
}
