/*
 * Checks that a dashboard written to an XML file and read back keeps its data source, comparison
 * source, time filter and report settings, and that its dashlets take the dashboard's source
 * unless told otherwise. Before each test a fresh registry is loaded from testtypes.tsv and
 * installed through PortletConfig's static setter. It is cleared after the test, so the next test
 * does not find it. The second test checks that a dashboard location survives a trip through its
 * persistable string.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportDocumentOrientation;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A dashboard's data source, filter and report settings are saved with it, and its dashlets
 * take the dashboard's source unless they have their own.
 */
class DashboardDataSourceTest {

	/**
	 * JUnit creates this temporary directory for each test and deletes it afterwards; it holds the
	 * written dashboard file.
	 */
	@TempDir
	Path dir;

	private PortletTypeRegistry registry;

	@BeforeEach
	void registerTestTypes() throws Exception {
		registry = new PortletTypeRegistry();
		try (InputStream in = getClass().getResourceAsStream("testtypes.tsv")) {
			// The class loader passed here is the one the registry uses to load the classes that
			// the type lines name.
			registry.load(in, getClass().getClassLoader());
		}
		PortletConfig.setPortletTypeRegistry(registry);
	}

	@AfterEach
	void resetRegistry() {
		// The registry is static state, so it is cleared here and a later test cannot pick it up.
		PortletConfig.setPortletTypeRegistry(null);
	}

	@Test
	void savedDashboardKeepsSourceFilterAndReportSettings() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setDataSource(ServerReference.createFromName("prod"), null);
		// The comparison source is a singleton, which is why the restored value is checked with
		// assertSame rather than assertEquals.
		dashboard.setCompareDataSource(LocalSourceReference.getInstance(), null);
		dashboard.getFilterConfig().addCriterion(new TimeframeFilterCriterion(Timeframes.LAST_24_H));
		dashboard.getReportConfig().setReportType(ReportType.HTML);
		dashboard.getReportConfig().setOrientation(ReportDocumentOrientation.landscape);
		dashboard.getReportConfig().setRemovedDashlets(new String[] { "Notes" });
		// Both dashlets are of the Note type; this one keeps the default of using the dashboard's
		// source, while the next opts out and names its own.
		PortletConfig<?> inheriting = registry.getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Note").createPortletConfig();
		PortletConfig<?> own = registry.getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Note").createPortletConfig();
		own.setUseDashboardDataSource(false);
		own.setDataSource(ServerReference.createFromName("test"), null);
		dashboard.addPortletConfig(inheriting);
		dashboard.addPortletConfig(own);

		File file = dir.resolve("dashboard.xml").toFile();
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		// The whole dashboard is turned into one memento and written under the root name
		// "dashboards"; reading it back under the same name gives an array whose entry 0 is that
		// memento.
		serializer.serialize(file, "dashboards", new Date(), new MementoInterface[] { MementoBuilder.saveState(dashboard) });
		DashboardConfig restored = new DashboardConfig();
		restored.restoreState(serializer.deserialize(file, "dashboards", null)[0], null);

		// Server references are compared with equals, so a reference built anew from the same name
		// matches the restored one.
		assertEquals(ServerReference.createFromName("prod"), restored.getSourceReference());
		assertSame(LocalSourceReference.getInstance(), restored.getCompareSourceReference());
		assertEquals(true, restored.hasComparisonData());
		// Only the timeframe type is compared, not the restored timeframe object itself.
		assertEquals(Timeframes.LAST_24_H.getTimeframeType(), restored.getFilterConfig().getCriterion(TimeframeFilterCriterion.class).getTimeframe().getTimeframeType());
		assertEquals(ReportType.HTML, restored.getReportConfig().getReportType());
		assertEquals(ReportDocumentOrientation.landscape, restored.getReportConfig().getOrientation());
		assertEquals("Notes", restored.getReportConfig().getRemovedDashlets()[0]);

		List<PortletConfig<?>> dashlets = restored.getPortletConfigs();
		// The inheriting dashlet never set a source, yet it reports "prod" through the dashboard.
		assertEquals(ServerReference.createFromName("prod"), dashlets.get(0).getSourceReference());
		// After restore, the dashlet's report settings are linked to the restored dashboard's
		// report settings as their parent.
		assertSame(restored.getReportConfig(), dashlets.get(0).getReportConfig().getParent());
		assertEquals(ServerReference.createFromName("test"), dashlets.get(1).getSourceReference());
	}

	@Test
	void locationReadsBackFromItsPersistableString() {
		DashboardLocation online = DashboardLocation.createFromServerReference(ServerReference.createFromName("prod:8020"));
		DashboardLocation read = DashboardLocation.createFromPersistableString(online.getPersistableString());
		assertEquals(online, read);
		assertEquals("prod:8020", read.getLocation());
		assertEquals(DashboardLocation.DashboardLocationType.online, read.getType());
		// A malformed persistable string yields null instead of throwing, and so does the
		// two-string form when it is given "elsewhere" as its first string.
		assertNull(DashboardLocation.createFromPersistableString("no-separator"));
		assertNull(DashboardLocation.createFromPersistableStrings("elsewhere", "x"));
	}
}
