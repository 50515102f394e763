/*
 * Tests the PurePath dashlet type, which both tests look up in the portlet type registry by its
 * type id. The first test binds a dashboard to a stored session and adds a new dashlet to it. It
 * then creates the dashlet's data provider and has it fill a refresh event with its request. It
 * checks that the request is a PurePath analyzer request with parameters. Finally it copies the
 * dashboard and reads the session id back from the copied dashlet. The second test only checks
 * that renaming a system profile on a fresh dashlet config does not throw.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;

import org.junit.jupiter.api.Test;

/**
 * A PurePaths dashlet over a stored session asks for its analysis with the PurePath analyzer and its
 * parameters, and its dashboard is copied, as the report action copies it, once the dashlet has its data
 * provider.
 */
class PurePathDashletTest {

	@Test
	void dashletRefreshesItsAnalysisAndItsDashboardIsCopied() throws Exception {
		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setName("Checkout");
		// The session id set here is the one the assertion at the end reads back from the copied
		// dashlet's session reference.
		dashboard.setDataSource(LocalSourceReference.getInstance(), new StoredSessionReference("shop/checkout.session"));
		PortletConfig<?> dashlet = type.createPortletConfig();
		// The dashlet joins the dashboard before its data provider is created, so the provider and
		// the later copy both see it inside a dashboard with a session.
		dashboard.addPortletConfig(dashlet);
		PurePathDataProvider dataProvider = (PurePathDataProvider) type.createDataProvider(dashlet);

		// The event names the provider, the type and the dashlet; its two trailing arguments are
		// left null.
		PortletRequestEvent refresh = new PortletRequestEvent(dataProvider, type, dashlet.getName(), null, null);
		dataProvider.createRefreshRequest(refresh);
		// createRefreshRequest stores its request in the event rather than returning it, so the
		// request is read back from the event and cast to an analyzer request.
		AnalyzerRequest request = (AnalyzerRequest) refresh.getPortletRequest();
		assertEquals(AnalyzerType.purePath, request.getAnalyzerType());
		assertNotNull(request.getAnalyzerParameters());

		// The copy is taken only after the data provider and its refresh request exist.
		DashboardConfig copy = dashboard.copy();
		assertEquals("shop/checkout.session", copy.getPortletConfigs().get(0).getSessionReference().getUniqueSessionId());
	}

	@Test
	void newDashletFollowsASystemProfileRename() throws Exception {
		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
		PurePathPortletConfig dashlet = (PurePathPortletConfig) type.createPortletConfig();

		// The dashlet comes straight from createPortletConfig with no profile set, so this covers
		// a rename on an untouched config.
		assertDoesNotThrow(() -> dashlet.renameSystemProfile("Shop", "Store"));
	}
}
