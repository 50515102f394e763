/*
 * Each test starts the headless client platform, builds a DashboardConfig in memory from dashlet
 * types looked up by id in the PortletTypeRegistry, stores it through a new
 * LocalDashboardConfigManager into a file in a JUnit temporary folder, and reads it back from that
 * file. The first test stores the loaded config over the same file once more, so the form that
 * loading produces must itself be writable and readable again. The second test checks that each
 * dashlet's analyzer parameters come back with their own concrete class.
 */
package com.dynatrace.diagnostics.client.communication.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.core.analytics.PurePathAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzerParameters;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client's dashboard config manager for dashboards in local files: a dashboard with a
 * PurePaths dashlet on a stored session, whose data model settings hold its table layouts, is stored to a file,
 * loaded back from it and stored over it again; a PurePaths and a Business Transactions dashlet whose
 * parameters are saved alike read back each with parameters of its own kind.
 */
class LocalDashboardConfigManagerTest {

	/**
	 * JUnit makes a new empty folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path dashboards;

	@Test
	void storedDashboardIsLoadedBackFromItsFileAndStoredAgain() throws Exception {
		HeadlessClientPlatform.start();
		LocalDashboardConfigManager manager = new LocalDashboardConfigManager();
		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setName("Checkout Overview");
		dashboard.setDataSource(LocalSourceReference.getInstance(), new StoredSessionReference("shop/checkout.session"));
		PortletConfig<?> dashlet = type.createPortletConfig();
		dashboard.addPortletConfig(dashlet);
		// The data model config is requested before storing, so the settings that hold the table
		// layouts exist when the file is written; the "<table " check below relies on this.
		type.createDataProvider(dashlet).getDataModelConfig();
		File file = new File(dashboards.toFile(), "Checkout Overview.dashboard.xml");

		assertTrue(manager.storeDashboardConfiguration(dashboard, file));
		// Reads the raw file text, so the check is on the written XML and not on what loading
		// makes of it.
		assertTrue(Files.readString(file.toPath()).contains("<table "));

		DashboardConfig loaded = manager.getDashboardConfiguration(file);
		assertEquals("Checkout Overview", loaded.getName());
		PortletConfig<?> loadedDashlet = loaded.getPortletConfigs().get(0);
		assertEquals(type, loadedDashlet.getType());
		// The same step is repeated on the loaded dashlet, so the second store writes the settings
		// as they were read back from the file.
		type.createDataProvider(loadedDashlet).getDataModelConfig();
		// Storing over an existing file must also succeed, and reloading by name shows that the
		// rewritten file still reads.
		assertTrue(manager.storeDashboardConfiguration(loaded, file));
		assertEquals("Checkout Overview", manager.getDashboardConfiguration(file).getName());
	}

	@Test
	void dashletsWithParametersSavedAlikeReadBackEachWithItsOwn() throws Exception {
		HeadlessClientPlatform.start();
		LocalDashboardConfigManager manager = new LocalDashboardConfigManager();
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setName("Two Analyses");
		dashboard.addPortletConfig(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath").createPortletConfig());
		AnalyticsPortletConfig<?, ?> transactions = (AnalyticsPortletConfig<?, ?>) PortletTypeRegistry.getInstance()
				.getPortletType("com.dynatrace.diagnostics.portlets.transaction.Transaction").createPortletConfig();
		((TransactionAnalyzerParameters) transactions.getAnalyzerParameters()).setReAnalyse(false);
		dashboard.addPortletConfig(transactions);
		File file = new File(dashboards.toFile(), "Two Analyses.dashboard.xml");
		assertTrue(manager.storeDashboardConfiguration(dashboard, file));

		DashboardConfig loaded = manager.getDashboardConfiguration(file);
		// Dashlets come back in the order they were added: index 0 is the PurePaths dashlet and
		// index 1 the Business Transactions one.
		assertInstanceOf(PurePathAnalyzerParameters.class, ((AnalyticsPortletConfig<?, ?>) loaded.getPortletConfigs().get(0)).getAnalyzerParameters());
		assertInstanceOf(TransactionAnalyzerParameters.class, ((AnalyticsPortletConfig<?, ?>) loaded.getPortletConfigs().get(1)).getAnalyzerParameters());
	}
}
