/*
 * Gives key classes value equality built from their readable bean properties: equals and hashCode
 * both use toString, which lists the class name and each property except "class" as name=value, so
 * ids match when those strings match.
 */
package com.ixvito.base.bean;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.beans.PropertyDescriptor;
import java.io.Serializable;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BaseId implements Serializable {

	private static final Logger log = LoggerFactory.getLogger(BaseId.class);

	public boolean equals(Object that) {
		if (this==that) return true;
		if (!(that instanceof BaseId)) return false;
		
		return this.toString().equals(that.toString());

	}

	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder();
		hcb.append(this.toString());
		
		return hcb.toHashCode();

	}

	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		
		PropertyDescriptor[] properties = PropertyUtils.getPropertyDescriptors(this);
		for (PropertyDescriptor pd : properties) {
			// Skipped because getClass() makes "class" a readable property on every bean.
			if(!"class".equals(pd.getName())){
				Object o_value = null;
				try {
					o_value = PropertyUtils.getProperty(this, pd.getName());
				} catch (Exception e) {
					log.error(e, e.getLocalizedMessage());
					// A failing getter logs and uses the error message as the value, so the string
					// is still built.
					o_value = e.getLocalizedMessage();
				}
				// The buffer starts as "[", so a length above 1 means a property was already
				// written.
				if(sb.length()>1){
					sb.append(",");
				}
				sb.append(pd.getName()).append("=");
				sb.append(o_value);
				
			}
		}
		// The class name goes in front last, giving e.g. "pkg.MyId[a=1,b=2]".
		sb.append("]").insert(0, this.getClass().getName());
		return sb.toString();
	}

}
