package com.ixvito.base.zk.zul;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.lang.Objects;
import org.zkoss.zul.AbstractChartModel;

public class ChartPieModel extends AbstractChartModel implements ChartModel {
	/**
	 * Category order lives in _categoryList; _categoryMap only holds the values.
	 */
	private Map<Comparable, Object> _voMap       = new LinkedHashMap<>();
	private List<Comparable> _categoryList = new ArrayList<>(13);
	/** A map of the category vs. the value. */
	private Map<Comparable, Number> _categoryMap  = new HashMap<>(13);

	@Override
	public Object clone() {
		// Only the containers are new; categories, values and value objects are shared with the
		// source.
		final ChartPieModel clone = (ChartPieModel)super.clone();
		if (_categoryList != null) clone._categoryList = new ArrayList<Comparable>(_categoryList);
		if (_categoryMap != null) {
			clone._categoryMap = new HashMap<Comparable, Number>(13);
			for (Comparable key : _categoryMap.keySet())
				clone._categoryMap.put(key, _categoryMap.get(key));
		}
		if (_voMap != null) {
			clone._voMap = new LinkedHashMap<Comparable, Object>(79);
			for (Comparable key : _voMap.keySet())
				clone._voMap.put(key, _voMap.get(key));
		}
		return clone;
	}

	public Comparable getCategory(int index) {
		return _categoryList.get(index);
	}
	public int getCategoryCount() {
		return _categoryList.size();
	}
	public Number getValue(Comparable category) {
		return _categoryMap.get(category);
	}
	/** Returns the value object for the specified data, or null
	 * if not available.
	 */
	public Object getExtraVO(Comparable category) {
		return _voMap.get(category);
	}

	/** Sets the value of the specified category. If the category exists in
	 * the map already, its value and previous extra object will be replaced by 
	 * {@code value} and {@code extraVO}. Note that if {@code extraVO} is not provided
	 * while previous extra object exists, the extra object will not be replaced, 
	 * in other words, the previous extra object is still used. 
	 * @param category the category to set.
	 * @param value the value to set. Note: it could be null.
	 * @param extraVO the value object for whatever purpose if any.
	 */
	public void setValue(Comparable category, Number value, Object extraVO) {
		if (extraVO != null) {
			_voMap.put(category, extraVO);
		}

		// A new category is appended once. An unchanged value returns without an event, even if
		// extraVO was stored above.
		if (!_categoryMap.containsKey(category)) {
			_categoryList.add(category);
		} else {
			Number ovalue = _categoryMap.get(category);
			if (Objects.equals(ovalue, value)) return; //nothing changed
		}

		_categoryMap.put(category, value);
		fireEvent(0, null, category); // changed
	}
	
	/**
	 * The removal event is fired whether or not the category was present.
	 */
	public void removeValue(Comparable category) {
		_voMap.remove(category);
		_categoryMap.remove(category);
		_categoryList.remove(category);
		
		fireEvent(2, null, category); // removed
	}
	public void clear() {
		_voMap.clear();
		_categoryMap.clear();
		_categoryList.clear();
		fireEvent(2, null, null); // removed
	}
}
