/*
 * Runs the pre-edit step of an add, modify, modify-all, delete, save or save-all action on a Form
 * or Elistbox, showing a confirmation message box first when the event asks for one.
 * doBeforeAction reads the InterruptibleActionEvent. If it has a confirmation message, it shows a
 * box whose listener is a new wrapper around that event, and the user's answer reaches onEvent.
 * onEvent forwards a ConfirmEvent to the event's confirm listener and then calls doBeforeAction
 * again. The action path either hands off to CoSaveCtrler inside a CoSaveFormStyleWindow or calls
 * the target's action and after-action hooks directly. isChanged separately walks a component tree
 * to test whether any bound input differs from an entity property.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.bean.MapBean;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.BeanUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.event.BeforeAddEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeModifyAllEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeModifyEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeSaveAllEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeSaveEntityEvent;
import com.ixvito.base.zk.ui.event.ConfirmEvent;
import com.ixvito.base.zk.ui.event.InterruptibleActionEvent;
import com.ixvito.base.zk.util.Labels;

import java.util.Date;
import java.util.Iterator;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.impl.FormatInputElement;

/**
 * Message box listener bound to one interruptible event and the confirm listener that event held
 * when the box was shown.
 */
class BeforeEditListenerWrapper implements EventListener {
	private static final Logger log = LoggerFactory.getLogger(BeforeEditListenerWrapper.class);
	
	private final EventListener listener;
	private final InterruptibleActionEvent event;
	
	public BeforeEditListenerWrapper(Event event, EventListener listener) {
		// The cast means constructing with an event that is not an InterruptibleActionEvent throws
		// ClassCastException.
		this.event = (InterruptibleActionEvent)event;
		this.listener = listener;
	}
	
	@Override
	public void onEvent(Event event) throws Exception {
		// The event's confirmation settings are reset before doBeforeAction is re-entered, because
		// that method shows the message box again whenever getConfirmMsg() is non-null.
		this.event.setConfirmListener(null, 0, 0, null);
		// The confirm listener runs before doBeforeAction, so any change it makes to the event,
		// such as its continuable state, is seen by the check there.
		listener.onEvent(new ConfirmEvent((Event)this.event, event.getData()));
		doBeforeAction((Event)this.event);
	}
	
