/*
 * PortletRequestHandlerAssistant is fed hand-built PortletRequestEvents that carry interactive
 * requests, and the tests check what it does with them. For add-dashlet requests it gets a
 * ClientDashboardManagerInterface made by a dynamic proxy that only records the PortletConfig
 * passed to addPortlet, so the new dashlet can be inspected without any dashboard UI. The matrix
 * test then wires that config to a Portlet whose event post only collects requests. The Edit
 * Measure test passes no manager and only checks that the request ends up marked processed.
 */
package com.dynatrace.diagnostics.client.dashboard;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.portlets.chart.matrix.DynamicMeasureMatrixPortletDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Portlet;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.EditMeasureRequest;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PortletRequestHandlerAssistantTest {

	/** A chart the cockpit opens from an offline session's Charting entry keeps that session as its own. */
	@Test
	void chartAddedForASessionKeepsThatSession() {
		StoredSessionReference session = new StoredSessionReference("shop/checkout");

		assertSame(session, addForSession("com.dynatrace.diagnostics.portlets.chart.Chart", session).getSessionReference());
	}

	/** The Dynamic Measure Matrix opened from a session's Charting entry asks its Add Measure... picker for that session. */
	@Test
	void matrixAddedForASessionAddsMeasuresOfThatSession() throws Exception {
		StoredSessionReference session = new StoredSessionReference("shop/checkout");
		PortletConfig<?> config = addForSession("com.dynatrace.diagnostics.portlets.chart.DynamicMeasureMatrix", session);
		DynamicMeasureMatrixPortletDataProvider provider = (DynamicMeasureMatrixPortletDataProvider) config.getType().createDataProvider(config);
		List<PortletRequestEvent> posted = new ArrayList<PortletRequestEvent>();
		// An anonymous Portlet joins the provider to the config; its only override swaps the event
		// post for the list's add, so requests the provider posts stay here instead of reaching a
		// dashboard. The object is not kept, since building it is all the test needs.
		new Portlet(null, config, provider, null, null) {
			@Override
			protected DashboardEventPostInterface<PortletRequestEvent> getDashboardEventPostInterface() {
				return posted::add;
			}
		};

		// Stands for Add Measure...: the provider posts a request, and that request's session must
		// be the one the matrix was added for.
		provider.addSeries();

		assertSame(session, posted.get(0).getSessionReference());
	}

	/** Edit Measure... on a dashlet of a server the client has no configuration for does nothing and is done. */
	@Test
	void measureEditOfAnUnknownServerIsDone() {
		EditMeasureRequest request = new EditMeasureRequest(UUID.randomUUID());
		request.setLumi(new LightweightUniqueMeasureIdentifier("shop", "Response Time", null, null, "Response Time", null, null, null));
		// The event comes from a server reference built from a name the client has no
		// configuration for.
		PortletRequestEvent event = new PortletRequestEvent(null, null, "Chart", ServerReference.createFromName("unknown server"), null);
		event.setPortletRequest(request);

		// No dashboard manager is passed, so the request has to be finished without one.
		new PortletRequestHandlerAssistant(null).handleInteractiveRequestEvent(event);

		// Being marked processed is the only effect the test checks.
		assertTrue(request.isProcessed());
	}

	/** the dashlet of the type the cockpit's request adds for the session */
	private PortletConfig<?> addForSession(String type, StoredSessionReference session) {
		// A one-element array lets the proxy's lambda hand the config out, since a local variable
		// it captures must be effectively final.
		PortletConfig<?>[] added = new PortletConfig<?>[1];
		ClientDashboardManagerInterface manager = (ClientDashboardManagerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ClientDashboardManagerInterface.class }, (proxy, method, args) -> {
					// Only addPortlet calls whose first argument is a PortletConfig are recorded;
					// every call, recorded or not, answers null.
					if ("addPortlet".equals(method.getName()) && args[0] instanceof PortletConfig) {
						added[0] = (PortletConfig<?>) args[0];
					}
					return null;
				});
		AddPortletToDashboardRequest request = new AddPortletToDashboardRequest(UUID.randomUUID(), InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(PortletTypeRegistry.getInstance().getPortletType(type));
		request.setSessionReference(session);
		// The event comes from the local source with no session of its own, so the session reaches
		// the assistant only through the request.
		PortletRequestEvent event = new PortletRequestEvent(null, null, "Cockpit", LocalSourceReference.getInstance(), null);
		event.setPortletRequest(request);

		new PortletRequestHandlerAssistant(manager).handleInteractiveRequestEvent(event);

		// Stays null if no addPortlet call carried a PortletConfig.
		return added[0];
	}
}
