/*
 * Runs an editable master/detail window whose detail area holds a single Tabbox, with each
 * Tabpanel containing exactly one Form, Listbox, Elistbox or Grid. _onCreate must run first. It
 * places the detail area in an East or South region, validates the tab structure and collects each
 * panel's component into detailComps, which _onAfterQuery resets. Event hooks clear Forms and
 * Elistboxes when the master empties, block additions outside the master while no master row is
 * selected, and mask the panes not being edited. Package-private hooks let subclasses change the
 * region, the validation and the name shown in error messages.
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
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

/**
 * Master/Detail Page, 对于主表，只显示选定后的shortLbox.<br>
 * 子表(detailArea)为Tabbox, 每个Tabpanel内有一个Form, Elistbox, Listbox或Grid.<br>
 * 显示哪个Tab，其内Grid,Listbox将被直接引用，其在页面刷新时既会刷新，与其绑定的model将会随之清空.
 */
public class GridMasterAndTabDetailWindow extends SingleGridWindow {
	private static final Logger log = LoggerFactory.getLogger(GridMasterAndTabDetailWindow.class);

	static final String ORIENT_VERTICAL = "vertical";
	static final String ORIENT_HORIZONTAL = "horizontal";

	private Detailarea detailArea;
	private LayoutRegion detailRegion;
	private String orient;

	private Elistbox masterEbox;
	private Tabbox tabbox;// detail
	/**
	 * Filled once in _onCreate, in panel order, with one entry per Tabpanel.
	 */
	private final List<ModelContainer> detailComps = new ArrayList<>();

	public String getOrient() {
		return orient;
	}

	public void setOrient(String orient) {
		// Validates and stores orient before the region is rebuilt, so an invalid value leaves
		// both orient and the region unchanged.
		_ckeckOrient(orient);

		LayoutRegion oldRegion = this.detailRegion;
		if ("horizontal".equals(orient)) {
			this.detailRegion = new East();
		} else {
			this.detailRegion = new South();
		}
		this.detailRegion.setCollapsible(true);
		this.detailRegion.setSplittable(true);
		// The new region joins the main region's parent. The old region's first child moves
		// across, and the old region is detached.
		this.detailRegion.setParent(super.getMainRegion().getParent());

		if (oldRegion != null) {
			if (oldRegion.getFirstChild() != null) {
				this.detailRegion.appendChild(oldRegion.getFirstChild());
			}
			oldRegion.detach();
		}
	}

	/**
	 * Accepts only "vertical" or "horizontal"; null or any other value throws.
	 */
	void _ckeckOrient(String orient) {
		if (!ObjectUtils.equalsAny(orient, ORIENT_VERTICAL, ORIENT_HORIZONTAL)) {
			throw ExceptionHelper.getUnSupportedValueException("orient", orient, "vertical|horizontal");
		}
		this.orient = orient;
	}

	@Override
	void _onCreate() {
		super._onCreate();

		if (this.orient == null) {
			this.setOrient(ORIENT_VERTICAL);
		}

		this.masterEbox = super.getMasterEbox();

		this.detailArea = super.getMasterArea().getDetailArea();
		if (this.detailArea == null) {
			throw ExceptionHelper.getChildRequiredException(this, Detailarea.class);
		}
		// Goes through getDetailRegion, so a subclass override decides where the detail area is
		// placed.
		this.detailArea.setParentWithoutValidate(getDetailRegion());
		this.detailArea.setZulParent(super.getMasterArea());

		List<?> children = this.detailArea.getChildren();
		for (Object child : children) {
			// Every non-Tabbox child goes to checkDetailareaChildren, which throws by default. If
			// several Tabboxes are present, the last one wins.
			if (child instanceof Tabbox) {
				this.tabbox = (Tabbox) child;
			} else {
				checkDetailareaChildren(child);
			}
		}
		if (this.tabbox == null) {
			throw new UiException("Detail <tabbox> component not found");
		}

		// 检查tab
		Tabpanels tabpanels = this.tabbox.getTabpanels();
		List<Tabpanel> panels = tabpanels.getChildren();
		for (Tabpanel panel : panels) {
			List<Component> comps = panel.getChildren();
			// Each panel needs exactly one child. Zero children and two or more children both
			// throw, and the message names getFormStyleName.
			if (comps.isEmpty()) {
				String msg = StringUtils.format("Child required for Tabpanel when use {} : Form | EListbox | Listbox | Grid", getFormStyleName());
				throw new UiException(msg);
			} else if (comps.size() > 1) {
				String msg = StringUtils.format("Only one child is allowed for Tabpanel when use {}", getFormStyleName());
				throw new UiException(msg);
			} else {
				Component comp = comps.get(0);
				_checkDetailComps(panel, comp);
				// The cast relies on every type accepted by _checkDetailComps being a
				// ModelContainer.
				this.detailComps.add((ModelContainer) comp);
			}
		}
	}

