/*
 * Checks the timeframe that IncidentChartDataProvider derives for a single incident record through
 * its static getTimeFrameForIncidentRecords.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class IncidentChartDataProviderTest {

	@Test
	void shortIncidentIsShownInAFiveMinuteWindow() {
		IncidentRecord incident = new IncidentRecord();
		incident.setStartTime(600000L);
		incident.setEndTime(660000L);

		LocationIndependentTimeframe timeframe =
				IncidentChartDataProvider.getTimeFrameForIncidentRecords(Collections.singletonList(incident));

		// The incident runs from 600,000 to 660,000. The expected frame, 480,000 to 780,000, is
		// 300,000 wide and centred on the incident's midpoint 630,000, leaving 120,000 on each
		// side.
		assertEquals(480000L, timeframe.getStartTime());
		assertEquals(780000L, timeframe.getEndTime());
	}
}
