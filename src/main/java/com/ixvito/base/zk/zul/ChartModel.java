/*
 * Chart model contract that adds a public clone method to the library chart model.
 */
package com.ixvito.base.zk.zul;

public interface ChartModel extends org.zkoss.zul.ChartModel {
	Object clone();
}
