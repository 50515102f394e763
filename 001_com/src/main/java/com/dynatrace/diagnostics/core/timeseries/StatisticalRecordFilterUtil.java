package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.LightweightTimeSeries;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to filter {@link StatisticalRecord}s
 */
public class StatisticalRecordFilterUtil {

	private StatisticalRecordFilterUtil() { } // cannot be instantiated
	
	/**
	 * Filters the given list of {@link StatisticalRecord}s
	 * 
	 * @param records The records to filter
	 * @param statisticalRecordFilter The filter
	 * @param identifier The identifier to use
	 * @param granularity The granularity to use
	 * @return The filtered list of {@link StatisticalRecord}s
	 */
	public static List<StatisticalRecord> filter(final List<StatisticalRecord> records, final StatisticalRecordFilterInterface statisticalRecordFilter, final UniqueMeasureIdentifierInterface identifier, final StatisticalRecord.Granularity granularity) {

		// With no filter, the very same list instance is returned. Callers detect that nothing was
		// filtered by identity.
		if(statisticalRecordFilter == null) { // no filter -> pass through
			return records;
		}

		// The set is created only on the first rejection, so when every record is accepted nothing
		// is allocated and the input list is returned.
		Set<StatisticalRecord> skipped = null;
		for(StatisticalRecord record: records) {
			if(!statisticalRecordFilter.accept(record, identifier, granularity)) {
				if(skipped == null) {
					skipped = New.HashSet(records.size());
				}
				skipped.add(record);
			}
		}
		
		if(skipped == null) { // no skipped items
			return records;
		}

		final List<StatisticalRecord> list = New.ArrayList();
		for(StatisticalRecord record: records) {
			// Membership goes by equals/hashCode, so a record equal to a rejected one is dropped
			// too, even if it was accepted itself.
			if(!skipped.contains(record)) {
				list.add(record);
			}
		}
		
		return list;
		
	}

	/**
	 * Changes the given map in place and returns it. An entry is replaced only when its records
	 * actually shrank.
	 */
	public static Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> filter(final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> result, final StatisticalRecordFilterInterface statisticalRecordFilter, final StatisticalRecord.Granularity granularity) {
		if(statisticalRecordFilter == null) {
			return result;
		}
		
		for(Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> entry: result.entrySet()) {
			final StatisticalRecordSequence sequence = entry.getValue();
			// Filtering works on a copy, so the original sequence is never changed. The identity
			// check below works because the unfiltered path returns this very copy.
			final List<StatisticalRecord> records = sequence.getRecordsAsShallowCopy();
			final List<StatisticalRecord> filtered = filter(records, statisticalRecordFilter, entry.getKey(), granularity);
			if(filtered != records) {
				entry.setValue(new DefaultStatisticalRecordSequence(filtered));
			}
		}
		
		return result;
	}
	
	/**
	 * Same as {@link #filter(List, StatisticalRecordFilterInterface, UniqueMeasureIdentifierInterface, StatisticalRecord.Granularity)} but also takes a 
	 * {@link LightweightTimeSeries} and get Samples from it. 
	 * If no filter is used (NULL), this function behaves like {@link LightweightTimeSeries#get(long, long)}
	 * 
	 * @param series
	 * @param start
	 * @param end
	 * @param statisticalRecordFilter
	 * @param identifier
	 * @return the filtered records of the series between start and end
	 */
	public static List<StatisticalRecord> getFilteredFromTimeSeries(
		final LightweightTimeSeries series, 
		final long start, 
		final long end, 
		final StatisticalRecordFilterInterface statisticalRecordFilter, 
		final UniqueMeasureIdentifierInterface identifier) {
		
		
		List<StatisticalRecord> ret = series.get(start, end);
		if (statisticalRecordFilter != null) {
			// Granularity follows the series resolution, e.g. a resolution of 60000 gives
			// ONE_MINUTE.
			ret = filter(ret, statisticalRecordFilter, identifier, 
				StatisticalRecord.Granularity.fromInterval(series.getResolution()));
		}
		
		return ret;
	}

}
