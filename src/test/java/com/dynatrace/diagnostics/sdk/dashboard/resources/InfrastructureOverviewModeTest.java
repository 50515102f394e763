/*
 * Checks that fromOrd maps each mode's ordinal back to that mode, and that fromOrd(5) yields tree.
 */
package com.dynatrace.diagnostics.sdk.dashboard.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InfrastructureOverviewModeTest {

	@Test
	void everyModeIsRestoredFromItsOwnOrdinal() {
		for (InfrastructureOverviewMode mode : InfrastructureOverviewMode.values()) {
			assertEquals(mode, InfrastructureOverviewMode.fromOrd(mode.ordinal()));
		}
		assertEquals(InfrastructureOverviewMode.tree, InfrastructureOverviewMode.fromOrd(5));
	}
}
