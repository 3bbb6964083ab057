/*
 * Builds a master grid window whose detail part has two stacked tabboxes: the first-level tabbox
 * comes from the inherited detail area, and the second-level tabbox sits inside a nested
 * Detailarea. renderLayout nests a center region for the master, and setOrient then places the two
 * detail regions either in an east panel or as two south regions. _onCreate collects the
 * first-level containers from the superclass and checks that each second-level tab panel holds
 * exactly one Listbox or Grid. Tab selection, queries, master selection and deletes keep the
 * second level in step: it gets fresh empty ListModelList models whenever the selected first-level
 * list has no rows. Edit mode masks the panels that are not being edited, and the PDF and XLS
 * exports write the master, the selected first-level row and every visible second-level tab.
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

import lombok.SneakyThrows;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SelectEvent;

/**
 * 对应grid中带两级tabbox、一级detail的window标准构造.<br>
 * <br>
 * 使用的children ModelContainer的model必须是ListModelList的实例
 *
 * @see ModelContainer
 */
public class GridMasterAndTwoLevelTabDetailWindow extends GridMasterAndTabDetailWindow {
    private static final Logger log = LoggerFactory.getLogger(GridMasterAndTwoLevelTabDetailWindow.class);

    /**
     * Center built inside the inherited main region by renderLayout; getMainRegion returns it, so
     * callers of getMainRegion reach this nested center instead of the inherited region.
     */
    private Center center;
    /**
     * Both regions are null until setOrient runs with a new orientation; detailRegion1 is reported
     * by getDetailRegion, and detailRegion2 receives detailArea2 in _onCreate.
     */
    private LayoutRegion detailRegion1;
    private LayoutRegion detailRegion2;
    /**
     * detailArea1 is the master area's own detail area; detailArea2 is whatever Detailarea
     * checkDetailareaChildren last accepted.
     */
    private Detailarea detailArea1;
    private Detailarea detailArea2;

    /**
     * tabbox1 is the inherited detail tabbox; tabbox2 is the Tabbox child of detailArea2, or the
     * last one if there are several.
     */
    private Tabbox tabbox1;
    private Tabbox tabbox2;

    /**
     * isModifing follows the edit state set in _onEditModeChange; isTabbox2NeedMask is set when
     * setActiveTab shows no tabs, so that tabbox2 is masked as a whole on entering edit mode.
     */
    private boolean isModifing = false;
    private boolean isTabbox2NeedMask = false;

    /**
     * Replaced in _onCreate by the superclass's detail component list.
     */
    private List<ModelContainer> detailComps1 = new ArrayList<ModelContainer>();

    /**
     * Filled in _onCreate with one container per second-level tab panel, in panel order.
     */
    private List<ModelContainer> detailComps2 = new ArrayList<ModelContainer>();

    /**
     * Calls super.getMainRegion() explicitly because this class overrides getMainRegion to return
     * center, which does not exist yet at this point.
     */
    @Override
    void renderLayout() {
        super.renderLayout();

        Borderlayout centerLayout = new Borderlayout();
        centerLayout.setParent(super.getMainRegion());

        center = new Center();
        center.setParent(centerLayout);
    }

    /**
     * The vertical branch reads center's parent, so renderLayout must have run before this.
     * Calling it again with the same orientation returns before any region is built.
     */
    @Override
    public void setOrient(String orient) {
        String oldOrient = super.getOrient();

        super._ckeckOrient(orient);

        if (orient.equals(oldOrient)) {
            return;
        }

        // Horizontal: an East panel beside the master holds a Borderlayout with detailRegion1 as
        // its Center and detailRegion2 as its South.
        if ("horizontal".equals(orient)) {
            East east = new East();
            east.setSplittable(true);
            east.setCollapsible(true);
            east.setParent(super.getMainRegion().getParent());

            Borderlayout eastLayout = new Borderlayout();
            eastLayout.setParent(east);

            detailRegion1 = new Center();
            detailRegion1.setParent(eastLayout);

            detailRegion2 = new South();
            detailRegion2.setCollapsible(true);
            detailRegion2.setSplittable(true);
            detailRegion2.setParent(eastLayout);
        } else {
            detailRegion1 = new South();
            detailRegion1.setSplittable(true);
            detailRegion1.setCollapsible(true);
            detailRegion1.setParent(center.getParent());

            detailRegion2 = new South();
            detailRegion2.setCollapsible(true);
            detailRegion2.setSplittable(true);
            detailRegion2.setParent(super.getMainRegion().getParent());

        }
    }

