/*
 * Both tests save a DashboardConfig through the offline LocalCommunicationManager taken from the
 * CommunicationRegistry into a DashboardLocation built on a JUnit temporary folder. They then read
 * the written file back through the client's dashboard config manager under the expected name
 * "<name>.dashboard.xml". The name passed to the store, not the config's own name, sets both the
 * file name and the name held in the file. Any failure the store hands to its exception handler
 * ends the test through fail.
 */
package com.dynatrace.diagnostics.client.communication.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.server.shared.ChartConfigurationUtils;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Save Dashboard of a new dashboard with another name typed in, through the offline
 * communication manager: the file of that name holds that name, the dashboard read back from it
 * (as a restore or -dashboard reads it) has it, and saving it again asks no replace question; a
 * renamed Classes chart is read back with its name and its series, one set to Average.
 */
class LocalDashboardStoreTest {

	/**
	 * A new folder for each test: both tests write "Shop Board.dashboard.xml", so in a shared
	 * folder the second would find the first one's file.
	 */
	@TempDir
	Path dashboards;

	@Test
	void dashboardSavedUnderATypedNameIsReadBackUnderIt() throws Exception {
		HeadlessClientPlatform.start();
		LocalCommunicationManager manager = CommunicationRegistry.getInstance().getLocalCommunicationManager();
		// Any exception the manager reports fails the test with it instead of being lost.
		ExceptionHandlerInterface failing = e -> fail(e);
		DashboardLocation location = DashboardLocation.createFromFile(dashboards.toFile());
		DashboardConfig dashboard = new DashboardConfig();
		// The config's own name differs from the typed name "Shop Board", which is the one that
		// has to end up in the file.
		dashboard.setName("New Dashboard");

		assertTrue(manager.storeDashboardConfiguration(null, failing, dashboard, "Shop Board", location));

		File file = new File(dashboards.toFile(), "Shop Board.dashboard.xml");
		// The file is found under the typed name, and the name read from inside it is the typed
		// name too.
		assertEquals("Shop Board", Client.getDashboardConfigManager().getDashboardConfiguration(file).getName());
		// For the revision just saved the storage state is 0, the answer that lets a second save
		// go ahead without a replace question.
		assertEquals(0, manager.getDashboardConfigurationStorageState(null, failing, "Shop Board", dashboard.getRevision(), location));
	}

	@Test
	void renamedChartIsReadBackWithItsSeries() throws Exception {
		HeadlessClientPlatform.start();
		LocalCommunicationManager manager = CommunicationRegistry.getInstance().getLocalCommunicationManager();
		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.Chart");
		ChartPortletConfig chart = (ChartPortletConfig) type.createPortletConfig();
		type.createDataProvider(chart);
		chart.setName("Shop Classes");
		// Copies the state of a predefined Classes chart on the live session "shop" into the
		// dashlet's own chart configuration instead of replacing that configuration object.
		chart.getDataModelConfig().getChartConfiguration().copyStateFrom(ChartConfigurationUtils.createChartConfiguration(
				ChartConfigurationUtils.PredefinedChartingType.Classes, new LiveSessionReference("shop"), null));
		// Series are taken in position order, so index 1 names the same series before and after
		// the round trip.
		List<ChartSourceConfiguration> series = chart.getDataModelConfig().getChartConfiguration().getChartSourceConfigurations().getOrderedByPosition();
		((UmiChartSource) series.get(1).getChartSource()).setAggregationType(AggregationTypes.AVG);
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.addPortletConfig(chart);

		assertTrue(manager.storeDashboardConfiguration(null, e -> fail(e), dashboard, "Shop Board", DashboardLocation.createFromFile(dashboards.toFile())));

		DashboardConfig loaded = Client.getDashboardConfigManager().getDashboardConfiguration(new File(dashboards.toFile(), "Shop Board.dashboard.xml"));
		ChartPortletConfig loadedChart = (ChartPortletConfig) loaded.getPortletConfigs().get(0);
		assertEquals("Shop Classes", loadedChart.getName());
		List<ChartSourceConfiguration> loadedSeries = loadedChart.getDataModelConfig().getChartConfiguration().getChartSourceConfigurations().getOrderedByPosition();
		// "Loaded Classes" is the name this series gets from the predefined Classes chart, and
		// storing must keep it.
		assertEquals("Loaded Classes", loadedSeries.get(1).getChartSource().getName());
		// Aggregations are compared by their getAggregation values rather than as objects, so an
		// equal value read back as another instance still passes.
		assertEquals(AggregationTypes.AVG.getAggregation(), ((UmiChartSource) loadedSeries.get(1).getChartSource()).getAggregationType().getAggregation());
	}
}
