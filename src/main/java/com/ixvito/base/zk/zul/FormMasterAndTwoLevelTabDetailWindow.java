/*
 * Implements a master–detail form whose detail section holds two stacked tabboxes. The base
 * class's detail tabbox (level 1) sits in an inner south region. A second Detailarea holding
 * another Tabbox (level 2) is moved into an outer south region during creation. The query,
 * selection, add, delete and edit-mode hooks inherited from the base window are extended: level-2
 * lists are emptied whenever the selected level-1 list has no rows, level-2 adds are refused
 * without a parent row, and masks keep the user inside one panel while editing. PDF and XLS export
 * walk the master, the selected level-1 panel and each visible level-2 tab, in that order.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.event.AfterDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeAddEntityEvent;
import com.ixvito.base.zk.ui.event.EditModeChangeEvent;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SelectEvent;

/**
 * Master-Detail form with two levels of tabboxes
 */
public class FormMasterAndTwoLevelTabDetailWindow extends FormMasterAndTabDetailWindow {
	private static final Logger log = LoggerFactory.getLogger(FormMasterAndTwoLevelTabDetailWindow.class);
	private Center outCenter;
	private Center center;
	private South south1;
	private South south2;
	private Detailarea detailArea1;
	private Detailarea detailArea2;
	private Tabbox tabbox1;
	private Tabbox tabbox2;
	/**
	 * True while the form is in editable mode, as set by _onEditModeChange; setActiveTab changes
	 * the tabbox2 mask at once only when this is set.
	 */
	private boolean isModifing = false;
	/**
	 * Remembers that setActiveTab was last called with no tabs, so that _onEditModeChange masks
	 * the whole of tabbox2 when edit mode is entered.
	 */
	private boolean isTabbox2NeedMask = false;
	/**
	 * Level-1 detail components taken from the base class in _onCreate; each of them gets the
	 * onInitRender listener.
	 */
	private List<ModelContainer> detailComps1 = new ArrayList<ModelContainer>();
	/**
	 * One level-2 component per tabbox2 panel, in panel order; all of them are reset by
	 * _onAfterSelectIndex when the level-1 list is empty.
	 */
	private final List<ModelContainer> detailComps2 = new ArrayList<ModelContainer>();

	@Override
	void renderLayout() {
		super.renderHasIndexLayout();

		// Nests a Borderlayout inside outCenter, so that center (the main region) and south1 (the
		// south region handed to the base class) split one region, while south2 below it receives
		// the level-2 Detailarea in _onCreate.
		outCenter = new Center();
		Borderlayout mdlayout = new Borderlayout();
		mdlayout.setWidth("100%");
		center = new Center();
		south1 = new South();
		south1.setCollapsible(true);
		south1.setSplittable(true);
		center.setParent(mdlayout);
		south1.setParent(mdlayout);
		mdlayout.setParent(outCenter);

		south2 = new South();
		south2.setCollapsible(true);
		south2.setSplittable(true);
		south2.setMasterSouth(south1);

		super.addLayoutRegionToMainAreaContainer(outCenter);
		super.addLayoutRegionToMainAreaContainer(south2);
	}

	@Override
	LayoutRegion getMainRegion() {
		return center;
	}

	@Override
	LayoutRegion getSouthRegion() {
		return south1;
	}

	@Override
	String getFormStyleName() {
		return FormMasterAndTwoLevelTabDetailWindow.class.getSimpleName();
	}

	@Override
	void checkDetailareaChildren(Object child) {
		// The only child accepted inside the first Detailarea is a nested Detailarea, which is
		// stored for _onCreate; any other child fails at once.
		if (child instanceof Detailarea) {
			detailArea2 = (Detailarea) child;
		} else {
			String msg = StringUtils.format("{} cannot be used in <detailArea> when use {}", child, getFormStyleName());
			throw new UiException(msg);
		}
	}

