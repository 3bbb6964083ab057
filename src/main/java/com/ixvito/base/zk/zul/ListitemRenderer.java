package com.ixvito.base.zk.zul;

import org.zkoss.zul.ListitemRendererExt;

/**
 * 一个列表项目渲染接口。
 */
public interface ListitemRenderer extends org.zkoss.zul.ListitemRenderer, ListitemRendererExt {

	/**
	 * 渲染当前列表项目
	 * 
	 * @param item 列表项目
	 * @param data 数据对象
	 */
	public void render(Listitem item, Object data);
	
	/**
	 * 渲染当前列表项目
	 * <p>不带数据参数，列表项目的值即为数据对象。</p>
	 * 
	 * @param item 列表项目
	 */
	public void render(Listitem item);

	/**
	 * 准备列表项目
	 * 
	 * @param item 列表项目
	 */
	public void prepareItem(Listitem item);
	
	/**
	 * 新增列表项目
	 * 
	 * @param listbox 列表框
	 * @return 列表项目
	 */
	public Listitem newListitem(org.zkoss.zul.Listbox listbox);

	/**
	 * 新增列表单元
	 * 
	 * @param item 列表项目
	 * @return 列表单元
	 */
	public Listcell newListcell(org.zkoss.zul.Listitem item);

}
