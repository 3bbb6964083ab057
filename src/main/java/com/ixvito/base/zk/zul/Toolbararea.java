package com.ixvito.base.zk.zul;

/**
 * API一致
 */
public class Toolbararea extends Span {
}
