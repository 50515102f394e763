/*
 * Checks the key an incident record takes from its short message. "upper bound exceeded", which
 * has no colon, is expected to give a null key. "App.Rule: upper 5" is expected to give
 * "App.Rule", with its final "e" intact.
 */
package com.dynatrace.diagnostics.core.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.global.ClientServerConstants;

import org.junit.jupiter.api.Test;

/**
 * The key of an incident record parsed from its short message.
 */
class IncidentRecordTest {

	@Test
	void messageStartingWithTokenHasNoKey() {
		assertNull(record("upper bound exceeded").getKey());
	}

	@Test
	void keyBeforeColonKeepsItsLastCharacter() {
		assertEquals("App.Rule", record("App.Rule: upper 5").getKey());
	}

	private static IncidentRecord record(String shortMessage) {
		return new IncidentRecord(shortMessage, null, IncidentRecord.MessageSource.Threshold,
				ClientServerConstants.Severity.warning, 0L);
	}
}
