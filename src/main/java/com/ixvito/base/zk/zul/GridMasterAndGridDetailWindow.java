/*
 * Runs an editable master/detail window: an Elistbox master in the main region, and a detail area
 * moved into a collapsible East or South region. _onCreate must run first to find both lists.
 * After that, the event hooks keep the lists in step: they clear the detail when the master
 * empties, block additions outside the master while no master row is selected, and mask one side
 * while the other is edited inline. Exports hold the selected master row and, when the detail area
 * is visible, the detail list.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.ui.event.AfterDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeAddEntityEvent;
import com.ixvito.base.zk.ui.event.EditModeChangeEvent;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

public class GridMasterAndGridDetailWindow extends SingleGridWindow {
	private static final String ORIENT_VERTICAL = "vertical";
	private static final String ORIENT_HORIZONTAL = "horizontal";

	private Detailarea detailArea;
	private LayoutRegion detailRegion;
	private String orient;

	private Elistbox masterEbox;
	private Listbox detailLbox;

	public String getOrient() {
		return orient;
	}

	/**
	 * Rejects anything but "vertical" or "horizontal", then swaps in an East or South region. It
	 * carries over the old region's first child and detaches the old region, so the main region
	 * must already have a parent.
	 */
	public void setOrient(String orient) {
		if (!ObjectUtils.equalsAny(orient, ORIENT_VERTICAL, ORIENT_HORIZONTAL)) {
			throw ExceptionHelper.getUnSupportedValueException("orient", orient, "vertical|horizontal");
		}
		this.orient = orient;

		LayoutRegion oldRegion = this.detailRegion;
		if (ORIENT_HORIZONTAL.equals(orient)) {
			this.detailRegion = new East();
		} else {
			this.detailRegion = new South();
		}
		this.detailRegion.setCollapsible(true);
		this.detailRegion.setSplittable(true);
		this.detailRegion.setParent(super.getMainRegion().getParent());

		if (oldRegion != null) {
			if (oldRegion.getFirstChild() != null) {
				this.detailRegion.appendChild(oldRegion.getFirstChild());
			}
			oldRegion.detach();
		}
	}

	@Override
	void _onCreate() {
		super._onCreate();

		// 检查
		if (this.orient == null) {
			// Ensures detailRegion exists before the detail area is placed into it below.
			this.setOrient(ORIENT_VERTICAL);
		}

		this.masterEbox = super.getMasterEbox();

		this.detailArea = super.getMasterArea().getDetailArea();
		if (this.detailArea == null) {
			throw ExceptionHelper.getChildRequiredException(this, Detailarea.class);
		}
		this.detailArea.setParentWithoutValidate(detailRegion);
		this.detailArea.setZulParent(super.getMasterArea());

		List<?> children = this.detailArea.getChildren();
		for (Object child : children) {
			// Any Listbox qualifies, including an Elistbox, and an Elistbox detail enables the
			// editable-detail branch of _onEditModeChange.
			if (child instanceof Listbox) {
				this.detailLbox = (Listbox) child;
				if (this.detailLbox.getModel() == null) {
					this.detailLbox.setModel(new ListModelList<>());
				}
				break;
			}
		}
		if (this.detailLbox == null) {
			throw new UiException("Detail component not found");
		}
	}

	@Override
	boolean _onAfterQuery() {
		boolean hasData = super._onAfterQuery();
		if (!hasData) {
			this.detailLbox.setModel(new ListModelList<>());
		}
		// Report buttons need a selected master row.
		super.setReportBtnsDisabled(this.masterEbox.getSelectedItem() == null);
		return hasData;
	}

	@Override
	void _onAfterSelectMaster() {
		super._onAfterSelectMaster();
		// The buttons are also disabled while the master is in editable mode.
		super.setReportBtnsDisabled(this.masterEbox.getSelectedItem() == null || this.masterEbox.isEditableMode());
	}

	@Override
	void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {
		Component eventTarget = event.getTarget();
		// Only master deletions are handled. A deletion event from any other component neither
		// reaches super nor clears anything.
		if (eventTarget == this.masterEbox) {
			super._onAfterDeleteEntity(event);
			if (event.getNewSelectedEntity() == null) {
				ListModel<?> detailModel = this.detailLbox.getModel();
				// Clearing goes through a Collection cast of the model, and an already empty model
				// is left alone.
				if (detailModel != null && detailModel.getSize() > 0) {
					((Collection<?>) detailModel).clear();// Listbox会随之更新
				}
			}
		}
	}

	@Override
	void _onBeforeAddEntity(BeforeAddEntityEvent event) {
		// addEntity之前，需要先选择主表实体
		Component eventTarget = event.getTarget();
		// Additions to the master always proceed. Any other target is stopped when no master row
		// is selected, for example adding a detail row before picking a master.
		if (eventTarget != this.masterEbox) {
			if (this.masterEbox.getSelectedCount() == 0) {
				event.setContinuable(false);
			}
		}
	}

	@Override
	void _onEditModeChange(EditModeChangeEvent event) {
		super._onEditModeChange(event);
		Component eventTarget = event.getTarget();
		if (eventTarget == this.masterEbox) {
			// In popup edit mode no mask is applied. Inline master editing covers the detail area
			// until it returns to read-only.
			if (!this.masterEbox.getEditCtrler().isPopupMode()) {
				if (event.isEditableMode()) {
					Mask.addMaskOn(this.detailArea);
				} else {
					Mask.removeMaskOn(this.detailArea);
				}
			}
			// Leaving edit mode with no master rows also empties the detail list.
			if (event.isReadOnlyMode() && this.masterEbox.getModel().getSize() < 1) {
				((Collection<?>) this.detailLbox.getModel()).clear();// Listbox会随之更新
			}
		} else if (eventTarget == this.detailLbox && this.detailLbox instanceof Elistbox) {// 可编辑的detaillbox
			// Inline editing of an Elistbox detail disables the button bar and masks the master
			// area until it ends, while popup editing changes neither.
			if (!((Elistbox) this.detailLbox).getEditCtrler().isPopupMode()) {
				super.setButtonBarDisabled(event.isEditableMode());
				if (event.isEditableMode()) {
					Mask.addMaskOn(super.getMasterArea());
				} else {
					Mask.removeMaskOn(super.getMasterArea());
				}
			}
		}
	}

	private Component getMasterForTransform() {
		try {
			// The anonymous subclass reports the live master's hasButtonColumn, so the export copy
			// treats the button column as the master does.
			Elistbox ebox = new Elistbox() {
				@Override
				public boolean hasButtonColumn() {
					return GridMasterAndGridDetailWindow.this.masterEbox.hasButtonColumn();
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
		// PDF order is the master copy first, then a separator, the detail title and the live
		// detail list when the detail area is visible.
		List<Component> comps = CollectionUtils.newArrayList(this.getMasterForTransform());

		if (this.detailArea.isVisible()) {
			comps.add(new Separator());
			comps.add(super.getAreaTitleForPdf(this.detailArea.getTitle()));
			comps.add(this.detailLbox);
		}

		super.toPdf(resultFileName, reportTitle, comps);
	}

	@Override
	protected void toDefaultXls(String resultFileName) {
		// Insertion order keeps the master sheet first, and a detail sheet is added only when
		// visible.
		LinkedHashMap<String, List<Component>> tabComponents = new LinkedHashMap<String, List<Component>>();
		tabComponents.put(super.getMasterArea().getTitle(), CollectionUtils.newArrayList(this.getMasterForTransform()));

		if (this.detailArea.isVisible()) {
			tabComponents.put(this.detailArea.getTitle(), CollectionUtils.newArrayList(this.detailLbox));
		}

		super.toXls(resultFileName, tabComponents);
	}

	// 以非受检方式重新抛出任意异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
