package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.core.status.RealtimeHealthAnalyzerConfiguration;

/**
 * Base class for all thresholds.
 */
public abstract class BaseThreshold {
	/**
	 * Immutable violation count and sample window shared by all thresholds. The equals and
	 * hashCode of CpuThreshold and DiskThreshold do not include these two values.
	 */
	private final int violations;
	private final int samples;

	/**
	 * Default constructor.
	 */
	public BaseThreshold() {
		// The values are read from RealtimeHealthAnalyzerConfiguration when the object is built,
		// so later changes there do not affect existing instances.
		this.violations = RealtimeHealthAnalyzerConfiguration.violationCounterthreshold;
		this.samples = RealtimeHealthAnalyzerConfiguration.violationCounterSamples;
	}

	/**
	 * Constructor.
	 *
	 * @param violations The number of violations before an alarm should be triggered.
	 * @param samples The number of samples that are taken into consideration when evaluated the number of violations.
	 */
	public BaseThreshold(int violations, int samples) {
		this.violations = violations;
		this.samples = samples;
	}

	/**
	 * Returns the number of violations.
	 * @return The number of violations.
	 */
	public int getViolations() {
		return violations;
	}

	/**
	 * Returns the number of samples that are taken into consideration when evaluated the number of violations.
	 * @return The number of samples.
	 */
	public int getSamples() {
		return samples;
	}
}
