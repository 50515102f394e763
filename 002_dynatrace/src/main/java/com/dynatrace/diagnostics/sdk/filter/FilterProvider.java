package com.dynatrace.diagnostics.sdk.filter;

import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;

/**
 * Data that can be filtered by a text, in filter passes that report the number of matches
 * (-1 when no filter is active, -2 when the pass was cancelled).
 */
public interface FilterProvider extends Filterable {

	/** Whether the text is the filter set now. */
	boolean hasEqualFilter(String filter);

	/** Filters by the parameters. */
	int applyFilter(FilterTaskParams parameters);

	/** Applies the current filter again, for instance after the data changed. */
	int forceFilter();

	/** As {@link #forceFilter()}; with <code>ignoreRefinement</code> all data is filtered, not only what passed before. */
	int forceFilter(boolean ignoreRefinement);

	/** the parameters of the filter set now */
	FilterTaskParams getCurrentFilterTaskParams();
}
