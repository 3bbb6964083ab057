/*
 * Bandbox whose dropdown holds a paged Listbox of candidate rows and a not-found Label. Opening
 * the dropdown sends a SearchboxQueryEvent with the typed text; its listener must fill in the
 * result entities, which become the Listbox model. The query text is cached in currValue and
 * compared on each open, so the query reruns only when the text changed, forceRequery is set, or
 * the model is empty. Clicking a row stores it as selectedValue, derives the box text from boxFld
 * and closes the popup; closing with edited text goes through onChange, which reopens the popup to
 * search again.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.BeanUtils;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.event.SearchboxQueryEvent;
import com.ixvito.base.zk.util.Labels;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.au.out.AuInvoke;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.mesg.MZul;

/** 
 * 带弹出候选列表的查询输入框,打开时通过onSearchboxQuery事件查询候选项
 */
public class Searchbox extends Bandbox{
	private static final Logger log = LoggerFactory.getLogger(Searchbox.class);
	private Listbox listbox;
	private Label msgLabel;
	private String currValue = null;//当前的查询条件需有存储,否则重新打开时又会请求
	private boolean forceRequery = true;//为true时打开下拉时强制重新查询
	private Object selectedValue = null;//当前选中的值
	private String popupFlds = null;//必填
	/**
	 * Split form of popupFlds; the renderer reads one property per column from it, so it must be
	 * set before rows render.
	 */
	private String[] popupFldArray = null;
	private String popupHeaders = null;//非必填项,也可设定为空值
	/**
	 * Guards setModel so that it only runs inside query; _onOpen brackets that call by setting
	 * this to true and back to false.
	 */
	private boolean canBeSetModel=false;//判断是否可以setModel
	private int minLengthOfCondition = 0;//查询条件的最少字符数
	/**
	 * Set when an open is refused because the text is too short. The close that follows then
	 * throws a min-length error and validate does nothing; the next open resets it.
	 */
	private boolean closeWithoutValidate;//是否要close but not validate
	private String oldStyle = null;
	
	public Searchbox(){
		super();
		Bandpopup pp = new Bandpopup();
		pp.setParent(this);
		this.getDropdown().setWidgetClass("pcc.base.zul.BandpopupInSearchbox");
		this.listbox = new Listbox();
		listbox.setWidgetClass("pcc.base.zul.ListboxInSearchbox");
		listbox.setVisible(false);
		listbox.setSizedByContent(true);
		listbox.setHeight("261px");
		listbox.setVflex("false");
		listbox.setHflex("false");
		listbox.setSpan(true);
		listbox.setMold("paging");
		listbox.setPageSize(10);
		listbox.setSelectFirstItemAfterRender(false);
		
		// The listbox must be the dropdown's first child and msgLabel its last, because clone
		// finds them by position.
		listbox.setParent(getDropdown());
		listbox.addEventListener("onClickItem",OnSelectListener.INSTANCE);
		listbox.addEventListener("onAfterRender",OnAfterRenderListener.INSTANCE);
		this.msgLabel = new Label(Labels.getLabel("base.msg.dataNotFound"));
		msgLabel.setWidgetClass("pcc.base.zul.LabelInSearchbox");
		msgLabel.setVisible(false);
		msgLabel.setParent(this.getDropdown());
		this.addEventListener("onOpen", OnOpenListener.INSTANCE);
		//NOTE:初始化需延后到onBeforeCreate事件中执行
		this.addEventListener("onBeforeCreate", OnBeforeCreateListener.INSTANCE);
		// Initialization needs boxFld and popupFlds, which are set after construction, so it runs
		// from a posted onBeforeCreate event rather than here.
		Events.postEvent("onBeforeCreate", this, null);
	}
	
