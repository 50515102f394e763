package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;

/**
 * Interface for components delivering percentiles values
 * 
 */
public interface PercentilesProvider {
	
	/**
	 * Returns the percentiles for each measure between the given time bounds.
	 * @param measures UniqueMeasureIdentifiers
	 * @param start time
	 * @param end time
	 * @param resolution {@link ChartResolution}
	 * @return Percentiles Map with percentile lists per measure
	 */
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getPercentilesSequences(List<UniqueMeasureIdentifierInterface>measures, long start, long end, ChartResolution resolution);
	/**
	 * Returns each measure's most recent percentiles as a one-element sequence. In
	 * PercentilesCenter, measures without percentiles are not keys of the result.
	 */
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getLatestPercentiles(List<UniqueMeasureIdentifierInterface> measures);

}
