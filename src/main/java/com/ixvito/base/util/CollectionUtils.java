/*
 * Positional lookup and construction helpers for collections. getLast delegates to get, which
 * reads a List by index and any other collection through its toArray order. indexOf scans in
 * iteration order using ObjectUtils.equals. newArrayList and newHashSet size a new collection from
 * the varargs and fill it through addAll.
 */
package com.ixvito.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class CollectionUtils {
	public static <E> E getLast(Collection<E> datas){
		if(datas == null)
			throw new IllegalArgumentException("datas cannot be null");
		// On an empty collection size() - 1 is -1, so get throws IndexOutOfBoundsException instead
		// of returning null.
		return get(datas, datas.size() - 1);
	}
	public static <E> E get(Collection<E> datas, int index){
		if(datas == null)
			throw new IllegalArgumentException("datas cannot be null");
		if(index < 0 || index >= datas.size()){
			String msg = StringUtils.format("datas.size()={},index={}", datas.size(), index);
			throw new IndexOutOfBoundsException(msg);
		}
		E result = null;
		if(datas instanceof List){
			List<E> children = (List<E>)datas;
			result = children.get(index);
		}else{
			// The index follows the collection's iteration order, so for an unordered set it has
			// no fixed meaning.
			Object[] children = datas.toArray();
			result = (E)children[index];
		}
		return result;
	}
	
	public static <E> int indexOf(Collection<E> collection, E element){
		int i = 0;
		for(Object o : collection){
			if(ObjectUtils.equals(o, element))
				return i;
			i++;
		}
		return -1;
	}
	
	public static Collection addAll(Collection collection, Object... elements){
		if(elements != null){
			for(Object o : elements)
				collection.add(o);
			return collection;
		}else{
			return collection;
		}
	}
	
	public static ArrayList newArrayList(Object... elements){
		// A null varargs array fails at elements.length here, even though addAll itself accepts
		// null.
		ArrayList list = new ArrayList(elements.length);
		addAll(list, elements);
		return list;
	}
	
	public static HashSet newHashSet(Object... elements){
		// The set is declared as a HashSet but built as a LinkedHashSet, so iteration keeps
		// argument order and a duplicate stays at its first position.
		HashSet set = new LinkedHashSet(elements.length);//保证顺序
		addAll(set, elements);
		return set;
	}
}
