/*
 * Package-level paginal interface that adds nothing to ZK's Paginal contract.
 */
package com.ixvito.base.zk.zul;

interface Paginal extends org.zkoss.zul.ext.Paginal {

}
