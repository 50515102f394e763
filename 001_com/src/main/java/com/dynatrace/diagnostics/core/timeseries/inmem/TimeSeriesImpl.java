/*
 * Keeps a bounded in-memory history of measurements in fixed 10-second slots, each a
 * TimeSeriesSampleSlotImpl holding min, max, sum and count. Slots live in two structures that must
 * stay in step: a SortedArrayList ordered by slot number for ranged scans, and an IntHashMap keyed
 * by slot number for lookup during aggregate. The object is itself a ReentrantReadWriteLock:
 * aggregate and flush take the write lock, and the query methods take the read lock. flush drops
 * slots older than the last maxNrOfSamples intervals and parks one dropped slot for reuse by the
 * next new slot. Slot numbers are relative to the timestamp of the first aggregate, which fixes
 * start.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.SingleValueStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Time series implementation that aggregates values into fixed-size time slots.
 */
public class TimeSeriesImpl extends ReentrantReadWriteLock implements TimeSeries {

	/// The maximum number of samples that are kept in memory:
	private final int	maxNrOfSamples;

	/// The size of each slot, i.e. the time span which a slot
	/// represents, in milliseconds:
	private final long	slot_size_millis	= 10000L;

	/**
	 * Ordered ascending by slot through compareTo, which lets the scans below stop at the first
	 * slot past the range.
	 */
	private SortedArrayList<TimeSeriesSampleSlotImpl> samples;
	/**
	 * Holds the same slot objects as samples, keyed by slot number; every insert or removal must
	 * touch both.
	 */
	private IntHashMap<TimeSeriesSampleSlotImpl> slotSamples;

	/**
	 * At most one slot that flush removed and reset, handed out again when aggregate needs a new
	 * slot; it is free while its slot is -1.
	 */
	private TimeSeriesSampleSlotImpl reuse = null;

	/**
	 * Start timestamp of this time series implementation measured in milliseconds. This value will be set to a value
	 * containing Long.MIN_VALUE is this TS does not contain values
	 */
	private long		start				= Long.MIN_VALUE;

	TimeSeriesImpl(int maxNrOfSamples) {
		this.maxNrOfSamples = maxNrOfSamples;
	}

	/**
	 * Called at the start of each aggregate, under the write lock. Storage is created lazily, and
	 * start is set only once, so slot numbers stay relative to the first aggregated timestamp for
	 * the life of the series.
	 */
	private void initStorage(long startMillis) {
		if (slotSamples == null || samples == null) {
			slotSamples = new IntHashMap<TimeSeriesSampleSlotImpl>();
			samples = new SortedArrayList<TimeSeriesSampleSlotImpl>();
		}
		if(start == Long.MIN_VALUE) {
			start = startMillis;
		}
	}

	@Override
	public long getStartTime() {
		readLock().lock();
		try {
			if (samples == null || samples.isEmpty()) {
				return -1L;
			}
			// Index 0 holds the lowest slot number, so this is the time of the oldest retained
			// slot; -1 signals an empty series.
			TimeSeriesSampleSlotImpl last = samples.get(0);
			return last == null ? -1L : slotToTime(last.getSlot());
		} finally {
			readLock().unlock();
		}
	}

	@Override
	public long getFlushInterval() {
		return 10000L;
	}

	@Override
	public void aggregate(final float value, long timestamp) {
		writeLock().lock();
		try {

			initStorage(timestamp);

			// NaN marks "no previous data", so a new slot takes the incoming value as is instead
			// of merging with the slot's MAX_VALUE defaults.
			float minValue = Float.NaN;
			float maxValue = Float.NaN;
			float sumValue = Float.NaN;
			int sampleCount = 0;

			int slot = toSlot(timestamp);
			TimeSeriesSampleSlotImpl sample = slotSamples.get(slot);

			// If there is no sample for this slot, add a new one
			// to the samples map.
			if (sample == null) {
				// A parked slot is reused only while it is still reset; once setSlot gives it a
				// real number, it is part of the series and no longer free.
				if (reuse != null && reuse.isReset()) {
					sample = reuse;
					sample.setSlot(slot);
				} else {
					sample = new TimeSeriesSampleSlotImpl(slot);
				}

				// Both structures get the slot, which keeps the sorted list and the lookup map in
				// step.
				samples.insertSorted(sample);
				slotSamples.put(slot, sample);
			} else {
				minValue = sample.getMin();
				maxValue = sample.getMax();
				sumValue = sample.getSum();
				sampleCount = sample.getCount();
			}
			// For example, an existing slot with min 3, max 7, sum 10, count 2 that receives 5
			// becomes min 3, max 7, sum 15, count 3.
			minValue = Float.isNaN(minValue) ? value : Math.min(value, minValue);
			maxValue = Float.isNaN(maxValue) ? value : Math.max(value, maxValue);
			sumValue = Float.isNaN(sumValue) ? value : sumValue + value;
			++sampleCount;

			sample.setMin(minValue);
			sample.setMax(maxValue);
			sample.setSum(sumValue);
			sample.setCount(sampleCount);
		} finally {
			writeLock().unlock();
		}
	}

