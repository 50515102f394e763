package com.dynatrace.diagnostics.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * A union of intervals [start, end); overlapping or touching intervals merge, so time covered twice
 * counts once.
 */
public class IntervalSet {

	/** start -> end of disjoint intervals */
	private final TreeMap<Double, Double> intervals = new TreeMap<Double, Double>();

	public IntervalSet() {
	}

	/**
	 * @param data start and end of each interval, one after the other, as {@link #getAsArray()}
	 *            gives them
	 */
	public IntervalSet(double[] data) {
		for (int i = 0; i + 1 < data.length; i += 2) {
			add(data[i], data[i + 1]);
		}
	}

	public void add(double start, double end) {
		if (end <= start) {
			return;
		}
		Map.Entry<Double, Double> before = intervals.floorEntry(start);
		if (before != null && before.getValue() >= start) {
			start = before.getKey();
			end = Math.max(end, before.getValue());
			intervals.remove(before.getKey());
		}
		Map.Entry<Double, Double> next = intervals.ceilingEntry(start);
		while (next != null && next.getKey() <= end) {
			end = Math.max(end, next.getValue());
			intervals.remove(next.getKey());
			next = intervals.ceilingEntry(start);
		}
		intervals.put(start, end);
	}

	/** adds every interval of the other set; null adds nothing */
	public void addAll(IntervalSet other) {
		if (other == null) {
			return;
		}
		for (Map.Entry<Double, Double> interval : other.intervals.entrySet()) {
			add(interval.getKey(), interval.getValue());
		}
	}

	/**
	 * @return the total length covered
	 */
	public double getSize() {
		double size = 0;
		for (Map.Entry<Double, Double> interval : intervals.entrySet()) {
			size += interval.getValue() - interval.getKey();
		}
		return size;
	}

	/** @return the earliest start, Double.MAX_VALUE when empty */
	public double getMinStart() {
		return intervals.isEmpty() ? Double.MAX_VALUE : intervals.firstKey();
	}

	/** @return the latest end, 0 when empty */
	public double getMaxEnd() {
		return intervals.isEmpty() ? 0 : intervals.lastEntry().getValue();
	}

	/** @return start and end of each interval in ascending order */
	public double[] getAsArray() {
		double[] result = new double[intervals.size() * 2];
		int i = 0;
		for (Map.Entry<Double, Double> interval : intervals.entrySet()) {
			result[i++] = interval.getKey();
			result[i++] = interval.getValue();
		}
		return result;
	}
}
