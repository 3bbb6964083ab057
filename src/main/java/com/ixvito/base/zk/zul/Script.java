/*
 * Thin subclass of the ZK Script component that adds no behaviour.
 */
package com.ixvito.base.zk.zul;

@SuppressWarnings("serial")
public class Script extends org.zkoss.zul.Script{
}
