package com.dynatrace.diagnostics.browser.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * A union of half-open intervals [start, end); overlapping intervals count once.
 */
public class IntervalSet {

	/** start -> end of disjoint, non-touching intervals */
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
}
