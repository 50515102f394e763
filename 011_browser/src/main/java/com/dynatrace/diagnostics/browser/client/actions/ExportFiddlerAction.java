/*
 * Proxy toolbar action that resolves to the cockpit's Fiddler export-session action of the
 * viewer's client and shares the export icon. If the client or its cockpit is null, it stays an
 * inert placeholder.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public class ExportFiddlerAction extends AbstractProxyAction {

	public ExportFiddlerAction() {
		super(ImageManager.getReference("toolbar/export_32.png"));
	}
	
	@Override
	protected AbstractAction initBaseAction() {
		if (getViewer().getClient() != null && getViewer().getClient().getCockpit() != null) {
			return getViewer().getClient().getCockpit().getExportFiddlerSessionAction();
		}
		return null;
	}
	
}
