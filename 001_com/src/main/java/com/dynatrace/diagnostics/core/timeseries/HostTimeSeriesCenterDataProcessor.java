package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.HostTimeSeries;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HostTimeSeriesCenterDataProcessor processes the data from the HostTimeSeriesCenterImpl
 * to a different format that is required for the specific query. For this is uses the
 * HostTimeSeriesTranslator for the translations between the different representations of
 * the HostTimeSeriesIdentifier and the UniqueMeasureIdentifierInterface.
 *
 */
class HostTimeSeriesCenterDataProcessor {

	private final HostTimeSeriesTranslator translator;


	/**
	 * The translator is shared with the center so both map identifiers and measures the same way.
	 */
	HostTimeSeriesCenterDataProcessor(final HostTimeSeriesTranslator translator) {
		assert translator != null : "translateTo must not be 0";
		this.translator = translator;
	}

	/**
	 * Returns the list of records for the given measure and period.
	 * 
	 * <h3>Guarantees provided by the method</h3>
	 * <ul>
	 * <li>returned list is not null</li>
	 * <li>ordering of elements is by UniqueMeasureIdentifierInterface, then by
	 * StatisticalRecord.timestamp.</li>
	 * <li>StatisticalRecords are sorted by timestamp.</li>
	 * <ul>
	 * 
	 * @param values is the iterable of HostTimeSeries to return the records for.
	 * @param startTime is the start date (inclusive)
	 * @param endTime   is the end date (inclusive)
	 * @return a list containing all selected records ordered by UniqueMeasureIdentifierInterface and time.
	 */
	List<AssignedStatisticalRecord> getRecords(final Iterable<HostTimeSeries> values, final long startTime, final long endTime) {
		// Callers must pass non-negative, ordered bounds; the center clamps negative starts to 0
		// before calling.
		assert values != null : "list must not be null";
		assert 0 <= startTime : "startTime " + startTime + " must be greater equal 0";
		assert 0 <= endTime : "endTime " + endTime + " must be greater equal 0";
		assert startTime <= endTime : "startTime " + startTime + " must be less equal endTime " + endTime;
		
		// Order follows the iteration order of values first, then the record order within each
		// series.
		final List<AssignedStatisticalRecord> result = new ArrayList<AssignedStatisticalRecord>();
		// for each key add all available records between start and end parameters
		for (final HostTimeSeries series : values) {
			final HostTimeSeriesIdentifier key = series.getKey();
			final UniqueMeasureIdentifierInterface umi = translator.toUniqueMeasureIdentifier(key);
			assert umi != null;
			
			// Series with no records in the range add nothing, so unknown or idle measures simply
			// do not appear.
			final List<StatisticalRecord> records = series.get(startTime, endTime);
			for (final StatisticalRecord record : records) {
				result.add(new AssignedStatisticalRecord(umi, record));
			}
		}
		assert result != null;
		return result;
	}

	/**
	 * Returns for the given umis the sequence of StatisticalRecords for the specified time range and filter sorted
	 * in ascending order by time stamp. If there were no records matching the specified parameters, an empty sequence is returned
	 * for the specified umi.
	 * 
	 * @param values for which to return the sequences for.
	 * @param startTimestamp is the start timestamp for the sequences (inclusive).
	 * @param endTimestamp is the endTimestamp for the sequences (inclusive)
	 * @param srFilter is the filter to apply to the StatisticalRecord to filter them.
     * Note that behavior of this method is undefined if the record's OI is changed in the filter.   
	 * @return a map from UniqueMeasureIdentifierInterface to the corresponding list of StatisticalRecords.
	 */
	Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getSequences(final List<HostTimeSeries> values, final long startTimestamp,
			final long endTimestamp, final StatisticalRecordFilterInterface srFilter) {
		
		// Same preconditions as getRecords; endTimestamp is not clamped, so a negative end time
		// violates them.
		assert values != null : "list must not be null";
		assert 0 <= startTimestamp : "startTime " + startTimestamp + " must be greater equal 0";
		assert 0 <= endTimestamp : "endTime " + endTimestamp + " must be greater equal 0";
		assert startTimestamp <= endTimestamp : "startTime " + startTimestamp + " must be less equal endTime " + endTimestamp;

		// A HashMap gives no ordering across measures; only the records inside each sequence are
		// ordered.
		final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> result = new HashMap<UniqueMeasureIdentifierInterface, StatisticalRecordSequence>();

		for (HostTimeSeries series : values) {
			final HostTimeSeriesIdentifier key = series.getKey();
			final UniqueMeasureIdentifierInterface umi = translator.toUniqueMeasureIdentifier(key);
			// The umi is passed along so the filter sees each record with its measure.
			final List<StatisticalRecord> filteredRecords = StatisticalRecordFilterUtil.getFilteredFromTimeSeries(series, startTimestamp, endTimestamp, srFilter, umi);
			final StatisticalRecordSequence sequence = new DefaultStatisticalRecordSequence(filteredRecords);
			// Every series gets an entry, possibly an empty sequence; if two series map to the
			// same umi, the later one replaces the earlier.
			result.put(umi, sequence);
		}
		assert result != null;
		return result;
	}

	/**
	 * Returns the list of UMIStatisticalRecords for the time range from start
	 * to end inclusive.
	 * 
     * @param values for which to return the UMI records.
	 * @param start is the start time (inclusive).
	 * @param end is the end time (inclusive).
	 * @return a list of UMIStatisticalRecords that is empty if there
	 * are no records matching the specified time range.
	 */
	List<UMIStatisticalRecord> getAggregatedRecords(final List<HostTimeSeries> values, final long start, final long end) {
		assert values != null : "list must not be null";
		assert 0 <= start : "startTime " + start + " must be greater equal 0";
		assert 0 <= end : "endTime " + end + " must be greater equal 0";
		assert start <= end : "startTime " + start + " must be less equal endTime " + end;
		
		final List<UMIStatisticalRecord> result = new ArrayList<UMIStatisticalRecord>();
		for (HostTimeSeries series : values) {
			final HostTimeSeriesIdentifier id = series.getKey();
			final Collection<UMIStatisticalRecord> records = series.getAggregated(start, end, translator.toUniqueMeasureIdentifier(id));
			// Series that return null or an empty collection contribute nothing, so the result is
			// never null.
			if (records != null && !records.isEmpty()) {
				result.addAll(records);
			}
		}
		assert result != null;
		return result;
	}

}
