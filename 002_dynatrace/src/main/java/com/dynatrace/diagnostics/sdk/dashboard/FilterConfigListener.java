package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Told when the filter of a dashboard or dashlet changes: whether it restricts anything, and its
 * summary. Subclasses override what they need.
 */
public abstract class FilterConfigListener {

	/** The filter now restricts something ({@code true}) or nothing. */
	public void stateChanged(boolean isActive) {
	}

	public void summaryChanged(String newSummary) {
	}
}
