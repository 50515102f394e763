package com.dynatrace.diagnostics.client.dashboard.configuration;

/**
 * Different operation types on the dashboard file system,
 * including {@link #Save}, {@link #Open} and {@link #Delete}.
 * {@link #None} represents no operation.
 *
 */
public enum DashboardFileOperationType {
	
	Save,
	Open,
	Delete,
	/**
	 * Constant order defines ordinal values, so reordering changes ordinal-based use.
	 */
	None;
}
