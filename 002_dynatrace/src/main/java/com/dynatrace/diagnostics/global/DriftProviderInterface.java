package com.dynatrace.diagnostics.global;

/**
 * Supplies the clock drift of an agent against the server, in milliseconds.
 */
public interface DriftProviderInterface {

	long getDriftTimeMillis();

	long getMinDriftTimeMillis();
}
