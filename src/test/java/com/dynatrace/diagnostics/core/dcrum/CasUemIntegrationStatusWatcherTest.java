/*
 * Checks that a profile reported as enabled with a status stamped 0L and a one second duration
 * counts as timed out, so isActive returns false.
 */
package com.dynatrace.diagnostics.core.dcrum;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dynatrace.diagnostics.global.CasUemDataExportStatus;
import com.dynatrace.diagnostics.sdk.time.Duration;

import org.junit.jupiter.api.Test;

class CasUemIntegrationStatusWatcherTest {

	@Test
	void timedOutProfileIsNotActive() {
		CasUemIntegrationStatusWatcher watcher = new CasUemIntegrationStatusWatcher();
		watcher.notifyCasUemIntegrationEnabled("profile", new CasUemDataExportStatus(0L, Duration.inSeconds(1)));

		assertFalse(watcher.isActive("profile"));
	}
}
