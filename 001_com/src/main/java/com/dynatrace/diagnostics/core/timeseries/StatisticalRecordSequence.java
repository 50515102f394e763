package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.TimeframeAware;

import java.util.Collection;
import java.util.List;

/**
 * A sequence of {@link StatisticalRecord}s
 * 
 * Further it is {@link TimeframeAware} as from and to timestamps are required 
 * for all timeseries-queries etc.
 */
public interface StatisticalRecordSequence extends TimeframeAware {
	
	/**
	 * Returns a shallow copy of all records in this sequence
	 */
	List<StatisticalRecord> getRecordsAsShallowCopy();
	
	/**
	 * @param from start timestamp
	 * @param to end timestamp
	 * @return a shallow copy of all records in this sequence from 'from' to 'to'
	 */
	List<StatisticalRecord> getRecordsAsShallowCopy(final long from, final long to);
	
	/**
	 * Creates a new sequence object containing records between from and to
	 * @param from minimum timestamp
	 * @param to maximum timestamp
	 * @return object containing the intermediary records.
	 */
	StatisticalRecordSequence getSubset(final long from, final long to);

	/**
	 * Appends the given record to the end of the list.
	 * @param addNormalized if TRUE, the record is normalized when added, else it is
	 * expected to be normalized already
	 */
	void add(StatisticalRecord record, final boolean addNormalized);
	
	/**
	 * Appends the given collection of records to the end of the list.
	 */
	void addAll(Collection<StatisticalRecord> records, final boolean addNormalized);
	
	/**
	 * Ensures that records are sorted by their timestamp.
	 */
	void sortByTimestamp();
	
	/**
	 * @return the first record in this record set
	 */
	StatisticalRecord first();
	
	/**
	 * @return the last record in this record set
	 */
	StatisticalRecord last();
	
	/**
	 * Trims this record set so that all records are inside the given timeframe
	 */
	int trim(final long from, final long to);
	
	/** removes the given range of values */
	int remove(final long from, final long to);

	/** removes everything but the given range of values */
	int retain(final long from, final long to);

	/** retains only records with timestamps after the given point in time */
	int retainAfter(long timestamp);
	
	int size();

	double max(ValueType valueType);

	double min(ValueType valueType);

	double avg(ValueType valueType);

	double sum(ValueType valueType);

	/** the sum of the record counts, -1 if the sequence is empty */
	int count();
	
	void clear();
	
	boolean isEmpty();

}
