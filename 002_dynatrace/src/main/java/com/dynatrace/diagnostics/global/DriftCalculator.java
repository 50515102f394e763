package com.dynatrace.diagnostics.global;

/**
 * The drift provider of a sub agent that keeps a clock of its own (a sub agent of a z remote
 * agent): it counts from the sub agent's registration time and starts without drift.
 */
public class DriftCalculator implements DriftProviderInterface {

	private final long registrationTimeMillis;
	private volatile long driftTimeMillis;
	private volatile long minDriftTimeMillis;

	public DriftCalculator(long registrationTimeMillis) {
		this.registrationTimeMillis = registrationTimeMillis;
	}

	public long getRegistrationTimeMillis() {
		return registrationTimeMillis;
	}

	@Override
	public long getDriftTimeMillis() {
		return driftTimeMillis;
	}

	@Override
	public long getMinDriftTimeMillis() {
		return minDriftTimeMillis;
	}
}
