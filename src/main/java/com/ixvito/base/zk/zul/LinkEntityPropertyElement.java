/*
 * Contract for components bound by field name to an entity property value.
 */
package com.ixvito.base.zk.zul;

import org.zkoss.zk.ui.Component;

interface LinkEntityPropertyElement   extends Component{
	String getFld();
	
	void setFld(String entityPropertyName);

	void setRawFldValue(Object rawFldValue);
}