	/**
	 * Needs an InterruptibleActionEvent as sourceEvent, since any other Event fails at the cast
	 * below; it works only through side effects on the target.
	 */
	public static void doBeforeAction(Event sourceEvent) throws Exception {
		Component target = sourceEvent.getTarget();
		// The space owner is tested rather than the target, so a form or list box placed inside a
		// co-save window takes the CoSaveCtrler path.
		boolean isCoSave = target.getSpaceOwner() instanceof CoSaveFormStyleWindow;
		Form form = null;
		Elistbox ebox = null;
		
		if(target instanceof Form) {
			form = (Form)target;
		} else if(target instanceof Elistbox) {
			ebox = (Elistbox)target;
		}
		
		InterruptibleActionEvent event = (InterruptibleActionEvent)sourceEvent;
		EventListener listener = event.getConfirmListener();
		
		// A non-continuable event stops everything here: neither the message box nor the edit
		// action runs.
		if(!event.isContinuable()) {
			return;
		}
		if(event.getConfirmMsg()!=null) {
			// The edit is deferred: a fresh wrapper holding this event and its confirm listener
			// becomes the box's listener and re-enters this method after the user answers.
			Messagebox.show(event.getConfirmMsg(), Labels.getLabel("base.msg.confirm")
					, event.getConfirmEnumButtons(), event.getCustomButtonLabels()
					, "z-msgbox z-msgbox-question", event.getDefaultFocusEnumButton()
					, new BeforeEditListenerWrapper(sourceEvent, listener));
		} else {
			if(isCoSave) {
				//协同保存窗口流程编辑动作
				if(event instanceof BeforeAddEntityEvent) {
					// In a co-save window only before-add, before-modify, before-delete and
					// before-save are forwarded; modify-all and save-all events do nothing on this
					// path.
					CoSaveCtrler.followUpEditAction(form!=null?form:ebox, CoSaveCtrler.EditAction.beforeAdd);
				} else if(event instanceof BeforeModifyEntityEvent) {
					CoSaveCtrler.followUpEditAction(form!=null?form:ebox, CoSaveCtrler.EditAction.beforeModify);
				} else if(event instanceof BeforeDeleteEntityEvent) {
					CoSaveCtrler.followUpEditAction(form!=null?form:ebox, CoSaveCtrler.EditAction.beforeDelete);
				} else if(event instanceof BeforeSaveEntityEvent) {
					CoSaveCtrler.followUpEditAction(form!=null?form:ebox, CoSaveCtrler.EditAction.beforeSave);
				}
			} else { //非协同保存窗口
				if(event instanceof BeforeAddEntityEvent) {
					//新增对象						
					if(form!=null) {
						// Each action is followed by its after-action hook on the same object,
						// always in that order.
						form._onAddEntity();
						form._onAfterAddEntity();
					} else if(ebox!=null) {
						ebox.getEditCtrler()._onAddEntity();
						ebox.getEditCtrler()._onAfterAddEntity();
					}
				}
				
				if(event instanceof BeforeModifyEntityEvent) {
					//修改对象
					if(form!=null) {
						form._onModifyEntity();
						form._onAfterModifyEntity();
					} else if(ebox!=null) {
						// For a list box the row to edit comes from the event's container, which
						// is cast to Elistitem.
						Elistitem item = (Elistitem)((BeforeModifyEntityEvent)event).getContainer();
						ebox.getEditCtrler()._onModifyEntity(item);
						ebox.getEditCtrler()._onAfterModifyEntity(item);
					}
				} else if(event instanceof BeforeModifyAllEntityEvent) {
					//全部编辑
					if(ebox!=null) {
						// Modify-all and save-all exist only for list boxes; with a Form target
						// these events do nothing.
						ebox.getEditCtrler()._onModifyAllEntity();
						ebox.getEditCtrler()._onAfterModifyAllEntity();
					}
				} else if(event instanceof BeforeDeleteEntityEvent) {
					//删除对象
					if(form!=null) {
						form._onDeleteEntity();
						form._onAfterDeleteEntity();
					} else if(ebox!=null) {
						Elistitem item = (Elistitem)((BeforeDeleteEntityEvent)event).getContainer();
						ebox.getEditCtrler()._onDeleteEntity(item);
						ebox.getEditCtrler()._onAfterDeleteEntity(item);
					}
				} else if(event instanceof BeforeSaveEntityEvent) {
					//保存对象
					if(form!=null) {
						form._onSaveEntity();
						form._onAfterSaveEntity();
					} else if(ebox!=null) {
						// Inline mode saves the row taken from the event, while popup mode saves
						// from the list box's popup edit window; if neither mode holds, nothing is
						// saved.
						if(ebox.getEditCtrler().isInlineMode()) {
							Elistitem item = (Elistitem)((BeforeSaveEntityEvent)event).getContainer();
							ebox.getEditCtrler()._onSaveEntity(item);
							ebox.getEditCtrler()._onAfterSaveEntity(item);
						} else if(ebox.getEditCtrler().isPopupMode()) {
							PopupEditWindow win = ebox.getEModal().getPopupEditWindow();
							ebox.getEditCtrler()._onPopupSaveEntity(win);
							// The popup is acknowledged after the save; ok() runs the after-close
							// handling as saved.
							win.ok();
						}
					}
				} else if(event instanceof BeforeSaveAllEntityEvent) {
					//全部保存
					if(ebox!=null) { 
						ebox.getEditCtrler()._onSaveAllEntity();
						ebox.getEditCtrler()._onAfterSaveAllEntity();
					}
				}
			}
		}
	}

