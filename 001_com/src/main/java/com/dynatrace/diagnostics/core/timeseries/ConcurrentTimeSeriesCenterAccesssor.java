package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeries;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import javax.annotation.Nullable;

/**
 * Lookup and removal of the time series per measure identifier. Removal takes the series instance
 * along with its identifier, and the result reports whether anything was removed.
 */
interface ConcurrentTimeSeriesCenterAccesssor {

	/**
	 * Get the time series for the given UMII
	 * @param uniqueMeasureIdentifier
	 * @return the timeseries or null if no timeseries exists for this measure
	 */
	@Nullable
	TimeSeries getTimeSeries(UniqueMeasureIdentifierInterface uniqueMeasureIdentifier);

	/**
	 * @param uniqueMeasureIdentifier identifies the measure to delete
	 * @return whether the time series was actually removed
	 */
	boolean removeTimeSeries(UniqueMeasureIdentifierInterface uniqueMeasureIdentifier, TimeSeries timeSeries);

}