    @Override
    LayoutRegion getMainRegion() {
        return center;
    }

    @Override
    String getFormStyleName() {
        return GridMasterAndTwoLevelTabDetailWindow.class.getSimpleName();
    }

    /**
     * Only a Detailarea is accepted inside the detail area, and it becomes detailArea2, so a later
     * one replaces an earlier one. Any other child raises a UiException that names the child and
     * the form style.
     */
    @Override
    void checkDetailareaChildren(Object child) {
        if (child instanceof Detailarea) {
            detailArea2 = (Detailarea) child;
            return;
        }

        String msg = StringUtils.format("{} cannot be used in <detailArea> when use {}", child, getFormStyleName());
        throw new UiException(msg);

    }

    /**
     * parent must be a Tabpanel because of the cast. Both branches apply the same rule: the child
     * must be a Listbox or a Grid, and a child with no model gets an empty ListModelList, so later
     * getModel().getSize() calls on it have a model to read.
     */
    @Override
    void _checkDetailComps(Component parent, Component comp) {

        Tabbox tabbox = ((Tabpanel) parent).getTabbox();
        if (tabbox == super.getDetailTabbox()) {
            if (!ObjectUtils.instanceOfAny(comp, Listbox.class, Grid.class)) {
                throw ExceptionHelper.getUnSupportedChildException(comp.getParent(), comp, Form.class, Elistbox.class, Listbox.class, Grid.class);
            }

            ModelContainer container = (ModelContainer) comp;
            if (container.getModel() == null) {
                container.setModel(new ListModelList());
            }
        } else {
            if (!ObjectUtils.instanceOfAny(comp, Listbox.class, Grid.class)) {
                throw ExceptionHelper.getUnSupportedChildException(comp.getParent(), comp, Form.class, Elistbox.class, Listbox.class, Grid.class);
            }

            ModelContainer container = (ModelContainer) comp;
            if (container.getModel() == null) {
                container.setModel(new ListModelList());
            }
        }
    }

    /**
     * Hides every tab of the given tabbox and then shows only the listed ids, while the masking
     * and panel visibility always act on tabbox2. For example, setActiveTab(tabbox2, "a", "b")
     * shows a and b, selects a and posts onSelect for it.
     */
    public void setActiveTab(Tabbox tabbox, String... tabIds) {
        List<Tab> allTabs = tabbox.getTabs().getChildren();
        for (Tab tab : allTabs) {
            tab.setVisible(false);
        }

        // With no ids, tabbox2's selected panel is hidden and the mask flag is set. The mask is
        // applied now only if edit mode is already on; otherwise _onEditModeChange applies it
        // later.
        if (tabIds == null || tabIds.length == 0) {
            if (isModifing) {
                Mask.addMaskOn(tabbox2);
            }
            isTabbox2NeedMask = true;
            tabbox2.getSelectedPanel().setVisible(false);
            return;
        }
        isTabbox2NeedMask = false;
        // An unknown id throws after all tabs were hidden and any earlier ids in the list were
        // already shown again.
        for (String tabId : tabIds) {
            Tab tab = (Tab) tabbox.getFellowIfAny(tabId);
            if (tab == null) {
                throw new UiException(tabId + " not found in tabbox: " + tabbox);
            }

            tab.setVisible(true);
        }

        Tab firstTab = (Tab) tabbox.getFellow(tabIds[0]);
        tabbox2.getSelectedPanel().setVisible(true);
        tabbox.setSelectedTab(firstTab);
        // Posted, not sent, so the selection handlers run after this request's current processing,
        // as if the user had clicked the first tab.
        SelectEvent se = new SelectEvent("onSelect", firstTab, CollectionUtils.newHashSet(firstTab));
        Events.postEvent(se);

        if (isModifing) {
            Mask.removeMaskOn(tabbox2);
        }
        tabbox2.getSelectedPanel().setVisible(true);
    }

    @Override
    LayoutRegion getDetailRegion() {
        return detailRegion1;
    }

