/*
 * Builds a full-page root window made of a toolbar, an optional query panel, a border-layout main
 * area and, in the indexed variant, a collapsible west index region. It also exports content to
 * PDF and XLS. The constructor builds the layout and posts onBeforeCreate, which posts
 * onBeforeChildrenAfterCreate. _onCreate then renders the query panel, moves the toolbar area,
 * requires a main region, locks child insertion and sends onInit. _onAfterCreate enforces root
 * placement and adds the query-toggle, PDF and XLS buttons according to permissions. Until
 * _onCreate ends, beforeChildAdded admits only toolbar, query, popup and modal children, and
 * insertBefore records the area components it receives.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.report.pdf.ToPdfException;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.report.pdf.ToPdfHelper;
import com.ixvito.base.zk.report.xls.ToXlsHelper;
import com.ixvito.base.zk.ui.event.DownloadEvent;
import com.ixvito.base.zk.ui.event.QueryEvent;
import com.ixvito.base.zk.util.BaseLabels;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.impl.MessageboxDlg;
import org.zkoss.zul.impl.XulElement;

/**
 * FormStyleWindow是一个关于记录的编辑等操作的最顶层的窗体，其子孙节点(包含孙子节点)的所有控件，具授权控权特点。
 */
abstract class BaseStyledWindow extends Window {
	private static final Logger log = LoggerFactory.getLogger(BaseStyledWindow.class);
	static final boolean RETURN_ORIGINAL_ZUL_PARENT = false;
	
	/**
	 * Attribute key under which each inputable element of the query area stores its initial raw
	 * value; resetElementValue reads the same key back to restore it.
	 */
	private static final String ELEMENT_CACHED_VALUE_KEY = 
		"com.ixvito.base.BaseFormStyleWindow.elementCachedValue";
	/**
	 * Stays false while the constructor builds its own layout, so those internal insertions skip
	 * the child checks in beforeChildAdded; insertBeforeWithoutValidate clears it around a single
	 * insert.
	 */
	private boolean startCheckAcceptableChild = false;
	/**
	 * Becomes false at the end of _onCreate; after that every further child insert throws, and
	 * getChildren returns zulChildren instead of the real children.
	 */
	private boolean canAddChild = true;

	/**
	 * Span inside the toolbar that holds editBtnsLayer plus the query-toggle, PDF and XLS buttons;
	 * setButtonBarDisabled scans it and one level of nested spans.
	 */
	private XulElement commonBtnLayer;
	private XulElement editBtnsLayer;
	private Animatediv queryAreaAnimateDiv;
	private Div mainLayoutContainer;
	private Borderlayout mainAreaContainer;
	private West indexAreaContainer;
	private Toolbararea toolbarArea;
	private Queryarea queryArea;
	private Basebutton qbtn;
	private Basebutton pbtn;
	private Basebutton xlsbtn;
	private Basebutton realQBtn;
	private Basebutton resetBtn;
	/**
	 * Every FormStyleArea that passed through insertBefore, in insertion order; getChildren
	 * exposes this list once creation is finished.
	 */
	private final List<FormStyleArea> zulChildren = new ArrayList<>();
	private String reportTitle;
	/**
	 * Set in _onCreate to whether this window also implements CoSaveFormStyleWindow.
	 */
	boolean isCoSave = false;
	
	private Timer timer;
	/**
	 * 60 * 10 * 1000 = 600000 ms, so the repeating timer fires every ten minutes.
	 */
	private static final int TIMER_DELAY = 60 * 10 * 1000;
	private static final TimerListener TIMER_LISTENER = new TimerListener();
	
	/**
	 * Captured by DownloadXlsListener when the XLS button fires onDownload; toXls(String, byte[])
	 * writes the file name and content into it, so it must be set before any XLS export.
	 */
	private DownloadEvent downloadEvent;

	/**
	 * The window setters below are overridden as no-ops, so the constructor must call the super
	 * versions to fix title, border and size. renderLayout runs before any subclass field
	 * initializers, because it is called from this constructor.
	 */
	public BaseStyledWindow() {
		super.setTitle(null);
		super.setBorder("none");
		super.setWidth("100%");
		super.setHeight("100%");
		addEventListener("onBeforeCreate", OnBeforeCreateListener.INSTANCE);
		addEventListener("onBeforeChildrenAfterCreate", OnBeforeChildrenAfterCreateListener.INSTANCE);
		addEventListener("onQuery", OnQueryListener.INSTANCE);
		addEventListener("onAfterQuery", OnAfterQueryListener.INSTANCE);
		renderLayout();
		timer = new Timer();
		timer.setRepeats(true);
		timer.setDelay(TIMER_DELAY);
		timer.addEventListener(Events.ON_TIMER, TIMER_LISTENER);
		timer.setParent(this);
		// Posted rather than sent, so the lifecycle chain starts only after construction returns
		// and the event queue is processed.
		Events.postEvent("onBeforeCreate", this, null);
		// Enabled only now, so the layout and timer inserted above were not subject to the
		// acceptable-child checks.
		this.startCheckAcceptableChild = true;
	}
	
