package com.ixvito.base.bean;

import com.ixvito.base.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a kind of <tt>Map<String,Object></tt><br>
 * table row, maintain values, and record dirty columns.
 */
public class MapBean implements Map<String,Object>,Serializable{
	/**
	 * names and values are parallel lists: index i of one belongs to index i of the other, in
	 * insertion order.
	 */
	private final List<String> names = new ArrayList<String>(); //column names
	private final List<Object> values = new ArrayList<Object>(); //columns

	/*
	 * Record dirty columns.
	 */
	private final Set<String> dirtyColumns = new HashSet<String>();
	
	public MapBean() {
		super();
	}
	public MapBean(Object... colNameAndValues) {
		super();
		if(colNameAndValues!=null){
			// Arguments are name,value pairs, e.g. MapBean("A",1,"B",2) gives two columns, none
			// marked dirty.
			if(colNameAndValues.length%2!=0) throw new IllegalArgumentException("count of colNameAndValues must be even");
			for (int i = 0; i < colNameAndValues.length; i++) {
				Object col = colNameAndValues[i];
				if(!(col instanceof String)) throw new IllegalArgumentException("element "+i+" must be a string:"+col);
				String s = (String) col;
				// The pre-increment consumes the value, so the loop advances two elements per
				// pair.
				putAsInitial(s, colNameAndValues[++i]);
			}
		}
	}
	/**
	 * Clones this bean as new <tt>MapBean</tt>, use <tt>putAsInitial(k,v)</tt> to initial this.
	 */
	@SuppressWarnings("unchecked")
	public MapBean clone(String... colNames) {
		if(colNames==null) throw new IllegalArgumentException("colNames cannot be null");
		MapBean bean;
		try {
			// The clone keeps the runtime subclass, which therefore needs a public no-arg
			// constructor.
			bean = (MapBean) this.getClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Please provide a public default constructor.");
		}
		
		for (String colName : colNames) {
			// A column absent from this bean is still added to the clone, with a null value.
			bean.putAsInitial(colName,this.get(colName));
		}
		return bean;
	}
	/**
	 * Clones this bean as new <tt>MapBean</tt>, use <tt>put(k,v)</tt> to initial this.<br>
	 * This method will record column name as dirty.
	 */
	@SuppressWarnings("unchecked")
	public MapBean cloneAsDirty(String... colNames) {
		if(colNames==null) throw new IllegalArgumentException("colNames cannot be null");
		MapBean bean;
		try {
			bean = (MapBean) this.getClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Please provide a public default constructor.");
		}
		
		for (String colName : colNames) {
			// Every column is new to the fresh bean, so put marks each one dirty, including null
			// values.
			bean.put(colName,this.get(colName));
		}
		return bean;
	}
	/**
	 * clear row.
	 */
	public void clear(){
		this.dirtyColumns.clear();
		this.names.clear();
		this.values.clear();
	}
	/**
	 * Remove dirty marks.
	 */
	public void removeDirtyMarks(){
		this.dirtyColumns.clear();
	}
	/**
	 * Names match case-insensitively; the first match wins and -1 means absent.
	 */
	public int getColIndex(String colName) {
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			if(name.equalsIgnoreCase(colName)){
				return i;
			}
		}
		return -1;
	}
