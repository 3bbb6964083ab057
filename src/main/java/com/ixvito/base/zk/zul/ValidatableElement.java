/*
 * Input element contract with a validate call and a CAN_BLUR constant fixed at false.
 */
package com.ixvito.base.zk.zul;

interface ValidatableElement extends InputableElement {
	boolean CAN_BLUR = false;

	void validate();
}