	private static class TimerListener implements EventListener {
		public void onEvent(Event event) throws Exception {
		}
	}
	
	/**
	 * Implementations must create mainLayoutContainer, commonBtnLayer and mainAreaContainer,
	 * because renderQueryArea, _onCreate and _onAfterCreate dereference them without null checks.
	 */
	abstract void renderLayout();
	
	/**
	 * Appends the generated main layout as the window's last child, with no index region, so
	 * indexAreaContainer stays null.
	 */
	void renderNonIndexLayout() {
		generateMainLayout();
		insertBefore(mainLayoutContainer, null);
	}
	
	/**
	 * Wraps everything in a border layout whose west side is the index region (collapsible,
	 * splittable, at least 170 px) and whose center holds the main layout. setIndexArea later
	 * parents the index area into that west region.
	 */
	void renderHasIndexLayout() {
		Borderlayout indexLayoutContainer = new Borderlayout();
		insertBefore(indexLayoutContainer, null);
		indexLayoutContainer.setWidth("100%");
		indexLayoutContainer.setHeight("100%");
		
		indexAreaContainer = new West();
		indexAreaContainer.setCollapsible(true);
		indexAreaContainer.setSplittable(true);
		indexAreaContainer.setMinsize(170);
		indexAreaContainer.setParent(indexLayoutContainer);
		
		Center center = new Center();
		center.setParent(indexLayoutContainer);
		generateMainLayout();
		mainLayoutContainer.setParent(center);
	}
	
	/**
	 * Builds Div > Toolbar > Span(commonBtnLayer) > Span(editBtnsLayer), followed by a flexing Div
	 * holding the mainAreaContainer border layout; it does not attach the outer div, so callers
	 * must do that.
	 */
	void generateMainLayout() {
		mainLayoutContainer = new Div();
		mainLayoutContainer.setSclass("mainLayoutContainer");
		mainLayoutContainer.setHflex("1");
		mainLayoutContainer.setVflex("1");
		
		Toolbar toolbar = new Toolbar();
		mainLayoutContainer.appendChild(toolbar);
		commonBtnLayer = new Span();
		commonBtnLayer.setParent(toolbar);
		editBtnsLayer = new Span();
		editBtnsLayer.setParent(commonBtnLayer);
		
		Div mainAreaContainerDiv = new Div();
		mainAreaContainerDiv.setVflex("1");
		mainAreaContainer = new Borderlayout();
		mainAreaContainer.setWidth("100%");
		mainAreaContainer.setHeight("100%");
		mainLayoutContainer.appendChild(mainAreaContainerDiv);
		mainAreaContainerDiv.appendChild(mainAreaContainer);
	}
	
	/**
	 * Both buttons exist only after renderQueryArea created them, hence the null checks.
	 */
	void _setBtnInQueryareaDisabled(boolean disabled) {
		if (realQBtn != null) {
			realQBtn.setDisabled(disabled);
		}
		if (resetBtn != null) {
			resetBtn.setDisabled(disabled);
		}
	}
	
	/**
	 * In this class the check always throws, and _onCreate calls it for any CoSaveFormStyleWindow
	 * instance, so such a subclass must override it with a version that returns normally.
	 */
	void _checkFormStyleSupportCoSave() {
		throw new UiException("Unsupported to implements CoSaveFormStyleWindow");
	} 
	
