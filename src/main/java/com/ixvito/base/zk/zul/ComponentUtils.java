/*
 * Static helpers for ZK component trees: checks on which children a parent accepts, ancestor
 * lookup, and cloning that removes component ids. When a clone is made with a target component,
 * the removed ids are kept in a map stored as an attribute of that target. getFellow later
 * resolves a component by its old id from that map rather than through ZK's id space.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.ComponentNotFoundException;

class ComponentUtils {
  private static final Logger log = LoggerFactory
      .getLogger(ComponentUtils.class);

  static void checkIsChildAcceptable(Component parent, Component child,
      Class... acceptableClass) {
    // A null child passes; only a non-null child outside the accepted classes throws.
    if (child == null) {
      return;
    }
    if (!ObjectUtils.instanceOfAny(child, acceptableClass)) {
      throw ExceptionHelper.getUnSupportedChildException(parent, child);
    }
  }

  static void checkIsChildAcceptable(Component parent, Component child,
      List<Class> acceptableClass) {
    if (child == null) {
      return;
    }
    if (!ObjectUtils.instanceOfAny(child, acceptableClass)) {
      throw ExceptionHelper.getUnSupportedChildException(parent, child);
    }
  }

  /**
   * 该方法会使用getClass（）方法判定是否同类，不判定子类与父类
   * @param parent
   * @param child
   * @param refChilds
   */
  static void checkIfMoreThanOneChild(Component parent, Component child,
      Component... refChilds) {
    // Null entries are skipped and the child itself is excluded, so re-adding a component already
    // among refChilds passes. Any other reference whose runtime class ObjectUtils.instanceOf
    // matches against the child throws.
    for (Component refChild : refChilds) {
      if (refChild != null && ObjectUtils.instanceOf(child, refChild.getClass())
          && refChild != child) {
        throw ExceptionHelper.getOnlyOneChildAllowedException(parent, child);
      }
    }
  }

  /**
   * 该方法会使用getClass（）方法判定是否同类，不判定子类与父类
   * @param parent
   * @param child
   * @param refChilds
   */
  static void checkIfMoreThanOneChild(Component parent, Component child,
      List<Component> refChilds) {
    for (Component refChild : refChilds) {
      if (refChild != null && ObjectUtils.instanceOf(child, refChild.getClass())
          && refChild != child) {
        throw ExceptionHelper.getOnlyOneChildAllowedException(parent, child);
      }
    }
  }

  /**
   * 检查父组件的子组件是否只有一个，多于一个，抛出异常依赖于addChildren在添加之前调用该方法的判定
   * @param parent
   */
  static void checkIfMoreThanOneChild(Component parent) {
    List children = parent.getChildren();
    // Checks the count already in the list: zero or one children pass, two or more throw.
    if (children.size() > 1) {
      throw ExceptionHelper.getOnlyOneChildAllowedException(parent);
    }
  }

  /**
   * 获取第一个为指定类实例的父组件
   * @param comp 后代组件
   * @param parentClass 父组件的类
   * @return 第一个满足条件的父组件，如果无满足条件的父组件，将返回null
   */
  static <T extends Component> T getFirstMatchedParent(Component comp, Class<T> parentClass) {
    return getFirstMatchedParent(comp, parentClass, null);
  }

  /**
   * 获取第一个匹配的父组件
   * @param comp
   * @param parentClass 必须满足条件的父组件类
   * @param endClass 当父组件为该类的实例时，将中止寻找，由于组件之间的继承关系复杂，该变量能起到保护作用
   * @return
   */
  static <T extends Component> T getFirstMatchedParent(Component comp, Class<T> parentClass,
      Class endClass) {
    // The search starts at the parent, so comp itself is never returned. parentClass is tested
    // before endClass, so an ancestor matching both is returned rather than ending the search.
    comp = comp.getParent();
    while (comp != null) {
      if (ObjectUtils.instanceOf(comp, parentClass)) {
        return parentClass.cast(comp);
      }
      if (endClass != null && ObjectUtils.instanceOf(comp, endClass)) {
        return null;
      }

      comp = comp.getParent();
    }
    return null;
  }

  /**
   * 克隆对象，但不克隆其子对象
   * @param template
   * @return
   */
  static Component cloneComponentWithoutChildren(Component template) {
    List children0 = template.getChildren();
    List children = null;
    // The children are detached before cloning so the clone is made without them, then put back on
    // the template in their old order.
    if (!children0.isEmpty()) {
      children = new ArrayList(children0); // 缓存子组件
      children0.clear();
    }

    Component clone = (Component) template.clone();
    clone.setId(null);

    if (children != null) { // 重新将子组件加入原对象
      children0.addAll(children);
    }
    return clone;
  }

  static List<Component> cloneChildrenOfComponent(Component from,
      Component targetForIdPrefix) {
    List<Component> children = from.getChildren();
    return cloneComponents(children, targetForIdPrefix);
  }

  static Component cloneComponentAndClearAllId(Component comp) {
    Component clone = (Component) comp.clone();
    // A null target clears every id in the copied subtree without recording any of them.
    clearId(clone, null);
    return clone;
  }

  static List<Component> cloneComponents(List<Component> components,
      Component targetForIdPrefix) {
    List<Component> children = new ArrayList(components.size());
    for (Component child : components) {
      Component clone = (Component) child.clone();
      children.add(clone);

      clearId(clone, targetForIdPrefix);
    }
    return children;
  }

  private static void clearId(Component comp, Component targetForIdPrefix) {
    if (targetForIdPrefix != null) {
      String id = comp.getId();
      // When a component's id was already cleared, this uses the id saved by the earlier pass, so
      // the component is still registered under that id.
      if (StringUtils.isBlank(id)) { // 如果已经清除id,使用原id
        id =
            (String) comp.getAttribute("com.ixvito.base.zk.zul.ComponensUtils.oldId");
      } else {
        // For example, a node with id 'name' saves 'name' here, loses its id, and is put in the
        // target's map under 'name'.
        comp.setAttribute("com.ixvito.base.zk.zul.ComponensUtils.oldId", id);
      }
      comp.setId(null);
      addFellow(id, comp, targetForIdPrefix);
    } else {
      comp.setId(null);
    }

    // Recursion is depth-first. Because the map is keyed by id, a later node with the same id
    // replaces an earlier one.
    List<Component> children = comp.getChildren();
    for (Component child : children) {
      clearId(child, targetForIdPrefix);
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Component> getFellows(Component comp) {
    String key = "com.ixvito.base.zk.zul.ComponensUtils.fellows";
    Map<String, Component> fellows = (Map<String, Component>) comp
        .getAttribute(key);
    // The map is created on first use and stored on the container, so later calls share it.
    if (fellows == null) {
      fellows = new HashMap<String, Component>();
      comp.setAttribute(key, fellows);
    }
    return fellows;
  }

  private static void addFellow(String id, Component fellow, Component container) {
    // Components without an id are not recorded.
    if (StringUtils.isBlank(id)) {
      return;
    }
    Map<String, Component> fellows = getFellows(container);
    fellows.put(id, fellow);
  }

  static Component getFellow(String id, Component container) {
    Map<String, Component> fellows = getFellows(container);
    Component comp = fellows.get(id);
    if (comp == null) {
      throw new ComponentNotFoundException(new StringBuilder().append(
          "Cannot find ").append(id).append(" in ").append(container)
          .toString());
    }
    return comp;
  }

}
