package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class is thread-safe. However, the problem here is how to solve the following problem: S1 calls getStartTime() S2 calls getEndTime() S1 calls
 * methods X, which manipulates data, which in turn affects the value that getEndTime() would return.
 * 
 * Suggested concept: support locking of the collection from the user and require it in methods that need to return correct results. Client must unlock the
 * sequence after usage. The locking will be reenterant, client may nest locks.
 * 
 * This would be done via methods and wrappers around synchronized() blocks. Another solution are read/write locks, allowing concurrent reading and single
 * manipulation. However, this is overkill as well, because typically multiple getters would need to be called anyway, opposed to multiple setters.
 * 
 */

public class UncachedStatisticalRecordSequence implements StatisticalRecordSequence {

	/**
	 * 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The comparator to compare by TimeStamp.
	 */
	private final static transient TimeSeriesRecordComparator COMPARATOR = new TimeSeriesRecordComparator();

	/**
	 * A mutex allowing synchronization (serialization) of method calls on this instance. When one thread holds the mutex, no other thread can enter a
	 * synchronized method or block with the same mutex.
	 * 
	 */
	private final Object mutex = new Object();

	/**
	 * The values, stored in records (which contain primarily timestamp and a value).
	 */
	private List<StatisticalRecord> records = new ArrayList<StatisticalRecord>();

	/**
	 * Constructor. Consistency.
	 */
	public UncachedStatisticalRecordSequence() {
	}

	/**
	 * Constructor. Consistency.
	 * 
	 * @param records
	 *            the initial sequence to be wrapped, not null. Are not checked for parallelism in order to save performance.
	 */
	public UncachedStatisticalRecordSequence(List<StatisticalRecord> records) {
		// The list is wrapped, not copied, so later changes through the caller's reference show up
		// in this sequence, and sorting here reorders the caller's list.
		this.records = records;
	}

	@Override
	public List<StatisticalRecord> getRecordsAsShallowCopy() {
		synchronized (mutex) {
			return new ArrayList<StatisticalRecord>(records);
		}
	}

	@Override
	public List<StatisticalRecord> getRecordsAsShallowCopy(long startTime, long endTime) {
		// Both bounds are inclusive. Matching records are gathered in current list order and are
		// not sorted here.
		List<StatisticalRecord> portion = new ArrayList<StatisticalRecord>();

		synchronized (mutex) {
			for (StatisticalRecord record : records) {
				if (record.getTimestamp() >= startTime && record.getTimestamp() <= endTime) {
					portion.add(record);
				}
			}
		}

		return portion;
	}

	@Override
	public StatisticalRecordSequence getSubset(long startTime, long endTime) {
		// The range is copied under the lock into a new list owned only by the new sequence, so
		// sorting the subset leaves this sequence's order unchanged.
		List<StatisticalRecord> timeSeriesRecords = getRecordsAsShallowCopy(startTime, endTime);
		StatisticalRecordSequence statisticalRecordSequence = new UncachedStatisticalRecordSequence(timeSeriesRecords);
		statisticalRecordSequence.sortByTimestamp();
		return statisticalRecordSequence;
	}

	@Override
	public void add(StatisticalRecord statisticalRecord, boolean sortAfterAdd) {
		// Adding and sorting happen in one synchronized block, so no other locking reader sees the
		// new record before the list is reordered.
		synchronized (mutex) {
			records.add(statisticalRecord);
			if (sortAfterAdd) {
				sortByTimestampInternally();
			}
		}
	}

	@Override
	public void addAll(Collection<StatisticalRecord> statisticalRecords, boolean sortAfterAdd) {
		synchronized (mutex) {
			records.addAll(statisticalRecords);
			if (sortAfterAdd) {
				sortByTimestampInternally();
			}
		}
	}

	@Override
	public double max(ValueType valueType) {
		// NaN means no value has been seen yet. NaN entries are skipped, so an empty or all-NaN
		// sequence returns NaN.
		double maxValue = Double.NaN;
		synchronized (mutex) {
			for (StatisticalRecord record : records) {
				double value = record.getByValueType(valueType);
				if (!Double.isNaN(value)) {
					if (Double.isNaN(maxValue))
						maxValue = value;
					else
						maxValue = Math.max(maxValue, value);
				}
			}
		}
		return maxValue;
	}

	@Override
	public double min(ValueType valueType) {
		// Math.min takes the first real value because the start value is Double.MAX_VALUE. If the
		// start value survives the loop, no value was found and NaN is returned.
		double minValue = Double.MAX_VALUE;
		synchronized (mutex) {
			for (StatisticalRecord record : records) {
				double value = record.getByValueType(valueType);
				if (!Double.isNaN(value)) {
					minValue = Math.min(minValue, value);
				}
			}
		}
		if (minValue == Double.MAX_VALUE)
			minValue = Double.NaN;
		return minValue;
	}

