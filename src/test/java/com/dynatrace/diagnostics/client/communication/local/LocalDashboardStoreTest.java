package com.dynatrace.diagnostics.client.communication.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Save Dashboard of a new dashboard with another name typed in, through the offline
 * communication manager: the file of that name holds that name, the dashboard read back from it
 * (as a restore or -dashboard reads it) has it, and saving it again asks no replace question.
 */
class LocalDashboardStoreTest {

	@TempDir
	Path dashboards;

	@Test
	void dashboardSavedUnderATypedNameIsReadBackUnderIt() throws Exception {
		HeadlessClientPlatform.start();
		LocalCommunicationManager manager = CommunicationRegistry.getInstance().getLocalCommunicationManager();
		ExceptionHandlerInterface failing = e -> fail(e);
		DashboardLocation location = DashboardLocation.createFromFile(dashboards.toFile());
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setName("New Dashboard");

		assertTrue(manager.storeDashboardConfiguration(null, failing, dashboard, "Shop Board", location));

		File file = new File(dashboards.toFile(), "Shop Board.dashboard.xml");
		assertEquals("Shop Board", Client.getDashboardConfigManager().getDashboardConfiguration(file).getName());
		assertEquals(0, manager.getDashboardConfigurationStorageState(null, failing, "Shop Board", dashboard.getRevision(), location));
	}
}
