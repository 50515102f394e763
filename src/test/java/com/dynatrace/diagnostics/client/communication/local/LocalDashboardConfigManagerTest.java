package com.dynatrace.diagnostics.client.communication.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client's dashboard config manager for dashboards in local files: a dashboard stored to a
 * file is loaded back from it.
 */
class LocalDashboardConfigManagerTest {

	@TempDir
	Path dashboards;

	@Test
	void storedDashboardIsLoadedBackFromItsFile() throws Exception {
		HeadlessClientPlatform.start();
		LocalDashboardConfigManager manager = new LocalDashboardConfigManager();
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setName("Checkout Overview");
		File file = new File(dashboards.toFile(), "Checkout Overview.dashboard.xml");

		assertTrue(manager.storeDashboardConfiguration(dashboard, file));
		assertTrue(file.length() > 0);

		DashboardConfig loaded = manager.getDashboardConfiguration(file);
		assertEquals("Checkout Overview", loaded.getName());
	}
}
