/*
 * Passes d through unchanged unless it is 0, NaN or infinite, which become -1; for example 2.5
 * stays 2.5.
 */
package com.dynatrace.diagnostics.core.analytics;

public abstract class SamplingTimeCalculationHelper {

	private SamplingTimeCalculationHelper() {
	}
	
	public static final double getNonZeroTime(double d) {
		final double cst_invalid_time = -1;
		return (d != 0 && !Double.isNaN(d) && !Double.isInfinite(d)) ? d : cst_invalid_time;
	}
}
