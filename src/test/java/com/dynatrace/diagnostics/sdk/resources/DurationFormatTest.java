package com.dynatrace.diagnostics.sdk.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.units.CommonUnit;

import org.junit.jupiter.api.Test;

/**
 * Durations as the action helpers, incident texts and chart resolutions show them.
 */
class DurationFormatTest {

	@Test
	void secondsSplitIntoDaysHoursMinutesSeconds() {
		assertEquals("1d 1h 2min 5s", DurationFormat.formatDuration(86400L + 3725L));
		assertEquals("1h 5s", DurationFormat.formatDuration(3605L));
		assertEquals("0s", DurationFormat.formatDuration(0L));
	}

	@Test
	void highestUnitLimitsTheSplit() {
		assertEquals("1w", DurationFormat.formatDuration(604800000L, CommonUnit.Week));
		assertEquals("7d", DurationFormat.formatDuration(604800000L, CommonUnit.Day));
		assertEquals("10s", DurationFormat.formatDuration(10000L, CommonUnit.Day));
		assertEquals("1s 234ms", DurationFormat.formatDurationWithMillis(1234.4, CommonUnit.Hour));
	}

	@Test
	void formatReadsBackWhatItWrote() throws Exception {
		DurationFormat seconds = new DurationFormat();
		assertEquals(Long.valueOf(90061L), seconds.parseObject(seconds.format(Long.valueOf(90061L))));
		DurationFormat millis = new DurationFormat(true);
		assertEquals("2min 3s 45ms", millis.format(Long.valueOf(123045L)));
		assertEquals(Long.valueOf(123045L), millis.parseObject("2min 3s 45ms"));
	}
}
