/*
 * Exercises the in-memory time series with 10-second slots. Measurements are folded into slots,
 * read back per slot, as one record over a range, or per minute, and dropped by flush once they
 * leave the kept history. Each test builds a fresh series from a factory. In the flush test, the
 * factory argument of 3 keeps the last three intervals.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;

class TimeSeriesAggregationTest {

	/**
	 * The value is a multiple of 10000, so T0 starts a 10-second slot. It is not a multiple of
	 * 60000, so it lies inside the minute that starts at 960,000.
	 */
	private static final long T0 = 1_000_000L;

	/**
	 * Floats are compared with a zero delta, so values must match exactly; the small whole-number
	 * sums used here are held exactly by floats.
	 */
	private static void assertRecord(StatisticalRecord record, long timestamp, float min, float max, float sum, int count) {
		assertEquals(timestamp, record.getTimestamp());
		assertEquals(min, record.getMin(), 0f);
		assertEquals(max, record.getMax(), 0f);
		assertEquals(sum, record.getSum(), 0f);
		assertEquals(count, record.getCount());
	}

	@Test
	void measurementsAreAggregatedPerTenSecondSlotAndOldSlotsAreFlushed() {
		TimeSeries series = new TimeSeriesFactoryImplExt(3).createTimeSeries(10000L, false);
		// The first three values share the slot at T0, and T0+9999 is its last millisecond: min 2,
		// max 6, sum 4+2+6=12, count 3, average 4.
		series.aggregate(4f, T0);
		series.aggregate(2f, T0 + 1000);
		series.aggregate(6f, T0 + 9999);
		series.aggregate(10f, T0 + 10000);
		// A pre-aggregated batch at T0+25000 lands in the slot that starts at T0+20000, with min
		// 1, max 3, count 2 and sum 4.
		series.aggregate(1f, 3f, 2, 4f, T0 + 25000);

		List<StatisticalRecord> records = series.get(T0, T0 + 30000);
		assertEquals(3, records.size());
		assertRecord(records.get(0), T0, 2f, 6f, 12f, 3);
		assertEquals(4f, records.get(0).getAvg(), 0f);
		assertRecord(records.get(1), T0 + 10000, 10f, 10f, 10f, 1);
		assertRecord(records.get(2), T0 + 20000, 1f, 3f, 4f, 2);

		// The three slots combine to min 1, max 10, sum 12+10+4=26 and count 3+1+2=6; the combined
		// record is stamped with the range end, not a slot start.
		assertRecord(series.getSingleAggregated(T0, T0 + 30000), T0 + 30000, 1f, 10f, 26f, 6);
		// Starting at T0+10000 leaves out the first slot: sum 10+4=14, count 1+2=3.
		assertRecord(series.getSingleAggregated(T0 + 10000, T0 + 30000), T0 + 30000, 1f, 10f, 14f, 3);

		// only the slots of the last three intervals before the flush stay
		assertTrue(series.flush(T0 + 50000));
		records = series.get(T0, T0 + 30000);
		assertEquals(1, records.size());
		assertRecord(records.get(0), T0 + 20000, 1f, 3f, 4f, 2);
	}

	@Test
	void theMaximumOfNegativeValuesIsTheLargestOfThem() {
		TimeSeries series = new TimeSeriesFactoryImplExt(3).createTimeSeries(10000L, false);
		series.aggregate(-5f, T0);
		series.aggregate(-3f, T0 + 10000);

		// A max of -3 shows the larger negative wins rather than zero; the sum is -5+-3=-8.
		assertRecord(series.getSingleAggregated(T0, T0 + 20000), T0 + 20000, -5f, -3f, -8f, 2);
		// both slots fall into the minute that starts at 960,000
		UMIStatisticalRecord minute = series.getAggregated(960000L, T0 + 20000, null).iterator().next();
		assertEquals(960000L, minute.getTimestamp());
		assertEquals(-3d, minute.getMax(), 0d);
		assertEquals(2, minute.getCount());
	}

	@Test
	void aMinuteThatTheRangeOrTheSeriesEndsInIsStillReturned() {
		TimeSeries series = new TimeSeriesFactoryImpl(20).createTimeSeries();
		// Writes eight slots, 1,020,000 through 1,090,000, and flushes after each one. Six of them
		// fall in the minute at 1,020,000 and two in the minute at 1,080,000.
		for (long t = 1020000L; t <= 1090000L; t += 10000L) {
			series.aggregate(1f, t);
			series.flush(t);
		}

		// the range ends in the middle of the minute that starts at 1,020,000
		List<UMIStatisticalRecord> minutes = new ArrayList<UMIStatisticalRecord>(series.getAggregated(1020000L, 1030000L, null));
		// A count of 2 means the slot at the range end, 1,030,000, is included.
		assertEquals(1, minutes.size());
		assertEquals(1020000L, minutes.get(0).getTimestamp());
		assertEquals(2, minutes.get(0).getCount());
		// the series ends in the middle of the minute that starts at 1,080,000
		minutes = new ArrayList<UMIStatisticalRecord>(series.getAggregated(1020000L, 1200000L, null));
		assertEquals(2, minutes.size());
		assertEquals(6, minutes.get(0).getCount());
		assertEquals(1080000L, minutes.get(1).getTimestamp());
		assertEquals(2, minutes.get(1).getCount());
	}

	@Test
	void theLatestValueKeepsItsOwnTimeAfterEmptyFlushes() {
		// The later flushes find no new value, yet the latest record must still carry T0, the time
		// its value was aggregated.
		TimeSeries series = new TimeSeriesFactoryImpl(10).createTimeSeries();
		series.aggregate(4f, T0);
		series.flush(T0);
		series.flush(T0 + 10000);
		series.flush(T0 + 20000);

		assertRecord(series.getLatestNotNullValue(), T0, 4f, 4f, 4f, 1);
	}
}
