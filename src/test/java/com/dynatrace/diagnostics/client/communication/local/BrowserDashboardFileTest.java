package com.dynatrace.diagnostics.client.communication.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The browser edition's dashboard file, given to the client at start, is read at the location the
 * open action makes of it, with its dashlet in a folder of its layout and its icon.
 */
class BrowserDashboardFileTest {

	@Test
	void dashboardGivenAtStartOpensWithItsDashletInAFolder() throws Exception {
		HeadlessClientPlatform.start();
		File file = new File("../011_browser/src/main/dashboards/Browser Diagnostics.dashboard.xml").getAbsoluteFile();
		// as OpenDashboardsAction.openDashboardFromFile asks for it
		DashboardLocation location = DashboardLocation.createFromFile(file);
		String name = Client.getDashboardConfigManager().getDashboardName(file);
		// where the local communication manager reads the dashboard of that name and location
		File read = new File(location.getLocation(), name + ".dashboard.xml");
		assertEquals(file, read);
		DashboardConfig config = Client.getDashboardConfigManager().getDashboardConfiguration(read);

		assertNotNull(config.getIcon());
		PortletFolder[] folders = config.getLayout().getFolders();
		assertEquals(1, folders.length);
		PortletConfig<?>[] dashlets = folders[0].getPortletConfigs();
		assertEquals(1, dashlets.length);
		assertEquals("com.dynatrace.diagnostics.browser.dashlet.Browser", dashlets[0].getType().getId());
	}
}
