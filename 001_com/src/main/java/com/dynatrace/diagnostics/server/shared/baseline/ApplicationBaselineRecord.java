/*
 * Immutable holder of one application's baseline sums and observation counts. The error-rate and
 * response-time means are worked out on demand as sum divided by count, and the load list is
 * returned exactly as it was passed in.
 */
package com.dynatrace.diagnostics.server.shared.baseline;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;

import java.util.List;

public class ApplicationBaselineRecord implements ApplicationBaseline {

	private final double errorRateValue;
	private final double errorRateCount;
	private final double responseTimeValue;
	private final double responseTimeCount;
	private final List<BaselineChartingMeasurement> load;
	
	/**
	 * Creates a record holding the given baseline values.
	 */
	public ApplicationBaselineRecord(double errorRateValue,
			double errorRateCount, double responseTimeValue,
			double responseTimeCount, List<BaselineChartingMeasurement> load) {
		
		this.errorRateValue = errorRateValue;
		this.errorRateCount = errorRateCount;
		this.responseTimeValue = responseTimeValue;
		this.responseTimeCount = responseTimeCount;
		this.load = load;
	}
	
	/**
	 * A NaN sum marks "no calculation" and is passed straight through. A zero count returns 0
	 * instead of the infinity or NaN the division would give. Example: a sum of 3.0 over 60
	 * observations gives 0.05.
	 */
	@Override
	public double getErrorRate() {
		if(Double.isNaN(errorRateValue)) {
			return Double.NaN;
		}
		
		if(errorRateCount == 0) {
			return 0.0d;
		}
		
		return errorRateValue/errorRateCount;
	}

	/**
	 * Follows the same rule as getErrorRate: a NaN sum stays NaN, a zero count gives 0, and
	 * otherwise the mean is returned, e.g. a sum of 1200 over 4 observations gives 300.
	 */
	@Override
	public double getResponseTime() {
		if(Double.isNaN(responseTimeValue)) {
			return Double.NaN;
		}
		
		if(responseTimeCount == 0) {
			return 0;
		}
		
		return responseTimeValue/responseTimeCount;
	}
	
	@Override
	public List<BaselineChartingMeasurement> getLoad() {
		return load;
	}

	@Override
	public double getErrorRateValue() {
		return errorRateValue;
	}

	@Override
	public double getErrorRateCount() {
		return errorRateCount;
	}

	@Override
	public double getResponseTimeValue() {
		return responseTimeValue;
	}

	@Override
	public double getResponseTimeCount() {
		return responseTimeCount;
	}
	
	
}
