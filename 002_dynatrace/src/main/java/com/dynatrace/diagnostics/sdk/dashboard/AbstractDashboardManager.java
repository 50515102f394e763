package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AbstractPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;

/**
 * Base of the managers of the open dashboards. The requests the active dashboard posts are first
 * offered to the manager itself (interactive and internal ones, which it may answer without the
 * server); the events it did not answer go on to {@link #handleDashboardRequestEvent}.
 */
public abstract class AbstractDashboardManager implements DashboardEventPostInterface<DashboardRequestEvent>, PortletResponseHandlerInterface {

	/** The dashboard shown to the user; null if none is. */
	public abstract DashboardInterface getActiveDashboard();

	/** Acts on a request the user caused; marks the request processed when done with it. */
	protected abstract void handleInteractiveRequestEvent(PortletRequestEvent portletRequestEvent);

	/** Acts on an internal request; marks the request processed when done with it. */
	protected abstract void handleInternalRequestEvent(PortletRequestEvent portletRequestEvent);

	/** Sends the events that are not processed yet (e.g. to the server). */
	protected abstract void handleDashboardRequestEvent(DashboardRequestEvent dashboardRequestEvent);

	@Override
	public void postEvent(DashboardRequestEvent dashboardRequestEvent) {
		for (PortletRequestEvent event : dashboardRequestEvent.getPortletRefreshEvents()) {
			PortletRequestInterface request = event.getPortletRequest();
			if (request == null) {
				event.setProcessed(true);
				continue;
			}
			if (request.getRequestType() == RequestResponseType.Interactive) {
				handleInteractiveRequestEvent(event);
			} else if (request.getRequestType() == RequestResponseType.Internal) {
				handleInternalRequestEvent(event);
			}
			if (request instanceof AbstractPortletRequest && ((AbstractPortletRequest) request).isProcessed()) {
				event.setProcessed(true);
			}
		}
		handleDashboardRequestEvent(dashboardRequestEvent);
	}

	/** Asks the dashlets of the active dashboard for their data. */
	public void refreshActiveDashboardData(RefreshEvent refreshEvent) {
		DashboardInterface dashboard = getActiveDashboard();
		if (dashboard != null) {
			dashboard.refreshData(refreshEvent);
		}
	}

	/** Hands the response to the dashlet of the active dashboard that sent the request. */
	@Override
	public boolean handlePortletResponse(PortletRequestEvent portletRequestEvent, PortletResponseInterface portletResponse) {
		DashboardInterface dashboard = getActiveDashboard();
		PortletRequestInterface request = portletRequestEvent.getPortletRequest();
		if (dashboard == null || request == null || request.getPortletId() == null) {
			return false;
		}
		PortletInterface portlet = dashboard.getPortletById(request.getPortletId().toString());
		if (portlet == null) {
			return false;
		}
		portlet.notifyResponseReceived(portletResponse);
		return true;
	}
}
