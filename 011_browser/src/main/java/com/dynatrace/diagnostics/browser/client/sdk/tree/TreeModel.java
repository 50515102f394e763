package com.dynatrace.diagnostics.browser.client.sdk.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The roots of a tree: all of them, and those the filters leave, in the order the filters were
 * added (each filter works on the output of the one before). Listeners are told when the data or a
 * filter changes.
 */
public class TreeModel<T> {

	/** Told when the filtered roots may have changed. */
	public interface ChangeListener<T> {
		void modelChanged(TreeModel<T> model);
	}

	private final List<TreeFilter<T>> filters = new ArrayList<TreeFilter<T>>();
	private final List<ChangeListener<T>> listeners = new ArrayList<ChangeListener<T>>();
	private final List<T> unfiltered = new ArrayList<T>();
	private List<T> filtered;

	private final TreeFilter.ChangeListener<T> filterListener = new TreeFilter.ChangeListener<T>() {
		public void filterChanged(TreeFilter<T> filter) {
			changed();
		}
	};

	public void addFilter(TreeFilter<T> filter) {
		filters.add(filter);
		filter.addChangeListener(filterListener);
		changed();
	}

	public void removeFilter(TreeFilter<T> filter) {
		if (filters.remove(filter)) {
			filter.removeChangeListener(filterListener);
			changed();
		}
	}

	public void addChangeListener(ChangeListener<T> listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener<T> listener) {
		listeners.remove(listener);
	}

	public void setData(List<T> data) {
		unfiltered.clear();
		unfiltered.addAll(data);
		changed();
	}

	public void clearData() {
		unfiltered.clear();
		changed();
	}

	public List<T> getUnfilteredData() {
		return unfiltered;
	}

	/** Built again on the first call after a change. */
	public List<T> getFilteredData() {
		if (filtered == null) {
			List<T> data = unfiltered;
			for (TreeFilter<T> filter : filters) {
				data = filter.filter(data);
			}
			filtered = data;
		}
		return filtered;
	}

	private void changed() {
		filtered = null;
		for (ChangeListener<T> listener : listeners) {
			listener.modelChanged(this);
		}
	}
}
