/*
 * Implements both portlet UI callbacks as no-ops, so subclasses override only the notifications
 * they need.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;

public abstract class PortletUIAdapter implements PortletUIListenerInterface {

	public void viewerInitialized(PortletInterface portlet, AbstractPortletViewer<?, ?> viewer) {

	}

	public void activated(PortletInterface activePortlet, AbstractPortletViewer<?, ?> activePortletViewer) {

	}
}
