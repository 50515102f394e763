package com.dynatrace.diagnostics.sdk.dashboard.diagnostics;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;

/**
 * Base of the viewers of diagnostics dashlets, the ones that show the analysis of a session.
 */
public abstract class DiagnosticsPortletViewer<PC extends PortletConfig<?>, DP extends DataProviderInterface> extends AbstractPortletViewer<PC, DP> {

	public DiagnosticsPortletViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
	}
}