	@Override
	void _checkDetailComps(Component parent, Component comp) {
		// Panels of both tabboxes accept only a Listbox or Grid; a container without a model gets
		// an empty ListModelList, so each list starts with an empty model.
		Tabbox tabbox = ((Tabpanel) parent).getTabbox();
		if (tabbox == super.getDetailTabbox()) {
			if (!ObjectUtils.instanceOfAny(comp, Listbox.class, Grid.class)) {
				throw ExceptionHelper.getUnSupportedChildException(comp.getParent(), comp, Form.class, Elistbox.class,
						Listbox.class, Grid.class);
			}
			ModelContainer container = (ModelContainer) comp;
			if (container.getModel() == null) {
				container.setModel(new ListModelList());
			}
		} else {
			if (!ObjectUtils.instanceOfAny(comp, Listbox.class, Grid.class)) {
				throw ExceptionHelper.getUnSupportedChildException(comp.getParent(), comp, Form.class, Elistbox.class,
						Listbox.class, Grid.class);
			}
			ModelContainer container = (ModelContainer) comp;
			if (container.getModel() == null) {
				container.setModel(new ListModelList());
			}
		}
	}

	/**
	 * Shows only the given tabs of the tabbox and selects the first of them.
	 * 
	 * @param tabbox
	 *            the tabbox whose tabs are shown or hidden
	 * @param tabIds
	 *            ids of the tabs to show; if null or empty, all tabs are
	 *            hidden and the second-level tabbox is masked
	 */
	public void setActiveTab(Tabbox tabbox, String... tabIds) {
		// Every tab of the given tabbox is hidden first, so only the ids passed stay visible; an
		// unknown id throws after the earlier tabs were already changed.
		List<Tab> allTabs = tabbox.getTabs().getChildren();
		for (Tab tab : allTabs) {
			tab.setVisible(false);
		}
		if (tabIds == null || tabIds.length == 0) {// clear all, mask tab2
			// Outside edit mode the mask is deferred: isTabbox2NeedMask makes _onEditModeChange
			// add it later.
			if (isModifing) {
				Mask.addMaskOn(tabbox2);
			}
			isTabbox2NeedMask = true;
			tabbox2.getSelectedPanel().setVisible(false);
			return;
		}
		isTabbox2NeedMask = false;
		for (String tabId : tabIds) {
			Tab tab = (Tab) tabbox.getFellowIfAny(tabId);
			if (tab == null) {
				throw new UiException(tabId + " not found in tabbox: " + tabbox);
			}
			tab.setVisible(true);
		}
		// The first id decides the selected tab; postEvent queues onSelect, so the tabbox's select
		// listeners (_onTabboxSelect when the tabbox is tabbox1) run after this method returns.
		Tab firstTab = (Tab) tabbox.getFellow(tabIds[0]);
		tabbox2.getSelectedPanel().setVisible(true);
		tabbox.setSelectedTab(firstTab);
		SelectEvent se = new SelectEvent(Events.ON_SELECT, firstTab, CollectionUtils.newHashSet(firstTab));
		Events.postEvent(se);
		if (isModifing) {
			Mask.removeMaskOn(tabbox2);
		}
		tabbox2.getSelectedPanel().setVisible(true);
	}