/*---- put, get, remove, and other not same features ----*/
	/**
	 * This is normally used to initial value of column.<br>
	 * Replace old value, but not record any dirty info.<br>
	 * If column is not found, then add it,and this does not a dirty column.<br>
	 */
	public void putAsInitial(String colName , Object value) {
		if(colName==null) throw new IllegalArgumentException("colName cannot be null");
		int i = getColIndex(colName);
		if(i<0){
			names.add(colName);
			values.add(value);
		}else{
			values.set(i, value);
			// Breaking right after the removal stops the iteration before the modified set is read
			// again.
			for (String col : dirtyColumns) {//remove dirty mark
				if(col.equalsIgnoreCase(colName)){
					dirtyColumns.remove(col);
					break;
				}
			}
		}
	}
	/**
	 * Replace old value if exists, and attach dirty colName.<br>
	 * If the column exists and the value is same as inner, it is not recorded as dirty.
	 */
	public Object put(String colName , Object value) {
		if(colName==null) throw new IllegalArgumentException("colName cannot be null");
		int i = getColIndex(colName);
		if(i<0){
			names.add(colName);
			values.add(value);
			dirtyColumns.add(colName);
			return null;
		}else{
			Object old = values.get(i);
			// An equal value leaves the column unchanged and unmarked, but the old value is still
			// returned.
			if(!ObjectUtils.equals(old, value)){
				values.set(i, value);
				// The exact-case check is a fast path; the loop catches a mark under other casing,
				// so a column carries at most one mark.
				if(!dirtyColumns.contains(colName)){
					boolean isAddDirty = true;
					for (String col : dirtyColumns) {
						if(col.equalsIgnoreCase(colName)){
							isAddDirty = false;
							break;
						}
					}
					if(isAddDirty) dirtyColumns.add(colName);
				}
			}
			return old;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Deprecated
	public void putAll(Map m) {
		// Bulk and view operations of Map throw IllegalAccessError here.
		throw new IllegalAccessError("Unsupported this method.");
	}

	public Object remove(Object colName) {
		// The key must be a String; a name with no match leaves the bean unchanged and returns
		// null.
		int idx = getColIndex((String)colName);
		if(idx>=0){
			names.remove(idx);
			Object value = values.remove(idx);
			for (String col : dirtyColumns) {//remove dirty mark
				if(col.equalsIgnoreCase((String)colName)){
					dirtyColumns.remove(col);
					break;
				}
			}
			return value;
		}else{
			return null;
		}
	}

	/**
	 * @return if value is null or column is not found, return null;
	 */
	public Object get(Object colName) {
		if(colName==null) throw new IllegalArgumentException("colName cannot be null");
		int i = getColIndex((String)colName);
		// Null means either a missing column or a null value; containsKey or getExisting tells
		// them apart.
		if(i<0) return null;
		else return values.get(i);
	}
	/**
	 * @return if column is not found, throw exception;
	 */
	public Object getExisting(Object colName) {
		if(colName==null) throw new IllegalArgumentException("colName cannot be null");
		int i = getColIndex((String)colName);
		if(i<0) throw new IllegalArgumentException("Column not found:"+colName);
		else return values.get(i);
	}
	public Object get(int colIndex) {
		if(colIndex<0 || colIndex>=values.size())throw new IndexOutOfBoundsException("colIndex:"+colIndex);
		return values.get(colIndex);
	}
	/**
	 * Return all column names.
	 */
	public String[] getColNames(){
		return names.toArray(new String[names.size()]);
	}
	/**
	 * Return all dirty column names.
	 */
	public String[] getDirtyColNames(){
		return dirtyColumns.toArray(new String[dirtyColumns.size()]);
	}
	public String toString(){
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < names.size(); i++) {
			if(i>0)sb.append(',');
			sb.append(names.get(i)).append(':').append(values.get(i));
		}
		sb.append(']');
		return sb.toString();
	}
	//java.util.Map implements
	public int size() {
		return names.size();
	}
	public boolean isEmpty() {
		return names.isEmpty();
	}
	public boolean containsKey(Object colName) {
		if(getColIndex((String)colName)>=0) return true;
		else return false;
	}
	@Deprecated
	public boolean containsValue(Object value) {
		throw new IllegalAccessError("Unsupported this method.");
	}
	@SuppressWarnings("unchecked")
	@Deprecated
	public Set keySet() {
		throw new IllegalAccessError("Unsupported this method.");
	}
	@SuppressWarnings("unchecked")
	@Deprecated
	public Collection values() {
		throw new IllegalAccessError("Unsupported this method.");
	}
	@SuppressWarnings("unchecked")
	@Deprecated
	public Set entrySet() {
		throw new IllegalAccessError("Unsupported this method.");
	}
	/**
	 * Beans equal under equals() have identical name and value lists, so these sums agree.
	 */
	public int hashCode() {
		int h = 0;
		int i = 0;
		for (String col : names) {
			h += col.hashCode();
			Object v = values.get(i++);
			if(null!=v) h += v.hashCode();
		}
		return h;
	}
	public boolean equals(Object obj) {
		return equals( obj , (String[])null );
	}
	/**
	 * Compare two MapBean by specific columns.
	 * The arg will be ignored, if it's empty or null.
	 * @param columns that will be used to compare
	 * @return if the beans are equal
	 */
	@SuppressWarnings("unchecked")
	public boolean equals(Object obj , String... columns ) {
		if(obj==this) return true;
		if(!(obj instanceof MapBean))return false;
		MapBean m = (MapBean)obj;
		// Without columns, names must match in exact case and order, and values by position.
		if(columns==null || columns.length==0){
			if(m.size() != this.size()) return false;
			boolean eqNames = this.names.equals(m.names);
			if(!eqNames) return false;
			boolean eqValues = this.values.equals(m.values);
			if(!eqValues) return false;
		}else{
			// With columns, lookup ignores case, a missing column compares equal to a null value,
			// and all other columns are ignored.
			for (String col : columns) {
				if(!ObjectUtils.equals(this.get(col), m.get(col))) return false;
			}
		}
		
		return true;
	}
}
