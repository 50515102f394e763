package com.dynatrace.diagnostics.client.dashboard;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.lang.reflect.Proxy;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PortletRequestHandlerAssistantTest {

	/** A chart the cockpit opens from an offline session's Charting entry keeps that session as its own. */
	@Test
	void chartAddedForASessionKeepsThatSession() {
		PortletConfig<?>[] added = new PortletConfig<?>[1];
		ClientDashboardManagerInterface manager = (ClientDashboardManagerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ClientDashboardManagerInterface.class }, (proxy, method, args) -> {
					if ("addPortlet".equals(method.getName()) && args[0] instanceof PortletConfig) {
						added[0] = (PortletConfig<?>) args[0];
					}
					return null;
				});
		StoredSessionReference session = new StoredSessionReference("shop/checkout");
		AddPortletToDashboardRequest request = new AddPortletToDashboardRequest(UUID.randomUUID(), InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.Chart"));
		request.setSessionReference(session);
		PortletRequestEvent event = new PortletRequestEvent(null, null, "Cockpit", LocalSourceReference.getInstance(), null);
		event.setPortletRequest(request);

		new PortletRequestHandlerAssistant(manager).handleInteractiveRequestEvent(event);

		assertSame(session, added[0].getSessionReference());
	}
}
