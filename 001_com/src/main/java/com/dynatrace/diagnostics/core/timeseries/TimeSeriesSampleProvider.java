package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.BasicTimeSeries;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;

/**
 * Supplies one measure's values over several timeframes, returned as one time series.
 */
public interface TimeSeriesSampleProvider {

	/**
	 * <p>
	 * Returns the unique measure identifier value for a list of different timeframes.
	 * </p>
	 * 
	 * @param umi
	 * @param orderedLocationIndependentTimeframes
	 * @return
	 */
	BasicTimeSeries getTimeSeries(UniqueMeasureIdentifierInterface umi, Collection<LocationIndependentTimeframe> orderedLocationIndependentTimeframes);
}
