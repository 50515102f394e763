/*
 * Holds a list of statistical records and answers range queries, aggregates and removals on it
 * without any locking, so an instance must stay on one thread or be guarded by the caller. Records
 * stay in insertion order unless add or addAll is called with sortAfterAdd, or sortByTimestamp
 * runs. The methods first, last, getStartTime, getEndTime and getDuration read the two ends of the
 * list, so they only give the time bounds after such a sort. Aggregates skip NaN values and report
 * NaN, or -1 for count, when nothing is there.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UnsynchedStatisticalRecordSequence implements StatisticalRecordSequence {

	/**
	 * 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The comparator to compare by TimeStamp.
	 */
	private final static transient TimeSeriesRecordComparator COMPARATOR = new TimeSeriesRecordComparator();

	/**
	 * The values, stored in records (which contain primarily timestamp and a value).
	 */
	private List<StatisticalRecord> records = null;

	/**
	 * Constructor. Consistency.
	 */
	public UnsynchedStatisticalRecordSequence() {
		records = new ArrayList<StatisticalRecord>();
	}

	/**
	 * Constructor. Consistency.
	 */
	public UnsynchedStatisticalRecordSequence(int size) {
		records = new ArrayList<StatisticalRecord>(size);
	}

	/**
	 * Constructor. Consistency.
	 * 
	 * @param records
	 *            the initial sequence to be wrapped, not null.
	 */
	public UnsynchedStatisticalRecordSequence(List<StatisticalRecord> records) {
		if (records == null)
			throw new IllegalArgumentException("'records' is null.");
		// The list is wrapped, not copied, so changes the caller makes to it afterwards show up in
		// this sequence, and changes made here show up in the caller's list.
		this.records = records;
	}

	/**
	 * Make sure not to alter this list. Returns the internal list itself, not a copy.
	 * 
	 * @return the internal list of records
	 * 
	 */
	public List<StatisticalRecord> getRecordsAsShallowCopy() {
		return records;
	}

	/**
	 * Returns a newly allocated list with the result set. Does not sort this list.
	 * 
	 * @param startTime
	 *            the start of the range. Will include records whose timestamps are identical.
	 * @param endTime
	 *            the end of the range. Will include records whose timestamps are identical.
	 */
	public List<StatisticalRecord> getRecordsAsShallowCopy(long startTime, long endTime) {
		List<StatisticalRecord> portion = new ArrayList<StatisticalRecord>();

		// Matching records keep their current list order; getSubset sorts them afterwards.
		for (StatisticalRecord record : records) {
			if (record.getTimestamp() >= startTime && record.getTimestamp() <= endTime) {
				portion.add(record);
			}
		}

		return portion;
	}

	public StatisticalRecordSequence getSubset(long startTime, long endTime) {
		List<StatisticalRecord> timeSeriesRecords = getRecordsAsShallowCopy(startTime, endTime);
		// The filtered list is freshly built, so sorting the subset leaves this sequence's own
		// order untouched.
		StatisticalRecordSequence statisticalRecordSequence = new UnsynchedStatisticalRecordSequence(timeSeriesRecords);
		statisticalRecordSequence.sortByTimestamp();
		return statisticalRecordSequence;
	}

	public void add(StatisticalRecord statisticalRecord, boolean sortAfterAdd) {
		records.add(statisticalRecord);
		// With sortAfterAdd false the record is appended at the end, so last() may not be the
		// latest record until sortByTimestamp is called.
		if (sortAfterAdd)
			sortByTimestampInternally();
	}

	public void addAll(Collection<StatisticalRecord> statisticalRecords, boolean sortAfterAdd) {
		records.addAll(statisticalRecords);
		if (sortAfterAdd)
			sortByTimestampInternally();
	}

	public double max(ValueType valueType) {
		double maxValue = Double.NaN;
		for (StatisticalRecord record : records) {
			double value = record.getByValueType(valueType);
			if (!Double.isNaN(value)) {
				// NaN marks that no value has been seen yet, and the first real value replaces it
				// directly, because Math.max with a NaN argument would return NaN.
				if (Double.isNaN(maxValue))
					maxValue = value;
				else
					maxValue = Math.max(maxValue, value);
			}
		}
		return maxValue;
	}

	public double min(ValueType valueType) {
		double minValue = Double.MAX_VALUE;
		for (StatisticalRecord record : records) {
			double value = record.getByValueType(valueType);
			if (!Double.isNaN(value)) {
				minValue = Math.min(minValue, value);
			}
		}
		// Double.MAX_VALUE serves as the sentinel for no values, so a true minimum equal to
		// Double.MAX_VALUE is also reported as NaN.
		if (minValue == Double.MAX_VALUE)
			minValue = Double.NaN;
		return minValue;
	}

	public double avg(ValueType valueType) {
		double avgValue = Double.NaN;
		if (!records.isEmpty()) {
			avgValue = 0d;
			int count = 0;
			for (StatisticalRecord record : records) {
				double value = record.getByValueType(valueType);
				if (!Double.isNaN(value)) {
					avgValue += value;
					count++;
				}
			}
			// NaN values count toward neither the total nor the divisor. For example, the values
			// 2, NaN and 4 give a total of 6, a count of 2 and an average of 3. If every value is
			// NaN, the result is NaN.
			if (count > 0)
				avgValue /= count;
			else
				avgValue = Double.NaN;
		}
		return avgValue;
	}

	public double sum(ValueType valueType) {
		double sum = Double.NaN;
		// An empty list gives NaN, while a non-empty list whose values are all NaN gives 0.
		if (!records.isEmpty()) {
			sum = 0;
			for (StatisticalRecord record : records) {
				double value = record.getByValueType(valueType);
				if (!Double.isNaN(value)) {
					sum += value;
				}
			}
		}
		return sum;
	}

	public int count() {
		int count = -1;
		if (!records.isEmpty()) {
			count = 0;
			for (StatisticalRecord record : records) {
				// Adds up each record's getCount rather than counting the records, so records
				// whose counts are all zero give 0, which differs from the -1 returned for an
				// empty list.
				count += record.getCount();
			}
		}
		return count;
	}

	public void sortByTimestamp() {
		sortByTimestampInternally();
	}

	/**
	 * Sorts the internal list representation of the records, always in strict ascending order using {@link #COMPARATOR}.
	 * 
	 */
	private void sortByTimestampInternally() {
		Collections.sort(records, COMPARATOR);
	}

	public StatisticalRecord first() {
		return records.isEmpty() ? null : records.get(0);
	}

	public StatisticalRecord last() {
		return records.isEmpty() ? null : records.get(records.size() - 1);
	}

	/**
	 * Does the same as retain: it drops records outside the inclusive range. For example, with the
	 * range 10 to 20, timestamps 9 and 21 are removed while 10 and 20 stay.
	 */
	public int trim(long startTime, long endTime) {
		int removed = 0;
		Iterator<StatisticalRecord> iterator = records.iterator();
		while (iterator.hasNext()) {
			StatisticalRecord record = iterator.next();
			if (record.getTimestamp() < startTime || record.getTimestamp() > endTime) {
				iterator.remove();
				removed++;
			}
		}
		return removed;
	}

	public int remove(long startTime, long endTime) {
		int removed = 0;
		Iterator<StatisticalRecord> iterator = records.iterator();
		while (iterator.hasNext()) {
			StatisticalRecord record = iterator.next();
			// The opposite of retain: it drops records inside the inclusive range and keeps those
			// outside.
			if (record.getTimestamp() >= startTime && record.getTimestamp() <= endTime) {
				iterator.remove();
				removed++;
			}
		}
		return removed;
	}

	public int retain(long startTime, long endTime) {
		int removed = 0;
		Iterator<StatisticalRecord> iterator = records.iterator();
		while (iterator.hasNext()) {
			StatisticalRecord record = iterator.next();
			if (record.getTimestamp() < startTime || record.getTimestamp() > endTime) {
				iterator.remove();
				removed++;
			}
		}
		return removed;
	}

	public int retainAfter(long timestamp) {
		int removed = 0;
		Iterator<StatisticalRecord> iterator = records.iterator();
		while (iterator.hasNext()) {
			StatisticalRecord record = iterator.next();
			// The comparison is strict, so a record stamped exactly at the given timestamp is
			// kept.
			if (record.getTimestamp() < timestamp) {
				iterator.remove();
				removed++;
			}
		}
		return removed;
	}

	public long getStartTime() {
		StatisticalRecord first = first();
		if (first != null)
			return first.getTimestamp();
		else
			return -1;
	}

	public long getEndTime() {
		StatisticalRecord last = last();
		if (last != null)
			return last.getTimestamp();
		else
			return -1;
	}

	public long getDuration() {
		long startTime = getStartTime();
		long endTime = getEndTime();
		// A value of -1 from getStartTime or getEndTime marks an empty sequence, which gives 0.
		// Sorted records from 100 to 250 give 150, and a single record gives 0.
		if (startTime > -1 && endTime > -1)
			return endTime - startTime;
		else
			return 0;
	}

	public int size() {
		return records.size();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash and equality depend on the list contents in order, so the same records in a
		// different order compare unequal, and adding records changes the hash.
		result = prime * result + ((records == null) ? 0 : records.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UnsynchedStatisticalRecordSequence other = (UnsynchedStatisticalRecordSequence) obj;
		if (records == null) {
			if (other.records != null)
				return false;
		} else if (!records.equals(other.records))
			return false;
		return true;
	}

	public void clear() {
		// Clears the wrapped list itself, so a list passed to the constructor is emptied as well.
		records.clear();
	}

	public boolean isEmpty() {
		return size() == 0;
	}
}
