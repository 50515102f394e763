package com.dynatrace.diagnostics.core.status;

/**
 * Describes the state of a performance counter
 */
public enum PerformanceCounterState {
	ok,
	/**
	 * No status was found.
	 */
	unknown,
	accessDenied,
	/**
	 * A status was found, but its id is not recognised.
	 */
	unknownError
}
