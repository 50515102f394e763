package com.dynatrace.diagnostics.browser.client.sdk.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the model for a table component. It consists of the 
 * complete set of backing data and a subset used as input for the table component,
 * so the table component doesn't need to know about the underlying data source.
 * 
 * The backing data set can be filter according to table filters, i.e. the {@link TableTextFilter} 
 * {@link TableCustomFilter}. Both are registered with the model on construction; further filters 
 * can be added using {@link #addFilter(TableFilter)}. 
 * 
 * In most cases clients can ignore the filtering subtleties and simply use the {@link #getFilteredData()} 
 * accessor to obtain the current list of items to display and the {@link #getUnfilteredData()} accessor 
 * to obtain the complete data set.
 * 
 * The functionality provided by the {@link #setFocus(List)} operation is to display a subset 
 * of the available elements in this model. The subsequent call of {@link #getFilteredData()} 
 * will return only elements from the given list of focussed elements, and the filter operations work 
 * on the focussed subset instead of the complete data set.
 * The behaviors can be toggled between focus and no-focus using the {@link #setFocus(List)} 
 * and {@link #clearFocus()} operations. 
 *
 * @param <T> type of the underlying backing data
 */
public class TableModel<T> {

	private List<TableFilter<T>> filters;
	private List<T> unfiltered;
	private List<T> focus;
	private List<T> filtered;
	private final List<TableModelChangeListener<T>> listeners;
	private final TableTextFilter<T> textFilter;
	private final TableCustomFilter<T> customFilter;

	public TableModel(final TableConfigurationEx<T> config) {
		this.filters = new ArrayList<TableFilter<T>>();
		unfiltered = new ArrayList<T>();
		// Focus aliases unfiltered when nothing is focused; hasFocus relies on this identity, and
		// setData refills the same list to keep it.
		focus = unfiltered;
		filtered = null; // lazy init when accessing (not in change handler)
		listeners = new ArrayList<TableModelChangeListener<T>>();

		textFilter = new TableTextFilter<T>(config);
		customFilter = new TableCustomFilter<T>(config);
		
		// Order matters only for speed: evaluation stops at the first filter that rejects an item.
		addFilter(textFilter);
		addFilter(customFilter);
	}

	public TableTextFilter<T> getTextFilter() {
		return textFilter;
	}
	public TableCustomFilter<T> getCustomFilter() {
		return customFilter;
	}

	public List<T> getUnfilteredData() {
		return unfiltered;
	}

	/**
	 * @return the filtered subset of the current focus list
	 */
	public List<T> getFilteredData() {
		// Rebuilt lazily after any change; an item is kept only if every filter accepts it,
		// disabled filters accepting everything.
		if( filtered == null ) {
			filtered = new ArrayList<T>();
			for (T t : focus) {
				boolean matches = true;
				for (TableFilter<T> filter : filters) {
					if( !filter.matchesInternal(t) ) {
						matches = false;
						break;
					}
				}
				if( matches ) {
					filtered.add(t);
				}
			}
		}
		// The same list instance is returned until the next change invalidates it.
		return filtered;
	}

	public void clearData() {
		unfiltered.clear();
		clearFocus();
	}
	
	public void setData(final List<T> data) {
		unfiltered.clear();
		unfiltered.addAll(data);
		clearFocus();
	}
	
	public void setDataAndFocus( final List<T> data, final List<T> newFocus) {
		unfiltered.clear();
		unfiltered.addAll(data);
		// newFocus is used as given; it is not checked against data.
		focus = newFocus;
		filtered = null;
		fireChanged();
	}
	
	public void addFilter(TableFilter<T> filter) {
		filters.add(filter);
		filtered = null;
		fireChanged();
		// Any later filter change drops the cache and notifies model listeners.
		filter.addChangeListener(new TableFilterChangeListener<T>() {
			@Override
			public void filterChanged(TableFilter<T> filter) {
				filtered = null;
				fireChanged();
			}
		});
	}

	/**
	 * @return the current focus list, either all data or a subset of data
	 */
	public List<T> getFocus() {
		return focus;
	}

	public void clearFocus() {
		focus = unfiltered;
		filtered = null;
		fireChanged();
	}

	public void setFocus(final List<T> newFocus ) {
		focus = newFocus;
		filtered = null;
		fireChanged();
	}

	public Boolean hasFocus() {
		// Identity check: a focus list equal in content but a different instance still counts as
		// focus.
		return (focus != unfiltered);
	}
	

	public void addChangeListener(TableModelChangeListener<T> listener ) {
		listeners.add(listener);
	}
	public void removeChangeListener(TableModelChangeListener<T> listener ) {
		listeners.remove(listener);
	}
	public void fireChanged() {
		for (TableModelChangeListener<T> listener : listeners) {
			listener.modelChanged(this);
		}
	}
	
	public boolean hasTableFilterRules() {
		// Counts rules even while the custom filter is disabled.
		return customFilter.getRules().size() > 0;
	}

	public void enableFilter(boolean isFilterEnabled) {
		// Only the custom filter is toggled; the text filter is left as it is.
		customFilter.setEnabled(isFilterEnabled);
	}
}
