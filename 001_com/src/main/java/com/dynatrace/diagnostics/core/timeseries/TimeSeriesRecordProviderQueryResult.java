package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.common.AbstractQueryResult;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Map;

public class TimeSeriesRecordProviderQueryResult extends AbstractQueryResult {

	private static final long serialVersionUID = 0L;

	/**
	 * The map of unique measure identifiers with the corresponding time series.
	 */
	private final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> timeSeriesRecordSequences;

	/**
	 * Creates a new query result.
	 * 
	 * @param timeframe
	 *            the timeframe over which the query was performed
	 * @param creationTimestamp
	 *            the creation timestamp of the request
	 * @param timeSeriesRecordSequences
	 *            the map of unique measure identifiers with the corresponding time series
	 */
	public TimeSeriesRecordProviderQueryResult(
			Timeframe timeframe,
			long creationTimestamp,
			Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> timeSeriesRecordSequences
			) {
		super(timeframe, creationTimestamp);

		// The map is stored as given, not copied, so callers who change it change this result; the
		// splitter merges into such a map.
		this.timeSeriesRecordSequences = timeSeriesRecordSequences;
	}

	/**
	 * Returns a map of unique measure identifiers to time series.
	 * 
	 * @return a map of unique measure identifiers to time series
	 */
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences() {
		return timeSeriesRecordSequences;
	}

	/**
	 * Only the sequence map takes part in hashCode and equals. Two results with equal maps are
	 * equal even if their timeframe or creation timestamp differ.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((timeSeriesRecordSequences == null) ? 0 : timeSeriesRecordSequences.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TimeSeriesRecordProviderQueryResult other = (TimeSeriesRecordProviderQueryResult) obj;
		if (timeSeriesRecordSequences == null) {
			if (other.timeSeriesRecordSequences != null) {
				return false;
			}
		} else if (!timeSeriesRecordSequences.equals(other.timeSeriesRecordSequences)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "TimeSeriesRecordProviderQueryResult [timeSeriesRecordSequences=" + timeSeriesRecordSequences + "]";
	}

}
