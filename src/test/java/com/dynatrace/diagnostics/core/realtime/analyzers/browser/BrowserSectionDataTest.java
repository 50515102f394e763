/*
 * Checks that a browser section that gets a start timer at 100 but never an end timer reports a
 * duration of 0.0.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BrowserSectionDataTest {

	@Test
	void startTimerWithoutAnyEndGivesNoDuration() {
		BrowserSectionData data = new BrowserSectionData(null, 0L, "group", false, "browser", "run");
		data.addStartTimer(null, 100L);

		assertEquals(0.0, data.getDuration(), 0.0);
	}
}
