package com.dynatrace.diagnostics.core.status;

/**
 * Availability of a host or process.
 */
public enum Availability {
	available, unavailable, unexpectedly_unavailable, unknown
}
