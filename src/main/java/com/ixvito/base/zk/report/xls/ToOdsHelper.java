/*
 * Holds the path of a result file through a getter and setter, together with two maps keyed by tab
 * name: one for the components of each tab and one for each tab's frozen row and column counts.
 */
package com.ixvito.base.zk.report.xls;

import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;

class ToOdsHelper {
	//结果路径文件
	private String resultFileName;

	//各个tab名和对应的组件
	private Map<String, List<Component>> tabs;

	//各个tab名和对应冻结的行列数量
	private Map<String, int[]> frozenOfTabs;

	public String getResultFileName() {
		return resultFileName;
	}

	public void setResultFileName(String resultFileName) {
		this.resultFileName = resultFileName;
	}

	public List<Component> getComponentsOfTab(String tabName)
	{
		return null;
	}

	public void setComponentsOfTab(String tabName,List<Component> components)
	{

	}

	public void addComponentsToTab(String tabName,Component ...components)
	{

	}

	public void setFrozenOfTabs(String tabname,int rows,int cols)
	{

	}

	public static void toXls()
	{

	}
}
