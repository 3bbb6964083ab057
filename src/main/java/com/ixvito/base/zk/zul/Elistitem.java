/*
 * Builds a list row whose cells are cloned from the owning list box's item template, with an
 * optional leading button cell. The Children view shifts sizes and indexes past that button cell
 * unless real children are needed, which clone, resetChildren or the list box can switch on. In
 * service, client "onInputableElementChanged" requests have their input resolved and are posted as
 * events. A shared listener turns those events into the row's edit flag. setFlag then swaps the
 * mark label and buttons, adjusts the edit controller's dirtyCount and pushes the flag to the
 * client.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.io.IOException;
import java.util.AbstractSequentialList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.impl.InputElement;

public class Elistitem extends Listitem {
	private static final Logger log = LoggerFactory.getLogger(Elistitem.class);
	
	//父Component增加子Component时需要用到该标记,当调用clone方法时,会增加一个子Component,且未调用父Component的getChildren方法,若不做处理
	//则会记完错误
	private boolean isNeedRealChildren = false;
	/**
	 * Clones of the template cells, made once in resetChildren; every later reset reinserts these
	 * same cell objects rather than fresh copies.
	 */
	private List<Component> templateChildren;
	/**
	 * Values set in this class are 'A', 'M' and 0, and the client receives 0 as the string "0".
	 */
	private char flag;	//多笔主档时的修改状态
	private boolean readonly;
	/**
	 * Buttons cached by mode in getBtn, so each mode's button and its click listener are created
	 * once per row.
	 */
	private Map<String, Basebutton> btns = new HashMap<String, Basebutton>();
	private MarkLabel markLbl;

	private final Set<InputableElement> changedElems = new HashSet<InputableElement>();
	private boolean modifing;
	/**
	 * Built lazily by getTempEntity and discarded whenever setModifing is called.
	 */
	private Object tempEntity;

	private boolean modifiable = true;	//明细数据是否可修改
	private boolean deletable = true;	//明细数据是否可删除


	@Override
	public Object clone() {
		// The flag is raised on the source during super.clone so its children view exposes the
		// button cell. The copy inherits the raised flag, so both rows reset it afterwards.
		this.isNeedRealChildren = true;
		Elistitem clone = (Elistitem) super.clone();
		// The copy gets its own map so it never shares cached buttons with the source row.
		clone.btns = new HashMap<String, Basebutton>();
		clone.markLbl = null;	//标记列在复制列时会设置成null,所以复制行时也设置行的标记列为null
		clone.changedElems.clear();
		clone.isNeedRealChildren = false;
		this.isNeedRealChildren = false;
		return clone;
	}
	
	public Elistitem() {
		super();
		// The listener holds no state, so every row registers the same singleton instance.
		this.addEventListener("onInputableElementChanged", OnInputChangedListener.INS);
	}
	
	private static class OnInputChangedListener implements EventListener {
		private static final OnInputChangedListener INS = new OnInputChangedListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Elistitem item = (Elistitem) event.getTarget();
			Map data = (Map) event.getData();
			Component input = (Component) data.get("input");
			Object value = data.get("value");
			// Unboxing requires the event data to carry "chkAll"; a missing value throws.
			boolean chkAll = (Boolean) data.get("chkAll");
			// Inputs that are not InputElements are passed on as null, along with a null value.
			if (!(input instanceof InputElement)) {
				input = null;
				value = null;
			}
			
			// Only rows not flagged 'A' in an editable multi-mode list box are touched. With
			// chkAll false the row becomes 'M' without comparing; otherwise isChanged picks 'M' or
			// 0.
			if (item.getFlag() != 'A' && item.getListbox().isEditableMode() && item.getListbox().getEditCtrler().isMultiMode()) {
				boolean isDirty = true;
				if (chkAll)
					isDirty = BeforeEditListenerWrapper.isChanged(item, item.getValue(), input, value);
				item.setFlag(isDirty ? 'M' : (char) 0 );
			}
		}
	}
	
	/**
	 * A row not yet inside a list box relies on its own flag alone.
	 */
	boolean isNeedRealChildren() {
		boolean b = false;
		if (getListbox() != null)
			b = getListbox().isNeedRealChildren();
		if (!b && !this.isNeedRealChildren)
			return false;
		return true;
	}
	
	@Override
	public void beforeChildAdded(Component newChild, Component refChild) {
		// Elistcell children are accepted without the superclass check. Other Listcell types are
		// rejected, and components that are not cells go to the superclass.
		if (!(newChild instanceof Elistcell)) {
			if (newChild instanceof Listcell){
				throw ExceptionHelper.getUnSupportedChildException(this, newChild, Elistcell.class);
			} else {
				super.beforeChildAdded(newChild, refChild);
			}
		}
	}
	
	/**
	 * The first call needs a list box with an item template, since the template cells are cloned
	 * from it.
	 */
	void resetChildren() {
		this.isNeedRealChildren = true;
		if (this.templateChildren == null) {//第一次加载时记录下Template的Child，仅此一次
			Elistbox lbox = getListbox();
			this.templateChildren = ComponentUtils.cloneChildrenOfComponent(lbox.getItemTemplate(), this);
			for (Component child : templateChildren) {
				Elistcell cell = (Elistcell) child;
				cell.resetComponentsMapping();	//在复制了一行新的数据后需要调用该方法获取到组件的映射值
			}
			
		}
		// With the flag raised the Children view is unshifted, so clear also removes the button
		// cell.
		getChildren().clear();
		for (Component child : templateChildren) {
			insertBefore(child, null);
		}
		this.isNeedRealChildren = false;
	}
	
	@Override
	public Elistbox getListbox() {
		return (Elistbox) super.getListbox();
	}
	
	@Override
	public List getChildren() {
		// A new view wraps the superclass list on every call and keeps no state of its own.
		return new Children(this, super.getChildren());
	}
	
	/**
	 * Hides a leading button cell. Source [btn, a, b] gives size 2 and iteration a, b. Every
	 * index given to listIterator is shifted past it.
	 */
	protected static class Children extends AbstractSequentialList {
		private final Elistitem parent;
		private final List childrenSrc;

		public Children(Elistitem parent, List childrenSrc) {
			this.parent = parent;
			this.childrenSrc = childrenSrc;
		}
		
		/**
		 * Assumes the first child is an Elistcell; any other type fails the cast.
		 */
		private Elistcell getRealFirstCell() {
			if (childrenSrc.isEmpty())
				return null;
			else
				return (Elistcell) childrenSrc.get(0);
		}
		
		//防止直接多设一个列用来当button的列,造成增加数据并复制时出现错误
		//如果button列存在则将大小减一，外部调用总认为没有button列
		@Override
		public int size() {
			int size = childrenSrc.size();
			if (parent.isNeedRealChildren())
				return size;

			Elistcell cell = getRealFirstCell();
			if (cell != null && cell.isBtnCell())
				return size - 1;
			else
				return size;
		}
		
		//有button列时返回第一个真实值
		@Override
		public ListIterator listIterator(int index) {
			if (!parent.isNeedRealChildren()) {
				Elistcell cell = getRealFirstCell();
				if (cell != null && cell.isBtnCell()) {
					index++;
				}
			}
			return childrenSrc.listIterator(index);
		}
	}
	
	@Override
	public Component getFirstChild() {
		// Unlike the Children view, this also requires the list box to report a button column
		// before it skips the first cell. For [btn, a, b] it returns a.
		if (isNeedRealChildren() || getListbox() == null || !getListbox().hasButtonColumn())
			return super.getFirstChild();

		Elistcell cell = (Elistcell) super.getFirstChild();
		if (cell != null && cell.isBtnCell())
			return cell.getNextSibling();
		else
			return cell;
	}
	
	char getFlag() {
		return flag;
	}
	
	/**
	 * 'M' shows "*" and swaps the delete button for refresh; 0 clears the mark, removes every
	 * button and re-adds delete only if deletable and the list's btns contain "D".
	 */
	void setFlag(char flag) {
		// Setting the same flag again does nothing: no button swap, no dirtyCount change and no
		// client update.
		if (this.flag != flag) {
			this.flag = flag;
			if (getListbox() != null && getListbox().getEditCtrler().isMultiMode()) {
				if (flag == 'M') {
					// In the 'M' case the mark label must already exist through getMarkLbl and
					// have a parent, because it is dereferenced here.
					markLbl.setValue("*");
					Component parent = markLbl.getParent();
					Basebutton btn = getBtn("delete");
					// The delete button is detached only while it is on a page, and refresh is
					// appended to the mark label's parent.
					if (btn.getPage() != null)
						btn.detach();
					btn = getBtn("refresh");
					parent.appendChild(btn);
				} else if (flag == 0 && markLbl != null) {
					markLbl.setValue(null);
					Component parent = markLbl.getParent();
					List<Component> children = parent.getChildren();
					// The loop runs backwards so that detaching a button does not shift the
					// indexes still to be visited.
					for (int i=children.size()-1; i>=0; i--) {
						Component comp = children.get(i);
						if (comp instanceof Basebutton)
							comp.detach();
					}

					String mode = getListbox().getBtns();
					if (deletable && mode != null && mode.contains("D")) {
						Basebutton btn = getBtn("delete");
						parent.appendChild(btn);
					}
				}
				
				// Any nonzero flag, 'A' included, increments dirtyCount and 0 decrements it. For
				// example, 0 to 'M' gives +1 and 'M' back to 0 gives -1.
				if (flag == 0)
					getListbox().getEditCtrler().dirtyCount--;
				else
					getListbox().getEditCtrler().dirtyCount++;
			}
			
			// The client update is sent whether or not the list box is in multi mode.
			super.smartUpdate("flag", flag == 0 ? "0" : String.valueOf(flag));
		}
	}
	
	static class MarkLabel extends Label {
		public MarkLabel() {
			super();
			super.setStyle("color:blue;display:inline-block;");
		}
	}
	
	/**
	 * Created once and reused; a cloned row starts with no label.
	 */
	MarkLabel getMarkLbl() {
		if (this.markLbl == null)
			this.markLbl = new MarkLabel();
		return this.markLbl;
	}
	
	/**
	 * Needs a list box with an edit controller. The listener is chosen by the co-save mode when
	 * the button is created, so cached buttons keep it afterwards.
	 */
	Basebutton getBtn(String mode) {
		Basebutton btn = this.btns.get(mode);
		if (btn == null) {
			btn = new Basebutton(mode);
			btn.setBigSize(false);
			if (ObjectUtils.equalsAny(mode, "modify", "delete"))
				btn.setLimitNo(getListbox().getLimitNo());
			if (!getListbox().getEditCtrler().isCoSaveDetail())
				btn.addEventListener("onClick", getListbox().getEditCtrler().getBtnListener(mode));
			else
				btn.addEventListener("onClick", getListbox().getEditCtrler().coSaveBtnListener);
			this.btns.put(mode, btn);
		}
		return btn;
	}
	
	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}
	
	public boolean isDeletable() {
		return deletable;
	}
	
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}
	
	@Deprecated
	public boolean isReadonly() {
		return !this.isModifiable();
	}
	
	@Deprecated
	public void setReadonly(boolean readonly) {
		this.setModifiable(!readonly);
	}

	boolean isModifing() {
		return modifing;
	}
	
	/**
	 * Any change of mode, on or off, drops the temporary entity so the next getTempEntity builds a
	 * fresh one.
	 */
	void setModifing(boolean modifing) {
		this.modifing = modifing;
		this.tempEntity = null;
	}
	
	/**
	 * Builds a blank instance of the row value's class through its no-arg constructor and caches
	 * it. Returns null while the value is null, and wraps reflection failures in UiException.
	 */
	Object getTempEntity() {
		if (this.tempEntity == null && this.getValue() != null) {
			try {
				this.tempEntity = getValue().getClass().newInstance();
			} catch (Exception e) {
				throw new UiException(e);
			}
		}
		return this.tempEntity;
	}
	
	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		// Uses the same encoding as setFlag, so the first render and later updates agree.
		super.render(renderer, "flag", flag == 0 ? "0" : String.valueOf(flag));
	}
	
	@Override
	public void service(AuRequest request, boolean everError) {
		final String cmd = request.getCommand();
		if ("onInputableElementChanged".equals(cmd)) {
			Map data = request.getData();
			// The client sends the input's UUID; it becomes the component, or null if absent or
			// unknown, before the event is posted for the listener.
			String uuid = (String) data.get("input");
			Component input = null;
			if (uuid != null)
				input = getDesktop().getComponentByUuidIfAny(uuid);
			data.put("input", input);
			Events.postEvent(cmd, this, data);
		} else {
			super.service(request, everError);
		}
	}
}
