/*
 * Closes the dashlet whose viewer this menu action holds. The run method passes the viewer's
 * portlet config to each presentation the manager returns, in the manager's order. It stops at the
 * first presentation whose closePortlet returns true. If none returns true, nothing happens.
 */
package com.dynatrace.diagnostics.client.dashboard.presentation.menu;

import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentation;
import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentationManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

/**
 * Closes the dashlet of the action's viewer as its tab's close does.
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
		for (PortletFolderPresentation presentation : PortletFolderPresentationManager.getInstance().getPresentations()) {
			// Returning on the first true keeps any later presentation from being asked about the
			// same config.
			if (presentation.closePortlet(viewer.getPortletConfig())) {
				return;
			}
		}
	}

	public void dispose() {
	}
}
