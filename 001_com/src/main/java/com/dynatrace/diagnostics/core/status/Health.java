package com.dynatrace.diagnostics.core.status;

/**
 * Health of a host, process or their parts.
 */
public enum Health {
	ok, notOk, unknown
}