	@Override
	public Object clone() {
		Searchbox sbox = (Searchbox) super.clone();
		// The cloned dropdown carries copies of the children, so the references are reattached by
		// position and the per-query state is cleared so that the copy queries afresh.
		sbox.listbox = (Listbox) sbox.getDropdown().getFirstChild();
		sbox.listbox.setModel((ListModel) null);
		sbox.msgLabel = (Label) sbox.getDropdown().getLastChild();
		sbox.currValue = null;
		sbox.forceRequery = true;
		sbox.selectedValue = null;
		if(this.popupFlds != null){
			sbox.popupFlds = this.popupFlds;
			sbox.popupFldArray = StringUtils.splitAndTrim(this.popupFlds,",");
		}
		sbox.oldStyle=null;
		return sbox;
	}
	
	private static class OnBeforeCreateListener implements EventListener{
		static final OnBeforeCreateListener INSTANCE = new OnBeforeCreateListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Searchbox sbox = (Searchbox)event.getTarget();
			sbox.init();
		}
	}
	
	/**
	 * Fails fast if boxFld or popupFlds is missing, then builds one Listheader per header. With no
	 * popupHeaders, an array of nulls sized to popupFlds gives blank headers; for example,
	 * popupFlds "code, name" gives two blank columns.
	 */
	private void init(){
		log.debug("init...");
		if(this.getBoxFld() == null){
			throw new IllegalArgumentException(this.getClass().getSimpleName()+":boxFld can't be null");
		}
		if(this.popupFlds == null){
			throw new IllegalArgumentException(this.getClass().getSimpleName()+":popupFlds can't be null");
		}
		listbox.setItemRenderer(OptionsListitemRenderer.INSTANCE);
		String[] popupFlds = null;
		if (this.popupFlds != null){
			popupFlds = StringUtils.splitAndTrim(this.popupFlds, ",");
		}
		String[] headers = null;
		if (this.popupHeaders != null){
			headers = StringUtils.splitAndTrim(this.popupHeaders, ",");
		}else if (popupFlds != null){
			headers = new String[popupFlds.length];
		}
		Listhead lhead = new Listhead();
		lhead.setParent(listbox);
		if (headers != null){
			String header;
			for(String h:headers){
				header = h;
				if(header == null){
					header = " ";//插入空格防止无表头时高度出错
				}
				Listheader lh = new Listheader(header);
				lh.setHflex("min");
				lh.setParent(listbox.getListhead());
			}
		}
	}
	
	/**
	 * 重置组件
	 */
	protected void reset() {
		this.currValue = null;
		this.forceRequery = true;
		this.smartUpdate("currValue", this.currValue);
		this.selectedValue = null;
		this.setRawText("");
	}

	@Override
	public void setParent(Component parent){
		super.setParent(parent);
		//对默认currValue做一次设定
		this.currValue = null;
		this.forceRequery = true;
		this.smartUpdate("currValue", this.currValue);
		this.selectedValue = null;
		ListModelList model = new ListModelList();
		listbox.setModel(model);
	}
	
	/**
	 * 使用客户端方式来控制开关
	 */
	private void setOpenUseClient(boolean isOpen){
		Map opts = new HashMap();
		opts.put("focus", true);
		opts.put("sendOnOpen", true);
		this.response("open",new AuInvoke(this, "setOpen", isOpen, opts));
	}
	
	private void redrawPopup(){
	}
	
	@Deprecated
	public void onRedrawPopup(){
	}
	
	private static final class OnOpenListener implements EventListener{
		static final OnOpenListener INSTANCE = new OnOpenListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Searchbox sbox = (Searchbox)event.getTarget();
			sbox._onOpen(event);
		}
	}
	
	private void _onOpen(Event event){
		OpenEvent openEvent = (OpenEvent)event;
		// The open event's value is the current text in the box; null is treated as empty.
		String queryString = (String)openEvent.getValue();
		if(queryString==null){
			queryString="";
		}
		log.debug("{}:isOpen={},queryString={},currValue={},selectedValue={}",this,openEvent.isOpen(),queryString,this.currValue,this.selectedValue);
		
		Clients.clearWrongValue(this);
		if(openEvent.isOpen()){//open时需要判断是否进行查询并且显示或隐藏查询项目
			closeWithoutValidate = false;
			//当查询条件没发生改变，且未发生重置情况下则不需要再进行查询
			if(forceRequery || !queryString.equals(currValue) || listbox.getModel()==null || listbox.getModel().getSize()==0 ){
				//查询条件不足最少字符数时清空候选项并关闭
				if(queryString.length()<this.minLengthOfCondition){
					// Too-short text empties the candidates and closes the popup through the
					// client, so the close event that follows reports the min-length error.
					closeWithoutValidate = true;
					if(listbox.getModel()!=null && listbox.getModel().getSize() > 0){
						((Collection<?>)listbox.getModel()).clear();
					}
					setOpenUseClient(false);
					return;
				}
				listbox.setVisible(false);
				msgLabel.setVisible(false);
				// currValue is stored before querying, so the next open with the same text can
				// skip the query.
				currValue = queryString;
				this.canBeSetModel=true;
				this.query(queryString,event);
				this.canBeSetModel=false;
				//调用成功后再显示
				if(listbox.getModel().getSize()==0){
					msgLabel.setVisible(true);
				}else{
					listbox.setVisible(true);
				}
			}
		}else{
			if(closeWithoutValidate){
				// Raised on the close that follows a refused open, telling the user the minimum
				// length.
				throw new WrongValueException(this, Labels.getLabel("base.msg.minLengthOfConditionOfSearchbox",minLengthOfCondition));
			}
			log.debug("close with validate");
			//校验当前描述是否与选项一致
			if(!queryString.equals(currValue)){
				// The text was edited without a row being picked, so it is committed and onChange
				// either reopens the popup to search again or validates.
				this.setRawText(queryString);
				this.onChange();
			}else{
				// Only an absent selection or a MapBean row is validated here; other value types
				// are left as they were set.
				if((this.selectedValue == null || this.selectedValue instanceof MapBean) && this.getConstraint() != null){
					this.validate();
				}
				
			}
		}
		this.redrawPopup();
	}

	public void onOK(Event event){
		log.debug("{} onOK(),this.getRawText()={}",this.getId(),this.getRawText());
		setOpenUseClient(true);
	}
	
	/**
	 * Typing clears any selection. Text that differs from the last query schedules
	 * onChangeCallback through echoEvent, which runs after a client round trip.
	 */
	public void onChange(){
		log.debug("{} onChange(),this.getText()={},this.currValue={}",this.getId(),this.getText(),currValue);
		this.selectedValue = null;
		if(!this.getText().equals(this.currValue)){
			Events.echoEvent("onChangeCallback", this, null);
		}else{
			if(this.getConstraint()!=null){
				this.validate();
			}
		}
	}
	
	public void onChangeCallback(){
		// A visible, attached box reopens to search with the new text; otherwise the box is reset.
		if(this.isVisible() && this.getParent()!=null){
			setOpenUseClient(true);
		}else{
			this.reset();
		}
	}
	
	@Override
	public void validate() {
		this.validate(this.selectedValue);
	}
	
	/**
	 * 根据给定值进行验证
	 */
	@Override
	protected void validate(Object value) {
		if(closeWithoutValidate){
			return;//用于无需校验的场景
		}
		log.debug("validate {}",value);
		try {
			if (getConstraint() != null){
				getConstraint().validate(this, value);
				log.debug("validate OK");
			}
		} catch (WrongValueException e) {
			// On failure the popup is reopened and focused so the user can pick a row, and an
			// empty-not-allowed error is replaced with a must-select message.
			open();//手动调用open重新打开
			focus();//设置焦点
			if (e.getCode() == MZul.EMPTY_NOT_ALLOWED) {
				throw new WrongValueException(this, Labels.getLabel("base.msg.mustSelectOne"));
			}else{
				throw e;
			}
		}
	}
	
	/**
	 * 根据查询的条件进行查询
	 */
	@SuppressWarnings("unchecked")
	protected void query(String condition,Event event) {
		log.debug("before sendEvent");
		SearchboxQueryEvent searchEvt = new SearchboxQueryEvent(this,condition);
		// sendEvent runs the onSearchboxQuery listeners synchronously, so the results are read
		// right after; if they are left unset, the query aborts with UiException.
		Events.sendEvent(searchEvt);
		if(searchEvt.getResultEntities() == null){
			String msg = StringUtils.format("Please set result entities to {} in {} event.", SearchboxQueryEvent.class.getSimpleName(), "onSearchboxQuery");
			throw new UiException(msg);
		}
		// Cleared only after a successful query, so a failed query still forces a rerun on the
		// next open.
		this.forceRequery = false;
		ListModelList model = new ListModelList(searchEvt.getResultEntities());
		this.setModel(model);
		log.debug("after sendEvent");
	}
	
	private void setModel(ListModelList model) {
		if (!canBeSetModel) {
			throw new UiException(
					"setModel() can only be called in the onQuery event");
		}
		if (model == null) {
			throw new UiException("model can't be null");
		}
		this.listbox.setModel(model);
		//渲染完成后清除listbox的默认选择
		shouldClearSelection = true;
		
		log.debug("model.size={}",model.getSize());
	}
	
	/**
	 * Set by setModel, and cleared by OnAfterRenderListener after it clears the Listbox selection
	 * once the new model has rendered.
	 */
	private boolean shouldClearSelection;
	
	/**
	 * 查询条件的最少字符数
	 */
	public int getMinLengthOfCondition() {
		return minLengthOfCondition;
	}

	/**
	 * 查询条件的最少字符数
	 */
	public void setMinLengthOfCondition(int minLengthOfCondition) {
		this.minLengthOfCondition = minLengthOfCondition;
	}
	
	/**
	 * 候选表格显示的数据项，多个项目可采用","间隔
	 */
	public String getPopupFlds() {
		return popupFlds;
	}

	/**
	 * 候选表格显示的数据项，多个项目可采用","间隔
	 */
	public void setPopupFlds(String popupFlds) {
		this.popupFlds = popupFlds;
		// Keeps the split array in step with the string that the renderer reads.
		this.popupFldArray = StringUtils.splitAndTrim(popupFlds, ",");
	}
	
	/**
	 * 候选表格显示的表头，多个项目可采用","间隔
	 */
	public String getPopupHeaders() {
		return popupHeaders;
	}
	
	/**
	 * 候选表格显示的表头，多个项目可采用","间隔
	 */
	public void setPopupHeaders(String popupHeaders) {
		this.popupHeaders = popupHeaders;
	}

	/**
	 * 返回当前选中的值,不做校验
	 */
	@Override
	public Object getRawSelectedValue() {
		return selectedValue;
	}
	
	@Override
	public Object getSelectedValue(){
		this.validate();
		return this.getRawSelectedValue();
	}
	
	@Override
	public void setSelectedValue(Object value) {
		this.setSelectedValue(value, true);
	}
	
	private void setSelectedValue(Object value,boolean requery) {
		this.validate(value);
		this.setRawSelectedValue(value);
		// requery true forces the next open to query again; a row click passes false, so reopening
		// with unchanged text reuses the list.
		this.forceRequery = requery;
	}
	
	@Override
	public void setRawSelectedValue(Object value) {
		this.setRawSelectedValue(value, true);
	}
	
	/**
	 * 设置选中值,并根据boxFld更新显示文本与currValue
	 */
	private void setRawSelectedValue(Object value,boolean handleChange) {
		this.selectedValue = value;
		//需重置对应的文本
		if(value != null){
			String text;
			// The display text is built from the boxFld properties of the value. A plain String
			// lacking such a property is used as the text itself, and any other failure
			// propagates.
			try{
				text = BeanUtils.getCombinedPropertysAsString(value, this.getBoxFld());
			}catch(RuntimeException e){
				Exception cause = (Exception)e.getCause();
				//找不到对应属性且值本身为字符串时直接作为文本
				if (cause instanceof NoSuchMethodException){
					if (value instanceof String){
						log.warn(e.getLocalizedMessage());
						text = (String) value;
					} else{
						throw e;
					}
				} else{
					throw e;
				}
			}
			if(text == null || text.length() == 0){
				log.error("boxFld({}) of {} is null",this.getBoxFld(),value);
			}
			this.setRawText(text,handleChange);
		}else{
			this.setRawText(null, handleChange);
		}
		// currValue mirrors the displayed text so that reopening without edits does not requery;
		// it is pushed to the client and also written out in renderProperties.
		currValue = (value == null) ? null : this.getRawText();
		this.smartUpdate("currValue", currValue);
	}

	@Override
	public void setRawFldValue(Object value) {
		this.setRawSelectedValue(value,false);
	}
	
	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "currValue", currValue);
	}

	@Override
	public Object getRawFldValue() {
		return this.getRawSelectedValue();
	}
	
	private static class OptionsListitemRenderer extends BaseListitemRenderer{
		static final OptionsListitemRenderer INSTANCE = new OptionsListitemRenderer();

		@Override
		public void prepareItem(Listitem item) {
			// Forwards clicks to onClickItem on the listbox, where OnSelectListener handles the
			// selection.
			item.addForward("onClick", item.getListbox(), "onClickItem");
			Object data = item.getValue();
			Searchbox sbox = ComponentUtils.getFirstMatchedParent(item, Searchbox.class);
			log.debug("sbox={}",sbox);
			
			// Builds one cell per popup field, in popupFlds order.
			for(int i=0;i<sbox.popupFldArray.length;i++){
				String text = BeanUtils.getCombinedPropertysAsString(data, sbox.popupFldArray[i]);
				log.debug("text={}",text);
				Listcell cell = new Listcell(text);
				cell.setParent(item);
			}
			
			//初始化显示选择项
			boolean equals = true;
			// A MapBean selection matches a row when every column of the selected bean has an
			// equal value in the row bean, so extra row columns are ignored; other values are
			// compared by plain equality.
			if(sbox.selectedValue instanceof MapBean && data instanceof MapBean){
				MapBean bean = (MapBean)sbox.selectedValue;
				MapBean itemBean = (MapBean)data;
				for(String col:bean.getColNames()){
					if(!ObjectUtils.equals(bean.get(col), itemBean.get(col))){
						equals = false;
						break;
					}
				}
			}else{
				equals = ObjectUtils.equals(sbox.selectedValue, data);
			}
			if(equals){
				item.setSelected(true);
			}
		}
	}
	
	private static class OnSelectListener implements EventListener{
		static final OnSelectListener INSTANCE = new OnSelectListener();
		
		@Override
		public void onEvent(Event event) throws Exception {
			Listbox lbox = (Listbox)event.getTarget();
			Listitem item = lbox.getSelectedItem();
			Searchbox sbox = ComponentUtils.getFirstMatchedParent(lbox, Searchbox.class);
			log.debug("select value={}",(Object)item.getValue());
			sbox.setRawText(null, false);//先清空文本再设置选中值
			//注意调用先后顺序：先select,再close
			sbox.setSelectedValue(item.getValue(),false);
			// onSelect is posted, so its listeners run after this handler and see the new
			// selection already set.
			SelectEvent selEvent = new SelectEvent("onSelect", sbox,
					CollectionUtils.newHashSet(item), item);
			Events.postEvent(selEvent);
			
			sbox.close();
			
			//重设宽度以触发客户端重新计算
			String width = sbox.getWidth();
			sbox.setWidth(null);
			sbox.setWidth(width);
		}
	}
	
	private static class OnAfterRenderListener implements EventListener{
		static final OnAfterRenderListener INSTANCE = new OnAfterRenderListener();
		
		@Override
		public void onEvent(Event event) throws Exception {
			Listbox lbox = (Listbox)event.getTarget();
			Searchbox sbox = ComponentUtils.getFirstMatchedParent(lbox, Searchbox.class);
			// Acts only on the render that follows a setModel call.
			if(sbox.shouldClearSelection){
				lbox.clearSelection();
				sbox.shouldClearSelection = false;
			}
		}
	}
}
