/*
 * Callbacks for a portlet's viewer being initialized and for a portlet becoming active; each
 * receives the portlet with its viewer.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;

public interface PortletUIListenerInterface {

	void viewerInitialized(PortletInterface portlet, AbstractPortletViewer<?, ?> viewer);

	void activated(PortletInterface activePortlet, AbstractPortletViewer<?, ?> activePortletViewer);

}
