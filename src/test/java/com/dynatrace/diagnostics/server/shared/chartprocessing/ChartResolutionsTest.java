/*
 * Checks the chart resolutions offered for a timeframe: for the last week the plain duration-based
 * list is extended with coarser resolutions up to one week, while the sliding last 24 hours get
 * only the duration-based list. It also checks that resolutions are found by their id string.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Last24h;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastWeek;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;

class ChartResolutionsTest {

	/**
	 * A fixed instant, so both overloads compute the timeframe duration from the same current
	 * time.
	 */
	private static final long NOW = 1_700_000_000_000L;

	@Test
	void weekTimeframeIsExtendedUpToOneWeekResolution() {
		LastWeek week = LastWeek.getInstance();
		List<ChartResolution> plain = new ArrayList<>(ChartResolutions.getAllowedChartResolutions(week.getDuration(NOW)));
		List<ChartResolution> extended = new ArrayList<>(ChartResolutions.getAllowedChartResolutions(week, NOW));

		// the allowed ones come first, in their order, then the coarser ones up to one week
		assertEquals(plain, extended.subList(0, plain.size()));
		assertTrue(extended.contains(ChartResolutions.CHART_RESOLUTION_1D));
		assertTrue(extended.contains(ChartResolutions.CHART_RESOLUTION_1W));
		// CHART_RESOLUTION_1M stays out, which bounds the extension at one week.
		assertFalse(extended.contains(ChartResolutions.CHART_RESOLUTION_1M));
	}

	@Test
	void slidingDayTimeframeKeepsOnlyTheAllowedResolutions() {
		Last24h day = Last24h.getInstance();
		Collection<ChartResolution> allowed = ChartResolutions.getAllowedChartResolutions(day, NOW);
		assertEquals(new ArrayList<>(ChartResolutions.getAllowedChartResolutions(day.getDuration(NOW))), new ArrayList<>(allowed));
		assertFalse(allowed.contains(ChartResolutions.CHART_RESOLUTION_1W));
	}

	@Test
	void resolutionsAreFoundByIdAndUnknownIdsGiveNull() {
		assertEquals(ChartResolutions.CHART_RESOLUTION_15MIN, ChartResolutions.getResolutionById("15min"));
		assertEquals(ChartResolutions.CHART_RESOLUTION_ONE_POINT, ChartResolutions.getResolutionById("One Value"));
		// Auto is not a resolution id, so the lookup gives null rather than falling back to some
		// resolution.
		assertEquals(null, ChartResolutions.getResolutionById("Auto"));
	}
}
