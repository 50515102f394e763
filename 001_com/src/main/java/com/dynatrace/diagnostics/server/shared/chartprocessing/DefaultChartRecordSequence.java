/*
 * Keeps chart records in one list whose order its owner controls: records are appended as given
 * and are sorted with ChartRecordComparator only when a caller asks. Range lookups come in three
 * forms. subset and getSortedSubset scan every record with inclusive bounds, while getView assumes
 * the list is sorted by X and returns a live sublist. put splices another sequence onto this one
 * after trimming the overlap, and equality and hashing follow the record list.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DefaultChartRecordSequence<T> implements ChartRecordSequence<T> {

	private static final long serialVersionUID = 1L;

	private static final ChartRecordComparator comparator = new ChartRecordComparator();
	private List<ChartRecord<T>> records;

	public DefaultChartRecordSequence() {
		records = new ArrayList<>(0);
	}

	public DefaultChartRecordSequence(int initialCapacity) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("'size' < 0.");
		}

		records = new ArrayList<>(initialCapacity);
	}

	public DefaultChartRecordSequence(List<ChartRecord<T>> chartRecords) {
		// The given list is stored as is, not copied, so later changes through either reference
		// show in both; getAll likewise exposes this list.
		records = chartRecords;
	}

	@Override
	public void addChartRecord(ChartRecord<T> record, boolean needsSorting) {
		records.add(record);
		// Passing false lets a caller add many records and sort only once at the end.
		if (needsSorting) {
			sort();
		}
	}

	@Override
	public void addChartRecords(List<ChartRecord<T>> records, boolean needsSorting) {
		this.records.addAll(records);
		if (needsSorting) {
			sort();
		}
	}

	@Override
	public void sort() {
		Collections.sort(records, comparator);
	}

	@Override
	public List<ChartRecord<T>> getAll() {
		return records;
	}

	@Override
	public ChartRecord<T> getFirst() {
		return (records.isEmpty() ? null : records.get(0));
	}

	@Override
	public ChartRecord<T> getLast() {
		return (records.isEmpty() ? null : records.get(records.size() - 1));
	}

	@Override
	public List<ChartRecord<T>> subset(long start, long end) {
		List<ChartRecord<T>> subset = new ArrayList<>();
		for (ChartRecord<T> record : records) {
			if (record.getX() >= start && record.getX() <= end) {
				subset.add(record);
			}
		}
		return subset;
	}

	@Override
	public int size() {
		return records.size();
	}

	@Override
	public void put(ChartRecordSequence<T> series) {
		ChartRecord<T> start = getFirst();
		ChartRecord<T> appendStart = series.getFirst();

		if (start != null && appendStart != null) {
			// Keeps only the existing records that isWithin places between this sequence's first X
			// and the appended sequence's first X, dropping anything beyond where the new data
			// begins.
			clamp(start.getX(), appendStart.getX());

			// check if we have duplicate
			if (!records.isEmpty()) {
				ChartRecord<T> lastElem = records.get(records.size() - 1);
				// If the remaining last record has the same X as the first appended one, it is
				// removed so the incoming record takes its place instead of appearing twice.
				if (lastElem.getX() == appendStart.getX()) {
					records.remove(lastElem);
				}
			}
		}

		records.addAll(series.getAll());
	}

	@Override
	public void clamp(long start, long end) {
		for (Iterator<ChartRecord<T>> iterator = records.iterator(); iterator.hasNext(); ) {
			ChartRecord<T> chartRecord = iterator.next();
			if (!chartRecord.isWithin(start, end)) {
				iterator.remove();
			}
		}
	}

	@Override
	public SortedSet<ChartRecord<T>> getSortedSubset(long start, long end) {
		// The TreeSet orders records by their natural ordering and keeps only one of any records
		// that compare as equal.
		SortedSet<ChartRecord<T>> subset = new TreeSet<>();
		for (ChartRecord<T> record : records) {
			long x = record.getX();
			if (x >= start && x <= end) {
				subset.add(record);
			}
		}
		return subset;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((records == null) ? 0 : records.hashCode());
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
		DefaultChartRecordSequence<?> other = (DefaultChartRecordSequence<?>) obj;
		if (records == null) {
			if (other.records != null) {
				return false;
			}
		} else if (!records.equals(other.records)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public List<ChartRecord<T>> getView(long fromTs, long toTs) {
		if (!records.isEmpty()) {
			int fromIdx = 0;
			int toIdx = records.size();

			// find lower bound
			for (; fromIdx < toIdx && fromTs > records.get(fromIdx).getX(); ++fromIdx) {
				;
			}

			// find upper bound
			for (; toIdx > 0 && toTs <= records.get(toIdx - 1).getX(); --toIdx) {
				;
			}

			if (fromIdx >= 0 && toIdx > 0 && toIdx - fromIdx > 0) {
				// The sublist is backed by records, so a structural change to this sequence
				// afterwards invalidates it.
				return records.subList(fromIdx, toIdx);
			}
		}

		return Collections.emptyList();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DefaultChartRecordSequence [chartRecords=");
		builder.append(records);
		builder.append("]");
		return builder.toString();
	}

}
