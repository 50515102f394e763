/*
 * Extends the aggregator contract with setters that inject the time series, percentiles and
 * baselines centers and the continuous integration facade that an implementation works with.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.ci.CIFacadeInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;

public interface AggregatorManager extends Aggregator {

	public void setTimeSeriesCenter(TimeSeriesCenterInterface timeSeriesCenterInstance);

	public void setPercentilesCenter(PercentilesCenterInterface percentilesCenterInstance);

	public void setBaselinesCenter(BaselinesCenterInterface baselinesCenterInstance);

	public void setContinuousIntegrationFacade(CIFacadeInterface continuousIntegrationFacade);
}