	@Override
	public void aggregate(final float min, final float max, final int count, final float sum, final long timestamp) {
		writeLock().lock();
		try {

			initStorage(timestamp);

			float minValue = Float.NaN;
			float maxValue = Float.NaN;
			float sumValue = Float.NaN;
			int sampleCount = 0;

			int slot = toSlot(timestamp);
			TimeSeriesSampleSlotImpl sample = slotSamples.get(slot);

			// If there is no sample for this slot, add a new one
			// to the samples map.
			if (sample == null) {
				if (reuse != null && reuse.isReset()) {
					sample = reuse;
					sample.setSlot(slot);
				} else {
					sample = new TimeSeriesSampleSlotImpl(slot);
				}
				samples.insertSorted(sample);
				slotSamples.put(slot, sample);
			} else {
				minValue = sample.getMin();
				maxValue = sample.getMax();
				sumValue = sample.getSum();
				sampleCount = sample.getCount();
			}
			minValue = Float.isNaN(minValue) ? min : Math.min(min, minValue);
			maxValue = Float.isNaN(maxValue) ? max : Math.max(max, maxValue);
			sumValue = Float.isNaN(sumValue) ? sum : sumValue + sum;
			// Counts add, so merging a pre-aggregated record of count 4 into a slot of count 2
			// gives 6.
			sampleCount = sampleCount + count;

			sample.setMin(minValue);
			sample.setMax(maxValue);
			sample.setSum(sumValue);
			sample.setCount(sampleCount);
		} finally {
			writeLock().unlock();
		}
	}

	@Override
	public boolean flush(long timestamp) {
		// keep only the slots of the last maxNrOfSamples intervals
		final long startTime = alignToInterval(timestamp, slot_size_millis) - (maxNrOfSamples * slot_size_millis);

		writeLock().lock();
		try {

			if (samples == null || samples.isEmpty()) {
				return false;
			}

			Iterator<TimeSeriesSampleSlotImpl> iterator = samples.iterator();
			while (iterator.hasNext()) {
				TimeSeriesSampleSlotImpl sample = iterator.next();
				// The list is sorted, so the first slot at or after the cutoff ends the scan;
				// every later slot is newer.
				if (slotToTime(sample.getSlot()) >= startTime) {
					break;
				}
				iterator.remove();
				slotSamples.remove(sample.getSlot());

				// Only one removed slot is kept. It is replaced only when there is none, or when
				// the previous one has been taken into use again.
				if (reuse == null || !reuse.isReset()) {
					reuse = sample;
					reuse.reset();
				}
			}

			return hasValues();
		} finally {
			writeLock().unlock();
		}
	}

	private StatisticalRecord toRecord(TimeSeriesSample sample, long timestamp) {
		// A zero count yields null, which get skips. A count of 1 becomes a
		// SingleValueStatisticalRecord carrying the average, which equals that one value; larger
		// counts keep min, max, sum and count.
		if (sample.getCount() <= 0) {
			return null;
		}
		// a count of 0 counts as untouched/not aggregated time series so we generate no record with count 0
		return sample.getCount() == 1 ? new SingleValueStatisticalRecord(sample.getAvg(), timestamp)
				: new DefaultTimeSeriesRecord(sample.getMin(), sample.getMax(), sample.getSum(), sample.getCount(), timestamp);
	}

	@Override
	public List<StatisticalRecord> get(long from, long to) {
		readLock().lock();
		try {
			List<StatisticalRecord> records = new ArrayList<StatisticalRecord>(0);
			if(samples == null || samples.isEmpty()) {
				return records;
			}
			for (TimeSeriesSampleSlotImpl sample : samples) {
				if(sample == null) {
					continue;
				}
				long ts = slotToTime(sample.getSlot());
				// Slots are ascending, so the first slot past to ends the scan while earlier ones
				// are just skipped; both bounds are inclusive.
				if(ts > to) {
					break;
				}
				if(ts < from) {
					continue;
				}
				StatisticalRecord r = toRecord(sample, ts);
				if(r != null) {
					records.add(r);
				}
			}
			return records;
		} finally {
			readLock().unlock();
		}
	}

