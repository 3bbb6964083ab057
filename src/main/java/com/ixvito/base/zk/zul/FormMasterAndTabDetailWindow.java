/*
 * A master-detail window like the grid variant, but its detail area holds a Tabbox in which each
 * Tabpanel carries exactly one Listbox or Grid. _onCreate moves the Detailarea into the south
 * region, finds the Tabbox, rejects any other child through checkDetailareaChildren, then
 * validates every panel and collects its component in detailComps in panel order. Those collected
 * components are what the query and delete hooks empty, while edit mode changes mask the panels
 * not being edited along with the master and index areas, unless co-save is on. Exports walk the
 * panels whose tabs are visible.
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

public class FormMasterAndTabDetailWindow extends IndexAndFormWindow {

	private static final Logger log = LoggerFactory.getLogger(FormMasterAndTabDetailWindow.class);

	private Detailarea detailArea;
	private South south;
	private Center center;
	private Tabbox tabbox;

	/**
	 * Detail components in Tabpanel order, filled once by _onCreate and given fresh empty models
	 * rather than removed by later hooks.
	 */
	private final List<ModelContainer> detailComps = new ArrayList<ModelContainer>();

	public FormMasterAndTabDetailWindow() {
		super();
	}

	/* package */ void renderLayout() {
		super.renderHasIndexLayout();

		center = new Center();

		south = new South();
		south.setCollapsible(true);
		south.setSplittable(true);

		super.addLayoutRegionToMainAreaContainer(center);
		super.addLayoutRegionToMainAreaContainer(south);
	}

	/* package */ LayoutRegion getMainRegion() {
		return center;
	}

	/* package */ LayoutRegion getSouthRegion() {
		return south;
	}

	/* package */ Tabbox getDetailTabbox() {
		return tabbox;
	}

	/* package */ List<ModelContainer> getDetailComps() {
		return detailComps;
	}

	/* package */ String getFormStyleName() {
		// Name used in the validation error messages.
		return FormMasterAndTabDetailWindow.class.getSimpleName();
	}

	/* package */ void _checkFormStyleSupportCoSave() {
		// this form style always supports isCoSave
	}

	/* package */ void _onCreate() {
		super._onCreate();

		detailArea = super.getMasterArea().getDetailArea();

		if (detailArea == null) {
			throw ExceptionHelper.getChildRequiredException(this, Detailarea.class);
		}

		// 檢查 detailArea 的子代
		detailArea.setParentWithoutValidate(getSouthRegion());
		detailArea.setZulParent(super.getMasterArea());
		List children = detailArea.getChildren();
		// If several Tabboxes are present the last one is kept; any other child type goes to
		// checkDetailareaChildren, which throws.
		for (Object child : children) {
			if (child instanceof Tabbox) {
				tabbox = (Tabbox) child;
			} else {
				checkDetailareaChildren(child);
			}
		}
		if (tabbox == null) {
			throw new UiException("Detail <tabbox> component not found");
		}

		{ // 檢查 tabbox 的子代
			// 允許的子代為:
			// Tabpanel / Their Children / Listbox | Grid | (end)
			Tabpanels tabpanels = tabbox.getTabpanels();
			List<Tabpanel> panels = tabpanels.getChildren();
			// Each panel must hold exactly one child: zero or two children both throw before the
			// component is checked.
			for (Tabpanel panel : panels) {
				List<Component> comps = panel.getChildren();

				if (comps.isEmpty()) {
					String msg = StringUtils.format(
							"Child required for Tabpanel when use {} : Form | EListbox | Listbox | Grid",
							getFormStyleName());
					throw new UiException(msg);
				}
				if (comps.size() > 1) {
					String msg = StringUtils.format(
							"Only one child is allowed for Tabpanel when use {}",
							getFormStyleName());
					throw new UiException(msg);
				}

				Component comp = comps.get(0);

				// 檢查 comp 是否為 Listbox | Grid
				_checkDetailComps(panel, comp);
				// The list index matches the panel index, e.g. the component of the second panel
				// is detailComps.get(1).
				detailComps.add((ModelContainer) comp);

				if (isCoSave) {
					// In co-save mode every detail component is registered with the master form,
					// and _onEditModeChange then skips its masking.
					CoSaveCtrler.setAsCoSaveDetail(getMasterForm(), comp);
				}
			}
		}
	}

	/* package */ void checkDetailareaChildren(Object child) {
		// Always throws: in this style the Detailarea may hold nothing but the Tabbox.
		String msg = StringUtils.format(
				"{} cannot be used in <detailArea> when use {}",
				child,
				getFormStyleName());
		throw new UiException(msg);
	}

	/* package */ void _checkDetailComps(Component parent, Component comp) {
		// Only Listbox and Grid pass; the component then gets an empty model if it has none.
		if (!ObjectUtils.instanceOfAny(comp, Listbox.class, Grid.class)) {
			throw ExceptionHelper.getUnSupportedChildException(parent, comp, //
					Form.class, Elistbox.class, Listbox.class, Grid.class);
		}

		ModelContainer container = (ModelContainer) comp;
		if (container.getModel() == null) {
			container.setModel(new ListModelList());
		}
	}

	@Override
	/* package */ boolean _onAfterQuery() {
		boolean hasData = super._onAfterQuery();

		if (!hasData) {
			// 若無資料則清除資料列
			for (ModelContainer comp : detailComps) {
				comp.setModel(new ListModelList());
			}

			return hasData;
		}

		return hasData;
	}

	@Override
	/* package */ void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {
		if (event.getTarget() == super.getMasterForm()) {
			super._onAfterDeleteEntity(event);
			// Nothing is selected after the master deletion, so every tab's component is emptied.
			if (event.getNewSelectedEntity() == null) {
				// 清空第二層的所有 ModelContainer
				for (ModelContainer comp : detailComps) {
					comp.setModel(new ListModelList());
				}
			}
		}
	}

	/* package */ void _onBeforeAddEntity(BeforeAddEntityEvent event) {
		// 1. 若是 event 不是 IndexAndFormLayout 的 event 才判斷
		// 2. 新增時強制一定要選到主檔
		// 3. 有主檔才做
		if (event.getTarget() != super.getMasterForm() &&
			!isSelectedIndex() && super.getMasterArea().isVisible()) {
			// Stops an add from any component other than the master form when no index row is
			// selected and the master area is visible.
			event.setContinuable(false);
		}
	}

	/* package */ void _onEditModeChange(EditModeChangeEvent event) {
		super._onEditModeChange(event);

		Component eventTarget = event.getTarget();

		if (!isCoSave) {
			// Editing the master masks all detail panels; leaving edit mode removes those masks.
			if (eventTarget == super.getMasterForm()) {
				Tabpanels tabpanels = tabbox.getTabpanels();
				List<Tabpanel> panels = tabpanels.getChildren();
				for (Tabpanel panel : panels) {
					if (event.isEditableMode()) {
						Mask.addMaskOn(panel);
					} else {
						Mask.removeMaskOn(panel);
					}
				}
				return;
			}

			if (eventTarget instanceof Elistbox) {
				Elistbox ebox = (Elistbox) eventTarget;
				// An Elistbox that edits in a popup causes no masking or button bar change.
				if (ebox.getEditCtrler().isPopupMode()) {
					return;
				}
			}

			if (event.isEditableMode()) {
				Mask.addMaskOn(getMasterArea(), getIndexArea());
			} else {
				Mask.removeMaskOn(getMasterArea(), getIndexArea());
			}

			// Example with three tabs: editing the component in the second panel masks the first
			// and third panels plus the master and index areas, and leaves the second usable.
			Tabpanel currPanel = ComponentUtils.getFirstMatchedParent(
					eventTarget, Tabpanel.class);
			// 其他的 panel
			Tabpanels tabpanels = tabbox.getTabpanels();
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

			// 進入編輯模式之後，除了 ActionPerformable Button 之外其餘都不能用
			super.setButtonBarDisabled(event.isEditableMode());
		}
	}

	/* package */ void _onSuperEditModeChange(EditModeChangeEvent event) {
		// Runs only the inherited edit mode handling, skipping the masking this class adds.
		super._onEditModeChange(event);
	}

	/**
	 * 製作 pdf
	 */
	@Override
	protected void toDefaultPdf(String resultFileName, String reportTitle) {
		List<Component> list = new ArrayList<Component>();
		if (super.getMasterArea().isVisible()) {
			list.add(super.getMasterForm());
		}
		if (detailArea.isVisible()) {
			Tabpanels tabpanels = tabbox.getTabpanels();
			List<Tabpanel> panels = tabpanels.getChildren();
			for (Tabpanel panel : panels) {
				// Panels whose tab is hidden are left out of the export.
				if (!panel.getLinkedTab().isVisible()) {
					continue;
				}

				list.add(new Separator());

				// The first child is the single component _onCreate validated; a title line is
				// added only when the tab has a label.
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
		LinkedHashMap<String, List<Component>> tabComponents =
			new LinkedHashMap<String, List<Component>>();

		if (super.getMasterArea().isVisible()) {
			tabComponents.put(super.getMasterArea().getTitle(),
					CollectionUtils.newArrayList(super.getMasterForm()));
		}
		if (detailArea.isVisible()) {
			Tabpanels tabpanels = tabbox.getTabpanels();
			List<Tabpanel> panels = tabpanels.getChildren();
			for (Tabpanel panel : panels) {
				if (!panel.getLinkedTab().isVisible()) {
					continue;
				}

				log.debug("panel[{}]={}", panel.getLinkedTab().getLabel(),
						panel.getChildren());
				// One sheet per visible tab keyed by its label, in tab order; two tabs with the
				// same label share a key, so the later one replaces the earlier.
				tabComponents.put(panel.getLinkedTab().getLabel(), panel.getChildren());
			}
		}

		super.toXls(resultFileName, tabComponents);
	}

}
