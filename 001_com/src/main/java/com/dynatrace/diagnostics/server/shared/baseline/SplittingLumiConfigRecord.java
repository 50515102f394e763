/*
 * Bundles the failure-rate and response-time measure identifiers of one splitting with its
 * per-splitting baseline configuration. The identifiers are fixed at construction, while the
 * configuration can be swapped later.
 */
package com.dynatrace.diagnostics.server.shared.baseline;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;

/**
 * Holds the failure rate and response time measure identifiers of a splitting together with its baseline configuration.
 */
public class SplittingLumiConfigRecord {

	private LightweightUniqueMeasureIdentifier failureRateLUMI;
	private LightweightUniqueMeasureIdentifier responseTimeLUMI;
	private BaseliningConfigurationPerSplitting baselineConfig;

	public SplittingLumiConfigRecord(LightweightUniqueMeasureIdentifier failureRateLUMI, LightweightUniqueMeasureIdentifier responseTimeLUMI, BaseliningConfigurationPerSplitting baselineConfig) {
		this.failureRateLUMI = failureRateLUMI;
		this.responseTimeLUMI = responseTimeLUMI;
		this.baselineConfig = baselineConfig;
	}

	public LightweightUniqueMeasureIdentifier getFailureRateLUMI() {
		return failureRateLUMI;
	}

	public LightweightUniqueMeasureIdentifier getResponseTimeLUMI() {
		return responseTimeLUMI;
	}

	public BaseliningConfigurationPerSplitting getBaselineConfig() {
		return baselineConfig;
	}

	/**
	 * Only the configuration is replaceable; the two identifiers have no setters and keep their
	 * constructor values.
	 */
	public void setBaselineConfig(BaseliningConfigurationPerSplitting config) {
		this.baselineConfig = config;
	}

}
