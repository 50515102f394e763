package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.List;

public interface TimeSeriesRecordProvider extends LightweightTimeSeriesRecordProvider {

	/**
	 * <p>
	 * Returns the latest "{@link StatisticalRecord}" stored for the given "{@link UniqueMeasureIdentifierInterface}".
	 * </p>
	 * 
	 * @param umi
	 * @return
	 */
	StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface umi);

	/**
	 * <p>
	 * Returns the latest "{@link StatisticalRecord}" stored for the given "{@link UniqueMeasureIdentifierInterface}" with
	 * respect to the given upper bound timestamp.
	 * </p>
	 * 
	 * @param umi
	 * @param upperBoundNow
	 * 
	 * @return "null" if there was no value for this Unique Measure Identifier
	 */
	StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface umi, long upperBoundNow);

	/**
	 * <p>
	 * Adds for all UMIs requested the latest statistical record (might be 'null') to <code>sequences</code>.
	 * </p>
	 * 
	 * @param umis
	 * @param sequences
	 */
	void getAllLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> umis, List<StatisticalRecord> sequences);

	/**
	 * Returns an iterable of all StatisticalRecords for the measures within the specified timeframe.
	 * 
	 * @param umis
	 * @param startTimestamp
	 * @param endTimestamp
	 * 
	 */
	Iterable<AssignedStatisticalRecord> getIterable(List<UniqueMeasureIdentifierInterface> umis, long startTimestamp, long endTimestamp);

	/**
	 * Returns records for all measures within the range, not only selected ones.
	 */
	Iterable<AssignedStatisticalRecord> getIterable(long startTimestamp, long endTimestamp);

	List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long startTimestamp, long endTimestamp);

	/**
	 * The predicate may be null; the splitter's two-argument overload passes null.
	 */
	List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long startTimestamp, long endTimestamp,
			Predicate<UniqueMeasureIdentifierInterface> predicate);

	/**
	 * Returns a single record aggregated over start to end for one measure.
	 */
	StatisticalRecord getAggregatedStatisticalRecord(UniqueMeasureIdentifierInterface umi, long start, long end);

	/**
	 * Returns records in groups; the splitter appends host groups after the default ones.
	 */
	Iterable<Iterable<AssignedStatisticalRecord>> getBatchedIterable(List<UniqueMeasureIdentifierInterface> umis, long startTimestamp, long endTimestamp);

}
