package com.dynatrace.diagnostics.util.modern;

/**
 * The total time of a set of garbage collections in [ms] and how many there were.
 */
public class GCTimeAndActivationWrapper {

	private final long time;
	private final long activations;

	public GCTimeAndActivationWrapper(long time, long activations) {
		this.time = time;
		this.activations = activations;
	}

	/** @return the total GC time in [ms] */
	public long getTime() {
		return time;
	}

	/** @return the number of GCs */
	public long getActivations() {
		return activations;
	}
}
