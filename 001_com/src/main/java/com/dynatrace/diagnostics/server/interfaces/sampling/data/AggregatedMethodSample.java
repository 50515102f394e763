/*
 * Adds a flag saying whether an aggregated sample saw recursion.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

public interface AggregatedMethodSample extends MethodSampleInterface {

	boolean isRecursive();

}
