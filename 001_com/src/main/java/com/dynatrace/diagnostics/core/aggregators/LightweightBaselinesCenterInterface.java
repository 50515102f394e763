package com.dynatrace.diagnostics.core.aggregators;

/**
 * Baselines chart provider that also limits how far back historical data is read.
 */
public interface LightweightBaselinesCenterInterface extends LightweightBaselinesChartProviderInterface {

	/**
	 * Returns the minimum timestamp we try to get historical data from.
	 */
	long getMinimumTimestamp();

}