	@Override
	void _onCreate() {
		super._onCreate();

		// Level-1 references are captured only after super._onCreate has built the master area and
		// the detail tabbox.
		detailArea1 = super.getMasterArea().getDetailArea();
		tabbox1 = super.getDetailTabbox();
		detailComps1 = super.getDetailComps();
		// deal with detailArea

		if (detailArea2 == null) {
			// A nested Detailarea is required; without it there is no second level.
			throw ExceptionHelper.getChildRequiredException(detailArea1, Detailarea.class);
		}
		// parent 2nd detailArea to south2 and zulparent to detailArea1
		detailArea2.setParentWithoutValidate(south2);
		detailArea2.setZulParent(detailArea1);
		@SuppressWarnings("rawtypes")
		List children = detailArea2.getChildren();
		// Every child of the nested area must be a Tabbox; if several are present, the last one
		// becomes tabbox2.
		for (Object child : children) {
			if (child instanceof Tabbox) {
				tabbox2 = ((Tabbox) child);
			} else {
				String msg = StringUtils.format("{} cannot be used in 2nd level <detailArea> when use {}", child,
						getFormStyleName());
				throw new UiException(msg);
			}
		}

		// deal with detail components
		Tabpanels tabpanels = tabbox2.getTabpanels();
		List<Tabpanel> panels = tabpanels.getChildren();
		// Each tabbox2 panel must hold exactly one component. It is validated, then registered
		// both in detailComps2 and in the base detail list, so base-class handling covers it too.
		for (Tabpanel panel : panels) {
			List<Component> comps = panel.getChildren();
			if (comps.isEmpty()) {
				String msg = StringUtils.format(
						"Child required for Tabpanel when use {} : Form | EListbox | Listbox | Grid",
						getFormStyleName());
				throw new UiException(msg);
			}
			if (comps.size() > 1) {
				String msg = StringUtils.format("Only one child is allowed for Tabpanel when use {}",
						getFormStyleName());
				throw new UiException(msg);
			}
			Component comp = comps.get(0);
			_checkDetailComps(panel, comp);
			detailComps2.add((ModelContainer) comp);
			getDetailComps().add((ModelContainer) comp);
		}
	}

	@Override
	void _onAfterCreate() {
		super._onAfterCreate();
		// Only tabbox1 gets the select listener; tab changes in tabbox2 do not trigger
		// _onTabboxSelect.
		tabbox1.addEventListener(Events.ON_SELECT, OnTabboxSelectListener.INSTANCE);
		for (ModelContainer comp : detailComps1) {
			comp.addEventListener("onInitRender", OnInitRenderDetailListener.INSTANCE);
		}
		// Posting onSelect for the initially selected tab runs _onTabboxSelect once, so the
		// level-2 lists start out consistent with the level-1 selection.
		Tab selTab = tabbox1.getSelectedTab();
		SelectEvent se = new SelectEvent(Events.ON_SELECT, selTab, CollectionUtils.newHashSet(selTab));
		Events.postEvent(se);
	}

	@SuppressWarnings("unchecked")
	@Override
	boolean _onAfterQuery() {
		boolean hasData = super._onAfterQuery();
		// Looks at the first child of the selected level-1 panel. When it has no model or zero
		// rows, the visible level-2 tabs get fresh empty models so no stale child rows remain.
		// hasData is returned unchanged in both cases.
		ModelContainer child = (ModelContainer) tabbox1.getSelectedPanel().getFirstChild();
		ListModel model = child.getModel();
		if (model == null || model.getSize() == 0) {
			List<Tabpanel> panels = tabbox2.getTabpanels().getChildren();
			for (Tabpanel panel : panels) {
				if (panel.getLinkedTab().isVisible()) {// no need to go next if the tab is not visible
					List<ModelContainer> comps = new ArrayList<ModelContainer>();
					getEditComp(panel, comps);
					for (ModelContainer comp : comps) {
						comp.setModel(new ListModelList());
					}
				}
			}
			return hasData;
		}
		return hasData;
	}

	@SuppressWarnings("unchecked")
	@Override
	void _onAfterSelectIndex() {
		super._onAfterSelectIndex();
		ModelContainer comp = (ModelContainer) tabbox1.getSelectedPanel().getFirstChild();
		// Unlike _onAfterQuery, this resets every level-2 component, including those on hidden
		// tabs.
		if (comp.getModel() == null || comp.getModel().getSize() == 0) {
			for (ModelContainer ddComp : detailComps2) {
				ddComp.setModel(new ListModelList());
			}
			return;
		}
	}