	@Override
	public double avg(ValueType valueType) {
		// NaN values are left out of both the sum and the count. For example, 2, NaN and 4 average
		// to 3. An empty or all-NaN sequence gives NaN.
		double avgValue = Double.NaN;
		synchronized (mutex) {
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
				if (count > 0)
					avgValue /= count;
				else
					avgValue = Double.NaN;
			}
		}
		return avgValue;
	}

	@Override
	public double sum(ValueType valueType) {
		// An empty sequence gives NaN, but a non-empty sequence holding only NaN values gives 0.
		double sum = Double.NaN;
		synchronized (mutex) {
			if (!records.isEmpty()) {
				sum = 0;
				for (StatisticalRecord record : records) {
					double value = record.getByValueType(valueType);
					if (!Double.isNaN(value)) {
						sum += value;
					}
				}
			}
		}
		return sum;
	}

	/**
	 * Sums up the counts of all records; returns -1 if the sequence is empty.
	 * 
	 */
	@Override
	public int count() {
		// Counts are summed as an int, so a very large total wraps around.
		int count = -1;
		synchronized (mutex) {
			if (!records.isEmpty()) {
				count = 0;
				for (StatisticalRecord record : records) {
					count += record.getCount();
				}
			}
		}
		return count;
	}

	@Override
	public void sortByTimestamp() {
		synchronized (mutex) {
			sortByTimestampInternally();
		}
	}

	/**
	 * Sorts the internal list representation of the records, always in strict ascending order using {@link #COMPARATOR}.
	 * 
	 */
	private void sortByTimestampInternally() {
		Collections.sort(records, COMPARATOR);
	}

	@Override
	public StatisticalRecord first() {
		StatisticalRecord timeSeriesRecord;
		synchronized (mutex) {
			// This is the earliest record only if the list is sorted. After add(..., false) it is
			// simply the first one inserted, and the same holds for last().
			timeSeriesRecord = records.isEmpty() ? null : records.get(0);
		}
		return timeSeriesRecord;
	}

	@Override
	public StatisticalRecord last() {
		StatisticalRecord timeSeriesRecord;
		synchronized (mutex) {
			timeSeriesRecord = records.isEmpty() ? null : records.get(records.size() - 1);
		}
		return timeSeriesRecord;
	}

	@Override
	public int trim(long startTime, long endTime) {
		int removed = 0;
		synchronized (mutex) {
			Iterator<StatisticalRecord> iterator = records.iterator();
			while (iterator.hasNext()) {
				StatisticalRecord record = iterator.next();
				if (record.getTimestamp() < startTime || record.getTimestamp() > endTime) {
					iterator.remove();
					removed++;
				}
			}
		}
		return removed;
	}

	@Override
	public int remove(long startTime, long endTime) {
		int removed = 0;
		synchronized (mutex) {
			Iterator<StatisticalRecord> iterator = records.iterator();
			while (iterator.hasNext()) {
				StatisticalRecord record = iterator.next();
				if (record.getTimestamp() >= startTime && record.getTimestamp() <= endTime) {
					iterator.remove();
					removed++;
				}
			}
		}
		return removed;
	}

	@Override
	public int retain(long startTime, long endTime) {
		int removed = 0;
		synchronized (mutex) {
			Iterator<StatisticalRecord> iterator = records.iterator();
			while (iterator.hasNext()) {
				StatisticalRecord record = iterator.next();
				if (record.getTimestamp() < startTime || record.getTimestamp() > endTime) {
					iterator.remove();
					removed++;
				}
			}
		}
		return removed;
	}

	@Override
	public int retainAfter(long timestamp) {
		int removed = 0;
		synchronized (mutex) {
			Iterator<StatisticalRecord> iterator = records.iterator();
			while (iterator.hasNext()) {
				StatisticalRecord record = iterator.next();
				if (record.getTimestamp() < timestamp) {
					iterator.remove();
					removed++;
				}
			}
		}
		return removed;
	}

	@Override
	public long getStartTime() {
		// Start and end time each take the lock separately, so a change between the two calls can
		// make them disagree, as the class comment describes.
		StatisticalRecord first = first();
		if (first != null)
			return first.getTimestamp();
		else
			return -1;
	}

	@Override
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
		// Either getter returning -1 means the sequence is empty, which gives 0. A single record
		// also gives 0.
		if (startTime > -1 && endTime > -1)
			return endTime - startTime;
		else
			return 0;
	}

	@Override
	public int size() {
		return records.size();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality depend on content and order, so the same records in a different order
		// are not equal.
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
		UncachedStatisticalRecordSequence other = (UncachedStatisticalRecordSequence) obj;
		if (records == null) {
			if (other.records != null)
				return false;
		} else if (!records.equals(other.records))
			return false;
		return true;
	}

	@Override
	public void clear() {
		synchronized (mutex) {
			records.clear();
		}
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}
}
