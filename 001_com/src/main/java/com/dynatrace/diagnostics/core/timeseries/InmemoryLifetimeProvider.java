package com.dynatrace.diagnostics.core.timeseries;

/**
 * Provides the in-memory lifetime in milliseconds.
 */
public interface InmemoryLifetimeProvider {
	long getInmemoryLifetimeInMilliseconds();
}
