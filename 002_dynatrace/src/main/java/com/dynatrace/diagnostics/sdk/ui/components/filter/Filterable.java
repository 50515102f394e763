package com.dynatrace.diagnostics.sdk.ui.components.filter;

/** Something a {@link FilterControl} filters by the text the user types. */
public interface Filterable {

	/** Filters by the text (not empty). */
	void applyFilter(String filter);

	/** Shows everything again. */
	void clearFilter();

	/** Whether filtering is possible now. */
	boolean isFilterable();
}