	@Override
	boolean _onAfterQuery() {
		boolean hasData = super._onAfterQuery();
		if (!hasData) {
			// Every collected component, including plain Listboxes and Grids, gets a fresh empty
			// model when the query found nothing.
			for (ModelContainer comp : this.detailComps) {
				comp.setModel(new ListModelList<>());// Listbox会随之更新
			}
		}
		super.setReportBtnsDisabled(this.masterEbox.getSelectedItem() == null);
		return hasData;
	}

	@Override
	void _onAfterSelectMaster() {
		super._onAfterSelectMaster();
		// Report buttons need a selected master row, and the master must be out of editable mode.
		super.setReportBtnsDisabled(this.masterEbox.isEditableMode() || this.masterEbox.getSelectedItem() == null);
	}

	@Override
	void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {
		Component eventTarget = event.getTarget();
		if (eventTarget == this.masterEbox) {
			super._onAfterDeleteEntity(event);
			// Only master deletions are handled. When no entity is left selected, the tab contents
			// are emptied.
			if (event.getNewSelectedEntity() == null) {
				_clearTabbox();
			}
		}
	}

	/**
	 * Clears only the Form and Elistbox models found at any depth in each panel, each through a
	 * Collection cast. Plain Listbox and Grid models are left as they are.
	 */
	void _clearTabbox() {
		Tabpanels tabpanels = this.tabbox.getTabpanels();
		List<Tabpanel> panels = tabpanels.getChildren();
		for (Tabpanel panel : panels) {
			List<Component> comps = new ArrayList<>();
			getEditComp(panel, comps);
			for (Component comp : comps) {
				if (comp instanceof Form) {
					Form form = (Form) comp;
					((Collection<?>) form.getModel()).clear();// Listbox会随之更新
				} else if (comp instanceof Elistbox) {
					Elistbox ebox = (Elistbox) comp;
					((Collection<?>) ebox.getModel()).clear();// Listbox会随之更新
				}
			}
		}
	}

	/**
	 * Collects depth-first: a Form or Elistbox is added without searching its own children, and
	 * any other component is descended into.
	 */
	private void getEditComp(Component parent, List<Component> comps) {
		List<Component> children = parent.getChildren();
		for (Component comp : children) {
			if (ObjectUtils.instanceOfAny(comp, Form.class, Elistbox.class)) {
				comps.add(comp);
			} else {
				getEditComp(comp, comps);
			}
		}
	}

	@Override
	void _onBeforeAddEntity(BeforeAddEntityEvent event) {
		Component eventTarget = event.getTarget();
		if (eventTarget == this.masterEbox) {
			return;
		} else {
			// Detail additions are blocked only when no master row is selected and the master area
			// is visible. With the master area hidden, they proceed.
			if (this.masterEbox.getSelectedCount() == 0 && super.getMasterArea().isVisible()) {
				event.setContinuable(false);
				return;
			}
		}
	}

	@Override
	void _onEditModeChange(EditModeChangeEvent event) {
		super._onEditModeChange(event);
		Component eventTarget = event.getTarget();
		if (eventTarget == this.masterEbox) {
			// Inline master editing masks every tab panel, and popup editing masks nothing.
			if (!this.masterEbox.getEditCtrler().isPopupMode()) {
				Tabpanels tabpanels = this.tabbox.getTabpanels();
				List<Tabpanel> panels = tabpanels.getChildren();
				for (Tabpanel panel : panels) {
					if (event.isEditableMode()) {
						Mask.addMaskOn(panel);
					} else {
						Mask.removeMaskOn(panel);
					}
				}
			}
			// Returning to read-only with no master rows empties the tab contents.
			if (event.isReadOnlyMode()) {
				if (this.masterEbox.getModel().getSize() < 1) {
					_clearTabbox();
				}
			}
		} else {
			// A detail Elistbox in popup edit mode changes no masks or buttons.
			if (eventTarget instanceof Elistbox && ((Elistbox) eventTarget).getEditCtrler().isPopupMode()) {
				return;
			}

			if (event.isEditableMode()) {
				Mask.addMaskOn(getMasterArea());
			} else {
				Mask.removeMaskOn(getMasterArea());
			}

			// The panel that getFirstMatchedParent finds for the target stays unmasked, while
			// every other panel is masked. For example, editing in tab 2 of 3 masks tabs 1 and 3
			// along with the master area.
			Tabpanel currPanel = ComponentUtils.getFirstMatchedParent(eventTarget, Tabpanel.class);
			Tabpanels tabpanels = this.tabbox.getTabpanels();
			List<Tabpanel> panels = tabpanels.getChildren();
			for (Tabpanel panel : panels) {
				if (panel == currPanel) {
					continue;
				}
				if (event.isEditableMode()) {
					Mask.addMaskOn(panel);
				} else {
					Mask.removeMaskOn(panel);
				}
			}
			// The button bar stays disabled for the whole inline edit and is enabled again when
			// the edit ends.
			super.setButtonBarDisabled(event.isEditableMode());
		}
	}