	/**
	 * Runs only when a Queryarea child was recorded by insertBefore. It lays out a one-row grid
	 * whose left cell holds the query area and whose 78 px right cell holds the query and reset
	 * buttons. The panel's initial visibility follows queryArea.isOpen().
	 */
	private void renderQueryArea() {
		if (queryArea != null) {
			// 将查询栏放入mainAreaContainer的mainLayoutContainer前
			queryAreaAnimateDiv = new Animatediv();
			queryAreaAnimateDiv.setSclass("srhArea");
			queryAreaAnimateDiv.setDuration(200);
			// The parent of commonBtnLayer is the toolbar, and its next sibling is the main-area
			// div, so the query panel lands between the toolbar and the main area.
			mainLayoutContainer.insertBefore(queryAreaAnimateDiv, (commonBtnLayer.getParent()).getNextSibling());
			queryArea.setLinkedDiv(queryAreaAnimateDiv);
			queryAreaAnimateDiv.setVisible(queryArea.isOpen());
			final Div titleComp = new Div();
			Label title = new Label(BaseLabels.getFormStyleAreaTitleOfQuery());
			title.setZclass("test");
			titleComp.appendChild(title);
			titleComp.setZclass("z-center-header");
			titleComp.setParent(queryAreaAnimateDiv);
			
			Grid queryAreaGrid = new Grid();
			queryAreaGrid.setWidth("auto");
			queryAreaGrid.setHeight("auto");
			Gridhead ghead = new Gridhead();
			Gridheader gheader1 = new Gridheader();
			gheader1.setParent(ghead);
			Gridheader gheader2 = new Gridheader();
			gheader2.setParent(ghead);
			gheader2.setWidth("78px");
			ghead.setParent(queryAreaGrid);
			Griditem gitem = new Griditem();
			gitem.setParent(queryAreaGrid);
			Cell cell1 = new Cell();
			cell1.setParent(gitem);
			cell1.setStyle("padding:0px;");
			
			Cell cell2 = new Cell();
			cell2.setParent(gitem);
			cell2.setStyle("padding:0px;");
			
			queryAreaGrid.setParent(queryAreaAnimateDiv);
			// Moves the query area out of the window into the grid cell, while setZulParent keeps
			// the window reachable from it.
			queryArea.setParentWithoutValidate(cell1);
			queryArea.setZulParent(this);
			queryArea.setHeight("auto");
			queryArea.setHflex("1");
			queryArea.setWidth("auto");
			Component queryAreaFirstChild = queryArea.getFirstChild();
			if (queryAreaFirstChild instanceof Form) {
				Form form = (Form)queryAreaFirstChild;
				// When the form raises onInnerWidth, the grid height is set to 0px and back to
				// auto, so the grid recomputes its height for the new form width.
				EventListener listener = new EventListener() {
					public void onEvent(Event event) throws Exception {
						queryAreaGrid.setHeight("0px");
						queryAreaGrid.setHeight("auto");
						log.debug("onInnerWidth");
					}
				};
				form.addEventListener("onInnerWidth", listener);
			}
			Hlayout queryAreaBtnsContainer = new Hlayout();
			queryAreaBtnsContainer.setSpacing("0px");
			queryAreaBtnsContainer.setParent(cell2);
			// Both buttons resolve the window through getSpaceOwner in their listeners, so they
			// must stay inside this window's ID space.
			realQBtn = new Basebutton("query");
			realQBtn.setStyle("height:27px;padding:0px 5px;");
			realQBtn.addEventListener(Events.ON_CLICK, QBtnInAreaListener.INSTANCE);
			realQBtn.setParent(queryAreaBtnsContainer);
			resetBtn = new Basebutton("reset");
			resetBtn.setStyle("height:27px;padding:0px 5px;");
			resetBtn.addEventListener(Events.ON_CLICK, ResetQueryConditionListener.INSTANCE);
			resetBtn.setParent(queryAreaBtnsContainer);
		}
	}
	
	Queryarea getQueryArea() {
		return queryArea;
	}
	
	/**
	 * Each listener class is a stateless singleton; the window is recovered from the event target
	 * or its space owner, so one instance serves every window.
	 */
	private static class OnBeforeCreateListener implements EventListener {
		static final OnBeforeCreateListener INSTANCE = new OnBeforeCreateListener();

		public void onEvent(Event event) throws Exception {
			BaseStyledWindow win = (BaseStyledWindow)event.getTarget();
			win._onBeforeCreate();
		}
	}
	
	private static class OnBeforeChildrenAfterCreateListener implements EventListener {
		static final OnBeforeChildrenAfterCreateListener INSTANCE = 
			new OnBeforeChildrenAfterCreateListener();

		public void onEvent(Event event) throws Exception {
			BaseStyledWindow win = (BaseStyledWindow)event.getTarget();
			win._onBeforeChildrenAfterCreate();
		}
	}
	