	/**
	 * Returns true as soon as one bound field of an InputableElement under comp differs from the
	 * matching property of entity. Other components are searched depth-first through their
	 * children. When the element being checked is input itself, value stands in for its raw field
	 * value, so a caller can test a value before it is applied. An input element with no field
	 * binding never counts as changed.
	 */
	static boolean isChanged(Component comp, Object entity, Component input, Object value) {
		if(!(comp instanceof InputableElement)) {
			Iterator iterator = comp.getChildren().iterator();
			while(iterator.hasNext()) {
				Object child = iterator.next();
				if(isChanged((Component)child, entity, input, value)) {
					return true;
				}
			}
			return false;
		}
		InputableElement ipe = (InputableElement)comp;
		InputableElement ipeSpecific = null;
		String fld = ipe.getFld();
		
		if(input!=null) {
			ipeSpecific = (InputableElement)input;
		}
		if(fld!=null) {
			String[] flds = null;
			
			// A field expression containing "+" is never treated as changed.
			if(fld.indexOf("+")>=0) {
				return false;
			} else {
				// A comma list is split only for a MapBean entity bound through a
				// MultiFldRelactionComponent; otherwise the whole string, commas included, is one
				// property name.
				if(entity instanceof MapBean && (comp instanceof MultiFldRelactionComponent)
						&& fld.indexOf(",")>=0) {
					flds = StringUtils.splitAndTrim(fld, ",");
				} else {
					flds = new String[] {fld};
				}
			}
			boolean isDirty = false;
			
			//由于有些为冗余字段存在,如account和user处于同一form中,假如通过account获得了user部分冗余字段
			//在此form里一起进行编辑,但实际又不是双向关系,假如没有编辑此冗余字段对应的文档框,则可以不考虑
			//如果编辑了此冗余字段,还是必须考虑的
			//通过#表示此字段不作为比较判断的对象
			for(String field : flds) {
				// A field with a leading "#" is not compared; it is skipped.
				isDirty = !field.startsWith("#");
				String realFld = isDirty?field:field.substring(1, field.length());
				if(!isDirty) {
					continue;
				}
				// The entity side is read by property name, for example "name" from "#name" would
				// be skipped before reaching this line.
				Object beanValue = BeanUtils.getProperty(entity, realFld);
				
				//当Bandbox为readonly模式时,ipeSpecific有可能获取到的是MapBean或BaseBean对象
				if((ipe instanceof Bandbox) && !(ipe instanceof Searchbox) && ipe==ipeSpecific) {
					Bandbox box = (Bandbox)ipe;
					
					if(box.isReadonly()) {
						Object fldValue = box.getRawFldValue();
						
						if(fldValue instanceof BaseBean) {
							value = fldValue;
						} else if(fldValue instanceof MapBean) {
							MapBean fldBean = (MapBean)fldValue;
							
							//尽量从MapBean对象中获取对应字段的新赋值
							//这样避免了其它字段的变化,如name, code字段对应改变,来影响当前
							//字段的值的判断
							//但因为其它关联字段有可能也在同一个表单或Elistbox中进行编辑
							//而以下情况却未考虑,比如客户关联到供应商,而供应商关联到编号,如果编辑了关联到的供应商,那么
							//客户对象中其它关联到编号字段将不生效
							value = fldBean.get(realFld);
						}
					}
				}
				Object compValue = (ipe == ipeSpecific)?value:ipe.getRawFldValue();

				//然而由于Bandbox编辑模式有时会出现MapBean,每次仅更新原设置的bandbox对应字段,但同一个表单可能编辑的是另一个关联字段,
				//那么实体中该字段的变化必须不能影响当前的字段判断
				//如果为了整体性能,要使得变化生效,则要在后续对实体的编辑中更新对应关联字段的赋值的同时,也要设置对应的Bandbox的新的MapBean,
				//确保类型一致后才能进行下面的比较判断,也就是实体可以用MapBean对象覆盖,但前提情况下MapBean中相同字段对应编辑值必须一致
				//这块编程起来麻烦,下面代码仅有所考虑,暂不做实现
				if((ipe instanceof Bandbox) && !(ipe instanceof Searchbox)) {
					if(ipe != ipeSpecific) {
						// A MapBean held by another Bandbox is narrowed to its realFld entry, so
						// edits to other related fields in it do not count.
						if(compValue instanceof MapBean) {
							MapBean fldValue = (MapBean)compValue;
							//尽量从MapBean对象中获取对应字段的新赋值
							//这样避免了其它字段的变化,如name, code字段对应改变,来影响当前
							//字段的值的判断
							compValue = fldValue.get(realFld);
						}
					}
				}
				
				// If only one side is null, the field counts as changed and true is returned at once.
				// Both null moves on to the next field.
				if(ObjectUtils.allNotNull(compValue, beanValue)) {
					if(compValue instanceof String && (ipe instanceof FormatInputElement)) {
						//zkoss新Spinner, Doublespinner, Decimalbox, Doublebox, Intbox与Longbox的coerceToString方法有bug,某些情况下有可能返回还是null
						//暂采用热修复绕过此问题
						//由于会导致对原来rawfld里的string对象没有进行类型转换,仅是逗号的保留而已,因此还需调用coerceFromString处理一次
						if(ipe instanceof Decimalbox) {
							Decimalbox box = (Decimalbox)ipe;
							// The raw string is converted back to the box's own type so that
							// equals compares like with like against the bean value.
							compValue = box.coerceFromString((String)compValue);
						} else if(ipe instanceof Doublebox) {
							Doublebox box = (Doublebox)ipe;
							compValue = box.coerceFromString((String)compValue);
						} else if(ipe instanceof Doublespinner) {
							Doublespinner box = (Doublespinner)ipe;
							compValue = box.coerceFromString((String)compValue);
						}  else if(ipe instanceof Intbox) {
							Intbox box = (Intbox)ipe;
							compValue = box.coerceFromString((String)compValue);
						} else if(ipe instanceof Longbox) {
							Longbox box = (Longbox)ipe;
							compValue = box.coerceFromString((String)compValue);
						} else if(ipe instanceof Spinner) {
							Spinner box = (Spinner)ipe;
							compValue = box.coerceFromString((String)compValue);
						}
					} 
					// Dates on either side are formatted with the box's format before comparing,
					// so differences the format does not show count as unchanged.
					if(ipe instanceof Datebox) {
						//Datebox的rawFldValue类型为Date
						Datebox box = (Datebox)ipe;
						if(compValue instanceof Date) {
							compValue = box.coerceToString(compValue);
						}
						if(beanValue instanceof Date) {
							beanValue = box.coerceToString(beanValue);
						}
					} else if(ipe instanceof Timebox) {
						//Timebox的rawFldValue类型为Date
						Timebox box = (Timebox)ipe;
						if(compValue instanceof Date) {
							compValue = box.coerceToString(compValue);
						}
						if(beanValue instanceof Date) {
							beanValue = box.coerceToString(beanValue);
						}
					}
					if(!ObjectUtils.equals(compValue, beanValue)) {
						return true;
					}
				} else {
					if(compValue!=null || beanValue!=null) {
						return true;
					}
				}
			}
		} 
		return false;
	}
}
