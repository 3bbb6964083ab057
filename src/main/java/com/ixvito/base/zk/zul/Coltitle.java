/*
 * A column title cell for a Griditem that is always right-aligned. It has a required flag and a
 * label, both sent to the client, and the label is also shown as the tooltip. beforeParentChanged
 * rejects any other parent type.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.io.IOException;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class Coltitle extends Cell {
  private boolean required;
  private String label;

  public Coltitle() {
    // The parent's setter is called directly because this class's own setAlign ignores its
    // argument.
    super.setAlign("right");
  }

  /**
   * 设置排版方式，本组件已强制设置为右对齐，不允许修改该属性的值
   */
  @Deprecated
  @Override
  public void setAlign(String align) {}

  /**
   * 是否必填字段
   * @return boolean
   */
  public boolean isRequired() {
    return required;
  }

  /**
   * 标记列标题是否为必输项
   * @param required
   */
  public void setRequired(boolean required) {
    this.required = required;
    // The flag is sent to the client at once; renderProperties covers the initial render.
    smartUpdate("required", required);
  }

  /**
   * 获取列题显示名称
   * @return
   */
  public String getLabel() {
    return label;
  }

  /**
   * 设置列题显示名称，该名称将通过tooltip方式展现出来
   * @param label
   */
  public void setLabel(String label) {
    this.label = label;
    smartUpdate("label", label);
    setTooltiptext(label);
  }

  @Override
  protected void renderProperties(ContentRenderer renderer) throws IOException {
    super.renderProperties(renderer);
    render(renderer, "required", required);
    render(renderer, "label", label);
  }

  @Override
  public void beforeParentChanged(Component parent) {
    // A null parent means detaching and is always allowed.
    if (parent != null && !ObjectUtils.instanceOfAny(parent, Griditem.class)) {
      throw ExceptionHelper.getUnSupportedParentException(this, parent);
    }
    super.beforeParentChanged(parent);
  }

  /**
   * Ignores any width passed in.
   */
  @Deprecated
  public void setWidth(String width) {}
}
