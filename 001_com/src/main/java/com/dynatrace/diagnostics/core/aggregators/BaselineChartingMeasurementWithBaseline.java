/*
 * Adds an expected value to the basic point, so getExpected returns it instead of NaN. The
 * significance flag is passed on to be packed with the timestamp, and it defaults to false.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;

public class BaselineChartingMeasurementWithBaseline extends BaselineChartingMeasurementBasic {

	float expected;
	
	BaselineChartingMeasurementWithBaseline(TestResultType type, long timestamp, int observations, float actual, float expected) {
		this(type, timestamp, observations, actual, expected, false);
	}
	
	BaselineChartingMeasurementWithBaseline(TestResultType type, long timestamp, int observations, float actual, float expected, boolean isSignificant) {
		super(type, timestamp, observations, actual, isSignificant);
		this.expected = expected;
	}

	@Override
	public float getExpected() {
		return expected;
	}
}
