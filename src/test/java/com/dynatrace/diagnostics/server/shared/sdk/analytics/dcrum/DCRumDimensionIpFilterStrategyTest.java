/*
 * Checks that DCRumDimensionIpFilterStrategy does not let a "matches" pattern naming one host
 * accept a different host in the same domain.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;

class DCRumDimensionIpFilterStrategyTest {

	@Test
	void aHostNameDoesNotMatchAnotherHostName() {
		TextPattern pattern = new TextPattern(TextPattern.MatchType.matches, "backend.example.com");
		assertFalse(DCRumDimensionIpFilterStrategy.getInstance().matches("frontend.example.com", Collections.singletonList(pattern)));
	}
}
