package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers that compute time-bucket borders and downsample statistical records into those
 * buckets.
 */
public class AggregationUtils {
	/**
	 * Upper bound on the number of borders that getBuckets returns.
	 */
	public static final int MAX_BUCKET_LIMIT = 10000;

	/**
	 * Aggregates the statistics of every time segment to implement a downsampling between existing samples.
	 * 
	 * @param biggerBuckets
	 *                Time segments you want. PreConditions: buckets must contain at least two samples. Every record that is smaller than first value in buckets is ignored, same for last sample.
	 * @param originalSequence
	 *                Time series to aggregate.
	 * @param type
	 *                How to aggregate data.
	 * @return A time series which is smaller than originalSequence (from resolution viewpoint).
	 */
	public static ChartRecordSequence<Double> aggregateSequence(long[] biggerBuckets, StatisticalRecordSequence originalSequence, Aggregation type) {
		if (type == null) {
			throw new IllegalArgumentException("'aggregation' is null.");
		}
		if (originalSequence == null) {
			throw new IllegalArgumentException("'sequence' is null.");
		}
		if (biggerBuckets == null) {
			throw new IllegalArgumentException("'buckets' is null.");
		}
		// Empty solution is default.
		DefaultChartRecordSequence<Double> aggrSequence = new DefaultChartRecordSequence<Double>(biggerBuckets.length);
		// An empty bucket array or an empty sequence gives an empty result.
		if ((biggerBuckets.length == 0) || originalSequence.isEmpty()) {
			return aggrSequence; // Shortcut if not initialized yet.
		}
		int bucketIndex = 0; // I start with first bucket.
		List<StatisticalRecord> originalRecords = originalSequence.getRecordsAsShallowCopy();
		int recordIndex = 0; // I point at first record (record by record).
		// Records must be in ascending timestamp order, because this single forward pass never
		// goes back to an earlier bucket. With buckets [0, 10, 20] and records at 5, 12 and 25,
		// the record at 5 goes to 0..10 and 12 goes to 10..20. At 25 the loop stops.
		while (recordIndex < originalRecords.size()) {
			// Skip unnecessary values (that is smaller than first bucket).
			if (originalRecords.get(recordIndex).getTimestamp() < biggerBuckets[bucketIndex]) {
				recordIndex++;
				continue; // Unnecessary value. Skip record.
			}
			// In fact, I need to skip also buckets, which are also too small.
			while (biggerBuckets.length - 1 > bucketIndex && biggerBuckets[bucketIndex + 1] <= originalRecords.get(recordIndex).getTimestamp()) {
				bucketIndex++; // I jump to next bucket within each loop to find one which can cover bucket from beginning.
			}
			// The last border only closes the final bucket, so records at or after it are dropped.
			if (bucketIndex >= biggerBuckets.length - 1) {
				break; // All buckets aggregated, no other record counted.
			}
			// Parameters of current record for next loop:
			long iFrom = biggerBuckets[bucketIndex];
			long iTo = biggerBuckets[bucketIndex + 1]; // See run time precondition: Two buckets needed.
			// For Pct and Pct100 the bucket value is the median of the records' max values. The
			// result is tagged Max and carries the summed count.
			if ((type == Aggregation.Pct) || (type == Aggregation.Pct100)) { // at the moment only needed for medians
				List<Double> values = new ArrayList<Double>();
				int count = 0;
				while (recordIndex < originalRecords.size() && isWithin(originalRecords.get(recordIndex), iFrom, iTo)) {
					values.add((double) originalRecords.get(recordIndex).getMax());
					count += originalRecords.get(recordIndex).getCount();
					recordIndex++;
				} // There is no other single statistical record to be aggregated between above constraints.
				if (values.size() > 0) {
					double median = ChartSeriesUtils.computeMedian(values);
					// the median record is reported with Max aggregation
					aggrSequence.addChartRecord(new StatisticalChartRecord(iFrom, median, median, median, median, count, Aggregation.Max), false);
				}
			} else {
				// Aggregation algorithm step:
				double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY, sum = 0;
				long count = 0;
				while (recordIndex < originalRecords.size() && isWithin(originalRecords.get(recordIndex), iFrom, iTo)) {
					min = Math.min(min, originalRecords.get(recordIndex).getMin());
					max = Math.max(max, originalRecords.get(recordIndex).getMax());
					sum += originalRecords.get(recordIndex).getSum();
					count += originalRecords.get(recordIndex).getCount();
					recordIndex++;
				} // There is no other single statistical record to be aggregated between above constraints.
				// Buckets whose records add up to a count of zero give no output record, so the
				// result can have gaps and be shorter than the number of buckets.
				if (count > 0) {
					double avg = sum;
					// check for count == 0
					if (count > 0) {
						avg = sum / count;
					}
					// avg is sum over count: sums 30 and 50 with counts 3 and 2 give 80 / 5 = 16.
					aggrSequence.addChartRecord(new StatisticalChartRecord(iFrom, avg, min, max, sum, count, type), false);
				}
			}
		} // Aggregated sequence returned at this point.
		return aggrSequence;
	}

