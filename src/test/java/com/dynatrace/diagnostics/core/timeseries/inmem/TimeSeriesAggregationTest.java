package com.dynatrace.diagnostics.core.timeseries.inmem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;
import com.dynatrace.diagnostics.core.timeseries.SingleValueStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;

class TimeSeriesAggregationTest {

	private static final long T0 = 600000L;

	@Test
	void measurementsAreAggregatedPerFlushInterval() {
		TimeSeries series = new TimeSeriesFactoryImpl().createTimeSeries();
		assertFalse(series.hasValues());

		series.aggregate(5f, T0 + 1000);
		series.aggregate(7f, T0 + 2000);
		series.aggregate(3f, T0 + 3000);
		series.flush(T0);
		series.aggregate(4f, T0 + 11000);
		series.flush(T0 + 10000);
		// an interval without measurements leaves a gap
		series.flush(T0 + 20000);
		series.aggregate(2f, 6f, 2, 8f, T0 + 31000);
		series.flush(T0 + 30000);

		List<StatisticalRecord> records = series.get(0, Long.MAX_VALUE);
		assertEquals(3, records.size());

		StatisticalRecord first = records.get(0);
		assertEquals(T0, first.getTimestamp());
		assertEquals(3f, first.getMin());
		assertEquals(7f, first.getMax());
		assertEquals(15f, first.getSum());
		assertEquals(3, first.getCount());
		assertEquals(5f, first.getAvg());

		StatisticalRecord single = records.get(1);
		assertTrue(single instanceof SingleValueStatisticalRecord);
		assertEquals(T0 + 10000, single.getTimestamp());
		assertEquals(4.0, single.getByValueType(ValueType.max));
		assertEquals(1.0, single.getByValueType(ValueType.count));

		assertEquals(T0 + 30000, records.get(2).getTimestamp());
		assertEquals(4.0, records.get(2).getByValueType(ValueType.avg));

		StatisticalRecord whole = series.getSingleAggregated(T0, T0 + 30000);
		assertEquals(2f, whole.getMin());
		assertEquals(7f, whole.getMax());
		assertEquals(27f, whole.getSum());
		assertEquals(6, whole.getCount());
		assertEquals(T0 + 30000, whole.getTimestamp());
	}

	@Test
	void slotsAreRolledUpToMinutes() {
		TimeSeries series = new TimeSeriesFactoryImpl().createTimeSeries();
		for (int slot = 0; slot < 12; slot++) {
			series.aggregate(slot, T0 + slot * 10000L);
			series.flush(T0 + slot * 10000L);
		}

		Collection<UMIStatisticalRecord> minutes = series.getAggregated(0, Long.MAX_VALUE, null);
		assertEquals(2, minutes.size());
		UMIStatisticalRecord firstMinute = minutes.iterator().next();
		assertEquals(T0, firstMinute.getTimestamp());
		assertEquals(6, firstMinute.getCount());
		assertEquals(0f, firstMinute.getMin());
		assertEquals(5f, firstMinute.getMax());
		assertEquals(15f, firstMinute.getSum());
	}

	@Test
	void oldestSlotIsDroppedWhenTheBufferIsFull() {
		TimeSeries series = new TimeSeriesFactoryImpl(3).createTimeSeries();
		for (int slot = 0; slot < 4; slot++) {
			series.aggregate(slot + 1, T0 + slot * 10000L);
			series.flush(T0 + slot * 10000L);
		}

		List<StatisticalRecord> records = series.get(0, Long.MAX_VALUE);
		assertEquals(3, records.size());
		assertEquals(T0 + 10000, series.getStartTime());
		assertEquals(2f, records.get(0).getAvg());
		assertEquals(4f, records.get(2).getAvg());
	}
}
