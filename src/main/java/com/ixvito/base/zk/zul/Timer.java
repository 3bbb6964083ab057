package com.ixvito.base.zk.zul;

/**
 * 实例化 
 */
public class Timer extends org.zkoss.zul.Timer {
}
