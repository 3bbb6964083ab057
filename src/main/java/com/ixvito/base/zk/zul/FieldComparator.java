/*
 * Copies a ZK FieldComparator's raw order-by expression and direction into this package's
 * subclass; compare simply delegates to the superclass.
 */
package com.ixvito.base.zk.zul;

class FieldComparator extends org.zkoss.zul.FieldComparator {
	
	FieldComparator(org.zkoss.zul.FieldComparator origin) {
		super(origin.getRawOrderBy(), origin.isAscending());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return super.compare(o1, o2);
	}
}
