package com.ixvito.base.zk.zul;

/**
 * Contract for an entity-linked input that can be disabled and exposes its raw value.
 */
interface InputableElement extends LinkEntityPropertyElement {

	boolean isDisabled();

	void setDisabled(boolean disabled);

	Object getRawFldValue();
}
