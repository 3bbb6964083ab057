/*
 * Orders maps by the value each holds under one key. Values are upper-cased when ignoreCase is
 * set, and nulls go first or last according to nullIsMax. Strings that parse as numbers,
 * optionally with a trailing percent sign, are compared numerically, and other values use their
 * natural order. The result is negated for descending order.
 */
package com.ixvito.base.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.Comparator;
import java.util.Map;

public class MapComparator implements Comparator {
    private static final Logger log = LoggerFactory.getLogger(MapComparator.class); 
    
	private final Object sortKey;
	private final boolean asc;
	private final boolean ignoreCase;
	private final boolean nullIsMax;
	
	/**
	 * By default comparison ignores case, and nulls sort before values in ascending order.
	 */
	public MapComparator(boolean ascending,Object key){
		this(ascending,key,true,false);
	}
	
	public MapComparator(boolean ascending,Object key,boolean ignoreCase,boolean nullIsMax){
		sortKey = key;
		asc = ascending;
		this.ignoreCase = ignoreCase;
		this.nullIsMax = nullIsMax;
	}
	
	@Override
	public int compare(Object mapObj1, Object mapObj2) throws ClassCastException {
		Map map1 = (Map)mapObj1;
		Map map2 = (Map)mapObj2;
		
		// Values must be Comparable, or this cast throws ClassCastException.
		Comparable o_value1 = (Comparable)handleCase(map1.get(sortKey));
		Comparable o_value2 = (Comparable)handleCase(map2.get(sortKey));
	
		int i_compare = 0;
		// Two nulls compare equal and give 0.
		if(o_value1==null && o_value2!=null) {
		    i_compare = nullIsMax?1:-1;
		}else if(o_value1!=null && o_value2==null) {
		    i_compare = nullIsMax?-1:1;
		}else if(o_value1!=null && o_value2!=null) {
		    // Numeric comparison puts "9.5%" before "10%", which string order would reverse. A
		    // non-string or unparsable value on either side throws, and the catch falls back to
		    // compareTo.
		    try {
                Double dbl_value1;
                Double dbl_value2;
                if(o_value1 instanceof String && ((String)o_value1).endsWith("%")) {
                    String s1 = (String)o_value1;
                    dbl_value1 = Double.valueOf(s1.substring(0,s1.length()-1));
                }else {
                    dbl_value1 = Double.valueOf((String)o_value1);
                }
                String s2 = (String)o_value2;
                dbl_value2 = Double.valueOf(s2.endsWith("%")?s2.substring(0,s2.length()-1):s2);
                log.debug("Cast to Double success");
                i_compare = dbl_value1.compareTo(dbl_value2);
            } catch (Exception e) {
                i_compare = o_value1.compareTo(o_value2);
            }
		}
		return (this.asc)?i_compare:-i_compare;
	}

	private Object handleCase(Object o_value) {
		if(this.ignoreCase){
			if(o_value instanceof String){
				return ((String)o_value).toUpperCase();
			}else if(o_value instanceof Character){
				return new Character(Character.toUpperCase(((Character)o_value).charValue()));
			}
		}
		return o_value;
	}
}
