package com.ixvito.base.bean;

import com.ixvito.base.util.BeanUtils;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**<p>
 * Base bean class to extend any DTO, BO, Model.<br>
 * protected T id <br>
 * override getUniqueFields() method, if you want equals and hashCode to use other properties when id is null.<br>
 * </p>
 */
public class BaseBean<T> implements Serializable {

	/**
	 * entity's id
	 */
	protected T id;
	
	public T getId() {
		return id;
	}

	public void setId(T id) {
		this.id = id;
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!( obj instanceof BaseBean)) return false;
		
		// Proxy classes are unwrapped to their superclass first, so a lazily loaded javassist
		// proxy can equal the loaded entity of the same id.
		Class clz1 = getClass();
		if(clz1.getName().indexOf("_$$_javassist_")>0){
			//use the real class behind a javassist proxy
			clz1 = clz1.getSuperclass();
		}
		Class clz2 = obj.getClass();
		if(clz2.getName().indexOf("_$$_javassist_")>0){
			//use the real class behind a javassist proxy
			clz2 = clz2.getSuperclass();
		}
		// Beans of different concrete classes are never equal, even with the same id.
		if(!clz1.equals(clz2)) return false;

		BaseBean that = (BaseBean) obj;
		// When both ids are set, only the ids are compared and the unique fields are ignored.
		if(this.getId()!=null && that.getId()!=null){
			EqualsBuilder eb = new EqualsBuilder();
			eb.append(this.getId(), that.getId());
			return eb.isEquals();
		}else{
			// A bean with an id never equals one without, whatever the other fields hold.
			if(this.getId() == null && that.getId() != null) return false;
			if(this.getId() != null && that.getId() == null) return false;
		}
		// Reached only when both ids are null.
		return equalsIfIdNull( obj );
		
	}

	public int hashCode() {
		if(getId()!=null){
			Class clz1 = getClass();
			if(clz1.getName().indexOf("_$$_javassist_")>0){
				//use the real class behind a javassist proxy
				clz1 = clz1.getSuperclass();
			}
			
			// The class name is hashed with the id, so different entity types with the same id
			// usually hash apart; the proxy is unwrapped as in equals.
			HashCodeBuilder hcb = new HashCodeBuilder();
			hcb.append(clz1.getName());
			hcb.append(getId());
			return hcb.toHashCode();
		}else{
			return hashCodeIfIdNull();
		}
	}
	public String toString() {
		StringBuilder sb = new StringBuilder(this.getClass().getName());
		sb.append("[");
		sb.append("id").append("=").append(this.getId());
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Return class name, id and the unique fields with their values of this bean, separated by ",".<br>
	 * @return unique string of this bean
	 */
	public String toUniqueString(){
		// For example, unique fields {"code"} give "pkg.Foo[id=null,code=A1]".
		StringBuilder sb = new StringBuilder(this.getClass().getName());
		sb.append("[");
		sb.append("id").append("=").append(this.getId());
		if(getUniqueFields()!=null){
			String[] uniqueFields = getUniqueFields();
			for (String property : uniqueFields) {
				sb.append(",");
				Object o_value = null;
				o_value = BeanUtils.getCombinedPropertysAsString(this, property);
				sb.append(property).append("=").append(o_value);
			}
		}else{
			// Beans without unique fields all end in this same marker text.
			sb.append(",").append("no any unique field");
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Returns unique columns. <br>
	 * sub class can override this method to provide the properties which can be used to decide the uniqueness of an object model instance.<br>
	 * @return unique columns
	 */
	protected String[] getUniqueFields(){
		return null;
	}
	
	/**
	 * BaseBean's id field can't be controlled by BaseBean and it's subclass in programming.<br>
	 * Sub class can change this method to decide whether or not this bean is equals with anotherObj,<br>
	 * when <tt>this.getId()==null && null==anotherObj.getId()</tt>.<br>
	 * @param anotherObj another bean
	 * @return if that equals this
	 */
	public boolean equalsIfIdNull( Object anotherObj ){
		if (this == anotherObj) return true;
		if (!( anotherObj instanceof BaseBean)) return false;
		
		BaseBean anotherBean = ( BaseBean ) anotherObj;
		
		// With no unique fields, two id-less beans are equal only when they are the same instance.
		if(getUniqueFields()==null){
			return false;
		}else{
			return this.toUniqueString().equals(anotherBean.toUniqueString());
		}
	}
	/**
	 * BaseBean's id field can't be controlled by BaseBean and it's subclass in programming.<br>
	 * Sub class can change this method to get hashCode when <tt>this.getId()==null</tt>
	 * @return hash code of this bean
	 */
	public int hashCodeIfIdNull( ){

		Class clz1 = getClass();
		if(clz1.getName().indexOf("_$$_javassist_")>0){
			//use the real class behind a javassist proxy
			clz1 = clz1.getSuperclass();
		}
		HashCodeBuilder hcb = new HashCodeBuilder();
		hcb.append(clz1.getName());
		if(getUniqueFields()==null){
			hcb.append(System.identityHashCode(this));
		}else{
			// Hashing the same string that equalsIfIdNull compares keeps equal id-less beans on
			// equal hashes.
			hcb.append(this.toUniqueString());
		}
		
		return hcb.toHashCode();
	}
	/**
	 * Checks if two arrays are equal by appending their elements one by one.
	 */
	protected static boolean isEquals( Object[] values1 , Object[] values2 ){
		// Both arrays must be non-null and of equal length; elements are compared pairwise in
		// order.
		if(values1 == null || values2 == null) throw new IllegalArgumentException("arguments ( values1 & values2 ) can't be null");
		if(values1.length!=values2.length)throw new IllegalArgumentException("lengths of values1 & values2 are not equals");
		EqualsBuilder eb = new EqualsBuilder();
		for (int i = 0; i < values1.length; i++) {
			eb.append(values1[i], values2[i]);
		}
		return eb.isEquals();
	}
	/**
	 * Return a hashcode of objects by appending one by one.
	 */
	protected static int toHashCode( Object... values ){
		// An empty array is allowed and yields the builder's starting hash.
		if(values == null) throw new IllegalArgumentException("argument ( values ) can't be null");
		HashCodeBuilder eb = new HashCodeBuilder();
		if(values!=null){
			for (int i = 0; i < values.length; i++) {
				eb.append(values[i]);
			}
		}
		return eb.toHashCode();
	}
}
