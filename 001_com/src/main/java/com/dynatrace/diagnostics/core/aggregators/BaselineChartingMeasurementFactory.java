/*
 * Builds the smallest point class that can hold the given values, judged by which of them are NaN.
 * It also builds points from test results, scaled copies, and copies without bounds.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResult;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;

public class BaselineChartingMeasurementFactory {

	public static BaselineChartingMeasurement create(TestResultType type, long timestamp, int observations, float actual, float expected, float upper, float lower) {
		return create(type, timestamp, observations, actual, expected, upper, lower, false);
	}
	
	public static BaselineChartingMeasurement create(TestResultType type, long timestamp, int observations, float actual, float expected, float upper, float lower, boolean significant) {
		// Expected plus both bounds gives a WithSignificance point, which is always significant.
		// Expected alone gives WithBaseline carrying the flag. Otherwise the result is a Basic
		// point that is never significant, whatever the flag; for example, expected 5 with upper
		// NaN gives WithBaseline.
		boolean anom = !Float.isNaN(expected);
		boolean sig = anom && ! Float.isNaN(upper) && ! Float.isNaN(lower);
		if(sig)
			return new BaselineChartingMeasurementWithSignificance(type, timestamp, observations, actual, expected, upper, lower);
		else if(anom)
			return new BaselineChartingMeasurementWithBaseline(type, timestamp, observations, actual, expected, significant);
		else
			return new BaselineChartingMeasurementBasic(type, timestamp, observations, actual);
	}
	
	public static BaselineChartingMeasurement create(TestResultType type, long timestamp, long observations, double actual, double expected, double upper, double lower) {
		return create(type, timestamp, (int) observations, (float) actual, (float) expected, (float) upper, (float) lower);
	}

	/**
	 * A null result gives null. When significant is true the bounds become NaN, so the point never
	 * has bounds, and the overload used passes significant as false.
	 */
	public static BaselineChartingMeasurement create(TestResult result, boolean significant) {
		if(result == null) 
			return null;
		
		return create(
				result.getTestResultType(),
				result.getEndTimestamp(),
				(int) result.getObservations(),
				(float) result.getActual(),
				(float) result.getExpected(),
				significant ? Float.NaN : (float) result.getUpperBound(),
				significant ? Float.NaN : (float) result.getLowerBound()
		);
	}
	
	/**
	 * Multiplication keeps NaN as NaN, so the copy follows the same NaN pattern as the source.
	 */
	public static BaselineChartingMeasurement createScaled(BaselineChartingMeasurement measurement, float scaling) {
		return create(
				measurement.getResultType(),
				measurement.getTimeStamp(),
				measurement.getObservations(),
				measurement.getActual() * scaling,
				measurement.getExpected() * scaling,
				measurement.getUpper() * scaling,
				measurement.getLower() * scaling,
				measurement.isSignificant()
		);
	}
	
	/**
	 * Only an exact WithSignificance instance of a non-Poisson type is rebuilt, as a significant
	 * WithBaseline; any other point, Poisson ones included, is returned as the same object.
	 */
	public static BaselineChartingMeasurement createWithoutUpperLower(BaselineChartingMeasurement measurement) {
		if(measurement.getClass() == BaselineChartingMeasurementWithSignificance.class && 
				measurement.getResultType() != TestResultType.PoissonTest)
			return new BaselineChartingMeasurementWithBaseline(
					measurement.getResultType(),
					measurement.getTimeStamp(),
					measurement.getObservations(),
					measurement.getActual(),
					measurement.getExpected(),
					true
			);
		else
			return measurement;
	}
}
