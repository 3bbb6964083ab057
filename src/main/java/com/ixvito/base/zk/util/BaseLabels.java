/*
 * Supplies the shared UI texts of the base module (messages, select-option labels, button captions
 * and form area titles), each by handing one fixed base.* resource key to Labels.getLabel, so
 * callers never spell the keys themselves. The methods keep no state and can be called in any
 * order. Those with a parameter pass it to the lookup together with the key, except getLabelOfSex,
 * which builds the key from it.
 */
package com.ixvito.base.zk.util;

public class BaseLabels {
	
	/**
	 * whatExisted is passed with the key base.msg.dataExisted as the lookup's argument; where it
	 * lands in the text is up to Labels and the resource entry.
	 */
	public static String getMsgOfDataExisted(String whatExisted) {
		return Labels.getLabel("base.msg.dataExisted", whatExisted);
	}
	
	public static String getMsgOfDataNotFound() {
		return Labels.getLabel("base.msg.dataNotFound");
		
	}

	public static String getMsgOfMustSelectOne() {
		return Labels.getLabel("base.msg.mustSelectOne");
		
	}

	/**
	 * Same pattern as the data-existed message: whatRequired is the argument supplied with
	 * base.msg.required.
	 */
	public static String getMsgOfFieldRequired(String whatRequired) {
		return Labels.getLabel("base.msg.required", whatRequired);
	}

	public static String getMsgOfSaveSuccess() {
		return Labels.getLabel("base.msg.saveSuccess");
		
	}

	/**
	 * Option texts share the base.option prefix; each button caption below uses base.btn plus a
	 * key worded like the method name's suffix, apart from letter case.
	 */
	public static String getOptionLabelOfMustSelect() {
		return Labels.getLabel("base.option.mustSelect");
		
	}

	public static String getOptionLabelOfAll() {
		return Labels.getLabel("base.option.all");
		
	}

	public static String getButtonLabelOfAdd() {
		return Labels.getLabel("base.btn.add");
		
	}

	public static String getButtonLabelOfApply() {
		return Labels.getLabel("base.btn.apply");
		
	}

	public static String getButtonLabelOfCancel() {
		return Labels.getLabel("base.btn.cancel");
		
	}

	public static String getButtonLabelOfClose() {
		return Labels.getLabel("base.btn.close");
		
	}

	public static String getButtonLabelOfDelete() {
		return Labels.getLabel("base.btn.delete");
		
	}

	public static String getButtonLabelOfModify() {
		return Labels.getLabel("base.btn.modify");
		
	}

	public static String getButtonLabelOfOK() {
		return Labels.getLabel("base.btn.ok");
		
	}

	public static String getButtonLabelOfQuery() {
		return Labels.getLabel("base.btn.query");
		
	}

	public static String getButtonLabelOfSave() {
		return Labels.getLabel("base.btn.save");
		
	}

	public static String getButtonLabelOfSaveAs() {
		return Labels.getLabel("base.btn.saveAs");
		
	}

	public static String getButtonLabelOfToPdf() {
		return Labels.getLabel("base.btn.toPdf");
		
	}

	public static String getButtonLabelOfToOds() {
		return Labels.getLabel("base.btn.toOds");
		
	}

	public static String getButtonLabelOfToXls() {
		return Labels.getLabel("base.btn.toXls");
		
	}

	public static String getButtonLabelOfUpload() {
		return Labels.getLabel("base.btn.upload");
		
	}
	
	public static String getButtonLabelOfDownload() {
		return Labels.getLabel("base.btn.download");
		
	}

	public static String getButtonLabelOfAttach() {
		return Labels.getLabel("base.btn.attach");
		
	}

	public static String getButtonLabelOfMoveUp() {
		return Labels.getLabel("base.btn.moveUp");
		
	}

	public static String getButtonLabelOfMoveDown() {
		return Labels.getLabel("base.btn.moveDown");
		
	}

	public static String getButtonLabelOfMoveToFirst() {
		return Labels.getLabel("base.btn.moveToFirst");
		
	}

	/**
	 * The method name has a lowercase t in Moveto while the key is base.btn.moveToLast; callers
	 * must use the name exactly as written.
	 */
	public static String getButtonLabelOfMovetoLast() {
		return Labels.getLabel("base.btn.moveToLast");
		
	}

	public static String getButtonLabelOfRefresh() {
		return Labels.getLabel("base.btn.refresh");
		
	}

	public static String getButtonLabelOfReset() {
		return Labels.getLabel("base.btn.reset");
		
	}

	public static String getButtonLabelOfClear() {
		return Labels.getLabel("base.btn.clear");
		
	}

	public static String getButtonLabelOfView() {
		return Labels.getLabel("base.btn.view");
		
	}

	/**
	 * The key is base.label.sex followed by the upper-cased code, e.g. code "m" reads
	 * base.label.sexM; a null code fails with NullPointerException from toUpperCase.
	 */
	public static String getLabelOfSex(String code) {
		return Labels.getLabel("base.label.sex" + code.toUpperCase());
		
	}

	/**
	 * Area titles for the query, index, master and detail parts of a form each come from their own
	 * base.label key.
	 */
	public static String getFormStyleAreaTitleOfQuery() {
		return Labels.getLabel("base.label.queryAreaTitle");
		
	}

	public static String getFormStyleAreaTitleOfIndex() {
		return Labels.getLabel("base.label.indexAreaTitle");
		
	}
	
	public static String getFormStyleAreaTitleOfMaster() {
		return Labels.getLabel("base.label.masterAreaTitle");
		
	}
	
	public static String getFormStyleAreaTitleOfDetail() {
		return Labels.getLabel("base.label.detailAreaTitle");
		
	}
	
	/**
	 * Variant of the detail title that uses a separate key, base.label.detailAreaTitleWithDesc,
	 * and passes desc as the lookup argument.
	 */
	public static String getFormStyleAreaTitleOfDetailWithDesc(String desc) {
		return Labels.getLabel("base.label.detailAreaTitleWithDesc",desc);
		
	}
}