	/**
	 * Returns a collection of StatisticalRecords aggregated to minute resolution for a given time range
	 * @param from start -  measured in msecs since 1970
	 * @param to end
	 * @return Collection of Statisticalrecord representing the time range
	 */
	@Override
	public List<UMIStatisticalRecord> getAggregated(final long from, final long to, final UniqueMeasureIdentifierInterface id) {
		readLock().lock();
		try {
			List<UMIStatisticalRecord> records = new ArrayList<UMIStatisticalRecord>();

			if(samples == null || samples.isEmpty()) {
				return records;
			}

			float max = -Float.MAX_VALUE, min = Float.MAX_VALUE, sum = 0;
			int cnt = 0;

			long prevMinute = -1;

			for (TimeSeriesSampleSlotImpl sample : samples) {
				if(sample == null) {
					continue;
				}
				long ts = slotToTime(sample.getSlot());
				if(ts > to) {
					break;
				}
				if(ts < from) {
					continue;
				}
				// Slots are grouped by the minute their start time falls in. For example, slots at
				// 60000, 70000 and 120000 give one record at 60000 holding the first two and one
				// record at 120000.
				long minute = alignToMinute(ts);

				// rollup: roll over if we are in a different minute
				if(prevMinute != -1 && minute != prevMinute) {
					// A minute is emitted only when its aligned start lies in [from, to]. If from
					// is 65000, the minute 60000 holding a slot at 70000 is dropped, even though
					// the slot itself was in range.
					if(from <= prevMinute && prevMinute <= to) {
						records.add(new UMIStatisticalRecord(id, min, max, sum, cnt, prevMinute));
					}
					cnt = 0;
					max = -Float.MAX_VALUE;
					min = Float.MAX_VALUE;
					sum = 0;
				}
				cnt += sample.getCount();
				max = Math.max(sample.getMax(), max);
				min = Math.min(sample.getMin(), min);
				sum = sum + sample.getSum();

				prevMinute = minute;
			}

			// Emits the last open minute, which the loop itself never closes.
			if(cnt > 0 && from <= prevMinute && prevMinute <= to) {
				records.add(new UMIStatisticalRecord(id, min, max, sum, cnt, prevMinute));
			}
			return records;
		} finally {
			readLock().unlock();
		}
	}

	private long alignToMinute(long currentTime) {
		if (currentTime == -1) {
			return -1L;
		}
		return alignToInterval(currentTime, 60000L);
	}

	private long alignToInterval(long currentTime, long intervalMS) {
		if (currentTime == -1) {
			return -1L;
		}
		// Rounds down to a multiple of the interval for non-negative times; for example, 125000
		// with 10000 gives 120000. -1 passes through unchanged.
		return (currentTime / intervalMS) * intervalMS;
	}

	@Override
	public StatisticalRecord getFirst() {
		readLock().lock();
		try {
			if (samples == null || samples.isEmpty()) {
				return null;
			}
			TimeSeriesSampleSlotImpl first = samples.get(0);
			assert first != null : "first sample not found";
			return toRecord(first, slotToTime(first.getSlot()));
		} finally {
			readLock().unlock();
		}
	}

	@Override
	public StatisticalRecord getLatestNotNullValue() {
		readLock().lock();
		try {
			if (samples == null || samples.isEmpty()) {
				return null;
			}
			TimeSeriesSampleSlotImpl last = samples.get(samples.size() - 1);
			assert last != null : "last sample not found";
			return toRecord(last, slotToTime(last.getSlot()));
		} finally {
			readLock().unlock();
		}
	}

	@Override
	public StatisticalRecord getLatestIntervalValue(long interval) {
		readLock().lock();
		try {
			// Calls another read-locked method while holding the read lock, which the reentrant
			// lock allows.
			StatisticalRecord latestRecord = getLatestNotNullValue();

			if (latestRecord == null) {
				return null;
			}

			// oldest timestamp that is still considered valid
			long systemTimeMS = alignToInterval(interval, slot_size_millis) - BaseConstants.RTA_TIMESTAMP_VALIDITY_MILLIS;

			if (latestRecord.getTimestamp() >= systemTimeMS) {
				return latestRecord;
			}

			// value we return is expired
			return null;
		} finally {
			readLock().unlock();
		}
	}

