/*
 * Stores numeric chart values keyed by a two-element list of series and date, alongside ordered
 * lists of the distinct series and dates in first-seen order and an optional extra object per key.
 * setValue and removeValue keep the value map and both lists in step, so the index and count
 * getters reflect only pairs that still hold a value. Each change that alters the value map fires
 * a chart event to listeners; clear empties everything and fires one event.
 */
package com.ixvito.base.zk.zul;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.lang.Objects;
import org.zkoss.zul.AbstractChartModel;

public class ChartTimeModel extends AbstractChartModel implements ChartModel {
	/**
	 * Holds the optional extra object per key, apart from the values, so pairs stored without one
	 * have no entry here.
	 */
	private Map<List<Comparable>, Object> _voMap = new LinkedHashMap<>();
	private List<Comparable> _seriesList = new ArrayList(13);
	private List<Date> _dateList = new ArrayList(13);
	private Map<List<Comparable>, Number> _valueMap = new LinkedHashMap(79);

	@Override
	public Object clone() {
		// The lists are copied and each map is rebuilt with fresh key lists, so changing the
		// clone's collections leaves this model's untouched; the values and extra objects
		// themselves are shared.
		ChartTimeModel clone = (ChartTimeModel)super.clone();
		if (_seriesList != null)
			clone._seriesList = new ArrayList<>(this._seriesList);
		if (_dateList != null)
			clone._dateList = new ArrayList<>(this._dateList);
		if (_valueMap != null) {
			clone._valueMap = new LinkedHashMap<>(79);
			for (List<Comparable> key : _valueMap.keySet())
				clone._valueMap.put(new ArrayList(key), this._valueMap.get(key));
		}
		if (_voMap != null) {
			clone._voMap = new LinkedHashMap<>(79);
			for (List<Comparable> key : _voMap.keySet())
				clone._voMap.put(new ArrayList(key), this._voMap.get(key));
		}
		return clone;
	}

	public Comparable getSeries(int index) {
		return this._seriesList.get(index);
	}

	public Date getDate(int index) {
		return this._dateList.get(index);
	}

	public int getSeriesCount() {
		return this._seriesList.size();
	}

	public int getDateCount() {
		return this._dateList.size();
	}

	public Set<List<Comparable>> getKeys() {
		return _valueMap.keySet();
	}

	/**
	 * A fresh key finds the stored entry because list equality compares elements; after
	 * setValue("A", d, 5, null), getValue("A", d) returns 5, and an unknown pair returns null.
	 */
	public Number getValue(Comparable series, Date date) {
		List<Comparable> key = new ArrayList<>(2);
		key.add(series);
		key.add(date);
		return this._valueMap.get(key);
	}

	public Object getExtraVO(Comparable series, Date date) {
		List<Comparable> key = new ArrayList<>(2);
		key.add(series);
		key.add(date);
		return _voMap.get(key);
	}

	public void setValue(Comparable series, Date date, Number value, Object vo) {
		List<Comparable> key = new ArrayList<>(2);
		key.add(series);
		key.add(date);
		// A null extra object leaves any earlier one for this key in place.
		if (vo != null) {
			_voMap.put(key, vo);
		}
		// Only a new key registers its date and series, each once, so the count getters return
		// distinct counts.
		if (!this._valueMap.containsKey(key)) {
			if (!this._dateList.contains(date)) {
				this._dateList.add(date);
			}
			if (!this._seriesList.contains(series))
				this._seriesList.add(series);
		} else {
			Number n = this._valueMap.get(key);
			// An unchanged value returns without an event, though a non-null extra object has
			// already been stored.
			if (Objects.equals(n, value))
				return;
		}
		this._valueMap.put(key, value);
		fireEvent(0, series, date);
	}
	
	public void removeValue(Comparable series, Date date) {
		List<Comparable> key = new ArrayList<>(2);
		key.add(series);
		key.add(date);
		// The extra object is dropped even when no value exists for this key.
		this._voMap.remove(key);
		
		if (!this._valueMap.containsKey(key)) {
			return;
		}
		this._valueMap.remove(key);
		// a date or series stays listed while other values still refer to it
		if (!isKeyPartUsed(1, date))
			this._dateList.remove(date);
		if (!isKeyPartUsed(0, series))
			this._seriesList.remove(series);
		fireEvent(2, series, date);
	}

	/**
	 * Scans every key, comparing element 0 for a series or element 1 for a date.
	 */
	private boolean isKeyPartUsed(int part, Object value) {
		for (List<Comparable> key : this._valueMap.keySet()) {
			if (Objects.equals(key.get(part), value))
				return true;
		}
		return false;
	}

	public void clear() {
		this._seriesList.clear();
		this._dateList.clear();
		this._valueMap.clear();
		this._voMap.clear();
		fireEvent(2, null, null);
	}
}
