/*
 * A ZK list box in select mold whose rows come from a model, where each row's stored value can be
 * one property of the model element (valueFld) and its text one or more properties (textFld). Most
 * selection getters and setters come in two forms: the plain one runs the attached constraint on
 * the value first, the Raw one skips it. Value matching goes through beanEquals, which treats
 * nulls, beans without an id and all-null map columns as equal, and compares against strings by
 * text. A value set before rows are rendered is held in selectValueOnRender for the renderer to
 * select. startToValidate and selectByClient coordinate validation with client-driven selection.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.bean.MapBean;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.BeanUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.util.ConstraintHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.NestedNullException;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.ext.Constrainted;

/*
 * 增加了处理bean，基于Bean属性的值的方式
 * 将textFld和valueFld含义扩展分别为对应显示文本`Bean属性和对应值Bean属性
 * 两值属性未定义时，含义同父类一致。
 */
public class Select extends Listbox 
	implements MultiFldRelactionComponent,Constrainted {
	private final static Logger log = LoggerFactory.getLogger(Select.class);
	
	private String valueFld = null;
	private String textFld;	
	private String valueType;
	
	/**
	 * Value asked for while the model had rows but no list items existed yet; the renderer selects
	 * the row whose extracted value matches it. Cleared by setModel and _onAfterRender.
	 */
	private Object selectValueOnRender = null;
	private org.zkoss.zul.Constraint constraint;
	
	/**
	 * validate(Object) consults the constraint only while this is true; it is false until
	 * _onCreate and is dropped during each raw index change.
	 */
	private boolean startToValidate = false;
	/**验证时，确定是否由于点击列表引起的*/
	private boolean selectByClient = false;
	/**
	 * Comma-separated column names used by beanEquals to decide whether a MapBean item counts as
	 * empty; entries starting with # are skipped.
	 */
	private String fld;

	public Select() {
		super.setHeight(null);
		super.setWidth(null);
		
		// Goes to super because this class's own setItemRenderer ignores its argument, so this is
		// the only place the renderer gets installed.
		super.setItemRenderer(SelectListitemRenderer.INSTANCE);
		setMold("select");
	}
	
	/**
	 * Gives the clone a new ListModelList or ListModelSet built from the old model's elements; for
	 * any other model type the clone gets a null model.
	 */
	public Object clone() {
		Listbox clone = (Listbox) super.clone();
		ListModel oldModel = this.getModel();
		ListModel model = null;
		
		if(oldModel instanceof ListModelList) {
			model = new ListModelList((Collection) oldModel);
		}else if(oldModel instanceof ListModelSet) {
			model = new ListModelSet((Collection) oldModel);
		}
		
		clone.setModel(model);		
		return clone;
	}
	
	void _onCreate() {
		startToValidate = true;
	}
	
	void _onAfterRender() {
		// If rendering selected nothing, the first row is selected through the raw path, so the
		// constraint is not run for it.
		if(this.getItems().size() > 0 
				&& super.getSelectedCount() == 0) {
			this.setRawSelectedIndex(0, false);
		}
		this.selectValueOnRender = null;
	}
	
	void _onSelect(Event event) {
		// Only a select reported by the client (flag set in service) clears the wrong-value marker
		// a failed validation left on the widget.
		if(this.selectByClient) {
			this.selectByClient = false;
			Clients.clearWrongValue(this);
		}
	}

	public String getValueFld() {
		return valueFld;
	}

	public void setValueFld(String valueFld) {
		// indexOf > 0 means a fld like "a,b" is rejected, while a comma at position 0 does not
		// count; setFld applies the same rule the other way round.
		if(this.fld != null && this.fld.indexOf(',') > 0) {
			throw new IllegalStateException("The valueFld should not be set when fld mapping to multi columns.");
		}
		this.valueFld = valueFld;
	}

	public String getTextFld() {
		return textFld;
	}

	public void setTextFld(String textFld) {
		this.textFld = textFld;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		if(!ObjectUtils.equalsAny(valueType,"boolean","char","short","int"
				,"long","float","double")) {
			throw new IllegalArgumentException("Unsupported type:\"" + valueType + "\"."
					+ " \"boolean\",\"char\",\"short\",\"int\",\"long\",\"float\",\"double\"" 
					+ " expected.");
		}
		this.valueType = valueType;
	}
	
	/**
	 * 引用getSelectedValue进行验证
	 * @return
	 */
	public String getSelectedStringValue() {
		// Validates through getSelectedValue, so a constraint failure is thrown before any string
		// is returned.
		Object value = this.getSelectedValue();
		
		if(value == null) 
			return null;
		return value.toString();
	}
	
	public String getRawSelectedStringValue() {
		Object value = this.getRawSelectedValue();
		
		if(value == null)
			return null;
		return value.toString();
	}
	
	public Object getSelectedValue() {
		Object value = this.getRawSelectedValue();
		this.validate(value);
		
		return value;
	}
	
	/**
	 * Returns the item's value, which the renderer has already replaced with the valueFld
	 * property, so this is not the model element itself when valueFld is set.
	 */
	public Object getRawSelectedValue() {
		Listitem item = super.getSelectedItem();
		
		Object value;
		if(item == null) {
			value = null;
		}else {
			value = item.getValue();
		}
		
		return value;
	}

	/**
	 * 先验证当前选中值
	 * @return
	 */
	public Listitem getSelectedItem() {
		this.validate();
		return this.getRawSelectedItem();
	}
	
	public Listitem getRawSelectedItem() {
		return super.getSelectedItem();
	}

	public Set getSelectedItems() {
		Set<Listitem> items = this.getRawSelectedItems();
		// Validates the value of each selected item; the first rejected value throws and no set is
		// returned.
		for(Object o : items) {
			Listitem item = (Listitem)o;
			this.validate(item.getValue());
		}
		
		return items;
	}
	
	public Set<Listitem> getRawSelectedItems() {
		return super.getSelectedItems();
	}
	
	/**
	 * 先验证当前选中值
	 * @return
	 */
	public int getSelectedIndex() {
		this.validate();
		return this.getRawSelectedIndex();
	}
	
	public int getRawSelectedIndex() {
		return super.getSelectedIndex();
	}
	
	/**
	 * 先验证值再选择
	 */
	public void setSelectedValue(Object value) {
		this.setSelectedValue(value, false);
	}
	
	public void setSelectedValue(Object value, boolean selectFirstOneWhenNotFound) {
		this.validate(value);
		this.setRawSelectedValue(value, selectFirstOneWhenNotFound);
	}
	
	public void setRawSelectedValue(Object value) {
		this.setRawSelectedValue(value, false);
	}
	
	public void setRawSelectedValue(Object value,boolean selectFirstOneWhenNotFound) {
		// Clears first so that a value with no matching row leaves nothing selected.
		this.clearSelection();		
		for (int i = 0; i < this.getItemCount(); i++) {
			Listitem item = this.getItemAtIndex(i);
			Object itemValue = item.getValue();
			log.debug("item {} value={}",i,itemValue);
			
			// Linear scan; the first row whose value beanEquals the argument wins, later
			// duplicates are ignored.
			if (this.beanEquals(value, itemValue)) {
				this.setRawSelectedIndex(i);
				break;
			}
		}
		
		// super.getSelectedIndex is used so this check does not trigger validation.
		if(super.getSelectedIndex() < 0 && selectFirstOneWhenNotFound && this.getItemCount() > 0) {
			this.setRawSelectedIndex(0);
		}
		
		// Model has rows but none matched, usually because list items are not rendered yet (item
		// count 0 skips the loop); the value is kept so the renderer can select it later.
		if(super.getSelectedCount() == 0 && this.getModel() != null 
				&& this.getModel().getSize() > 0) {
			this.selectValueOnRender = value;
			log.debug("this.selectValueOnRender={}",this.selectValueOnRender);
		}
	}

	/**
	 * 尽量不要直接调用，或确保客户端在此之前设置了正确的selectedIndex
	 * @param index
	 */
	public void setRawSelectedIndex(int index) {
		this.setRawSelectedIndex(index, true);
	}
	
	private void setRawSelectedIndex(int index, boolean useTimerToEndToValidate) {
		// Validation is off only while the superclass changes the index; afterwards it is set to
		// true regardless of its earlier value. The boolean argument is not read.
		this.startToValidate = false;
		super.setSelectedIndex(index);
		this.startToValidate = true;
	}
	
	/**
	 * 先验证该索引对应的值再选择
	 */
	public void setSelectedIndex(int index) {
		
		// Validates the value at the index, or null when there is no item there, before selecting.
		Listitem item = this.getItemAtIndex(index);
		
		try{
			if(item == null) {
				this.validate(null);
			}else {
				this.validate(item.getValue());
			}
		}catch(WrongValueException wve) {
			// The client already shows the new row, so the server selection is updated to match
			// before the validation error is rethrown to the client.
			if(selectByClient) {
				this.setRawSelectedIndex(index);
				this.selectByClient = false; //内部赋值false
			}
			throw wve;
		}
		this.setRawSelectedIndex(index);
	}
	
	/**
	 * 先验证该项的值再选择
	 */
	public void setSelectedItem(org.zkoss.zul.Listitem item) {
		// A null item is validated as a null value.
		this.validate(item == null ? null : item.getValue());
		this.setRawSelectedItem(item);
	}
	
	public void setRawSelectedItem(org.zkoss.zul.Listitem item) {
		super.setSelectedItem(item);
	}
	
	public void setSelectedItems(Set items) {
		for(Object o : items) {
			Listitem item = (Listitem)o;
			this.validate(item.getValue());
		}
		this.setRawSelectedItems(items);
	}
	
	public void setRawSelectedItems(Set items) {
		super.setSelectedItems(items);
	}
	
	public void selectAll() {
		List items = super.getItems();
		// Every item's value must pass the constraint; one failure throws before anything is
		// selected.
		for(Object o : items) {
			Listitem item = (Listitem)o;
			this.validate(item.getValue());
		}
		this.selectRawAll();
	}
	
	public void selectRawAll() {
		super.selectAll();
	}
	
	/**
	 * 设置model前复位selectValueOnRender(暂不考虑model为void时情况)。
	 */
	public void setModel(ListModel model) {
		// Clears the pending value so one from a previous model is not applied to the new rows.
		this.selectValueOnRender = null;
		super.setModel(model);
		
		// 子类中不要使用setItemRenderer方法
		// 新增加的Item需要通过render来渲染
		for (Listitem item : (List<Listitem>) this.getItems()) {
			renderItem(item);
		}
	}
	
	/**
	 * 子类中不要使用setItemRenderer方法
	 * 新增加的Item需要通过render来渲染
	 */
	@Deprecated
	public void setItemRenderer(org.zkoss.zul.ListitemRenderer renderer) {
		// Ignores the argument so the renderer set in the constructor stays in place.
		return;
	}
	
	/**
	 * 当不满足约束时，会抛出验证失败异常
	 */
	public void validate() {
		// Reads the selected value only for its validation side effect.
		this.getSelectedValue();
	}
	/**
	 * 当不满足约束时，会抛出验证失败异常
	 */
	protected void validate(Object value) {
		// Nothing is checked when no constraint is set or before validation has started.
		if(this.constraint != null && this.startToValidate) {
			this.constraint.validate(this, value);
		}
	}
	
	/**
	 * 验证指定的索引
	 * @param index
	 */
	void validateIndex(int index) {
		Listitem item = this.getItemAtIndex(index);
		Object value = null;
		
		if(item == null) {
			value = null;
		}else {
			value = item.getValue();
		}
				
		this.validate(value);
	}
	
	public void setConstraint(String constraint) {
		this.setConstraint(ConstraintHelper.getConstraint(constraint, "no empty", "required"));
	}
	
	/**
	 * 当不满足判断时，会抛出验证失败异常
	 * @see org.zkoss.zul.ext.Constrainted
	 */
	public void setConstraint(org.zkoss.zul.Constraint constraint) {
		this.constraint = constraint;
		// "nc" tells the client widget whether a constraint exists; renderProperties sends the
		// same flag on a full render.
		smartUpdate("nc", this.constraint != null);
	}
	
	public org.zkoss.zul.Constraint getConstraint() {
		return this.constraint;
	}
	
	/**
	 * fld可以","分隔映射多个列，以"#"开头的项在比较值时被跳过。
	 */
	public String getFld() {
		return this.fld;
	}

	public void setFld(String entityPropertyName) {
		if(this.valueFld != null && entityPropertyName != null && entityPropertyName.indexOf(',') > 0) {
			throw new IllegalStateException("The valueFld should not be set when fld mapping to multi columns.");
		}
		this.fld = entityPropertyName;
	}

	
	public void setRawFldValue(Object value) {
		// Unlike setRawSelectedValue, this never defers to render and always falls back to the
		// first row when nothing matches, without running the constraint.
		this.clearSelection();
		for(int i=0;i<this.getItemCount();i++) {
			Listitem li = this.getItemAtIndex(i);
			
			Object itemValue = li.getValue();
			if(this.beanEquals(value, itemValue)) {			
				this.setRawSelectedIndex(i,false); 
				break;
			}
		}
		
		if(this.getRawSelectedIndex() < 0 && this.getItemCount() > 0) {
			this.setRawSelectedIndex(0, false);
		}		
	}

	/**
	 * Rules: two nulls match; a null value matches a BaseBean item with a null id, or a MapBean
	 * item whose non-# fld columns are all null; a non-null value never matches a null item.
	 */
	private boolean beanEquals(Object value,Object itemValue) {
		// 都为空时认为相等
		if(value == null && itemValue == null)
			return true;
		if(value == null && itemValue != null) {
			if(itemValue instanceof BaseBean) {
				// transient状态的作为null处理
				BaseBean bean = (BaseBean) itemValue;
				if(bean.getId() == null)
					return true;
			}else if(itemValue instanceof MapBean && this.fld != null) {
				// For fld "#seq, code" only code is checked, so an item with only seq set still
				// counts as empty.
				String[] flds = StringUtils.splitAndTrim(fld, ",");
				MapBean bean = (MapBean) itemValue;
				boolean hasNotNullColumnValue = false;
				for(String fld : flds) {
					// 跳过以#开头的项
					if(fld.startsWith("#")) 
						continue;
					
					if(bean.get(fld) != null) {
						hasNotNullColumnValue = true;
						break;
					}
				}
				if(hasNotNullColumnValue == false)
					return true;
			}
			
			return false;
		}
		if(value != null && itemValue == null)
			return false;
		
		
		boolean equals = true;
		if(value instanceof MapBean) {
			MapBean bean = (MapBean) value;
			if(itemValue instanceof MapBean) {
				MapBean itemBean = (MapBean) itemValue;
				// Only the value's own columns are compared, so an item map with extra columns can
				// still match.
				for(String col : bean.getColNames()) {
					if(!ObjectUtils.equals(bean.get(col),itemBean.get(col))) {
						equals = false;
						break;
					}
				}
			}else {
				// A one-column map is unwrapped: its value at index 0 is compared with the item by
				// the same rules, e.g. a map holding 7 matches item 7.
				if(bean.size() == 1) {
					equals = this.beanEquals(bean.get(0),itemValue);
				}else {
					equals = ObjectUtils.equals(itemValue,value);
				}
			}
		}else {
			// Any side that is a String is compared by text: value Integer 5 against item "5"
			// gives "5".equals("5"), true.
			if(itemValue instanceof String) {
				equals = itemValue.equals(value.toString());
			}else if(value instanceof String){
				equals = value.equals(itemValue.toString());
			}else {
				equals = ObjectUtils.equals(itemValue,value);
			}
		}
		
		return equals;
	}
	
	public Object getRawFldValue() {
		Object value = this.getRawSelectedValue();
		// A bean with no id is reported as null, matching how beanEquals pairs null with such
		// beans.
		if(value instanceof BaseBean) {
			BaseBean bean = (BaseBean) value;
			// transient状态的作为null处理
			if(bean.getId() == null)
				value = null;
		}
		
		return value;
	}
	
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "nc", this.constraint != null);
	}
	
	/**
	 * onSelect only sets the flag before super dispatches the event, so setSelectedIndex and
	 * _onSelect can tell the change came from the client.
	 */
	public void service(AuRequest request, boolean everError) {
		final String cmd = request.getCommand();
		
		if(cmd.equals("onSelect")) {
			this.selectByClient = true;
		}else if(cmd.equals("onBlur")) {
			final Map data = request.getData();
			
			// On blur the client sends its current index, which is pushed through the validating
			// setSelectedIndex; a non-Integer value is rejected.
			final Object selectedIndex = data.get("selectedIndex");
			
			if(selectedIndex != null) {
				log.debug("client selectedIndex={},{}",selectedIndex,selectedIndex.getClass().getName());
				if(!(selectedIndex instanceof Integer)) {
					throw new UiException("Not a integer:"
							+ selectedIndex.getClass().getName()
							+ "(" + selectedIndex + ")");
				}
				
				int index = (Integer) selectedIndex;
				this.setSelectedIndex(index);
			}
			
		}
		
		super.service(request, everError);
	}
	
	private static class SelectListitemRenderer extends BaseListitemRenderer {
		static final SelectListitemRenderer INSTANCE = new SelectListitemRenderer();
		
		/**
		 * Replaces the item's value with the valueFld property of the model element (or the
		 * element itself), sets the cell text from textFld, and selects the row if it matches the
		 * pending value.
		 */
		public void prepareItem(Listitem item) {
			Select selectListbox = (Select) item.getListbox();
			Object data = item.getValue();
			Object value = null;
			
			if(data == null) {
				value = null;
			}else {
				if(selectListbox.valueFld == null) {
					value = data;
				}else {
					value = BeanUtils.getProperty(data, selectListbox.valueFld);
				}
			}			
			
			item.setValue(value);
			// 生成文本
			String text = null;
			if(data == null) {
				text = null;
			}else {
				if(selectListbox.textFld != null) {
					try {
						text = BeanUtils.getCombinedPropertysAsString(
								data, selectListbox.textFld);
					} catch (NestedNullException ne) {
						text = null;
					}catch (Exception e) {
						log.error(e);
						text = null;
					}
				}else {
					// Without textFld only String elements have usable text; any other element
					// shows the placeholder.
					if(data instanceof String) {
						text = (String) data;
					}else {
						text = "textFld is null";
					}
				}
			}
			
			new Listcell(text).setParent(item);
			
			// Compares the pending value against the extracted value, not the whole model element.
			boolean isSelected = selectListbox.selectValueOnRender != null
					&& selectListbox.beanEquals(selectListbox.selectValueOnRender, value);
			item.setSelected(isSelected);
			
			log.debug("{}:data={}," +
					"text({})={}," +
					"value({})={},selectValueOnRender={}"
					,selectListbox
					,data
					,selectListbox.textFld
					,text
					,selectListbox.valueFld
					,value
					,selectListbox.selectValueOnRender
				);
		}
	}
}
