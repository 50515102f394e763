package com.dynatrace.diagnostics.sdk.filter;

/**
 * Data or a view that can be filtered by a text.
 */
public interface FilterProvider {

	boolean isFilterable();

	/** Whether a filter is set. */
	boolean hasFilter();

	/** Filters by the text. */
	void applyFilter(String filter);

	/** Applies the current filter again, for instance after the data changed. */
	void forceFilter();

	void clearFilter();

	/** Whether the text is the filter set now. */
	boolean hasEqualFilter(String filter);

	/** the filter set now, null if none */
	String getCurrentFilter();
}