	/**
	 * Definition of records which can be aggregated together; the upper border is exclusive.
	 */
	public static boolean isWithin(StatisticalRecord record, long from, long to) {
		if (record == null) {
			throw new IllegalArgumentException("'record' is null.");
		}
		// The lower border is inclusive and the upper border is exclusive.
		return record.getTimestamp() >= from && record.getTimestamp() < to;
	}

	/**
	 * Computes the bucket borders for the given timeframe, aligned to the chart resolution.
	 */
	public static long[] getBuckets(LocationIndependentTimeframe timeFrame, long referenceTime, ChartResolution chartResolution, Calendar calendar) {
		if (calendar == null) {
			throw new IllegalArgumentException("'calendar' is null.");
		}
		if (chartResolution == null) {
			throw new IllegalArgumentException("'chartResolution' is null.");
		}
		if (timeFrame == null) {
			throw new IllegalArgumentException("'timeFrame' is null.");
		}
		// The end is pushed one interval further before rounding up, so the last border lies past
		// the timeframe end.
		long start = chartResolution.getNextLowerTimeStamp(timeFrame.getStartTime(referenceTime), calendar);
		long stopBuckets = chartResolution.getNextHigherTimeStamp(timeFrame.getEndTime(referenceTime) + chartResolution.getIntervalDurationInMillis(), calendar);
		// This is only the array capacity, and it is trimmed after the loop. With start 0, stop 40
		// and a 10 s interval it is 2 + 4 = 6.
		int maxBucketsCount = 2 + (int) ((stopBuckets - start) / chartResolution.getIntervalDurationInMillis());
		if (maxBucketsCount > MAX_BUCKET_LIMIT) {
			maxBucketsCount = MAX_BUCKET_LIMIT; // Limit current bucket size (e.g. in case request for 1 second resolution would come).
		}
		// This is reached only when stop lies before start by more than two intervals.
		if (maxBucketsCount <= 0) {
			return new long[0]; // Zero buckets.
		}
		long[] bufferBuckets = new long[maxBucketsCount];
		int bucketsCount = 0;
		long last = start;
		long nextLower = chartResolution.getNextHigherTimeStamp(start, calendar);
		// Each border follows from the previous one. The loop stops before stopBuckets or when the
		// capacity runs out.
		while (last < stopBuckets && maxBucketsCount-- > 0) {
			bufferBuckets[bucketsCount++] = last;
			last = nextLower;
			nextLower = chartResolution.getNextHigherTimeStamp(nextLower, calendar);
		}
		long[] buckets = new long[bucketsCount];
		System.arraycopy(bufferBuckets, 0, buckets, 0, bucketsCount);
		return buckets;
	}

	/**
	 * For an empty collection outside the Pct types, the result has count 0, sum and avg 0, min
	 * +infinity and max -infinity.
	 */
	public static ChartRecord<Double> aggregate(Collection<StatisticalRecord> intervalRecords, long from, Aggregation type) {
		if (type == null) {
			throw new IllegalArgumentException("'aggregation' is null.");
		}
		if (intervalRecords == null) {
			throw new IllegalArgumentException("'intervalRecords' is null.");
		}
		if ((type == Aggregation.Pct) || (type == Aggregation.Pct100)) { // at the moment only needed for medians
			List<Double> values = new ArrayList<Double>(intervalRecords.size());
			int count = 0;
			for (StatisticalRecord r : intervalRecords) {
				values.add((double) r.getMax());
				count += r.getCount();
			}
			double median = ChartSeriesUtils.computeMedian(values);
			// the median record is reported with Max aggregation
			return new StatisticalChartRecord(from, median, median, median, median, count, Aggregation.Max);
		} else {
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			double sum = 0;
			long count = 0;
			for (StatisticalRecord r : intervalRecords) {
				min = Math.min(min, r.getMin());
				max = Math.max(max, r.getMax());
				sum += r.getSum();
				count += r.getCount();
			}
			// avg falls back to the sum when the count is zero.
			double avg = sum;
			if (count > 0)
				avg = sum / count;
			return new StatisticalChartRecord(from, avg, min, max, sum, count, type);
		}
	}
}
