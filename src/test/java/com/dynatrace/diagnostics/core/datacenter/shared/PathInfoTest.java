/*
 * Checks that reset PathInfo objects keep separate durations. Setting the second to 1.0 and then
 * the first to 5.0 must leave the second at 1.0.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PathInfoTest {

	@Test
	void resetInstancesKeepTheirOwnDuration() {
		PathInfo first = new PathInfo();
		first.reset();
		PathInfo second = new PathInfo();
		second.reset();

		second.setDuration(1.0);
		first.setDuration(5.0);

		assertEquals(1.0, second.getDuration());
	}
}
