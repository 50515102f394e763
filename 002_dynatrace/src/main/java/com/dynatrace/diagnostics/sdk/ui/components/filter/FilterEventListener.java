package com.dynatrace.diagnostics.sdk.ui.components.filter;

/** Is told when the filter of a {@link FilterComponent} changes, to refresh the filtered view. */
public interface FilterEventListener {

	/** @return whether the change was handled */
	boolean filterChanged(FilterEvent filterEvent);
}