    /**
     * super._onCreate() must run first because it supplies the master area, the detail tabbox and
     * the first-level detail components read below.
     */
    @Override
    void _onCreate() {
        super._onCreate();

        detailArea1 = super.getMasterArea().getDetailArea();
        tabbox1 = super.getDetailTabbox();

        detailComps1 = super.getDetailComps();

        // check detailArea2 & tabbox2
        if (detailArea2 == null) {
            throw ExceptionHelper.getChildRequiredException(detailArea1, Detailarea.class);
        }
        // Moves the second-level area into detailRegion2 without the usual parent validation and
        // records detailArea1 as its declared parent.
        detailArea2.setParentWithoutValidate(detailRegion2);
        detailArea2.setZulParent(detailArea1);

        // Every child of the second-level area must be a Tabbox.
        List children = detailArea2.getChildren();
        for (Object child : children) {
            if (!(child instanceof Tabbox)) {
                String msg = StringUtils.format("{} cannot be used in 2nd level <detailArea> when use {}", child, getFormStyleName());
                throw new UiException(msg);
            }

            tabbox2 = (Tabbox) child;
        }

        Tabpanels tabpanels = tabbox2.getTabpanels();
        List<Tabpanel> panels = tabpanels.getChildren();
        // Each second-level panel must hold exactly one component; it is checked and given a model
        // by _checkDetailComps, then recorded in detailComps2.
        for (Tabpanel panel : panels) {
            List<Component> comps = panel.getChildren();
            if (comps.isEmpty()) {
                String msg = StringUtils.format("Child required for Tabpanel when use {} : Form | EListbox | Listbox | Grid", getFormStyleName());
                throw new UiException(msg);
            }
            if (comps.size() > 1) {
                String msg = StringUtils.format("Only one child is allowed for Tabpanel when use {}", getFormStyleName());
                throw new UiException(msg);
            }

            Component comp = comps.get(0);
            _checkDetailComps(panel, comp);

            detailComps2.add((ModelContainer) comp);
        }
    }

    /**
     * Both listeners are shared singletons that find this window through the target's space owner.
     * Posting onSelect for the tab that is already selected brings the second level in line with
     * the first-level row on the first render.
     */
    @Override
    void _onAfterCreate() {
        super._onAfterCreate();

        // listen onSelect event for tabbox1
        tabbox1.addEventListener("onSelect", OnTabboxSelectListener.INSTANCE);

        // listen onInitRender event for all detail comps
        for (ModelContainer comp : detailComps1) {
            comp.addEventListener("onInitRender", OnInitRenderDetailListener.INSTANCE);
        }

        Tab selTab = tabbox1.getSelectedTab();
        SelectEvent se = new SelectEvent("onSelect", selTab, CollectionUtils.newHashSet(selTab));
        Events.postEvent(se);
    }

