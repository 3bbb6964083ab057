package com.ixvito.base.zk.zul;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.lang.Objects;
import org.zkoss.zul.AbstractChartModel;

/**
 * A chart model that uses series and categories to represent
 * the data, such as multiple-series line chart.
 * 
 * <p>A category model can keep additional data, the value object,
 * for each column. Shall it be the min, max and average
 * of a stock, or anything desired.
 */
public class ChartCategoryModel extends AbstractChartModel
implements ChartModel {
	/**
	 * Keys are two-element lists [series, category], so every lookup builds a new list with equal
	 * elements.
	 */
	private Map<List<Comparable>, Object> _voMap      = new LinkedHashMap<List<Comparable>, Object>();
	/**
	 * Series and categories are kept in first-insertion order without duplicates.
	 */
	private List<Comparable> _seriesList    = new ArrayList<Comparable>(13);
	private List<Comparable> _categoryList  = new ArrayList<Comparable>(13);
	/** A map of categories ([series, category] pair) vs. their values. */
	private Map<List<Comparable>, Number> _valueMap = new LinkedHashMap<List<Comparable>, Number>(79);

	/**
	 * Lists and maps are copied, and each key list is copied, so a clone never shares keys with
	 * its source. Values and value objects are shared.
	 */
	public Object clone() {
		final ChartCategoryModel clone = (ChartCategoryModel)super.clone();
		if (_seriesList != null) clone._seriesList = new ArrayList<Comparable>(_seriesList);
		if (_categoryList != null) clone._categoryList = new ArrayList<Comparable>(_categoryList);

		if (_valueMap != null) {
			clone._valueMap = new LinkedHashMap<List<Comparable>, Number>(79);
			for (List<Comparable> key : _valueMap.keySet())
				clone._valueMap.put(new ArrayList<Comparable>(key), _valueMap.get(key));
		}
		if (_voMap != null) {
			clone._voMap = new LinkedHashMap<List<Comparable>, Object>(79);
			for (List<Comparable> key : _voMap.keySet())
				clone._voMap.put(new ArrayList<Comparable>(key), _voMap.get(key));
		}
		return clone;
	}

	//ChartModel//
	public Comparable getSeries(int index) {
		return _seriesList.get(index);
	}
	public Comparable getCategory(int index) {
		return _categoryList.get(index);
	}
	public int getSeriesCount() {
		return _seriesList.size();
	}
	public int getCategoryCount() {
		return _categoryList.size();
	}
	/** Returns a set of {@link List} objects of the data (with the first item of
	 * {@link List} being the series value, while the second category value).
	 */
	public Set<List<Comparable>> getKeys() {
		return _valueMap.keySet();
	}
	public Number getValue(Comparable series, Comparable category) {
		final List<Comparable> key = new ArrayList<Comparable>(2);
		key.add(series);
		key.add(category);

		return _valueMap.get(key);
	}
	/** Returns the value object for the specified data, or null
	 * if not available.
	 */
	public Object getExtraVO(Comparable series, Comparable category) {
		final List<Comparable> key = new ArrayList<Comparable>(2);
		key.add(series);
		key.add(category);
		return _voMap.get(key);
	}
	
	/** Sets the value AND the value object of the specified data series
	 * and category. You can specify null if you'd like to update the value only.
	 * When null is specified as the value object, the old value object, if any,
	 * is kept.
	 * @param series series represents.
	 * @param category category represents.
	 * @param value value of the data. Note: it could be null.
	 * @param extraVO the value object for whatever purpose.
	 * If null, the old value object, if any, is kept.
	 */
	public void setValue(Comparable series, Comparable category, Number value, Object extraVO) {
		final List<Comparable> key = new ArrayList<Comparable>(2);
		key.add(series);
		key.add(category);
		
		// A null extraVO keeps the stored value object for this pair.
		if (extraVO != null)
			_voMap.put(key, extraVO);

		// A new pair registers any series or category not seen before. For an existing pair with
		// an equal value, the method returns without an event, even if extraVO was stored above.
		if (!_valueMap.containsKey(key)) {
			if (!_categoryList.contains(category))
				_categoryList.add(category);
			if (!_seriesList.contains(series))
				_seriesList.add(series);
		} else {
			final Number ovalue = _valueMap.get(key);
			if (Objects.equals(ovalue, value)) return; //nothing changed
		}

		_valueMap.put(key, value);

		fireEvent(0, series, category); // changed
	}
	/** Removes the data associated with the specified series and category from
	 * the model.
	 */
	public void removeValue(Comparable series, Comparable category) {
		final List<Comparable> key = new ArrayList<Comparable>(2);
		key.add(series);
		key.add(category);

		// The value object is removed even when no value is stored for the pair; in that case no
		// event is fired.
		_voMap.remove(key);
		
		if (!_valueMap.containsKey(key)) return;

		_valueMap.remove(key);
		// a category or series stays listed while other values still refer to it
		boolean categoryUsed = false, seriesUsed = false;
		for (List<Comparable> k : _valueMap.keySet()) {
			categoryUsed |= Objects.equals(k.get(1), category);
			seriesUsed |= Objects.equals(k.get(0), series);
		}
		if (!categoryUsed) _categoryList.remove(category);
		if (!seriesUsed) _seriesList.remove(series);

		fireEvent(2, series, category); // removed
	}
	/** Clears all data.
	 */
	public void clear() {
		_seriesList.clear();
		_categoryList.clear();
		_valueMap.clear();
		_voMap.clear();
		// A single removal event with null series and category covers all the data.
		fireEvent(2, null, null); // removed
	}
}
