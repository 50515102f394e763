package com.dynatrace.diagnostics.core.realtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

/**
 * The metrics' and metric groups' names and descriptions come from the shipped message file: a metric shows the
 * name its measure code gives it, and no text of the file is missing.
 */
class MetricMessagesTest {

	@Test
	void metricsAndGroupsHaveTheirTexts() throws Exception {
		assertEquals("Class Cache Accesses", MetricDisplayNames.COLLECTOR_CLASS_CACHE_ACCESSES);
		assertEquals("Agent Hours - {0}", MetricDisplayNames.METRIC_PATTERN_AGENT_HOURS);
		for (Field field : Messages.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				assertFalse(((String) field.get(null)).startsWith("NLS missing message"), field.getName());
			}
		}
	}
}
