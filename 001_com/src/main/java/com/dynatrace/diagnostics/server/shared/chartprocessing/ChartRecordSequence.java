package com.dynatrace.diagnostics.server.shared.chartprocessing;

import java.util.List;
import java.util.Set;

public interface ChartRecordSequence<T> {
	List<ChartRecord<T>> subset(long startTime, long endTime);

	List<ChartRecord<T>> getAll();

	ChartRecord<T> getFirst();

	ChartRecord<T> getLast();

	/**
	 * The presorted flag is supplied by the caller and describes the given record.
	 */
	void addChartRecord(ChartRecord<T> chartRecord, boolean presorted);

	/**
	 * Batch form of addChartRecord, with one presorted flag for the whole list.
	 */
	void addChartRecords(List<ChartRecord<T>> chartRecords, boolean presorted);

	/**
	 * This returns a Set, unlike subset and getView, so equal records appear only once.
	 */
	Set<ChartRecord<T>> getSortedSubset(long timestamp1, long timestamp2);

	/**
	 * Sorts the underlying records in place (in the same underlying datastore).
	 */
	void sort();

	int size();

	/**
	 * Puts all records from the given sequence into this chart record sequence.
	 * If this instance is sorted, this operation should preserve the sorting order.
	 */
	void put(ChartRecordSequence<T> records);

	/**
	 * Restricts the records of this sequence to the given interval.
	 *
	 * @param startTime the start timestamp of the clamping interval (inclusive)
	 * @param endTime   the end timestamp of the clamping interval (inclusive)
	 */
	void clamp(long startTime, long endTime);

	boolean isEmpty();

	/**
	 * Returns the records between the given timestamps, as an alternative to {@link #subset(long, long)}.
	 */
	List<ChartRecord<T>> getView(long startTime, long endTime);
}
