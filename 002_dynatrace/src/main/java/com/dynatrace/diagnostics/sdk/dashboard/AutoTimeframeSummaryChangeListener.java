package com.dynatrace.diagnostics.sdk.dashboard;

/** Listens to changes of the automatic timeframe summary of a dashboard or dashlet. */
public interface AutoTimeframeSummaryChangeListener {

	void autoTimeframeSummaryChanged(AutoTimeframeSummaryChangeEvent event);
}
