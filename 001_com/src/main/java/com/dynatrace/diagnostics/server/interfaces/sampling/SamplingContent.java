package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;

import java.util.Collection;

/**
 * Representation of a CPU sampling dump.
 */
public class SamplingContent {

	/** Sampling interval. */
	public long interval;

	/**
	 * The samples, grouped by thread.
	 */
	public Collection<GroupThreadSample> samples;
}
