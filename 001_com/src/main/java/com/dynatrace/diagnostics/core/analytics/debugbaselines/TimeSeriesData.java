/*
 * Stores one measure's raw values in two parallel growable arrays, values and timestamps, whose
 * first count slots hold data. Running min, max and sum are kept as values are appended. Single
 * values, min/max/count/sum summaries expanded by MinMaxAvgInterpolator, and StatisticalRecords
 * all end in addValue, which grows the arrays when needed. The data can be reordered by timestamp,
 * summarised as one StatisticalRecord, or fed into a Percentiles.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeSeriesData {
	/**
	 * Starting length of both arrays in the no-argument constructor.
	 */
	private static int initialCapacity = 64;
	private double[] values;
	private long[] timestamps;
	private int count;
	private double min;
	private double max;
	private double sum;
	
	public TimeSeriesData() {
		values = new double[initialCapacity];
		timestamps = new long[initialCapacity];
		count = 0;
		// Sentinels chosen so that the first added value replaces both min and max.
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		sum = 0.0;
	}

	/**
	 * Adopts the caller's arrays without copying and treats all their slots as data. min, max and
	 * sum are taken as given, not recomputed, and the asserts run only when assertions are
	 * enabled.
	 */
	public TimeSeriesData(double[] values, long[] timestamps, double min, double max, double sum) {
		assert values != null;
		assert timestamps != null;
		assert values.length == timestamps.length;
		this.values = values;
		this.timestamps = timestamps;
		this.min = min;
		this.max = max;
		this.sum = sum;
		count = values.length;
	}

	/**
	 * Returns the backing array itself, which may be longer than the data; only indices below
	 * getCount() are valid.
	 */
	public double[] getValues() {
		return values;
	}

	/**
	 * Parallel to getValues and with the same layout: only indices below getCount() are valid.
	 */
	public long[] getTimestamps() {
		return timestamps;
	}

	public int getCount() {
		return count;
	}

	public double getMax() {
		return max;
	}
	
	public double getMin() {
		return min;
	}
	
	public double getSum() {
		return sum;
	}

	public void add(double value, long timestamp) {
		ensureCapacity(count + 1);
		addValue(value, timestamp);
	}

	/**
	 * Presizes for count more values, then appends each value the interpolator emits with the
	 * shared timestamp. addValue still checks capacity for each value, so the arrays grow
	 * correctly whatever number of values is emitted.
	 */
	public void add(double min, double max, int count, double sum, final long timestamp) {
		if (count < 1) return;
		ensureCapacity(this.count + count);
		MinMaxAvgInterpolator interpolator = new MinMaxAvgInterpolator();
		interpolator.interpolate(sum, count, min, max, new MinMaxAvgInterpolator.ValueCallback() {
			@Override
			public void processValue(double value) {
				addValue(value, timestamp);
			}
		});
	}

	public void add(StatisticalRecord... records) {
		int totalCount = 0;
		for (StatisticalRecord statRec : records)
			totalCount += statRec.getCount();
		ensureCapacity(this.count + totalCount);
		// A record with count 1 contributes its average directly, which equals its single value;
		// every other record goes through the interpolator.
		for (StatisticalRecord statRec : records)
			if (statRec.getCount() == 1) addValue(statRec.getAvg(), statRec.getTimestamp());
			else {
				final long timestamp = statRec.getTimestamp();
				MinMaxAvgInterpolator interpolator = new MinMaxAvgInterpolator();
				interpolator.interpolate(statRec.getSum(), statRec.getCount(), statRec.getMin(), statRec.getMax(), new MinMaxAvgInterpolator.ValueCallback() {
					@Override
					public void processValue(double value) {
						addValue(value, timestamp);
					}
				});
			}
	}

	private void addValue(double value, long timestamp) {
		ensureCapacity(count + 1);
		values[count] = value;
		timestamps[count] = timestamp;
		++count;
		sum += value;
		min = Math.min(min, value);
		max = Math.max(max, value);
	}

	/**
	 * Sorts values and timestamps together by wrapping each pair. The sort is stable, and min, max
	 * and sum stay unchanged.
	 */
	public void sortValuesByTimestamp() {
		List<ValueWrapper> data = New.ArrayList(count);
		for (int i = 0; i < count; ++i)
			data.add(new ValueWrapper(values[i], timestamps[i]));
		Collections.sort(data, ValueWrapper.timestampComparator);
		for (int i = 0; i < count; ++i) {
			ValueWrapper w = data.get(i);
			values[i] = w.value;
			timestamps[i] = w.timestamp;
		}
	}

	/**
	 * The timestamp is that of the last slot, which is the newest only after sortValuesByTimestamp
	 * or in-order appends. An empty series yields count 0 and timestamp 0, and all values are
	 * narrowed to float.
	 */
	public StatisticalRecord toStatisticalRecord() {
		long timestamp = count > 0 ? timestamps[count - 1] : 0;
		return new DefaultTimeSeriesRecord((float)min, (float)max, (float)sum, count, timestamp);
	}

	public Percentiles getPercentiles() {
		Percentiles percentiles = new Percentiles();
		for (int i = 0; i < count; ++i)
			percentiles.add(values[i]);
		return percentiles;
	}

	/**
	 * Grows both arrays to the larger of 1.5 times the current length and the requested size,
	 * copying only the valid prefix. Example: a length of 64 grows to 96 for a request of 65 but
	 * to 200 for a request of 200. Arrays of length 0 or 1 rely on the requested size, since 0*3/2
	 * is 0 and 1*3/2 is 1.
	 */
	private void ensureCapacity(int requestedCapacity) {
		int capacity = values.length; //could be also timestamps.length. Shouldn't influence anything
		if (requestedCapacity > capacity) {
			int newCapacity = Math.max(capacity * 3/2, requestedCapacity);
			double[] newValues = new double[newCapacity];
			long[] newTimestamps = new long[newCapacity];
			System.arraycopy(values, 0, newValues, 0, count);
			System.arraycopy(timestamps, 0, newTimestamps, 0, count);
			values = newValues;
			timestamps = newTimestamps;
		}
	}

	private static class ValueWrapper {
		private double value;
		private long timestamp;

		ValueWrapper(double value, long timestamp) {
			this.value = value;
			this.timestamp = timestamp;
		}

		static final Comparator<ValueWrapper> timestampComparator = new Comparator<ValueWrapper>() {
			@Override
			public int compare(ValueWrapper o1, ValueWrapper o2) {
				return o1.timestamp < o2.timestamp? -1 : o1.timestamp > o2.timestamp? 1 : 0;
			}
		};
	}
}
