/*
 * Shows a read-only master/detail report window: the master list stays in the main region, and the
 * detail area moves into a collapsible region to the east or south. _onCreate must run first. It
 * finds the master Listbox and the first plain Listbox in the detail area, and the query,
 * selection and export hooks then share these two lists. Exports contain only the selected master
 * row, followed by the detail list when it is visible.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

/**
 * Master/Detail Report页面, 对于主表, 只显示选定后的shortLbox.<br>
 * 子表(detailArea)中Listbox将被直接引用，其在页面刷新时既会刷新, 与其绑定的model将会随之清空。
 */
public class GridMasterAndGridDetailReportWindow extends SingleGridReportWindow {
	private static final String ORIENT_VERTICAL = "vertical";
	private static final String ORIENT_HORIZONTAL = "horizontal";

	private Detailarea detailArea;
	private LayoutRegion detailRegion;
	private String orient;

	private Listbox masterLbox;
	/**
	 * Set in _onCreate to the first Listbox child of the detail area that is not an Elistbox, and
	 * never null once _onCreate returns normally.
	 */
	private Listbox detailLbox;

	public String getOrient() {
		return orient;
	}

	/**
	 * Validates the value, then rebuilds the detail region: "horizontal" gives an East region and
	 * "vertical" a South one. If a region already exists, its first child moves into the new
	 * region and the old region is detached, so orient can change after creation. The main region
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
			// Defaults to a South region so that detailRegion exists before the detail area is
			// moved into it below.
			this.setOrient(ORIENT_VERTICAL);
		}

		this.masterLbox = super.getMasterLbox();

		this.detailArea = super.getMasterArea().getDetailArea();
		if (this.detailArea == null) {
			throw ExceptionHelper.getChildRequiredException(this, Detailarea.class);
		}
		this.detailArea.setParentWithoutValidate(detailRegion);
		this.detailArea.setZulParent(this);

		List<?> children = this.detailArea.getChildren();
		for (Object child : children) {
			// Only the first match is used, and Elistbox children are skipped.
			if (child instanceof Listbox && !(child instanceof Elistbox)) {
				this.detailLbox = (Listbox) child;
				// Binding an empty model when none is set means the detail list always has a model
				// after creation.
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
			// With no master rows, the detail list gets a fresh empty model, so rows from the
			// previous query do not remain.
			this.detailLbox.setModel(new ListModelList<>());
		}
		// Report buttons stay disabled until a master row is selected. For example, a query
		// returning 3 rows with no selection leaves them off.
		super.setReportBtnsDisabled(this.masterLbox.getSelectedItem() == null);
		return hasData;
	}

	@Override
	void _onAfterSelectMaster() {
		super._onAfterSelectMaster();
		super.setReportBtnsDisabled(this.masterLbox.getSelectedItem() == null);
	}

	/**
	 * Builds a detached Listbox holding a clone of the master header and, when one is selected, a
	 * clone of the selected row. Exports therefore show only that row and never change the live
	 * master. Any throwable from cloning is rethrown unchanged through rethrow.
	 */
	private Component getMasterForTransform() {
		try {
			Listbox lbox = new Listbox();
			if (this.masterLbox.getListhead() != null) {
				Listhead head = (Listhead) this.masterLbox.getListhead().clone();
				lbox.appendChild(head);
			}
			if (this.masterLbox.getSelectedItem() != null) {
				Listitem item = (Listitem) this.masterLbox.getSelectedItem().clone();
				lbox.appendChild(item);
			}
			return lbox;
		} catch (Throwable e) {// NOSONAR
			throw rethrow(e);
		}
	}

	@Override
	protected void toDefaultPdf(String resultFileName, String reportTitle) {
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
		// Insertion order puts the master sheet first. A detail title equal to the master title
		// replaces the master's entry under that key.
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
