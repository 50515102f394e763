/*
 * Checks that copying a MonitorMeasure30Impl that never had a config yields a copy whose config is
 * still null.
 */
package com.dynatrace.diagnostics.sdk;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MonitorMeasure30ImplTest {

	@Test
	void measureWithoutConfigIsRestoredFromItsSavedState() throws Exception {
		MonitorMeasure30Impl restored = (MonitorMeasure30Impl) new MonitorMeasure30Impl().copy();
		assertNull(restored.getConfig());
	}
}