	@Override
	void _onBeforeAddEntity(BeforeAddEntityEvent event) {
		super._onBeforeAddEntity(event);
		// An add inside tabbox2 needs a parent row: with an empty or model-less level-1 list the
		// event is marked not continuable. Adds elsewhere pass through.
		Tabbox tabbox = ComponentUtils.getFirstMatchedParent(event.getTarget(), Tabbox.class);
		if (tabbox == tabbox2) {
			ModelContainer detailComp = (ModelContainer) tabbox1.getSelectedPanel().getChildren().get(0);
			ListModel model = detailComp.getModel();
			if (model == null || model.getSize() == 0) {
				event.setContinuable(false);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {
		super._onAfterDeleteEntity(event);
		Component target = event.getTarget();
		Tabbox tabbox = ComponentUtils.getFirstMatchedParent(target, Tabbox.class);
		// Any delete inside tabbox1 empties the visible level-2 lists, even when level-1 rows
		// remain.
		if (tabbox == tabbox1) {
			Tabpanels tabpanels = tabbox2.getTabpanels();
			List<Tabpanel> panels = tabpanels.getChildren();
			for (Tabpanel panel : panels) {
				if (panel.getLinkedTab().isVisible()) {
					List<ModelContainer> comps = new ArrayList<ModelContainer>();
					getEditComp(panel, comps);
					for (ModelContainer comp : comps) {
						comp.setModel(new ListModelList());
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void getEditComp(Component parent, List<ModelContainer> comps) {
		List<Component> children = parent.getChildren();
		for (Component comp : children) {
			if (ObjectUtils.instanceOfAny(comp, Listbox.class, Grid.class)) {
				comps.add((ModelContainer) comp);
			} else {
				getEditComp(comp, comps);
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	void _onEditModeChange(EditModeChangeEvent event) {
		super._onEditModeChange(event);
		isModifing = event.isEditableMode();
		Component eventTarget = event.getTarget();
		Tabpanel currPanel = null;// stays null when the master form triggered the change
		List<Component> comps = new ArrayList<Component>();
		// Masking candidates start as every tabbox2 panel; when the change comes from a panel in
		// tabbox2, tabbox1 is masked as a whole too. Example: editing in a level-2 panel masks the
		// other level-2 panels and tabbox1, while editing in a level-1 panel or the master form
		// masks all level-2 panels.
		comps.addAll(tabbox2.getTabpanels().getChildren());
		if (eventTarget != super.getMasterForm()) {
			currPanel = ComponentUtils.getFirstMatchedParent(eventTarget, Tabpanel.class);
			// currPanel might be in tabbox2 or tabbox1
			if (currPanel.getTabbox() == tabbox2) {
				comps.add(tabbox1);
			}
		}
		// The panel being edited is skipped so that it stays usable.
		for (Component comp : comps) {
			if (comp == currPanel) {
				continue;
			}
			if (event.isEditableMode()) {
				Mask.addMaskOn(comp);
			} else {
				Mask.removeMaskOn(comp);
			}
		}

		// Leaving edit mode always lifts the whole-tabbox2 mask; entering it re-adds that mask
		// when setActiveTab left no tab visible.
		if (event.isReadOnlyMode()) {
			Mask.removeMaskOn(tabbox2);
		} else if (isTabbox2NeedMask) {
			Mask.addMaskOn(tabbox2);
		}
	}

	/**
	 * A single shared, stateless instance. The window is found through the target's ID space
	 * owner, so the target must sit in this window's ID space.
	 */
	private static class OnInitRenderDetailListener implements EventListener {
		static final OnInitRenderDetailListener INSTANCE = new OnInitRenderDetailListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Component target = event.getTarget();
			FormMasterAndTwoLevelTabDetailWindow win = (FormMasterAndTwoLevelTabDetailWindow) target.getSpaceOwner();
			win._onInitRenderDetail(event);
		}
	}

	void _onInitRenderDetail(Event event) {
		Component target = event.getTarget();
		Tabpanel currPanel = ComponentUtils.getFirstMatchedParent(target, Tabpanel.class);
		Tabbox tabbox = currPanel.getTabbox();
		// Only a Listbox on its tabbox's selected panel selects its first item after render.
		boolean isSelectedPanel = currPanel == tabbox.getSelectedPanel();
		if (target instanceof Listbox) {
			Listbox lbox = (Listbox) target;
			lbox.setSelectFirstItemAfterRender(isSelectedPanel);
		}
	}

	@SuppressWarnings("unchecked")
	private static class OnTabboxSelectListener implements EventListener {
		static final OnTabboxSelectListener INSTANCE = new OnTabboxSelectListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Component target = event.getTarget();
			FormMasterAndTwoLevelTabDetailWindow win = (FormMasterAndTwoLevelTabDetailWindow) target.getSpaceOwner();
			win._onTabboxSelect(event);
		}
	}

	@SuppressWarnings("unchecked")
	void _onTabboxSelect(Event event) {
		//CAUTION: TabPanel is in Tabpanels wrapped in Tabbox, not directly in Tabbox
		Tab target = (Tab) event.getTarget();
		// The first child of the tab's linked panel decides the action, and non-Listbox children
		// are ignored. The model is cast to ListModelList, so any other model type fails here.
		Tabpanel panel = target.getLinkedPanel();
		Component comp = panel.getFirstChild();
		if (ObjectUtils.instanceOf(comp, Listbox.class)) {
			Listbox lbox = (Listbox) comp;
			ListModelList model = (ListModelList) lbox.getModel();
			// With no level-1 rows, the visible level-2 lists are emptied, as in _onAfterQuery.
			if (model == null || model.getSize() <= 0) {
				// and also need to clean up the tabpanels of tabbox2
				Tabpanels tabpanels = tabbox2.getTabpanels();
				List<Tabpanel> panels = tabpanels.getChildren();
				for (Tabpanel ddPanel : panels) {
					if (ddPanel.getLinkedTab().isVisible()) {// no need to go next if the tab is not visible
						List<ModelContainer> comps = new ArrayList<ModelContainer>();
						getEditComp(ddPanel, comps);
						for (ModelContainer ddComp : comps) {
							ddComp.setModel(new ListModelList());
						}
					}
				}
			} else {
				// With rows but no selection, the first row is selected; sendEvent then delivers
				// onSelect synchronously, so the listbox's select listeners run before this method
				// returns.
				Listitem item = lbox.getSelectedItem();
				if (item == null) {
					item = lbox.getItemAtIndex(0);
					lbox.setSelectedItem(item);
				}
				SelectEvent se = new SelectEvent(Events.ON_SELECT, comp, CollectionUtils.newHashSet(item), item);
				Events.sendEvent(se);
			}
		}
	}

	/**
	 * Builds a detached copy that holds only clones of the header and of the selected row, so
	 * exports show just the current level-1 record. An Elistbox copy reports the same
	 * hasButtonColumn as its source. Any throwable, for instance from clone, is rethrown
	 * unchanged.
	 */
	private Component getFirstDetailForTransform(Listbox lbox) {
		try {
			Listbox rtnLbox = null;
			if (lbox instanceof Elistbox) {
				rtnLbox = new Elistbox() {
					@Override
					public boolean hasButtonColumn() {
						return ((Elistbox) lbox).hasButtonColumn();
					}
				};
			} else {
				rtnLbox = new Listbox();
			}
			if (lbox.getListhead() != null) {
				Listhead head = (Listhead) lbox.getListhead().clone();
				rtnLbox.appendChild(head);
			}
			Listitem srcItem = lbox.getSelectedItem();
			if (srcItem != null) {
				Listitem item = (Listitem) srcItem.clone();
				rtnLbox.appendChild(item);
			}
			return rtnLbox;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void toDefaultPdf(String resultFileName, String reportTitle) {
		// if the second-level detail area is hidden, export like a one-level form
		if (detailArea1.isVisible() && !detailArea2.isVisible()) {
			super.toDefaultPdf(resultFileName, reportTitle);
			return;
		}

		// PDF order: the master form if its area is visible; then, only when detailArea1 is
		// visible, a separator, an optional tab title and the selected level-1 content, followed
		// by the same for each visible tabbox2 tab. If detailArea1 is hidden, level-2 content is
		// left out as well.
		List<Component> list = new ArrayList<Component>();
		if (super.getMasterArea().isVisible()) {
			list.add(super.getMasterForm());
		}
		if (detailArea1.isVisible()) {
			((List) list).add(new Separator());
			Tabpanel panel = tabbox1.getSelectedPanel();
			String tabLabel = panel.getLinkedTab().getLabel();
			if (tabLabel != null) {
				list.add(super.getAreaTitleForPdf(tabLabel));
			}
			Component comp = panel.getFirstChild();
			if (comp instanceof Listbox) {
				list.add(getFirstDetailForTransform((Listbox) comp));
			} else {
				list.add(comp);
			}
			Tabpanels tabpanels = tabbox2.getTabpanels();
			List<Tabpanel> panels = tabpanels.getChildren();
			for (Tabpanel panel1 : panels) {
				// don't need to go next if the tab is not visible
				if (panel1.getLinkedTab().isVisible()) {
					((List) list).add(new Separator());
					Component comp1 = panel1.getFirstChild();
					String tabLabel1 = panel1.getLinkedTab().getLabel();
					if (tabLabel1 != null) {
						list.add(super.getAreaTitleForPdf(tabLabel1));
					}
					list.add(comp1);
				}
			}
		}
		super.toPdf(resultFileName, reportTitle, list);
	}

	@Override
	protected void toDefaultXls(String resultFileName) {
		// if the second-level detail area is hidden, export like a one-level form
		if (detailArea1.isVisible() && !detailArea2.isVisible()) {
			super.toDefaultXls(resultFileName);
			return;
		}

		// The LinkedHashMap keeps sheets in the order master, level 1, level 2. Keys are titles or
		// tab labels, so a repeated label replaces the earlier components but keeps the earlier
		// position.
		LinkedHashMap<String, List<Component>> tabComponents = new LinkedHashMap<String, List<Component>>();
		if (super.getMasterArea().isVisible()) {
			tabComponents.put(super.getMasterArea().getTitle(), CollectionUtils.newArrayList(super.getMasterForm()));
		}
		if (detailArea1.isVisible()) {
			Tabpanel panel = tabbox1.getSelectedPanel();
			List<Component> comps = panel.getChildren();
			// Every child of the selected level-1 panel is put under the same tab label, so with
			// several children only the last one survives.
			for (Component comp : comps) {
				if (comp instanceof Listbox) {
					tabComponents.put(panel.getLinkedTab().getLabel(),
							CollectionUtils.newArrayList(getFirstDetailForTransform((Listbox) comp)));
				} else {
					tabComponents.put(panel.getLinkedTab().getLabel(), CollectionUtils.newArrayList(comp));
				}
			}

			Tabpanels tabpanels = tabbox2.getTabpanels();
			List<Tabpanel> panels = tabpanels.getChildren();
			for (Tabpanel panel1 : panels) {
				if (panel1.getLinkedTab().isVisible()) {
					// Level-2 tabs pass their children list directly rather than a reduced copy,
					// so all of their rows are exported.
					tabComponents.put(panel1.getLinkedTab().getLabel(), panel1.getChildren());
				}
			}
		}
		super.toXls(resultFileName, tabComponents);
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable propagates as is; T is inferred
		// as RuntimeException at the call site, which spares callers a throws clause. The return
		// type only lets callers write throw rethrow(e); the method never returns.
		throw (T) thrown;
	}
}
