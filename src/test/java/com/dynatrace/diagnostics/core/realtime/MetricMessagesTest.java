package com.dynatrace.diagnostics.core.realtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The metrics' and metric groups' names and descriptions come from the shipped message file: a metric shows the
 * name its measure code gives it (ClientMessageFilesTest checks that no text of the file is missing).
 */
class MetricMessagesTest {

	@Test
	void metricsAndGroupsHaveTheirTexts() {
		assertEquals("Class Cache Accesses", MetricDisplayNames.COLLECTOR_CLASS_CACHE_ACCESSES);
		assertEquals("Agent Hours - {0}", MetricDisplayNames.METRIC_PATTERN_AGENT_HOURS);
	}
}