    /**
     * After a query, if the selected first-level container has no model or no rows, every Listbox
     * or Grid in the visible second-level panels gets an empty model. The superclass result is
     * returned unchanged.
     */
    @Override
    boolean _onAfterQuery() {
        boolean hasData = super._onAfterQuery();

        ModelContainer child = (ModelContainer) tabbox1.getSelectedPanel().getFirstChild();
        ListModel model = child.getModel();
        if (model == null || model.getSize() == 0) {
            List<Tabpanel> panels = tabbox2.getTabpanels().getChildren();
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

        return hasData;
    }

    /**
     * Unlike _onAfterQuery, this resets every container in detailComps2, whether or not its tab is
     * visible, and only the direct panel children.
     */
    @Override
    void _onAfterSelectMaster() {
        super._onAfterSelectMaster();

        ModelContainer comp = (ModelContainer) tabbox1.getSelectedPanel().getFirstChild();
        if (comp.getModel() == null || comp.getModel().getSize() == 0) {
            for (ModelContainer ddComp : detailComps2) {
                ddComp.setModel(new ListModelList());
            }
        }
    }

    /**
     * An add aimed at the second level is stopped by setContinuable(false) while the selected
     * first-level container has no model or no rows.
     */
    @Override
    void _onBeforeAddEntity(BeforeAddEntityEvent event) {
        super._onBeforeAddEntity(event);
        Tabbox tabbox = ComponentUtils.getFirstMatchedParent(event.getTarget(), Tabbox.class);
        if (tabbox == tabbox2) {
            ModelContainer detailComp = (ModelContainer) tabbox1.getSelectedPanel().getChildren().get(0);
            ListModel model = detailComp.getModel();
            if (model == null || model.getSize() == 0) {
                event.setContinuable(false);
            }
        }
    }

    /**
     * A delete inside tabbox1 clears the second level right away, unless the first-level component
     * is an Elistbox in multi mode. In multi mode the clearing happens in _onEditModeChange when
     * read-only mode returns and that list is empty.
     */
    @Override
    void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {
        super._onAfterDeleteEntity(event);
        Component target = event.getTarget();

        Tabbox tabbox = ComponentUtils.getFirstMatchedParent(target, Tabbox.class);
        if (tabbox == tabbox1) {
            Tabpanel panel1 = tabbox1.getSelectedPanel();
            if (!(panel1.getChildren().get(0) instanceof Elistbox) || !((Elistbox) panel1.getChildren().get(0)).getEditCtrler().isMultiMode()) {
                _clearTabbox2();
            }
        }
    }

    /**
     * Depth-first search that collects Listbox and Grid descendants in document order; it does not
     * look inside a component once that component matches.
     */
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

    /**
     * Masks (edit) or unmasks (read-only) every second-level panel except the one holding the
     * event target, plus tabbox1 when that target sits in tabbox2. Example: an edit started in a
     * tabbox1 panel gives a currPanel outside the list, so all second-level panels are masked and
     * tabbox1 is not. An edit on the master Elistbox leaves currPanel null.
     */
    @Override
    void _onEditModeChange(EditModeChangeEvent event) {
        super._onEditModeChange(event);

        isModifing = event.isEditableMode();
        Component eventTarget = event.getTarget();

        Tabpanel currPanel = null;
        List<Component> comps = new ArrayList<Component>();
        comps.addAll(tabbox2.getTabpanels().getChildren());

        if (eventTarget != super.getMasterEbox()) {
            currPanel = ComponentUtils.getFirstMatchedParent(eventTarget, Tabpanel.class);
            if (currPanel.getTabbox() == tabbox2) {
                comps.add(tabbox1);
            }
        }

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
        // On returning to read-only mode, tabbox2's whole-box mask is removed, and an empty
        // multi-mode first-level Elistbox clears the second level. On entering edit mode with no
        // tabs shown, tabbox2 is masked as a whole.
        if (event.isReadOnlyMode()) {
            Mask.removeMaskOn(tabbox2);
            Tabpanel panel1 = tabbox1.getSelectedPanel();
            if (panel1.getFirstChild() instanceof Elistbox) {
                Elistbox detailEbox = ((Elistbox) panel1.getFirstChild());
                if (detailEbox.getEditCtrler().isMultiMode() && detailEbox.getModel().getSize() < 1) {
                    _clearTabbox2();
                }
            }
        } else if (isTabbox2NeedMask) {
            Mask.addMaskOn(tabbox2);
        }
    }

    /**
     * Same reset as in _onAfterQuery: each Listbox or Grid in a visible second-level panel gets a
     * new empty model.
     */
    void _clearTabbox2() {
        List<Tabpanel> panels = tabbox2.getTabpanels().getChildren();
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

    /**
     * The cast requires the target's ID space owner to be this window type, otherwise a
     * ClassCastException is thrown.
     */
    private static class OnInitRenderDetailListener implements EventListener {

        static final OnInitRenderDetailListener INSTANCE = new OnInitRenderDetailListener();

        @Override
        public void onEvent(Event event) throws Exception {
            Component target = event.getTarget();
            GridMasterAndTwoLevelTabDetailWindow win = (GridMasterAndTwoLevelTabDetailWindow) target.getSpaceOwner();
            win._onInitRenderDetail(event);
        }

    }

    /**
     * Only a Listbox on the selected panel of its own tabbox selects its first item after
     * rendering; Listboxes on unselected panels do not.
     */
    void _onInitRenderDetail(Event event) {
        Component target = event.getTarget();
        Tabpanel currPanel = ComponentUtils.getFirstMatchedParent(target, Tabpanel.class);
        Tabbox tabbox = currPanel.getTabbox();
        boolean isSelectedPanel = currPanel == tabbox.getSelectedPanel();

        if (target instanceof Listbox) {
            ((Listbox) target).setSelectFirstItemAfterRender(isSelectedPanel);
        }
    }

    /**
     * Stateless and shared like the render listener; it routes tabbox1 selections to
     * _onTabboxSelect of the owning window.
     */
    private static class OnTabboxSelectListener implements EventListener {

        static final OnTabboxSelectListener INSTANCE = new OnTabboxSelectListener();

        @Override
        public void onEvent(Event event) throws Exception {
            Component target = event.getTarget();
            GridMasterAndTwoLevelTabDetailWindow win = (GridMasterAndTwoLevelTabDetailWindow) target.getSpaceOwner();
            win._onTabboxSelect(event);
        }

    }

    /**
     * Only a Listbox as the first child of the selected panel is handled. If it has no model or no
     * rows, the visible second-level lists are emptied and nothing is selected.
     */
    void _onTabboxSelect(Event event) {
        Tab target = (Tab) event.getTarget();
        Tabpanel panel = target.getLinkedPanel();
        Component comp = panel.getFirstChild();
        if (ObjectUtils.instanceOf(comp, Listbox.class)) {
            Listbox lbox = (Listbox) comp;
            ListModelList model = (ListModelList) lbox.getModel();
            if (model == null || model.getSize() <= 0) {
                Tabpanels tabpanels = tabbox2.getTabpanels();
                List<Tabpanel> panels = tabpanels.getChildren();
                for (Tabpanel ddPanel : panels) {
                    if (ddPanel.getLinkedTab().isVisible()) {
                        List<ModelContainer> comps = new ArrayList<ModelContainer>();
                        getEditComp(ddPanel, comps);
                        for (ModelContainer ddComp : comps) {
                            ddComp.setModel(new ListModelList());
                        }
                    }
                }
                return;
            }

            // With rows but no selection, the first row is selected, so the onSelect sent below
            // always carries an item.
            Listitem item = lbox.getSelectedItem();
            if (item == null) {
                item = lbox.getItemAtIndex(0);
                lbox.setSelectedItem(item);
            }

            // sendEvent is synchronous, so the Listbox's onSelect handlers run before this method
            // returns.
            SelectEvent se = new SelectEvent("onSelect", comp, CollectionUtils.newHashSet(item), item);
            Events.sendEvent(se);
        }
    }

    @SneakyThrows
    private Component getFirstDetailForTransform(Listbox lbox) {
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
    }

    /**
     * The custom layout is used when the first-level area is hidden or the second-level area is
     * visible; otherwise the superclass default runs. The list order is: the master copy, then a
     * separator, the selected tab's title and its selected row, then a separator, title and first
     * child for each visible second-level tab. Second-level tabs are written only while
     * detailArea1 is visible.
     */
    @Override
    protected void toDefaultPdf(String resultFileName, String reportTitle) {
        if ((!detailArea1.isVisible()) || detailArea2.isVisible()) {
            List<Component> list = new ArrayList<Component>();

            if (super.getMasterArea().isVisible()) {
                list.add(super.getMasterForTransform());
            }

            if (detailArea1.isVisible()) {
                list.add(new Separator());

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
                for (Tabpanel subPanel : panels) {
                    if (subPanel.getLinkedTab().isVisible()) {
                        list.add(new Separator());
                        Component subComp = subPanel.getFirstChild();
                        String subTabLabel = subPanel.getLinkedTab().getLabel();
                        if (subTabLabel != null) {
                            list.add(super.getAreaTitleForPdf(subTabLabel));
                        }

                        list.add(subComp);
                    }
                }
            }
            super.toPdf(resultFileName, reportTitle, list);
        } else {
            super.toDefaultPdf(resultFileName, reportTitle);
        }
    }

    /**
     * Uses the same visibility rule as the PDF export. Sheets are keyed by title or tab label in
     * insertion order, so a later tab with the same label replaces the earlier entry. Second-level
     * sheets take the panel's live children list rather than a copy.
     */
    @Override
    protected void toDefaultXls(String resultFileName) {
        if ((!detailArea1.isVisible()) || detailArea2.isVisible()) {
            LinkedHashMap<String, List<Component>> tabComponents = new LinkedHashMap<String, List<Component>>();

            if (super.getMasterArea().isVisible()) {
                tabComponents.put(super.getMasterArea().getTitle(), CollectionUtils.newArrayList(super.getMasterForTransform()));
            }

            if (detailArea1.isVisible()) {
                Tabpanel panel = tabbox1.getSelectedPanel();
                List<Component> comps = panel.getChildren();
                for (Component comp : comps) {
                    if (comp instanceof Listbox) {
                        tabComponents.put(panel.getLinkedTab().getLabel(), CollectionUtils.newArrayList(getFirstDetailForTransform((Listbox) comp)));
                    } else {
                        tabComponents.put(panel.getLinkedTab().getLabel(), CollectionUtils.newArrayList(comp));
                    }
                }

                Tabpanels tabpanels = tabbox2.getTabpanels();
                List<Tabpanel> panels = tabpanels.getChildren();
                for (Tabpanel subPanel : panels) {
                    if (subPanel.getLinkedTab().isVisible()) {
                        tabComponents.put(subPanel.getLinkedTab().getLabel(), subPanel.getChildren());
                    }
                }
            }

            super.toXls(resultFileName, tabComponents);
        } else {
            super.toDefaultXls(resultFileName);
        }
    }
}
