/*
 * A master-detail window whose master form sits in the centre region and whose single Listbox
 * detail sits in a collapsible, splittable south region. _onCreate moves the Detailarea into the
 * south region, takes its first child as the detail list and insists it is a Listbox with a model.
 * The event hooks keep the detail in step with the master: it is emptied when a query finds
 * nothing or a master deletion leaves nothing selected, adding from outside the master form is
 * blocked without a selected index row, and outside co-save mode editing one side masks the other.
 * PDF and spreadsheet export include only the visible areas.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.event.AfterDeleteEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeAddEntityEvent;
import com.ixvito.base.zk.ui.event.EditModeChangeEvent;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

public class FormMasterAndGridDetailWindow extends IndexAndFormWindow {

	private static final Logger log = LoggerFactory.getLogger(FormMasterAndGridDetailWindow.class);

	private Detailarea detailArea;
	private South south;
	private Center center;
	private Listbox detailLbox;

	public FormMasterAndGridDetailWindow() {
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

	/* package */ void _checkFormStyleSupportCoSave() {
		// this form style always support isCoSave
	}

	/* package */ void _onCreate() {
		super._onCreate();

		detailArea = super.getMasterArea().getDetailArea();

		if (detailArea == null) {
			throw ExceptionHelper.getChildRequiredException(this, Detailarea.class);
		}

		// 檢查 detailArea 的子代
		detailArea.setParentWithoutValidate(south);
		detailArea.setZulParent(super.getMasterArea());
		// 只取第一個子代作為明細元件
		Iterator<?> iterator = detailArea.getChildren().iterator();
		// Only the first child is checked and used; further children are ignored, and an empty
		// Detailarea leaves detailLbox null and fails below.
		if (iterator.hasNext()) {
			Object child = iterator.next();

			if (!(child instanceof Listbox)) {
				String msg = StringUtils.format(
						"{} cannot be used in <detailArea> when use {}",
						child,
						FormMasterAndGridDetailWindow.class.getSimpleName());
				throw new UiException(msg);
			}
			detailLbox = (Listbox) child;
			if (detailLbox.getModel() == null) {
				detailLbox.setModel(new ListModelList());
			}
		}
		if (detailLbox == null) {
			throw new UiException("Detail component not found");
		}

		if (isCoSave) {
			// Registered with the master form; in this mode _onEditModeChange does no masking.
			CoSaveCtrler.setAsCoSaveDetail(getMasterForm(), detailLbox);
		}
	}

	@Override
	/* package */ boolean _onAfterQuery() {
		boolean hasData = super._onAfterQuery();

		if (!hasData) {
			// 若無資料則清除資料列
			detailLbox.setModel(new ListModelList());
		}

		return hasData;
	}

	@Override
	/* package */ void _onAfterDeleteEntity(AfterDeleteEntityEvent event) {
		// Events from any other component are ignored here, including the inherited handling.
		if (event.getTarget() == super.getMasterForm()) {
			super._onAfterDeleteEntity(event);
			if (event.getNewSelectedEntity() == null) {
				ListModel detailModel = detailLbox.getModel();
				// The model is replaced only when it has rows, leaving an already empty list
				// alone.
				if (detailModel != null && detailModel.getSize() > 0) {
					detailLbox.setModel(new ListModelList());
				}
			}
		}
	}

	/* package */ void _onBeforeAddEntity(BeforeAddEntityEvent event) {
		// 1. 若是 event 不是 IndexAndFormLayout 的 event 才判斷
		// 2. 新增時強制一定要選到主檔
		// 3. 有主檔才做
		if (event.getTarget() != getMasterForm() &&
			!isSelectedIndex() && super.getMasterArea().isVisible()) {
			// Stops an add started from any component other than the master form, such as the
			// detail list, when no index row is selected and the master area is showing.
			event.setContinuable(false);
		}
	}

	/* package */ void _onEditModeChange(EditModeChangeEvent event) {
		super._onEditModeChange(event);

		Component eventTarget = event.getTarget();

		// With co-save on only the inherited handling runs; otherwise the side being edited masks
		// the other.
		if (!isCoSave) {
			if (eventTarget == super.getMasterForm()) {
				if (event.isEditableMode()) {
					Mask.addMaskOn(detailArea);
				} else {
					Mask.removeMaskOn(detailArea);
				}
			} else
			if (eventTarget == detailLbox) {
				if (event.isEditableMode()) {
					// Editing the detail list masks both the master and index areas until edit
					// mode ends.
					Mask.addMaskOn(getMasterArea(), getIndexArea());
				} else {
					Mask.removeMaskOn(getMasterArea(), getIndexArea());
				}

				// 進入編輯模式之後，除了 ActionPerformable Button 之外其餘都不能用
				super.setButtonBarDisabled(event.isEditableMode());
			}
		}
	}

	/**
	 * 製作 pdf
	 */
	@Override
	protected void toDefaultPdf(String resultFileName, String reportTitle) {
		// Export order is master form, then a separator, a title and the detail list; hidden areas
		// are left out.
		List<Component> comps = new ArrayList<Component>();
		if (super.getMasterArea().isVisible()) {
			comps.add(super.getMasterForm());
		}
		if (detailArea.isVisible()) {
			comps.add(new Separator());
			comps.add(super.getAreaTitleForPdf(detailArea.getTitle()));
			comps.add(detailLbox);
		}
		super.toPdf(resultFileName, reportTitle, comps);
	}

	@Override
	protected void toDefaultXls(String resultFileName) {
		// One sheet per visible area keyed by its title; the LinkedHashMap keeps the master sheet
		// first, and an equal detail title would replace it.
		LinkedHashMap<String, List<Component>> tabComponents =
			new LinkedHashMap<String, List<Component>>();

		if (super.getMasterArea().isVisible()) {
			tabComponents.put(super.getMasterArea().getTitle(),
					CollectionUtils.newArrayList(super.getMasterForm()));
		}
		if (detailArea.isVisible()) {
			tabComponents.put(detailArea.getTitle(),
					CollectionUtils.newArrayList(detailLbox));
		}

		super.toXls(resultFileName, tabComponents);
	}

}
