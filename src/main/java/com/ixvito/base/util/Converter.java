/*
 * Turns beans into maps keyed by property name, using commons PropertyUtils descriptors;
 * beansToMaps applies beanToMap to each element in list order.
 */
package com.ixvito.base.util;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class Converter {
	/*
	 * bean 转换为 map，不可读的属性值为null
	 */
	public static Map beanToMap(Object bean){
		Map map = new HashMap();
		PropertyDescriptor properties[] = PropertyUtils.getPropertyDescriptors(bean);
		for (PropertyDescriptor pd : properties) {
			// The descriptor for getClass is skipped. A property whose read fails still gets its
			// key, with a null value.
			if (!"class".equals(pd.getName())) {
				Object value = null;
				try{
					value = PropertyUtils.getProperty(bean, pd.getName());
				}catch(Exception e){}
				map.put(pd.getName(), value);
			}
		}
		return map;
	}
	
	public static List<Map> beansToMaps(List beans){
		List<Map> maps = new ArrayList(beans.size());
		for(Object bean : beans){
			maps.add(beanToMap(bean));
		}
		return maps;
	}
}
