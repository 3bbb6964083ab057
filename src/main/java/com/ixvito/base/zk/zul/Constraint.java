package com.ixvito.base.zk.zul;

/**
 * 规定本框架可使用的约束器
 */
public interface Constraint extends org.zkoss.zul.Constraint {
}
