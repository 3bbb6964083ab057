/*
 * Keeps the ZK separator's spacing at 0px unless set explicitly, and records the explicit value in
 * its own field. setBar drops the superclass spacing to null when none was set, so a bar can show
 * without the extra gap.
 */
package com.ixvito.base.zk.zul;

/**
 * orient-"horizontal" 属性时，spacing属性设置的像素值为该separator的高度
 * orient-"vertical" 属性时，spacing属性设置的像素值为该separator的宽度
 * 注意只有spacing属性设置的像素值不为0px时，bar属性才有效
 * 
 * 此类主要为修改原包含bar属性时spacing的默认值为
 * 20px,在设置bar属性和spacing为0时,无法取消spacing即无法显示bar.
 *
 */
public class Separator extends org.zkoss.zul.Separator {

	String spacing;
	/**
	 * 在做栅格布局时可以用来插入空白列
	 */
	public Separator() {
		super();
		super.setSpacing("0px");
	}
	/**
	 * 在做栅格布局时可以用来插入空白横列.
	 * @param orient 分割线的方向,接受horizontal或vertical
	 */
	public Separator(String orient) {
		super(orient);
		super.setSpacing("0px");
	}
	
	public String getSpacing() {
		return spacing;
	}

	/**
	 * 注意只有在spacing属性设置的像素值不为0px时,bar属性才有效
	 */
	public void setSpacing(String spacing) {
		this.spacing = spacing;
		super.setSpacing(spacing);
	}

	/**
	 * 重定义此方法，当spacing为null时，setBar属性时取消spacing设置,
	 * 以实现只显示bar.
	 */
	public void setBar(boolean bar) {
		super.setBar(bar);
		// spacing is null only when setSpacing was never called or was given null.
		if(spacing == null) {
			super.setSpacing(null);
		}
	}
	
}
