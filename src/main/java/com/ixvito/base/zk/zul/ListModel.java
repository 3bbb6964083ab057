/*
 * Shared model interface extending ZK's ListModel without adding any methods.
 */
package com.ixvito.base.zk.zul;

public interface ListModel<E> extends org.zkoss.zul.ListModel<E>{
}
