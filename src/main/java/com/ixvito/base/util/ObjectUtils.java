package com.ixvito.base.util;

import java.util.Iterator;
import java.util.List;

/**
 * Object工具类
 */
public class ObjectUtils {
	
	/**
	 * 判断是否有任意一个为非null
	 * @param objects
	 * @return 只要有一个不为null就返回true；否则返回false
	 */
	public static boolean anyNotNull(Object... objects){
		// Both a null array and an empty array give false.
		if(objects == null){
			return false;
		}
		for(Object o : objects){
			if(o != null){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 比较所有均为非null
	 * @param objects
	 * @return 所有均不为null才返回true；否则返回false
	 */
	public static boolean allNotNull(Object... objects){
		// A null array gives false, but an empty array gives true.
		if(objects == null){
			return false;
		}
		for(Object o : objects){
			if(o == null){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 两个对象不能分哪个为参数先后顺序比较，这里做了对象检测比较
	 * @param o1
	 * @param o2
	 * @return
	 */
	public static boolean equals(Object o1, Object o2){
		// The same reference, or both null, counts as equal.
		if(o1 == o2){
			return true;
		}
		if(o1 == null && o2 != null){
			return false;
		}
		if(o2 == null && o1 != null){
			return false;
		}
		// If o1.equals throws, o2.equals(o1) is tried; an exception from that one propagates.
		try{
			return o1.equals(o2);
		} catch(Exception ex){
			return o2.equals(o1);
		}
	}
	
	/**
	 * 对象值是否为可变数组objects中的任意一个
	 * @param o
	 * @param objects
	 * @return 对象值是否为可变数组objects中的任意一个
	 */
	public static boolean equalsAny(Object o, Object... objects){
		// A null o matches a null element.
		if(objects == null){
			throw new IllegalArgumentException("objects cannot be null");
		}
		for(Object that : objects){
			if(equals(o, that)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 所有对象值是否包含于可变数组objects中
	 * @param os
	 * @param objects
	 * @return 所有对象值是否包含于可变数组objects中
	 */
	public static boolean allEqualsAny(Object[] os, Object... objects){
		// A null os throws NullPointerException in the loop; an empty os gives true.
		if(objects == null){
			throw new IllegalArgumentException("objects cannot be null");
		}
		for(Object o : os){
			boolean eq = false;
			for(Object that : objects){
				if(equals(o, that)){
					eq = true;
					break;
				}
			}
			if(!eq){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 判断对象的实例是否为指定类型
	 * @param o
	 * @param clazz
	 * @return 判断对象的实例是否为指定类型
	 */
	public static boolean instanceOf(Object o, Class clazz){
		// A null o is never an instance; a null clazz throws NullPointerException.
		return clazz.isInstance(o);
	}
	
	/**
	 * 判断对象的实例是否是可变类型中的任意一个
	 * @param o
	 * @param clazzes
	 * @return 判断对象的实例是否是可变类型中的任意一个
	 */
	public static boolean instanceOfAny(Object o, Class... clazzes){
		if(clazzes == null){
			throw new IllegalArgumentException("clazzes cannot be null");
		}
		for(Class clazz : clazzes){
			if(instanceOf(o, clazz)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断对象是否为指定类型集合中的任意一个
	 * @param o
	 * @param clazzes
	 * @return 判断对象是否为指定类型集合中的任意一个
	 */
	public static boolean instanceOfAny(Object o, List<Class> clazzes){
		// Unlike the varargs overload, a null list is not checked and throws NullPointerException.
		Iterator iterator = clazzes.iterator();
		while(iterator.hasNext()){
			Class clazz = (Class)iterator.next();
			if(instanceOf(o, clazz)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取指定的可变对象数组的第一个非null值，如果均为null，则返回null
	 * @param objects
	 * @return 指定的可变对象数组的第一个非null值
	 */
	public static Object getFirstNotNull(Object... objects){
		if(objects == null || objects.length == 0){
			return null;
		}
		for(Object o : objects){
			if(o != null){
				return o;
			}
		}
		return null;
	}
}
