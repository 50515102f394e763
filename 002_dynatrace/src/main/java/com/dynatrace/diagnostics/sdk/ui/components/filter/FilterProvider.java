package com.dynatrace.diagnostics.sdk.ui.components.filter;

/**
 * Data or a view of a dashlet that can be filtered by a text; the filter text of the dashlet is
 * handed to it (see {@code AbstractPortletViewer.registerFilterableControl}).
 */
public interface FilterProvider extends Filterable {

	/** Whether a filter is set. */
	boolean hasFilter();

	/** Applies the current filter again, for instance after the data changed. */
	void forceFilter();

	/** Whether the text is the filter set now. */
	boolean hasEqualFilter(String filter);

	/** the filter set now, null if none */
	String getCurrentFilter();
}
