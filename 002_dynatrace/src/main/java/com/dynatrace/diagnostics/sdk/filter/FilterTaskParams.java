package com.dynatrace.diagnostics.sdk.filter;

/**
 * What a filter pass filters by, and whether it has been cancelled.
 */
public class FilterTaskParams {

	private final String filterString;
	private volatile boolean cancelled;

	public FilterTaskParams(String filterString) {
		this.filterString = filterString;
	}

	public String getFilterString() {
		return filterString;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}
}
