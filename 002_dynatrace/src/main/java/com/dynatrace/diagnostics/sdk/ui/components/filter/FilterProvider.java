package com.dynatrace.diagnostics.sdk.ui.components.filter;

/**
 * Data or a view of a dashlet that can be filtered by a text; the filter text of the dashlet is
 * handed to it (see {@code AbstractPortletViewer.registerFilterableControl}).
 */
public interface FilterProvider extends com.dynatrace.diagnostics.sdk.filter.FilterProvider, Filterable {
}
