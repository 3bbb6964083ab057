/*
 * Input element that also returns its raw field value as a requested class.
 */
package com.ixvito.base.zk.zul;

interface FormatInputableElement extends InputableElement {
	public Object getRawFldValue(Class clzs);
}
