/*
 * onClickChartDataArea event holding what identifies a clicked chart data point: series and
 * category keys, a date, the value and an extra object, all fixed at construction.
 */
package com.ixvito.base.zk.ui.event;

import java.util.Date;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class ClickChartDataAreaEvent extends Event {
	public static final String EVENT_NAME = "onClickChartDataArea";

	/**
	 * Raw Comparable, so keys of any comparable type are accepted without generic checks.
	 */
	private final Comparable series;
	private final Comparable category;
	private final Date date;
	private final Object value;
	private final Object extraVO;

	public ClickChartDataAreaEvent(Component target, Comparable series,
			Comparable category, Date date, Object value, Object extraVO) {
		super(EVENT_NAME, target);
		this.series = series;
		this.category = category;
		this.date = date;
		this.value = value;
		this.extraVO = extraVO;
	}

	public Comparable getSeries() {
		return series;
	}

	public Comparable getCategory() {
		return category;
	}

	public Date getDate() {
		return date;
	}

	public Object getValue() {
		return value;
	}

	public Object getExtraVO() {
		return extraVO;
	}
}
