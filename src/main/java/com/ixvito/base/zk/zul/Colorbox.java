/*
 * Colorbox shows a colour value and, on click, opens a colour-picker popup that is loaded from a
 * zul resource as its own child. The constructor sets a default size and calls initPopup.
 * initPopup creates the popup, binds a single OnClickListener, and wires fields and event forwards
 * by naming convention. clone runs initPopup again on the copy. The value is a '#RRGGBB' string
 * checked in setValue, pushed to the client with smartUpdate, and written again on a full render.
 * The click listener reads the disabled flag to decide whether the popup opens.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.zk.ui.Executions;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.zkoss.zk.ui.IdSpace;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zk.ui.util.ConventionWires;
import org.zkoss.zul.impl.XulElement;

/**
 * 显示颜色值的组件，点击时弹出颜色选择框
 */
public class Colorbox extends XulElement implements IdSpace, InputableElement {
  private boolean isDisabled;
  private Popup pp;
  /**
   * These fields have no assignment here; the ConventionWires.wireVariables call in initPopup can
   * fill them by matching names.
   */
  private Div basicDiv;
  private Spinner rSpnr;
  private Spinner gSpnr;
  private Spinner bSpnr;
  private Textbox hexTbox;
  private Image img;
  private XulElement oldColorComp;
  private XulElement newColorComp;
  private OnClickListener onClickListener;
  private String value;
  private boolean hasSign;
  private String fld;

  public Colorbox() {
    this.setWidth("40px");
    this.setHeight("30px");
    initPopup();
  }

  private static class OnClickListener implements EventListener {
    private Colorbox colorbox;

    public OnClickListener(Colorbox cb) {
      colorbox = cb;
    }

    @Override
    public void onEvent(Event evt) throws Exception {
      if (colorbox.isDisabled) {
        evt.stopPropagation(); // 在禁用状态下，不弹出颜色选择框
      } else {
        colorbox.pp.open(colorbox, "left_of_bottom");
      }
    }
  }

  private void initPopup() {
    pp =
        (Popup) Executions.createComponent("cp:com/ixvito/base/zk/zul/ColorboxPopup.zul", this,
            null);
    if (onClickListener != null && onClickListener.colorbox != this) { // 克隆后监听器仍指向原组件，需要重新绑定点击事件
      removeEventListener("onClick", onClickListener);
      onClickListener = null;
    }
    if (onClickListener == null) {
      onClickListener = new OnClickListener(this);
      // At most one listener is registered for this component, so calling initPopup again on the
      // same instance does not add a second handler.
      addEventListener("onClick", onClickListener);
    }

    // Wiring runs after the popup is attached, so its components can be found inside this
    // component's id space.
    ConventionWires.wireVariables(this, this);
    ConventionWires.addForwards(this, this);
  }

  @Override
  public Object clone() {
    // The copy holds a copy of the popup but references the original's popup and click listener;
    // the copied popup goes (its ids would clash) and initPopup gives the clone its own.
    Colorbox clone = (Colorbox) super.clone();
    clone.getChildren().clear();
    clone.initPopup();
    return clone;
  }

  /**
   * 接口实现，返回字段名
   * @return String
   */
  @Override
  public String getFld() {
    return fld;
  }

  /**
   * 接口实现，设置字段名
   * @param entityPropertyName
   */
  @Override
  public void setFld(String entityPropertyName) {
    fld = entityPropertyName;
  }

  /**
   * 接口实现，返回获取未经封装过的值
   * @return Object
   */
  @Override
  public Object getRawFldValue() {
    return getValue();
  }

  /**
   * 接口实现，设置未经过封装的值
   * @param value
   */
  @Override
  public void setRawFldValue(Object value) {
    setValue((String) value);
  }

  /**
   * 获取字符串格式颜色值，格式为"#开头6位0-F的字母或数字组合"
   * @return the value
   */
  public String getValue() {
    return value;
  }

  /**
   * 设置值
   * @param color 字符串格式颜色值，格式为"#开头6位0-F的字母或数字组合"，null将忽略不匹配性检查
   */
  public void setValue(String color) {
    // Null is accepted and clears the value. Anything else must be '#' plus exactly six hex digits
    // of either case, so '#1a2B3c' passes while '#FFF' or '1a2b3c' throws.
    if (color != null && !Pattern.matches("^#(?:[0-9a-fA-F]{6})$", color)) {
      throw new IllegalArgumentException(new StringBuilder().append("\"").append(color).append(
          "\" is not a legal value.").toString());
    }
    // The null-safe comparison skips the client update when the colour is unchanged, so setting
    // '#FFFFFF' twice sends only one update.
    if (!ObjectUtils.equals(value, color)) {
      value = color;
      smartUpdate("value", value);
    }
  }

  /**
   * 接口实现，判断是否已经禁用
   * @return boolean
   */
  @Override
  public boolean isDisabled() {
    return isDisabled;
  }

  /**
   * 接口实现，设置是否禁用
   * @param isDisabled
   */
  @Override
  public void setDisabled(boolean isDisabled) {
    this.isDisabled = isDisabled;
  }

  @Override
  protected void renderProperties(ContentRenderer renderer) throws IOException {
    super.renderProperties(renderer);
    // The value is included in the initial render, so the client has it before any smartUpdate.
    render(renderer, "value", value);
  }
}
