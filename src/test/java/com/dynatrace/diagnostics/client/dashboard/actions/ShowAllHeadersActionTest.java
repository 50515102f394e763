/*
 * Swaps the client's static dashboardManager field, by reflection, for a DashboardManager whose
 * active dashboard is a fixed one holding a folder with hidden decoration. It then runs a newly
 * built ShowAllHeadersAction and expects the folder's decoration to be visible afterwards.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.DashboardManager;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class ShowAllHeadersActionTest {

	/** An action built while a dashboard is already active shows that dashboard's headers when run. */
	@Test
	void showsHeadersOfDashboardActiveWhenBuilt() throws Exception {
		DashboardConfig config = new DashboardConfig();
		PortletFolder folder = new PortletFolder();
		// Hidden first, so visible decoration afterwards can only come from the action.
		folder.setDecorationVisible(false);
		config.getLayout().addFolder(folder);
		final Dashboard dashboard = new Dashboard(config);
		Field manager = Client.class.getDeclaredField("dashboardManager");
		manager.setAccessible(true);
		manager.set(null, new DashboardManager() {
			@Override
			public synchronized DashboardInterface getActiveDashboard() {
				return dashboard;
			}
		});
		try {
			new ShowAllHeadersAction().run();

			assertTrue(folder.isDecorationVisible());
		} finally {
			// Reset even when the assertion fails; the field is static and would otherwise keep
			// this stub for later tests in the same JVM.
			manager.set(null, null);
		}
	}
}
