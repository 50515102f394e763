package com.dynatrace.diagnostics.sdk.dashboard.diagnostics;

import com.dynatrace.diagnostics.sdk.filter.DefaultFilter;
import com.dynatrace.diagnostics.sdk.filter.Filter;
import com.dynatrace.diagnostics.sdk.filter.FilterTaskParams;

import java.util.Collection;

/**
 * Holds the data of a diagnostics dashlet under an identifier. A collection counts its elements
 * as records; any other data is one record.
 */
public class DiagnosticsDataModel<T> implements DiagnosticsDataModelInterface<T> {

	private final String identifier;
	private T data;
	private final DefaultFilter filter = new DefaultFilter();

	public DiagnosticsDataModel() {
		this(null);
	}

	public DiagnosticsDataModel(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public synchronized T getData() {
		return data;
	}

	@Override
	public synchronized void setData(T data) {
		this.data = data;
	}

	@Override
	public synchronized void clear() {
		data = null;
	}

	@Override
	public synchronized int size() {
		if (data == null) {
			return 0;
		}
		return data instanceof Collection ? ((Collection<?>) data).size() : 1;
	}

	@Override
	public synchronized Object[] getDataObjects() {
		if (data == null) {
			return new Object[0];
		}
		return data instanceof Collection ? ((Collection<?>) data).toArray() : new Object[] { data };
	}

	/** Sets the filter text; a model that shows rows filters them by {@link #getFilter()}. */
	public void applyFilter(String filterString) {
		filter.setFilterTaskParams(new FilterTaskParams(filterString));
	}

	public void clearFilter() {
		filter.clear();
	}

	public Filter getFilter() {
		return filter;
	}

	public boolean hasEqualFilter(String filterString) {
		String current = filter.getFilterTaskParams().getFilterString();
		if (current == null || current.isEmpty()) {
			return filterString == null || filterString.isEmpty();
		}
		return current.equals(filterString);
	}
}
