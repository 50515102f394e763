package com.dynatrace.diagnostics.client.dashboard.presentation.menu;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

/**
 * Closes the dashlet of the action's viewer: removes the dashlet from the active dashboard.
 */
public class CloseDashletAction extends AbstractDashletAction {

	public CloseDashletAction() {
		setText("&Close");
		setToolTipText("Close Dashlet");
	}

	@Override
	public void run() {
		AbstractPortletViewer<PortletConfig<?>, DataProviderInterface> viewer = getViewer();
		// Without a viewer there is no dashlet to close.
		if (viewer == null) {
			return;
		}
		DashboardInterface dashboard = Client.getDashboardManager().getActiveDashboard();
		if (dashboard != null) {
			dashboard.removePortlet(viewer.getPortlet());
		}
	}

	/** Nothing is registered by this action, so there is nothing to release. */
	public void dispose() {
	}
}
