package com.ixvito.base.zk.zul;

import org.zkoss.zk.ui.Component;

/**
 * <p>布局区域的父接口。</p>
 * <p>提供了关于splittable，collapsible和open属性。</p>
 */
interface LayoutRegion extends Component {
	/** 返回该布局区域的边框样式。
	 * @return 该布局区域的边框样式
	 */
	public String getBorder();
	/** 设置该布局区域的边框样式。
	 * @param border 要设置的边框样式
	 */
	public void setBorder(String border);
	/** 获取该布局区域的标题。
	 * @return 布局区域的标题
	 */
	public String getTitle();
	/** 设置该布局区域的标题。
	 * @param title 要设置的标题
	 */
	public void setTitle(String title);
	/** 判断该布局区域是否可以通过拖动来改变大小。
	 * @return 是否可以改变大小
	 */
	public boolean isSplittable();
	/** 设置该布局区域是否可以通过拖动来改变大小。
	 * @param splittable 是否可以改变大小
	 */
	public void setSplittable(boolean splittable);
	/** 判断该布局区域是否可折叠。
	 * @return 是否可折叠
	 */
	public boolean isCollapsible();
	/** 设置该布局区域是否可折叠。
	 * @param collapsible 是否可折叠
	 */
	public void setCollapsible(boolean collapsible);
	/** 判断该布局区域是否被打开。
	 * @return 是否被打开
	 */
	public boolean isOpen();
	/** 设置该布局区域的打开状态。
	 * @param open 是否被打开
	 */
	public void setOpen(boolean open);
	
}
