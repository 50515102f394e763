package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.EventObject;

/**
 * Tells that the text saying which timeframe a dashboard or dashlet shows in automatic timeframe
 * mode has changed.
 */
public class AutoTimeframeSummaryChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String oldSummary;
	private final String newSummary;

	public AutoTimeframeSummaryChangeEvent(AbstractDashboardPartConfig source, String oldSummary, String newSummary) {
		super(source);
		this.oldSummary = oldSummary;
		this.newSummary = newSummary;
	}

	public String getOldSummary() {
		return oldSummary;
	}

	public String getNewSummary() {
		return newSummary;
	}
}
