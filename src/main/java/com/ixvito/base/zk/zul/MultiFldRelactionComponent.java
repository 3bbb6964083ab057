package com.ixvito.base.zk.zul;

/** If the ModelRelaction requires more than one value to query,
 * the ModelReaction has to implement this interface to specify
 * how to identify them. <p>
 *
 * e.g., the record no of sec_user should be identified by (emp_code,brh_code)
 */
interface MultiFldRelactionComponent extends ValidatableElement{
	/** Specifies which fields to identify the entity (monitor).
	 * The format is multiple field names separated by the comma,
	 * such as (emp_code,brh_code).
	 */
	public void setFld(String fld);
}