	/**
	 * Handles onQuery by posting onAfterQuery, which runs after the query handlers finish.
	 */
	private static class OnQueryListener implements EventListener {
		static final OnQueryListener INSTANCE = new OnQueryListener();
		
		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			BaseStyledWindow win = (BaseStyledWindow) comp.getSpaceOwner();
			Events.postEvent("onAfterQuery", win, null);
		}
	}
	
	private static class OnAfterQueryListener implements EventListener {
		static final OnAfterQueryListener INSTANCE = new OnAfterQueryListener();

		public void onEvent(Event event) throws Exception {
			BaseStyledWindow win = (BaseStyledWindow)event.getTarget();
			// The overridable no-argument hook decides whether the query returned data, and its
			// result drives the private overload that may disable report buttons.
			win._onAfterQuery(win._onAfterQuery());
		}
	}
	
	/**
	 * Posting keeps onBeforeChildrenAfterCreate behind any events already queued for this window.
	 */
	void _onBeforeCreate() {
		Events.postEvent("onBeforeChildrenAfterCreate", this, null);
	}
	
	/**
	 * The order matters. The query panel needs queryArea, recorded while children were inserted.
	 * The toolbar area is moved next to the button layer behind a bar separator. A main region is
	 * then required. Only after that is insertion locked, and onInit is sent synchronously, so its
	 * handlers already see the locked state.
	 */
	void _onCreate() {
		super._onCreate();
		renderQueryArea();
		if (this instanceof CoSaveFormStyleWindow) {
			_checkFormStyleSupportCoSave();
			isCoSave = true;
		} else {
			isCoSave = false;
		}
		if (toolbarArea != null) {
			Space space = new Space();
			space.setBar(true);
			space.setParent(commonBtnLayer.getParent());
			toolbarArea.setParent(commonBtnLayer.getParent());
		}
		// Regions arrive only through addLayoutRegionToMainAreaContainer; a window with none fails
		// here.
		if (mainAreaContainer.getChildren().isEmpty()) {
			throw new UiException("please set mainArea");
		}
		canAddChild = false;
		Events.sendEvent("onInit", this, null);
	}
	
	void _onBeforeChildrenAfterCreate() {
		
	}
	
	/**
	 * Runs after all children exist. It requires the window to be a page root and allows other
	 * roots only if they are masks, message boxes, modal windows, styles, scripts or popups. It
	 * then adds the buttons.
	 */
	void _onAfterCreate() {
		super._onAfterCreate();
		if (this.getParent() != null) {
			throw new UiException("Form Style Window must be root element.");
		}
		Collection roots = this.getPage().getRoots();
		Iterator iterator = roots.iterator();
		
		while (iterator.hasNext()) {
			Object root = iterator.next();
			Component comp = (Component) root;
			if (comp == this) {
				continue;
			}
			if (!ObjectUtils.instanceOfAny(comp, Mask.class, 
					MessageboxDlg.class, ModalWindow.class, Style.class, 
					Script.class, Popup.class)) {
				throw new UiException(comp + 
						" cannot be root element with Form Style Window");
			}
		}
		if (queryArea != null) {
			// 将查询栏等控件初始值保存在属性中
			cacheElementOriginValue(queryArea);
			qbtn = new Basebutton("queryOpen");
			qbtn.addEventListener(Events.ON_CLICK, QBtnListener.INSTANCE);
			// Inserted before the existing first child, so the query toggle is always the leftmost
			// common button.
			commonBtnLayer.insertBefore(qbtn, commonBtnLayer.getFirstChild());
		}
		if (hasAnyPermissionOfPDF()) {
			pbtn = new Basebutton("toPdf");
			pbtn.addEventListener(Events.ON_CLICK, ToPdfListener.INSTANCE);
			pbtn.setParent(commonBtnLayer);
			// Report buttons start disabled, and only setReportBtnsDisabled(false) enables them.
			Button.disableBtns(true, pbtn);
		}
		if (hasAnyPermissionOfXls()) {
			prepareXlsBtn();
			xlsbtn.setParent(commonBtnLayer);
			Button.disableBtns(true, xlsbtn);
		}
	}
	
	/**
	 * onDownload is first recorded into downloadEvent by the listener, then forwarded to the
	 * window as onToXLS, which ends in toXls(String, byte[]) writing into that recorded event.
	 */
	private void prepareXlsBtn() {
		xlsbtn = new Basebutton("toXls");
		xlsbtn.addEventListener("onDownload", DownloadXlsListener.INSTANCE);
		xlsbtn.addForward("onDownload", this, "onToXLS");
	}
	
	/**
	 * Re-evaluates PDF and XLS permissions for the given limitNo, creating a missing button lazily
	 * or detaching an existing one. Buttons created here are not disabled, unlike those made in
	 * _onAfterCreate.
	 */
	void resetTransformButtons(String limitNo) {
		if (getPermissionOfPDF(limitNo)) {
			if (pbtn == null) {
				pbtn = new Basebutton("toPdf");
				pbtn.addEventListener(Events.ON_CLICK, ToPdfListener.INSTANCE);
			}
			pbtn.setParent(commonBtnLayer);
		} else if (pbtn != null) {
			pbtn.detach();
		}
		if (getPermissionOfXls(limitNo)) {
			if (xlsbtn == null) {
				prepareXlsBtn();
			}
			xlsbtn.setParent(commonBtnLayer);
		} else if (xlsbtn != null) {
			xlsbtn.detach();
		}
	}
	
	/**
	 * Sends onToPDF synchronously to the owning window, which by default calls toDefaultPdf(null,
	 * null).
	 */
	private static class ToPdfListener implements EventListener {
		static final ToPdfListener INSTANCE = new ToPdfListener();

		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			BaseStyledWindow win = (BaseStyledWindow)comp.getSpaceOwner();
			Events.sendEvent("onToPDF", win, null);
		}
	}
	
	private static class DownloadXlsListener implements EventListener {
		static final DownloadXlsListener INSTANCE = new DownloadXlsListener();
		
		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			BaseStyledWindow win = (BaseStyledWindow)comp.getSpaceOwner();
			win.downloadEvent = (DownloadEvent)event;
		}
	}
	
	/**
	 * Default hook reporting that the query had data. Returning false makes the private overload
	 * disable the report buttons and reopen the query area.
	 */
	boolean _onAfterQuery() {
		return true;
	}
	
	private void _onAfterQuery(boolean hasData) {
		if (!hasData) {
			setReportBtnsDisabled(true);
			if (queryArea != null) {
				queryArea.setOpen(true);
			}
		}
	}
	
	/**
	 * Toggles the query panel open or closed.
	 */
	private static class QBtnListener implements EventListener {
		static final QBtnListener INSTANCE = new QBtnListener();

		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			BaseStyledWindow win = (BaseStyledWindow)comp.getSpaceOwner();
			win.queryArea.setOpen(!win.queryArea.isOpen());
		}
	}
	
	/**
	 * Sends a QueryEvent synchronously and closes the query panel only if no handler stopped it. A
	 * WrongValueException is rethrown as is, and one wrapped as another exception's cause is
	 * unwrapped, so field validation errors surface as such.
	 */
	private static class QBtnInAreaListener implements EventListener {
		static final QBtnInAreaListener INSTANCE = new QBtnInAreaListener();

		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			BaseStyledWindow win = (BaseStyledWindow)comp.getSpaceOwner();
			try {
				QueryEvent qevt = new QueryEvent(win);
				Events.sendEvent(qevt);
				if (qevt.isContinuable()) {
					win.queryArea.setOpen(false);
				}
			} catch (WrongValueException e) {
				throw e;
			} catch (Exception e) {
				if (e.getCause() instanceof WrongValueException) {
					throw (WrongValueException)e.getCause();
				} else {
					throw e;
				}
			}
		}
	}
	
	/**
	 * Restores every cached query field value, then posts onAfterResetQueryCondition so handlers
	 * run after the values have changed.
	 */
	private static class ResetQueryConditionListener implements EventListener {
		static final ResetQueryConditionListener INSTANCE = 
			new ResetQueryConditionListener();

		public void onEvent(Event event) throws Exception {
			Component comp = event.getTarget();
			BaseStyledWindow win = (BaseStyledWindow)comp.getSpaceOwner();
			resetElementValue(win.queryArea);
			Events.postEvent("onAfterResetQueryCondition", win, null);
		}
	}
	
	/**
	 * Stores the indexes of the selected items of a Select under the cache key. For example, with
	 * four items where the second and fourth are selected, it stores [1, 3].
	 */
	private static class CacheSelectCompConditionListener implements EventListener {
		static final CacheSelectCompConditionListener INSTANCE = 
			new CacheSelectCompConditionListener();

		public void onEvent(Event event) throws Exception {
			Select sel = (Select)event.getTarget();
			BaseStyledWindow win = (BaseStyledWindow)sel.getSpaceOwner();
			List<Integer> selected = new ArrayList<Integer>();
			for (Object child : sel.getItems()) {
				org.zkoss.zul.Listitem item = (org.zkoss.zul.Listitem)child;
				if (item.isSelected()) {
					selected.add(item.getIndex());
				}
			}
			sel.setAttribute(ELEMENT_CACHED_VALUE_KEY, selected);
		}
	}
	
	/**
	 * Descends through non-inputable components only; an InputableElement stores its raw value and
	 * its own children are not visited.
	 */
	private static void cacheElementOriginValue(Component comp) {
		if (! (comp instanceof InputableElement)) {
			for (Object child : comp.getChildren()) {
				cacheElementOriginValue((Component)child);
			}
			return;
		}
		
		InputableElement ve = (InputableElement) comp;
		comp.setAttribute(ELEMENT_CACHED_VALUE_KEY, ve.getRawFldValue());
	}
	
	@SuppressWarnings("unchecked")
	private static void resetElementValue(Component comp) {
		if (! (comp instanceof InputableElement)) {
			for (Object child : comp.getChildren()) {
				resetElementValue((Component)child);
			}
			return;
		}
		
		Object cachedValue = comp.getAttribute(ELEMENT_CACHED_VALUE_KEY);
		InputableElement ve = (InputableElement) comp;
		ve.setRawFldValue(cachedValue);
	}
	
	void addLayoutRegionToMainAreaContainer(LayoutRegion region) {
		mainAreaContainer.appendChild(region);
	}
	
	/**
	 * Needs renderHasIndexLayout to have run, since indexAreaContainer is created only there.
	 */
	void setIndexArea(Indexarea indexArea) {
		indexArea.setParentWithoutValidate(indexAreaContainer);
	}
	
	List<Class> getAcceptableChildClass() {
		return CollectionUtils.newArrayList(Toolbararea.class, Queryarea.class, Popup.class, ModalWindow.class);
	}
	
	/**
	 * Passes the currently recorded toolbar and query areas, each null until inserted, so a second
	 * instance of either can be detected.
	 */
	List<Component> getOnlyOneAllowedChild() {
		return CollectionUtils.newArrayList((Component)toolbarArea, 
				(Component)queryArea);
	}
	
	@SuppressWarnings("unchecked")
	public void beforeChildAdded(Component child, Component insertBefore) {
		if (startCheckAcceptableChild) {
			if (!canAddChild) {
				throw ExceptionHelper.getCannotAddChildAfterOnCreateException(this, child);
			}
			ComponentUtils.checkIsChildAcceptable(this, child, 
					getAcceptableChildClass());
			ComponentUtils.checkIfMoreThanOneChild(this, child, 
					getOnlyOneAllowedChild());
		}
	}
	
	/**
	 * Bookkeeping happens only after the super insert succeeds, so a rejected child is never
	 * recorded as the query area, toolbar area or a FormStyleArea.
	 */
	public boolean insertBefore(Component child, Component refChild) {
		boolean result = super.insertBefore(child, refChild);
		if (result) {
			if (child instanceof Queryarea && queryArea != child) {
				queryArea = (Queryarea)child;
			}
			if (child instanceof Toolbararea && toolbarArea != child) {
				toolbarArea = (Toolbararea)child;
			}
			if (child instanceof FormStyleArea) {
				zulChildren.add((FormStyleArea)child);
			}
		}
		return result;
	}

	boolean insertBeforeWithoutValidate(Component child, Component refChild) {
		startCheckAcceptableChild = false;
		boolean result = insertBefore(child, refChild);
		startCheckAcceptableChild = true;
		return result;
	}
	
	/**
	 * Returns the nested edit-button span, not the toolbar itself.
	 */
	Component getToolBar() {
		return editBtnsLayer;
	}
	
	/**
	 * Closes an open query panel before changing the toggle button's state.
	 */
	void setQueryBtnDisabled(boolean disabled) {
		if (queryArea != null && queryArea.isOpen()) {
			queryArea.setOpen(false);
		}
		if (disabled) {
			Button.disableBtns(true, qbtn);
		} else if (qbtn != null) {
			Button.disableBtns(false, qbtn);
		}
	}
	
	void setReportBtnsDisabled(boolean disabled) {
		if (disabled) {
			Button.disableBtns(true, pbtn, xlsbtn);
		} else {
			Button.disableBtns(false, pbtn, xlsbtn);
		}
	}
	
	/**
	 * Together with originEnabledButtons, this remembers which buttons the last disable turned
	 * off. For example, if A was enabled and B was already disabled, disabling records [A], and
	 * enabling later re-enables only A while B stays disabled.
	 */
	private boolean isButtonBarDisabled = false;
	private final List<Button> originEnabledButtons = new ArrayList<Button>();
	
	void setButtonBarDisabled(boolean disabled) {
		if (queryArea != null && queryArea.isOpen()) {
			queryArea.setOpen(false);
		}
		if (!disabled) {
			for (Button btn : originEnabledButtons) {
				Button.disableBtns(false, btn);
			}
			originEnabledButtons.clear();
			isButtonBarDisabled = false;
			return;
		}
		// A repeated disable is ignored, so the recorded list is not overwritten with the
		// already-disabled buttons.
		if (!isButtonBarDisabled) {
			// Scans direct buttons of commonBtnLayer and the children of nested spans such as
			// editBtnsLayer.
			for (Object btn0 : commonBtnLayer.getChildren()) {
				if (btn0 instanceof Button) {
					Button btn = (Button)btn0;
					if (!btn.isDisabled()) {
						originEnabledButtons.add(btn);
						Button.disableBtns(true, btn);
					}
				} else if (btn0 instanceof Span) {
					for (Button btn : (List<Button>)((Span)btn0).getChildren()) {
						if (!btn.isDisabled()) {
							originEnabledButtons.add(btn);
							Button.disableBtns(true, btn);
						}
					}
				}
			}
			isButtonBarDisabled = true;
		}
	}
	
    @SuppressWarnings("unchecked")
	public List getChildren() {
    	if (!canAddChild) {
    		return zulChildren;
    	}
        return super.getChildren();
    }
    
    List getRealChildren() {
    	return super.getChildren();
    }

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}
	
	/**
	 * Returns a grid with a single header labelled with the title and no rows.
	 */
	Grid getAreaTitleForPdf(String title) {
		Grid g = new Grid();
		Gridhead h = new Gridhead();
		h.setParent(g);
		Gridheader hr = new Gridheader();
		hr.setParent(h);
		hr.setLabel(title);
		return g;
	}
	
	protected void toDefaultPdf(String resultFileName, String reportTitle) {
		toPdf(resultFileName, reportTitle);
	}
	
	protected void toPdf(String resultFileName, String reportTitle, Component... components) {
		List list = CollectionUtils.newArrayList(components);
		toPdf(resultFileName, reportTitle, (List<Component>)list);
	}
	
	/**
	 * Null arguments fall back to "Report.pdf" and to the stored report title, or "Report" if none
	 * is stored. The components are filtered by PDF permission before rendering, and the bytes are
	 * passed to the byte-array overload.
	 */
	protected void toPdf(String resultFileName, String reportTitle, List<Component> components) {
		if (resultFileName == null) {
			resultFileName = "Report.pdf";
		}
		if (reportTitle == null) {
			reportTitle = this.reportTitle == null ? "Report" : this.reportTitle;
		}
		// 过滤每个页签对应的打印权限
		components = getHasTransformPermissionComponent("toPdf", components);
		ToPdfHelper pdf = new ToPdfHelper();
		pdf.setComponents(components);
		pdf.setTitle(reportTitle);
		toPdf(resultFileName, pdf.toPdf()); 
	}
	
	protected void toPdf(String resultFileName, byte[] content) {
		ToPdfHelper.showPdf(resultFileName, content);
	}
	
	@SuppressWarnings("unchecked")
	protected void toPdfByJrxml(String resultFileName, String jrxmlPath, 
			List beanList, Map parameters) {
		if (resultFileName == null) {
			resultFileName = "Report.pdf";
		}
		try {
			byte[] data = ToPdfHelper.toPdfByJrxml(jrxmlPath, beanList, parameters);
			toPdf(resultFileName, data);
		} catch (ToPdfException e) {
			throw new UiException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void toPdfByJasper(String resultFileName, String jasperPath, 
			List beanList, Map parameters) {
		if (resultFileName == null) {
			resultFileName = "Report.pdf";
		}
		try {
			byte[] data = ToPdfHelper.toPdfByJasper(jasperPath, beanList, parameters);
			toPdf(resultFileName, data);
		} catch (ToPdfException e) {
			throw new UiException(e);
		}
	}
	
	/**
	 * Passes an empty tab map, so no tab is added to the workbook.
	 */
	protected void toDefaultXls(String resultFileName) {
		toXls(resultFileName, new LinkedHashMap<String, List<Component>>());
	}
	
	@SuppressWarnings("unchecked")
	protected void toXls(String resultFileName, LinkedHashMap<String, List<Component>> tabComponents) {
		if (resultFileName == null) {
			resultFileName = "Report.xls";
		}
		try {
			ToXlsHelper xls = new ToXlsHelper();
			
			for (String tabName : tabComponents.keySet()) {
				List<Component> components = tabComponents.get(tabName);
				// 过滤每个页签对应的打印权限
				components = getHasTransformPermissionComponent("toXls", components);
				if (components.isEmpty()) {
					continue;
				}
				xls.setComponentsOfTab(tabName, components);
				Component comp = components.get(0);
				int rows = 0;
				if (comp instanceof Form) {
					// Form不冻结行
				} else if (comp instanceof Grid) {
					Grid grid = (Grid)comp;
					rows = grid.getHeads().size();
				} else if (comp instanceof Listbox) {
					Listbox lbox = (Listbox)comp;
					rows = lbox.getHeads().size();
				} else if (comp instanceof Tree) {
					Tree tree = (Tree)comp;
					rows = tree.getHeads().size();
				}
				log.debug("comp={},froze rows={}", comp, rows);
				// 冻结表头行
				xls.setFrozenOfTabs(tabName, rows, 0);
			}
			
			toXls(resultFileName, xls.toXls());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new UiException(e);
		}
	}
	
	/**
	 * Only fills the captured download event; it depends on DownloadXlsListener having run first.
	 */
	protected void toXls(String resultFileName, byte[] content) {
		downloadEvent.setFileName(resultFileName);
		downloadEvent.setFileContent(content);
	}
	
	@SuppressWarnings("unchecked")
	protected void toXlsByTemplate(String resultFileName, 
			String templatePath, Map datas) {
		if (resultFileName == null) {
			resultFileName = "Report.xls";
		}
		try {
			byte[] data = ToXlsHelper.toXlsByTemplate(templatePath, datas);
			toXls(resultFileName, data);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new UiException(e);
		}
	}
	
	/**
	 * Form and Elistbox components are kept only if Window's PDF or XLS permission for their
	 * limitNo allows it, and any other component is always kept. Because the calls go through
	 * BaseStyledWindow.super, subclass overrides of these permission methods are not consulted. A
	 * null list yields an empty list.
	 */
	private List<Component> getHasTransformPermissionComponent(
			String actionKey, List<Component> components) {
		List<Component> list = new ArrayList<Component>();
		if (components == null) {
			return list;
		}
		for (Component comp : components) {
			String limitNo = null;
			boolean p = false;
			if (comp instanceof Form) {
				limitNo = ((Form) comp).getLimitNo();
			} else if (comp instanceof Elistbox) {
				limitNo = ((Elistbox) comp).getLimitNo();
			} else {
				p = true;
			}
			if (!p) {
				if ("toPdf".equals(actionKey)) {
					p = BaseStyledWindow.super.getPermissionOfPDF(limitNo);
				} else if ("toXls".equals(actionKey)) {
					p = BaseStyledWindow.super.getPermissionOfXls(limitNo);
				}
			}
			if (p) {
				list.add(comp);
			}
		}
		return list;
	}
	
	/**
	 * Target of the PDF button's onToPDF event.
	 */
	public void onToPDF() {
		toDefaultPdf(null, null);
	}
	
	/**
	 * Target of the XLS button's forwarded onToXLS event.
	 */
	public void onToXLS() {
		toDefaultXls(null);
	}
	
	/**************
	 * override Window methods
	 *************/
	@Deprecated
	public void setBorder(String border) {
	}
	
	/**
	 * These overrides ignore their arguments, so window chrome cannot be changed on this window;
	 * the constructor sets its fixed values through super.
	 */
	@Deprecated
	public void setClosable(boolean closable) {
	}
	
	@Deprecated
	public void setContentSclass(String scls) {
	}
	
	@Deprecated
	public void setContentStyle(String style) {
	}
	
	@Deprecated
	public void setDraggable(String draggable) {
	}
	
	@Deprecated
	public void setMaximizable(boolean maximizable) {
	}
	
	@Deprecated
	public void setMaximized(boolean maximized) {
	}
	
	@Deprecated
	public void setMinheight(int minheight) {
	}
	
	@Deprecated
	public void setMinimizable(boolean minimizable) {
	}
	
	@Deprecated
	public void setMinimized(boolean minimized) {
	}
	
	@Deprecated
	public void setMinwidth(int minwidth) {
	}
	
	@Deprecated
	public void setMode(int mode) {
	}

	@Deprecated
    public void setMode(String name) {
    }
	
	@Deprecated
    public void setPosition(String pos) {
    }
	
	@Deprecated
	public void setShadow(boolean shadow) {
	}
	
	@Deprecated
	public void setSizable(boolean sizable) {
	}
	
	@Deprecated
	public void setTitle(String title) {
	}
	
	@Deprecated
	public void setTopmost() {
	}
	
	/**
	 * 不允许调用该方法
	 */
	@Deprecated
	public boolean setVisible(boolean visible) {
		// Leaves visibility unchanged and reports the current state.
		return isVisible();
	}
}