	protected Component getMasterForTransform() {
		try {
			// The anonymous subclass reports the live master's hasButtonColumn, so the copy
			// handles the button column as the master does. It holds the cloned header and only
			// the selected row.
			Elistbox ebox = new Elistbox() {
				@Override
				public boolean hasButtonColumn() {
					return GridMasterAndTabDetailWindow.this.masterEbox.hasButtonColumn();
				}
			};
			if (this.masterEbox.getListhead() != null) {
				Listhead head = (Listhead) this.masterEbox.getListhead().clone();
				ebox.appendChild(head);
			}
			if (this.masterEbox.getSelectedItem() != null) {
				Elistitem item = (Elistitem) this.masterEbox.getSelectedItem().clone();
				ebox.appendChild(item);
			}
			return ebox;
		} catch (Throwable e) {// NOSONAR
			throw rethrow(e);
		}
	}

	@Override
	protected void toDefaultPdf(String resultFileName, String reportTitle) {
		List<Component> list = new ArrayList<>();

		// The master copy is exported only when the master area is visible.
		if (super.getMasterArea().isVisible()) {
			list.add(getMasterForTransform());
		}

		if (this.detailArea.isVisible()) {
			Tabpanels tabpanels = this.tabbox.getTabpanels();
			List<Tabpanel> panels = tabpanels.getChildren();
			for (Tabpanel panel : panels) {
				// Hidden tabs are skipped. Each visible tab adds a separator, its label as a title
				// when not null, and the panel's first child.
				if (!panel.getLinkedTab().isVisible()) {
					continue;
				}
				list.add(new Separator());
				Component comp = panel.getFirstChild();
				String tabLabel = panel.getLinkedTab().getLabel();
				if (tabLabel != null) {
					list.add(super.getAreaTitleForPdf(tabLabel));
				}
				list.add(comp);
			}
		}

		super.toPdf(resultFileName, reportTitle, list);
	}

	@Override
	protected void toDefaultXls(String resultFileName) {
		LinkedHashMap<String, List<Component>> tabComponents = new LinkedHashMap<String, List<Component>>();
		if (super.getMasterArea().isVisible()) {
			tabComponents.put(super.getMasterArea().getTitle(), CollectionUtils.newArrayList(this.getMasterForTransform()));
		}

		if (this.detailArea.isVisible()) {
			Tabpanels tabpanels = this.tabbox.getTabpanels();
			List<Tabpanel> panels = tabpanels.getChildren();
			for (Tabpanel panel : panels) {
				if (!panel.getLinkedTab().isVisible()) {
					continue;
				}
				// Each visible tab becomes a sheet keyed by its label and holding the panel's
				// child list. A later tab with the same label replaces the earlier entry.
				tabComponents.put(panel.getLinkedTab().getLabel(), panel.getChildren());
			}
		}

		super.toXls(resultFileName, tabComponents);
	}

	// --------------------------------------------------------------------
	// 子类可根据需要重载
	// --------------------------------------------------------------------
	Tabbox getDetailTabbox() {
		return this.tabbox;
	}

	LayoutRegion getDetailRegion() {
		return detailRegion;
	}

	List<ModelContainer> getDetailComps() {
		return detailComps;
	}

	/**
	 * Used only in the error messages of _onCreate and checkDetailareaChildren, so a subclass
	 * reports its own class name.
	 */
	String getFormStyleName() {
		return GridMasterAndTabDetailWindow.class.getSimpleName();
	}

	// detailArea中除Tabbox外的子组件一律不允许
	void checkDetailareaChildren(Object child) {
		String msg = StringUtils.format("{} cannot be used in <detailArea> when use {}", child, getFormStyleName());
		throw new UiException(msg);
	}

	void _checkDetailComps(Component parent, Component comp) {
		// Besides checking the type, gives the component an empty ListModelList when it has no
		// model, so every collected detail component has one.
		if (!ObjectUtils.instanceOfAny(comp, Form.class, Listbox.class, Elistbox.class, Grid.class)) {
			throw ExceptionHelper.getUnSupportedChildException(parent, comp, Form.class, Elistbox.class, Listbox.class, Grid.class);
		}
		ModelContainer container = (ModelContainer) comp;
		if (container.getModel() == null) {
			container.setModel(new ListModelList<>());
		}
	}

	// 以非受检方式重新抛出任意异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
