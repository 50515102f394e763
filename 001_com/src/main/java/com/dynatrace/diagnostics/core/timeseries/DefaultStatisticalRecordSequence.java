/*
 * Holds a list of statistical records and offers range queries, removals and aggregates by value
 * type. The list is not kept sorted: add and addAll sort only when asked. first, last,
 * getStartTime and getEndTime read the ends of the list, so they return the earliest and latest
 * timestamps only after a sort. No method locks.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultStatisticalRecordSequence implements StatisticalRecordSequence {
	private static final long serialVersionUID = 1L;
	
	private static final transient TimeSeriesRecordComparator timestampComparator = new TimeSeriesRecordComparator();

	private List<StatisticalRecord> records;

	public DefaultStatisticalRecordSequence() {
		this.records = new ArrayList<StatisticalRecord>();
	}
	
	public DefaultStatisticalRecordSequence(int capacity) {
		this.records = new ArrayList<StatisticalRecord>(capacity);
	}
	
	/**
	 * The given list is used as is, not copied, so changes made through either reference show up
	 * in the other.
	 */
	public DefaultStatisticalRecordSequence(List<StatisticalRecord> recordList) {
		if (recordList == null)
			throw new IllegalArgumentException("'records' is null.");
		
		this.records = recordList;
	}

	@Override
	public List<StatisticalRecord> getRecordsAsShallowCopy() {
		// Returns a new list holding the same record objects; changes to the list leave this sequence as it is.
		return new ArrayList<StatisticalRecord>(this.records);
	}
	
	@Override
	public List<StatisticalRecord> getRecordsAsShallowCopy(long startTimestamp, long endTimestamp) {
		List<StatisticalRecord> requestedRecords = new ArrayList<StatisticalRecord>();
		
		for (StatisticalRecord rec : this.records) {
			if (rec.getTimestamp() >= startTimestamp && rec.getTimestamp() < endTimestamp)
				requestedRecords.add(rec);
		}
		
		return requestedRecords;
	}

	@Override
	public StatisticalRecordSequence getSubset(long startTimestamp, long endTimestamp) {
		List<StatisticalRecord> requestedRecords = getRecordsAsShallowCopy(startTimestamp, endTimestamp);
		
		StatisticalRecordSequence subSet = new DefaultStatisticalRecordSequence(requestedRecords);
		subSet.sortByTimestamp();
		
		return subSet;
	}
	
	@Override
	public void add(StatisticalRecord record, boolean sortRecords) {
		this.records.add(record);
		
		if (sortRecords)
			sortRecords();
	}
	
	@Override
	public void addAll(Collection<StatisticalRecord> records, boolean sortRecords) {
		this.records.addAll(records);
		
		if (sortRecords)
			sortRecords();
	}
	
	@Override
	public void sortByTimestamp() {
		sortRecords();
	}
	
	private void sortRecords() {		
		Collections.sort(this.records, timestampComparator);
	}
	
	@Override
	public StatisticalRecord first() {
		return (this.records.isEmpty() ? null : this.records.get(0));
	}

	@Override
	public StatisticalRecord last() {
		return (this.records.isEmpty() ? null : this.records.get(this.records.size() - 1));
	}	
	
	@Override
	public int trim(long startTimestamp, long endTimestamp) {
		int numberOfRemovedItems = 0;
		
		Iterator<StatisticalRecord> it = records.iterator();
		while (it.hasNext()) {
			StatisticalRecord nextRec = it.next();
			if (nextRec.getTimestamp() < startTimestamp || nextRec.getTimestamp() > endTimestamp) {
				it.remove();
				numberOfRemovedItems++;
			}
		}
		
		return numberOfRemovedItems;
	}
	
	@Override
	public int remove(long startTimestamp, long endTimestamp) {
		int numberOfRemovedItems = 0;
		
		Iterator<StatisticalRecord> it = records.iterator();
		while (it.hasNext()) {
			StatisticalRecord nextRec = it.next();
			if (nextRec.getTimestamp() >= startTimestamp && nextRec.getTimestamp() <= endTimestamp) {
				it.remove();
				numberOfRemovedItems++;
			}
		}
		
		return numberOfRemovedItems;
	}	
	
	@Override
	public int retain(long startTimestamp, long endTimestamp) {
		int numberOfRemovedItems = 0;
		
		Iterator<StatisticalRecord> it = records.iterator();
		while (it.hasNext()) {
			StatisticalRecord nextRec = it.next();
			if (nextRec.getTimestamp() < startTimestamp || nextRec.getTimestamp() > endTimestamp) {
				it.remove();
				numberOfRemovedItems++;
			}
		}
		
		return numberOfRemovedItems;
	}

	@Override
	public int retainAfter(long timestamp) {
		int numberOfRemovedItems = 0;
		
		Iterator<StatisticalRecord> it = records.iterator();
		while (it.hasNext()) {
			StatisticalRecord nextRec = it.next();
			if (nextRec.getTimestamp() < timestamp) {
				it.remove();
				numberOfRemovedItems++;
			}
		}		
		
		return numberOfRemovedItems;
	}	
	
	
	@Override
	public long getStartTime() {
		StatisticalRecord startRec = first();
		if (startRec != null)
			return startRec.getTimestamp();
		else
			return -1;
	}

	@Override
	public long getEndTime() {
		StatisticalRecord endRec = last();
		if (endRec != null)
			return endRec.getTimestamp();
		else
			return -1;
	}
	
	/**
	 * Returns -1 when the sequence is empty. For example, sorted records at 1000 and 4000 give
	 * 3000, and a single record gives 0.
	 */
	public long getDuration() {
		long start = getStartTime();
		long end = getEndTime();
		
		if (start > -1 && end > -1)
			return end - start;
		else 
			return -1l;
	}

	@Override
	public int size() {
		return this.records.size();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality follow the list contents in order, so the same records in a different
		// order are unequal.
		result = prime * result + records.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class check, so an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass())
			return false;
		DefaultStatisticalRecordSequence other = (DefaultStatisticalRecordSequence) obj;
		if (!records.equals(other.records))
			return false;
		return true;
	}

	@Override
	public void clear() {
		this.records.clear();
	}

	@Override
	public boolean isEmpty() {
		return (this.size() == 0);
	}

	@Override
	public double max(ValueType valueType) {
		// Each aggregate builds a new UnsynchedStatisticalRecordSequence over this records list
		// and delegates the calculation to it.
		return new UnsynchedStatisticalRecordSequence(records).max(valueType);
	}

	@Override
	public double min(ValueType valueType) {
		return new UnsynchedStatisticalRecordSequence(records).min(valueType);
	}

	@Override
	public double avg(ValueType valueType) {
		return new UnsynchedStatisticalRecordSequence(records).avg(valueType);
	}

	@Override
	public double sum(ValueType valueType) {
		return new UnsynchedStatisticalRecordSequence(records).sum(valueType);
	}

	@Override
	public int count() {
		return new UnsynchedStatisticalRecordSequence(records).count();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UnsynchedStatisticalRecordSequence [records=");
		builder.append(records);
		builder.append("]");
		return builder.toString();
	}



}
