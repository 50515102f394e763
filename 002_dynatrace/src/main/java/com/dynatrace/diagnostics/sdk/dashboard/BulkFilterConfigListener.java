package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * A {@link FilterConfigListener} told once for each change of the filter's criteria, whatever
 * changed, instead of once for the state and once for the summary.
 */
public abstract class BulkFilterConfigListener extends FilterConfigListener {

	public abstract void filterCriteriaChanged();

	/** The summary is told last on each change, so this is the one call per change. */
	@Override
	public void summaryChanged(String newSummary) {
		filterCriteriaChanged();
	}
}
