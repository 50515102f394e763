/*
 * Adds upper and lower bounds to a baseline point and always passes true for significance, so
 * every instance reports itself significant.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;

public class BaselineChartingMeasurementWithSignificance extends BaselineChartingMeasurementWithBaseline {

	float upper;
	
	float lower;

	BaselineChartingMeasurementWithSignificance(TestResultType type, long timestamp, int observations, float actual, float expected, float upper, float lower) {
		super(type, timestamp, observations, actual, expected, true);
		this.upper = upper;
		this.lower = lower;
	}

	@Override
	public float getUpper() {
		return upper;
	}
	
	@Override
	public float getLower() {
		return lower;
	}
}
