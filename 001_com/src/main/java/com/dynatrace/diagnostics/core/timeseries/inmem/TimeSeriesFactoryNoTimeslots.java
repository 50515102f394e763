/*
 * Provides time series that keep no time slots: every value handed to a series is folded into one
 * running min, max, sum and count, whatever its timestamp. The create methods return a fresh inner
 * TimeSeriesNoTimeslots, which is both the series and the single StatisticalRecord it reports.
 * Each query therefore hands back that same live object, so later aggregates change what an
 * earlier caller holds. Flush removes nothing, and the record's timestamp is a fixed constant
 * rather than any aggregated time.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * {@link TimeSeries} factory using a single sample
 */
public class TimeSeriesFactoryNoTimeslots implements TimeSeriesFactory {

	@Override
	public TimeSeries createTimeSeries() {
		return new TimeSeriesNoTimeslots();
	}

	@Override
	public TimeSeries createTimeSeries(long startTime, boolean enableLatestValue) {
		// The start time and the latest-value flag are ignored, so the result is the same as the
		// no-argument variant.
		return createTimeSeries();
	}

	@Override
	public int getTimeSeriesMaxNumberOfSamples() {
		// No slot limit applies, because the series never holds more than its one record.
		return Integer.MAX_VALUE;
	}

	@Override
	public long getFlushInterval() {
		return 10000L;
	}

	/**
	 * Internal impl of a time series with a single sample.
	 */
	private class TimeSeriesNoTimeslots implements StatisticalRecord, TimeSeries {

		/**
		 * These start values are replaced by any first value. If getMin or getMax is read before
		 * any aggregate, the cast to float turns them into positive and negative infinity.
		 */
		private double	minValue	= Double.MAX_VALUE;
		private double	maxValue	= -Double.MAX_VALUE;
		private double	sumValue	= 0.0;
		private int		sampleCount	= 0;

		@Override
		public long getFlushInterval() {
			// The inner class reads the enclosing factory's interval, so both report the same
			// 10000 ms.
			return TimeSeriesFactoryNoTimeslots.this.getFlushInterval();
		}

		@Override
		public long getStartTime() {
			return 604800000L; // one week in milliseconds
		}

		@Override
		public void aggregate(final float value, final long timestamp) {
			// The timestamp is not used; every value lands in the one record.
			minValue = Math.min(minValue, value);
			maxValue = Math.max(maxValue, value);
			++sampleCount;
			sumValue += value;
		}

		@Override
		public void aggregate(final float min, final float max, final int count, final float sum, final long timestamp) {
			this.minValue = Math.min(minValue, min);
			this.maxValue = Math.max(maxValue, max);
			// Pre-aggregated input merges field by field. For example, min 2, max 9, count 3, sum
			// 15 plus min 1, max 4, count 2, sum 5 gives min 1, max 9, count 5, sum 20.
			this.sampleCount += count;
			this.sumValue += sum;
		}

		@Override
		public boolean flush(final long currentTime) {
			// Nothing is evicted, and hasValues answers true, so this returns true even before any
			// value arrives.
			return hasValues();
		}

		@Override
		public List<StatisticalRecord> get(final long fromTimestamp, final long toTimestamp) {
			return Collections.singletonList((StatisticalRecord)this);
		}

		@Override
		public StatisticalRecord getFirst() {
			return this;
		}

		@Override
		public StatisticalRecord getLatestNotNullValue() {
			return this;
		}

		@Override
		public StatisticalRecord getLatestIntervalValue(long interval) {
			return this;
		}

		@Override
		public boolean hasValues() {
			return true;
		}

		@Override
		public Collection<UMIStatisticalRecord> getAggregated(final long fromTimestamp, final long toTimestamp, final UniqueMeasureIdentifierInterface id) {
			// Unlike the other getters, this builds a new record: a snapshot of the current values
			// stamped with the constant start time.
			return Collections.singletonList(new UMIStatisticalRecord(id, getMin(), getMax(), getSum(), getCount(), getStartTime()));
		}

		@Override
		public StatisticalRecord getSingleAggregated(final long fromTimestamp, final long toTimestamp) {
			return this;
		}

		@Override
		public int getNrOfSamples() {
			return 1;
		}

		@Override
		public float getMin() {
			return (float)minValue;
		}

		@Override
		public float getMax() {
			return (float)maxValue;
		}

		@Override
		public float getSum() {
			return (float)sumValue;
		}

		@Override
		public float getAvg() {
			// With no samples the average is 0 instead of a division by zero.
			return (float)(sampleCount < 1 ? 0.0 : sumValue / sampleCount);
		}

		@Override
		public int getCount() {
			return sampleCount;
		}

		@Override
		public long getTimestamp() {
			return getStartTime();
		}

		@Override
		public long getResolution() {
			return 0L;
		}

		@Override
		public List<TimeAwareSeriesSample> getSamples(long fromTimestamp, long toTimestamp) {
			return Collections.emptyList(); // not supported
		}

		@Override
		public int getMaxSampleNo() {
			return -1; // not supported
		}

		@Override
		public boolean isExpired(final long currentTimestamp, final long validityInterval) {
			throw new UnsupportedOperationException();
		}
	}
}
