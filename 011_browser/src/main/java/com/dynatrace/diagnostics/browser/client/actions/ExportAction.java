/*
 * Proxy toolbar action with an export icon that resolves to the cockpit's export-session action of
 * the viewer's client. If the client or its cockpit is null, initBaseAction returns null and the
 * action stays an inert placeholder.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public class ExportAction extends AbstractProxyAction {

	public ExportAction() {
		super(ImageManager.getReference("toolbar/export_32.png"));
	}
	
	@Override
	protected AbstractAction initBaseAction() {
		if (getViewer().getClient() != null && getViewer().getClient().getCockpit() != null) {
			return getViewer().getClient().getCockpit().getExportSessionAction();
		}
		return null;
	}
	
}
