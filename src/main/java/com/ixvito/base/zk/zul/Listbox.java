/*
 * Extends the ZK listbox so that rows are rendered from a template taken from the first declared
 * item, selection goes through a Selectable model when one is set, and a paging bar holding a
 * button bar and an optional toolbar area is always one of its children. setModel captures the
 * template once, moves the model's bindings and change listener to the new model, and then lets
 * the parent render. For each row, the renderer clones the template and fills it through a
 * RenderEntityEvent. The isClientAction and isModelAction flags decide whether selection calls go
 * straight to the parent or through the model. processAfterRender is set by onInitRender and
 * cleared by setModel or any model change, and it gates the first-row auto-selection after render.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.zk.ui.event.RenderEntityEvent;
import com.ixvito.base.zk.util.BaseLabels;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;
import org.zkoss.zul.event.PageSizeEvent;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.ext.Selectable;

public class Listbox extends org.zkoss.zul.Listbox implements ModelContainer {

    private static final Logger log = LoggerFactory.getLogger(Listbox.class);

    /**
     * Each clone gets its own model listener, and its selection is cleared so it never starts with
     * the source's selection. Its bar fields point at the bars cloned with its children.
     */
    public Object clone() {
        Listbox clone = (Listbox) super.clone();
        // Object.clone copies fields by value, so the clone's bar fields still point at the
        // source's bars until they are found again among the cloned children by type.
        for (Object child : clone.getChildren()) {
            if (child instanceof PagingBar) {
                clone.pagingBar = (PagingBar) child;
            }
        }
        for (Object child : clone.pagingBar.getChildren()) {
            if (child instanceof BtnBar) {
                clone.innerBtnBar = (BtnBar) child;
            } else if (child instanceof Toolbararea) {
                clone.extraBar = (Toolbararea) child;
            }
        }
        clone.initModelListener(clone.getListModel());
        clone.clearSelection();
        return clone;
    }

    public Listbox() {
        super.setWidth("100%");
        super.setHeight("100%");
        // On by default, so the first row is selected after a render unless a caller turns it off.
        selectFirstItemAfterRender = true;
        // These listeners are stateless singletons shared by every Listbox; each one finds its
        // listbox from the event target.
        addEventListener("onCreate", OnCreateListener.INSTANCE);
        addEventListener("onInitRender", OnInitRenderListener.INSTANCE);
        addEventListener("onAfterRender", OnAfterRenderListener.INSTANCE);
        addEventListener("onChangePageSize", OnPageSizeListener.INSTANCE);
        addEventListener("onSelect", OnSelectListener.INSTANCE);
        setItemRenderer(Rdr.INSTANCE);
        innerBtnBar = new BtnBar();
        pagingBar = new PagingBar();
        super.setMold("paging");
        // super is used because this class's setPaginal is a no-op and would drop the bar.
        super.setPaginal(pagingBar);
        // super.insertBefore skips the Toolbararea handling, and beforeChildAdded lets a PagingBar
        // through without the parent's child checks.
        super.insertBefore(pagingBar, null);
        innerBtnBar.setParent(pagingBar);
        // While noDetach is raised, PagingBar.detach ignores calls, so leaving the paging mold
        // cannot remove the bar, which stays a child in the default mold.
        pagingBar.noDetach = true;
        super.setMold("default");
        pagingBar.noDetach = false;
    }

    /**
     * newListitem builds a bare item or a childless copy of the template, and prepareItem then
     * gives it cells and data.
     */
    private static class Rdr extends BaseListitemRenderer {
        static final Rdr INSTANCE = new Rdr();

        @Override
        public Listitem newListitem(org.zkoss.zul.Listbox listbox) {
            Listbox lbox = (Listbox) listbox;
            Listitem item = null;
            // Without a template, rows get a plain Listitem with its declared properties applied.
            if (lbox.itemTemplate == null) {
                item = new Listitem();
                item.applyProperties();
                return item;
            } else {
                return (Listitem) ComponentUtils.cloneComponentWithoutChildren(lbox.itemTemplate);
            }
        }

        @Override
        public void prepareItem(Listitem item) {
            Object data = item.getValue();
            log.debug("item={},isLoad={},data={}", item, item.isLoaded(), data);
            Listbox lbox = item.getListbox();
            if (lbox.itemTemplate != null) {
                // Cells are cloned only into an empty item, so preparing an already filled item
                // again reuses its cells.
                if ((item.getFirstChild() == null)) {
                    List<Component> children = ComponentUtils.cloneChildrenOfComponent(lbox.itemTemplate,
                            item);
                    for (Component child : children) {
                        item.insertBefore(child, null);
                    }
                }
                try {
                    // sendEvent runs the render listeners right away; a failure is shown in an
                    // error box, and the row is still bound below.
                    Events.sendEvent(new RenderEntityEvent(lbox, data, false, item, false));
                } catch (Exception e) {
                    Messagebox.error(log, e);
                }
                EditCtrler.setLinkedElementValueToComponent(item, data);
            }
        }
    }

    /**
     * Set at most once, from the first item present at the first setModel call; it stays null if
     * there was no item then.
     */
    private Listitem itemTemplate;
    /**
     * Raised after the first initTemplate call even when no item was found, so later items are
     * never taken as the template.
     */
    private boolean checkedTemplate;
    private boolean selectFirstItemAfterRender;
    private boolean selectFirstItemAfterPaging;
    /**
     * True only between an onInitRender event and the next setModel call or model change.
     */
    private boolean processAfterRender;

    private static class OnCreateListener implements EventListener {
        static final OnCreateListener INSTANCE = new OnCreateListener();

        @Override
        public void onEvent(Event event) throws Exception {
            Listbox lbox = (Listbox) event.getTarget();
            lbox._onCreate();
        }
    }

    void _onCreate() {
    }

    /**
     * For each column whose template cell shows a LinkEntityPropertyElement, directly or inside a
     * Div, sets the header's sort to auto(fld) unless that header already has a sort type.
     */
    void autoSetSort() {
        Listhead listhead = getListhead();
        if (listhead != null) {
            List<Listheader> headers = listhead.getChildren();
            // itemTemplate must be set; initTemplate assigns it just before this call.
            List<Listcell> cells = itemTemplate.getChildren();
            // Header and cell counts must match or differ by one header. For example, with 4
            // headers and 3 cells, the offset is 1 and the cell at column 2 maps to header 3; any
            // other count pairing leaves all sorting untouched.
            int indexDelta = -1;
            if (headers.size() == cells.size()) {
                indexDelta = 0;
            } else if (headers.size() == cells.size() + 1) {
                indexDelta = 1;
            }
            if (indexDelta >= 0) {
                for (Listcell cell : cells) {
                    Component child = cell.getFirstChild();
                    if (child instanceof Div) {
                        child = child.getFirstChild();
                    }
                    if (child instanceof LinkEntityPropertyElement) {
                        Listheader header =  headers
                                .get(cell.getColumnIndex() + indexDelta);
                        if (header.hasSetSortType() == false) {
                            LinkEntityPropertyElement lepe = (LinkEntityPropertyElement) child;
                            if (lepe.getFld() != null) {
                                // For example, a field named price yields the sort string
                                // auto(price).
                                header.setSort(new StringBuilder("auto(")
                                        .append(lepe.getFld()).append(")").toString());
                            }
                        }
                    }
                }
            }
        }
    }

    private void initTemplate() {
        if (checkedTemplate == false && itemTemplate == null
                && getItemCount() > 0) {
            Listitem item = getItemAtIndex(0);
            itemTemplate = item;
            autoSetSort();
        }
        checkedTemplate = true;
    }

    Listitem getItemTemplate() {
        return itemTemplate;
    }

    public boolean isSelectFirstItemAfterRender() {
        return selectFirstItemAfterRender;
    }

    public void setSelectFirstItemAfterRender(boolean selectFirstItemAfterRender) {
        this.selectFirstItemAfterRender = selectFirstItemAfterRender;
    }

    public boolean isSelectFirstItemAfterPaging() {
        return selectFirstItemAfterPaging;
    }

    public void setSelectFirstItemAfterPaging(boolean selectFirstItemAfterPaging) {
        this.selectFirstItemAfterPaging = selectFirstItemAfterPaging;
    }

    /**
     * Default is true; the value reaches the client both through smartUpdate and in
     * renderProperties on a full render.
     */
    private boolean selectionChangeable = true;

    public boolean isSelectionChangeable() {
        return selectionChangeable;
    }

    public void setSelectionChangeable(boolean selectionChangeable) {
        this.selectionChangeable = selectionChangeable;
        super.smartUpdate("selectionChangeable", selectionChangeable);
    }

    private static class OnInitRenderListener implements EventListener {
        static final OnInitRenderListener INSTANCE = new OnInitRenderListener();

        @Override
        public void onEvent(Event event) throws Exception {
            Listbox lbox = (Listbox) event.getTarget();
            lbox.processAfterRender = true;
        }
    }

    private static class OnAfterRenderListener implements EventListener {
        static final OnAfterRenderListener INSTANCE = new OnAfterRenderListener();

        @Override
        public void onEvent(Event event) throws Exception {
            Listbox lbox = (Listbox) event.getTarget();
            if (lbox.processAfterRender) {
                lbox._onAfterRender();
            }
        }
    }

    /**
     * Selects the first row and sends onSelect only when there is at least one item, nothing is
     * selected and checkmarks are off.
     */
    void _onAfterRender() {
        if (!selectFirstItemAfterRender) {
            return;
        }
        int itemCount = getItems().size();
        int selectedCount = super.getSelectedCount();
        boolean selectFirstItem = itemCount > 0 && selectedCount == 0
                && isCheckmark() == false;
        if (selectFirstItem) {
            // Outside a client or model action this goes through the Selectable model when there
            // is one, so the item may be skipped if it is not checkable.
            setSelectedIndex(0);
            Listitem item = getItemAtIndex(0);
            SelectEvent event = new SelectEvent("onSelect", this, CollectionUtils.newHashSet(item),item);
            // sendEvent delivers onSelect before this method returns, unlike the postEvent used
            // after paging.
            Events.sendEvent(event);
        }
    }

    private final boolean isAddingPagingInside = false;
    @Override
    public void beforeChildAdded(Component newChild, Component refChild) {
        if (isAddingPagingInside && newChild instanceof Paging) {
            super.setMold("paging");
        }
        // A PagingBar skips the parent's child checks entirely; every other child goes through
        // them.
        if (newChild instanceof PagingBar == false) {
            super.beforeChildAdded(newChild, refChild);
        }
    }

    private Toolbararea extraBar;

    public boolean insertBefore(Component newChild, Component refChild) {
        // a toolbar area goes into the paging bar, only one is allowed
        if (newChild instanceof Toolbararea) {
            if (extraBar == null) {
                extraBar = (Toolbararea) newChild;
                pagingBar.appendChild(newChild);
                // The toolbar area becomes a child of the paging bar, not of this listbox, hence
                // false.
                return false;
            } else {
                throw ExceptionHelper.getOnlyOneChildAllowedException(this, newChild);
            }
        } else {
            return super.insertBefore(newChild, refChild);
        }
    }

    @Override
    public void setMold(String mold) {
        // Only the Select subclass may use the select mold.
        if ("select".equals(mold) && !(this instanceof Select)) {
            throw new UiException(
                    "Unsupported mold[select] for Listbox. Use <select> instead.");
        }
        super.setMold(mold);
    }

    /**
     * Default button container inside the paging bar, kept until setButtonBar replaces it.
     */
    private static class BtnBar extends Span {
    }

    /**
     * Paging component that accepts children and sends paging and page-size events back to its
     * parent listbox.
     */
    private static class PagingBar extends Paging {
        /**
         * Raised only while the constructor leaves the paging mold, so that detach is ignored
         * during that switch.
         */
        private boolean noDetach;

        public PagingBar() {
            addEventListener("onPaging", OnPagingListener.INSTANCE);
            addEventListener("onPageSize", OnPageSizeListener.INSTANCE);
        }

        protected boolean isChildable() {
            return true;
        }

        @Override
        public void detach() {
            if (!noDetach) {
                super.detach();
            }
        }
    }

    private BtnBar innerBtnBar;
    private Component btnBar;

    /**
     * Removes the inner bar for good, so getButtonBar then returns the given component, or null if
     * null was passed; the given component is not attached here.
     */
    void setButtonBar(Component btnBar) {
        innerBtnBar.detach();
        innerBtnBar = null;
        this.btnBar = btnBar;
    }

    Component getButtonBar() {
        return btnBar != null ? btnBar : innerBtnBar;
    }

    @Deprecated
    @Override
    public void setPaginal(org.zkoss.zul.ext.Paginal pgi) {
    }

    @Deprecated
    public void setPagingPosition(String pagingPosition) {
    }

    private PagingBar pagingBar;

    private static class OnPagingListener implements EventListener {
        static final OnPagingListener INSTANCE = new OnPagingListener();

        @Override
        public void onEvent(Event event) throws Exception {
            Paging paging = (Paging) event.getTarget();
            // The target is the PagingBar, whose parent is this listbox.
            Listbox lbox = (Listbox) paging.getParent();
            lbox._onPaging((PagingEvent) event);
        }
    }

    /**
     * When enabled and the model is non-empty, selects the first row of the new page; for example,
     * active page 2 with page size 10 selects index 20.
     */
    void _onPaging(PagingEvent event) {
        if (!selectFirstItemAfterPaging)
            return;
        if (super.getModel() != null && super.getModel().getSize() > 0) {
            log.debug("onPaging");
            int currIndex = event.getActivePage() * getPageSize();
            setSelectedIndex(currIndex);
            Listitem item = getItemAtIndex(currIndex);
            SelectEvent selEvent = new SelectEvent("onSelect", this, CollectionUtils.newHashSet(item),item);
            // postEvent queues onSelect, so it is handled after the current event finishes.
            Events.postEvent(selEvent);
        }
    }

    private static class OnPageSizeListener implements EventListener {
        static final OnPageSizeListener INSTANCE = new OnPageSizeListener();

        @Override
        public void onEvent(Event event) throws Exception {
            Component target = event.getTarget();
            // Registered both on the listbox as onChangePageSize and on the paging bar as
            // onPageSize, so the target can be either.
            Listbox lbox = target instanceof Listbox ? (Listbox) target : (Listbox) target.getParent();
            lbox._onPageSize((PageSizeEvent) event);
        }
    }

    void _onPageSize(PageSizeEvent event) {
        if (super.getModel() != null && super.getModel().getSize() > 0) {
            // After a page-size change, moves to the page that holds the selected item.
            setActivePage(getSelectedItem());
        }
    }

    private static class OnSelectListener implements EventListener {
        static final OnSelectListener INSTANCE = new OnSelectListener();

        @Override
        public void onEvent(Event event) throws Exception {
            Listbox lbox = (Listbox) event.getTarget();
            lbox._onSelect(event);
        }
    }

    void _onSelect(Event event) {
    }

    @Override
    public ListitemRenderer getItemRenderer() {
        return (ListitemRenderer) super.getItemRenderer();
    }

    @Deprecated
    @Override
    public void setItemRenderer(org.zkoss.zul.ListitemRenderer renderer) {
    }

    void setItemRenderer(ListitemRenderer renderer) {
        super.setItemRenderer(renderer);
    }

    public Listitem getItemByChild(Component child) {
        // Walks up from child to the nearest Listitem, which must belong to this listbox;
        // otherwise a UiException is thrown.
        Listitem item = ComponentUtils.getFirstMatchedParent(child,
                Listitem.class);
        if (item != null && item.getListbox() == this) {
            return item;
        }
        throw new UiException(new StringBuilder("item not found by ").append(child)
                .toString());
    }

    @Override
    public Listhead getListhead() {
        return (Listhead) super.getListhead();
    }

    @Override
    public Listfoot getListfoot() {
        return (Listfoot) super.getListfoot();
    }

    @Override
    public Frozen getFrozen() {
        return (Frozen) super.getFrozen();
    }

    @Override
    public List getItems() {
        return super.getItems();
    }

    @Override
    public List getChildren() {
        return super.getChildren();
    }

    @Override
    public Set getSelectedItems() {
        return super.getSelectedItems();
    }

    /**
     * True only while service handles a client request; like isModelAction, it sends selection
     * calls straight to the parent.
     */
    private boolean isClientAction;
    boolean isModelAction;

    @Override
    public void addItemToSelection(org.zkoss.zul.Listitem item) {
        if (item == null)
            throw new IllegalArgumentException("item cannot be null");

        if (item.getParent() != this)
            throw new UiException(new StringBuilder("Not a child: ")
                    .append(item).toString());

        // Items that are not checkable are ignored without an error.
        if (item.isCheckable()) {
            if (isClientAction || isModelAction || getModel() instanceof Selectable == false) {
                super.addItemToSelection(item);
            } else {
                // With a Selectable model, the bean at the item's index is added to the model's
                // selection instead of the item being selected directly.
                Object bean = getModel().getElementAt(item.getIndex());
                Selectable model = (Selectable) getModel();
                model.addToSelection(bean);
            }
        }
    }

    @Override
    public void removeItemFromSelection(org.zkoss.zul.Listitem item) {
        if (item == null)
            throw new IllegalArgumentException("item cannot be null");

        if (item.getParent() != this)
            throw new UiException(new StringBuilder("Not a child: ")
                    .append(item).toString());
        // Unlike adding, removal does not check whether the item is checkable.
        if (isClientAction || isModelAction || getModel() instanceof Selectable == false) {
            super.removeItemFromSelection(item);
        } else {
            Object bean = getModel().getElementAt(item.getIndex());
            Selectable model = (Selectable) getModel();
            model.removeFromSelection(bean);
        }
    }

    @Override
    public void setSelectedIndex(int index) {
        if (isModelAction || isClientAction) {
            super.setSelectedIndex(index);
        } else {
            // An in-range item that is not checkable leaves the selection unchanged.
            if (index >= 0 && index < getItemCount()) {
                Listitem item = getItemAtIndex(index);
                if (item.isCheckable() == false) {
                    return;
                }
            }
            if (getModel() instanceof Selectable) {
                Selectable model = (Selectable) getModel();
                // A negative index clears the model's selection; any other index replaces it, so
                // index 3 clears the selection and then adds element 3.
                if (index < 0) {
                    model.clearSelection();
                } else {
                    Object bean = getModel().getElementAt(index);
                    model.clearSelection();
                    model.addToSelection(bean);
                }
            } else {
                super.setSelectedIndex(index);
            }
        }
    }

    @Override
    public void setSelectedItem(org.zkoss.zul.Listitem item) {
        super.setSelectedItem(item);
    }

    @Override
    public void setSelectedItems(Set listItems) {
        super.setSelectedItems(listItems);
    }

    @Override
    public void selectItem(org.zkoss.zul.Listitem item) {
        super.selectItem(item);
    }

    @Override
    public void selectAll() {
        // In the paging mold this selects only the rows of the active page.
        selectAllInCurrentPage(true);
    }

    @Override
    public void clearSelection() {
        // During a model action the parent clears everything; otherwise only the active page is
        // cleared in the paging mold.
        if (isModelAction) {
            super.clearSelection();
        } else {
            selectAllInCurrentPage(false);
        }
    }

    /**
     * In the paging mold this covers rows from activePage*pageSize, capped at the item count; for
     * example, page 2, size 10 and 25 items give rows 20 to 24, each passing through add or
     * removeItemFromSelection.
     */
    private void selectAllInCurrentPage(boolean select) {
        if ("paging".equals(getMold())) {
            int start = pagingBar.getActivePage() * getPageSize();
            int end = start + getPageSize();
            if (end > getItemCount()) {
                end = getItemCount();
            }
            for (int i = start; i < end; i++) {
                if (select) {
                    addItemToSelection(getItemAtIndex(i));
                } else {
                    removeItemFromSelection(getItemAtIndex(i));
                }
            }
        } else {
            if (getModel() instanceof Selectable) {
                Selectable model = (Selectable) getModel();
                if (select) {
                    // The model itself is passed as the collection of all its elements, so a
                    // Selectable model here must also be a Collection.
                    model.setSelection((Collection) getModel());
                } else {
                    model.clearSelection();
                }
            } else {
                if (select) {
                    super.selectAll();
                } else {
                    super.clearSelection();
                }
            }
        }
    }

    /**
     * Returns null when there are no items; getLastItem below does the same.
     */
    public Listitem getFirstItem() {
        List<Listitem> items = getItems();
        if (items.isEmpty()) {
            return null;
        } else {
            return items.get(0);
        }
    }

    public Listitem getLastItem() {
        List<Listitem> items = getItems();
        if (items.isEmpty()) {
            return null;
        } else {
            return items.get(items.size() - 1);
        }
    }

    @Override
    public Listitem getItemAtIndex(int index) {
        return (Listitem) super.getItemAtIndex(index);
    }

    @Override
    public ListModel getListModel() {
        return (ListModel) super.getListModel();
    }

    @Override
    public Listitem getSelectedItem() {
        return (Listitem) super.getSelectedItem();
    }

    @Override
    public ListModel getModel() {
        return (ListModel) super.getModel();
    }

    /**
     * Listener on the current model, replaced by each setModel call with a non-null model.
     */
    private ListDataListener onModelChangeListener;

    @Deprecated
    @Override
    public void setModel(org.zkoss.zul.ListModel model) {
        setModel((ListModel) model);
    }

    public void setModel(ListModel model, boolean emptyAlert) {
        setModel(model);
        // An info box is shown when the model is null or has no rows.
        if (emptyAlert && (model == null || model.getSize() == 0)) {
            Messagebox.info(BaseLabels.getMsgOfDataNotFound());
        }
    }

    @Override
    public void setModel(ListModel model) {
        // The template is captured before the parent takes the model, from the items declared at
        // that point.
        initTemplate();
        log.debug("renderer={}", getItemRenderer());

        // Auto-selection waits for the next onInitRender after a new model.
        processAfterRender = false;

        // The old model's change listener always goes, as initModelListener adds a new one below.
        // Unbinding happens only on a real model change, so resetting the same model keeps its
        // bindings.
        if (super.getModel() != null) {
            super.getModel().removeListDataListener(onModelChangeListener);
        }
        if (model != super.getModel() && super.getModel() != null) {
            if (super.getModel() instanceof ListModelList) {
                ListModelList oldMdl = (ListModelList) super.getModel();
                oldMdl.removeBindListbox(this);
            } else if (super.getModel() instanceof ListModelSet) {
                ListModelSet oldMdl = (ListModelSet) super.getModel();
                oldMdl.removeBindListbox(this);
            }
        }
        if (model instanceof Selectable) {
            Selectable mod = (Selectable) model;
            // The model's multiple flag is made to follow this listbox's.
            if (isMultiple() != mod.isMultiple()) {
                mod.setMultiple(isMultiple());
            }
            if (model instanceof ListModelList) {
                ListModelList oldMdl = (ListModelList) model;
                oldMdl.addBindListbox(this);
            } else if (model instanceof ListModelSet) {
                ListModelSet oldMdl = (ListModelSet) model;
                oldMdl.addBindListbox(this);
            }
        }

        initModelListener(model);

        super.setModel(model);

        // A non-empty model resets to the first page and scrolls the first row into view.
        if (model != null && model.getSize() > 0) {
            if (super.getPagingChild() != null) {
                setActivePage(0);
            }
            Clients.scrollIntoView(getFirstItem());
        }
    }

    /**
     * Any change in the model clears processAfterRender, so no row is auto-selected until the next
     * onInitRender; with a null model, the field keeps its old listener.
     */
    private void initModelListener(ListModel newModel) {
        if (newModel != null) {
            onModelChangeListener = new ListDataListener() {
                @Override
                public void onChange(ListDataEvent event) {
                    processAfterRender = false;
                }
            };
            newModel.addListDataListener(onModelChangeListener);
        }
    }

    @Override
    protected void renderProperties(ContentRenderer renderer) throws IOException {
        super.renderProperties(renderer);
        // Sends selectionChangeable on a full render as well as on changes.
        super.render(renderer, "selectionChangeable", selectionChangeable);
    }

    public void service(AuRequest request, boolean everError) {
        log.debug("service {}", request.getCommand());
        // Selection calls made while the parent handles a browser request go straight to the
        // parent rather than through the model; finally resets the flag even if handling throws.
        isClientAction = true;
        try {
            super.service(request, everError);
        } finally {
            isClientAction = false;
        }
    }

    /**
     * Adds the inner button bar and the toolbar area to whatever set the parent reports as
     * available at the client; a null set is passed on unchanged.
     */
    private class MyExtraCtrl extends org.zkoss.zul.Listbox.ExtraCtrl {
        private MyExtraCtrl() {
            Listbox.this.super();
        }

        @Override
        public Set getAvailableAtClient() {
            Set set = super.getAvailableAtClient();
            if (set != null) {
                if (innerBtnBar != null)
                    set.add(innerBtnBar);
                if (extraBar != null)
                    set.add(extraBar);
            }
            return set;
        }
    }

    public Object getExtraCtrl() {
        // A new control object is built on each call.
        return new MyExtraCtrl();
    }
}
