package com.dynatrace.diagnostics.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * A union of intervals [start, end) of longs (e.g. times in ms); overlapping or touching intervals
 * merge, so time covered twice counts once.
 */
public class LongIntervalSet {

	/** start -> end of disjoint intervals */
	private final TreeMap<Long, Long> intervals = new TreeMap<Long, Long>();

	public void add(long start, long end) {
		if (end <= start) {
			return;
		}
		Map.Entry<Long, Long> before = intervals.floorEntry(start);
		if (before != null && before.getValue() >= start) {
			start = before.getKey();
			end = Math.max(end, before.getValue());
			intervals.remove(before.getKey());
		}
		Map.Entry<Long, Long> next = intervals.ceilingEntry(start);
		while (next != null && next.getKey() <= end) {
			end = Math.max(end, next.getValue());
			intervals.remove(next.getKey());
			next = intervals.ceilingEntry(start);
		}
		intervals.put(start, end);
	}

	/**
	 * @return the total length covered
	 */
	public long getSize() {
		long size = 0;
		for (Map.Entry<Long, Long> interval : intervals.entrySet()) {
			size += interval.getValue() - interval.getKey();
		}
		return size;
	}

	/**
	 * @return the set of the parts covered by both sets
	 */
	public LongIntervalSet intersect(LongIntervalSet other) {
		LongIntervalSet result = new LongIntervalSet();
		for (Map.Entry<Long, Long> interval : intervals.entrySet()) {
			long start = interval.getKey();
			long end = interval.getValue();
			// the other set's intervals that may overlap [start, end)
			Long from = other.intervals.floorKey(start);
			for (Map.Entry<Long, Long> o : other.intervals.subMap(from != null ? from : start, true, end, false).entrySet()) {
				result.add(Math.max(start, o.getKey()), Math.min(end, o.getValue()));
			}
		}
		return result;
	}
}
