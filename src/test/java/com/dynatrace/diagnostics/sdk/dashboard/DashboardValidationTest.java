/*
 * Covers the checks a dashboard manager runs on a dashboard's settings. It validates data sources
 * against a map of reachable ones, marks dashlets for refresh after a source change, tracks which
 * layout folder holds a dashlet, and resets a dashboard to its last stored state. Each test
 * installs a freshly loaded test registry in PortletConfig and removes it afterwards. Every
 * dashlet is a new Note configuration from note().
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What the client's dashboard manager asks of a dashboard's settings: whether its data sources
 * can be reached, which dashlets must refresh after a change, where a dashlet lies in the layout,
 * and the stored state a dashboard is reset to.
 */
class DashboardValidationTest {

	private PortletTypeRegistry registry;

	@BeforeEach
	void registerTestTypes() throws Exception {
		registry = new PortletTypeRegistry();
		try (InputStream in = getClass().getResourceAsStream("testtypes.tsv")) {
			registry.load(in, getClass().getClassLoader());
		}
		PortletConfig.setPortletTypeRegistry(registry);
	}

	@AfterEach
	void resetRegistry() {
		PortletConfig.setPortletTypeRegistry(null);
	}

	/**
	 * Each call creates a separate configuration, so dashlets made here share no state.
	 */
	private PortletConfig<?> note() throws Exception {
		return registry.getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Note").createPortletConfig();
	}

	@Test
	void unreachableSourcesOfDashboardAndDashletsAreCounted() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setDataSource(ServerReference.createFromName("prod"), null);
		PortletConfig<?> inheriting = note();
		PortletConfig<?> own = note();
		own.setUseDashboardDataSource(false);
		own.setDataSource(ServerReference.createFromName("test"), null);
		dashboard.addPortletConfig(inheriting);
		dashboard.addPortletConfig(own);

		// Only "prod" counts as reachable; its session list is empty, so a source is reachable
		// here without any sessions.
		Map<AbstractSourceReference, List<SessionReference>> reachable = new HashMap<AbstractSourceReference, List<SessionReference>>();
		reachable.put(ServerReference.createFromName("prod"), Collections.<SessionReference> emptyList());
		DashboardConfig.ValidationResult result = dashboard.validateDataSource(reachable);
		assertTrue(result.isDashboardValid());
		// The dashboard's own "prod" source is reachable; of the two dashlets, only the one with
		// its own "test" source counts as invalid.
		assertEquals(1, result.getNumberOfInvalidPortlets());

		// With no reachable source the dashboard is invalid, but the count stays 1: the inheriting
		// dashlet is not counted even though its source is gone too.
		result = dashboard.validateDataSource(new HashMap<AbstractSourceReference, List<SessionReference>>());
		assertFalse(result.isDashboardValid());
		assertEquals(1, result.getNumberOfInvalidPortlets());
	}

	@Test
	void dataSourceChangeMarksDashletForRefreshAndAsksTheInspector() throws Exception {
		PortletConfig<?> dashlet = note();
		dashlet.setName("renamed");
		// A name change alone does not mark the dashlet for refresh.
		assertFalse(dashlet.requiresRefresh());

		dashlet.setRequiresRefreshThreadInspector(new DashboardManagerInterface.RequiresRefreshThreadInspector() {
			@Override
			public boolean isUiThread(Thread caller) {
				// Throwing here shows that a source change consults the inspector, and that its
				// exception propagates out of setSourceReference.
				throw new IllegalStateException("not the UI thread");
			}
		});
		assertThrows(IllegalStateException.class, () -> dashlet.setSourceReference(ServerReference.createFromName("test")));

		// With no inspector set, the source change goes through and marks the dashlet for refresh.
		dashlet.setRequiresRefreshThreadInspector(null);
		dashlet.setSourceReference(ServerReference.createFromName("prod"));
		assertTrue(dashlet.requiresRefresh());
		// Clearing the flag deeply resets requiresRefresh to false.
		dashlet.setDeepRequiresRefresh(false);
		assertFalse(dashlet.requiresRefresh());
	}

	@Test
	void dashletKnowsItsFolderAndFoldersTheirRelatedOnes() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		PortletConfig<?> dashlet = note();
		dashboard.addPortletConfig(dashlet);
		DashboardLayout layout = new DashboardLayout(dashboard);
		dashboard.setLayout(layout);
		// "left" is placed to the left of the blank area, takes half the space and holds the
		// dashlet; "below" is placed under "left" and holds no dashlet.
		PortletFolder left = new PortletFolder("left", DashboardLayout.BLANK_AREA, RelationType.LEFT, 0.5f, dashlet);
		PortletFolder below = new PortletFolder("below", "left", RelationType.BOTTOM, 0.5f);
		layout.addFolder(left);
		layout.addFolder(below);

		assertEquals("left", dashlet.getFolderId());
		// A folder's related folders are those placed relative to it, so "left" lists "below", and
		// "below" lists nothing.
		assertEquals(1, left.getRelatedFolders().length);
		assertEquals("below", left.getRelatedFolders()[0].getId());
		assertEquals(0, below.getRelatedFolders().length);
		// Removing the folder also clears the folder id of the dashlet it held.
		layout.removeFolder(left);
		assertNull(dashlet.getFolderId());
	}

	@Test
	void dashboardResetsToItsLatestStoredState() throws Exception {
		DashboardConfig config = new DashboardConfig();
		config.setName("stored");
		config.setTypeZero();
		config.setMode(DashboardMode.PRESENTATION);
		// Creating the Dashboard records the config's state at that moment as its stored state.
		Dashboard dashboard = new Dashboard(config);
		UUID revision = config.getRevision();

		config.setName("changed");
		// Taking a new snapshot after the rename stores "changed" but leaves the revision as it
		// was.
		dashboard.updateLatestStoredState();
		assertEquals(revision, config.getRevision());
		// This change comes after the snapshot, so the reset below must not show it.
		config.setName("unsaved");

		DashboardConfig reset = new DashboardConfig();
		reset.restoreState(dashboard.getLatestStoredState());
		assertEquals("changed", reset.getName());
		assertTrue(reset.isTypeZero());
		assertEquals(DashboardMode.PRESENTATION, reset.getMode());
		// The restored revision equals the live config's revision.
		assertEquals(config.getRevision(), reset.getRevision());
	}
}
