/*
 * Checks that a path marked as matched by the DC-RUM filter is found only under the same first
 * value. PathIdentifier 1 matches and 2 does not, though both carry tag id -5.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.global.PathIdentifier;

import org.junit.jupiter.api.Test;

class SessionAnalysisContextTest {

	@Test
	void negativeTagIdIsMatchedOnlyForItsOwnAgent() {
		SessionAnalysisContext context = new SessionAnalysisContext();
		context.setPathMatchedByDcRumFilter(new PathIdentifier(1, -5));

		assertTrue(context.isPathMatchedByDcRumFilter(new PathIdentifier(1, -5)));
		assertFalse(context.isPathMatchedByDcRumFilter(new PathIdentifier(2, -5)));
	}
}