	@Override
	public boolean hasValues() {
		return samples != null && !samples.isEmpty();
	}

	@Override
	public StatisticalRecord getSingleAggregated(final long from, final long to) {
		readLock().lock();
		try {
			// max starts at -1 but takes the first in-range slot's value outright, so a series of
			// only negative values still reports its true max. With no slot in range, the record
			// carries cnt 0, sum 0 and these starting values, stamped with to.
			float max = -1, min = Float.MAX_VALUE, sum = 0;
			int cnt = 0;
			if (samples != null && !samples.isEmpty()) {
				for (TimeSeriesSampleSlotImpl sample : samples) {
					if(sample == null) {
						continue;
					}
					long ts = slotToTime(sample.getSlot());
					if(ts > to) {
						break;
					}
					if(ts < from) {
						continue;
					}
					max = cnt == 0 ? sample.getMax() : Math.max(sample.getMax(), max);
					cnt += sample.getCount();
					min = Math.min(sample.getMin(), min);
					sum += sample.getSum();
				}

				return new DefaultTimeSeriesRecord(min, max, sum, cnt, to);
			} else {
				return new DefaultTimeSeriesRecord(min, max, sum, cnt, to);
			}
		} finally {
			readLock().unlock();
		}
	}

	@Override
	public int getNrOfSamples() {
		readLock().lock();
		try {
			if (samples == null || samples.isEmpty()) {
				return 0;
			}
			return samples.size();
		} finally {
			readLock().unlock();
		}
	}

	@Override
	public String toString() {
		readLock().lock();
		try {
			StringBuilder builder = new StringBuilder();
			// getFirst and getLatestNotNullValue lock again, which the reentrant read lock allows.
			if (getFirst() == null || getLatestNotNullValue() == null) {
				return builder.toString();
			}
			builder.append("from: ")
					.append(new Date(getFirst().getTimestamp()))
					.append(" til: ")
					.append(new Date(getLatestNotNullValue().getTimestamp()))
					.append(" - ").append(getNrOfSamples())
					.append(" samples.");
			builder.append(" Resolution[ms]: ").append(slot_size_millis);
			return builder.toString();
		} finally {
			readLock().unlock();
		}
	}

	/**
	 * Converts a timestamp to the corresponding slot for this {@link TimeSeriesImpl}.
	 *
	 * @param   time
	 *          the time, to convert to a slot for this {@link TimeSeriesImpl}
	 * @return  the corresponding slot for this {@link TimeSeriesImpl}
	 */
	private int toSlot(long time) {
		// floorDiv rounds toward negative infinity. For example, start 1000 and time 25500 give
		// slot 2, whose start time slotToTime reports as 21000.
		return (int) Math.floorDiv(time - start, slot_size_millis);
	}

	/**
	 * Converts a slot to the corresponding timestamp for this {@link TimeSeriesImpl}.
	 *
	 * @param slot
	 *          the slot, to convert to a time stamp for this {@link TimeSeriesImpl}
	 * @return the corresponding timestamp for this {@link TimeSeriesImpl}
	 */
	private long slotToTime(int slot) {
		return start + (slot_size_millis * slot);
	}

	@Override
	public long getResolution() {
		return this.slot_size_millis;
	}

	@Override
	public List<TimeAwareSeriesSample> getSamples(long from, long to) {
		readLock().lock();
		try {
			if(samples == null || samples.isEmpty()) {
				return Collections.emptyList();
			}
			List<TimeAwareSeriesSample> records = new ArrayList<TimeAwareSeriesSample>(1);
			for (TimeSeriesSampleSlotImpl sample : samples) {
				if(sample == null) {
					continue;
				}
				long ts = slotToTime(sample.getSlot());
				if(ts > to) {
					break;
				}
				if(ts < from) {
					continue;
				}
				// Each entry copies the slot's values, so later aggregates or reuse of the slot do
				// not change the returned samples.
				records.add(new TimestampBasedSeriesSample(ts, sample));
			}
			return records;
		} finally {
			readLock().unlock();
		}
	}

	@Override
	public int getMaxSampleNo() {
		return maxNrOfSamples;
	}

	@Override
	public boolean isExpired(final long currentTimestamp, final long flushInterval) {
		throw new UnsupportedOperationException();
	}
}
