/*
 * Dashlet action that opens the customization dialog for the portlet of the viewer it is attached
 * to. Without a viewer it logs a warning and does nothing.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.configuration.PortletCustomizeDialog;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class CustomizePortletAction extends AbstractDashletAction {

	private static final Logger log = Logger.getLogger(CustomizePortletAction.class.getName());
	
	
	public CustomizePortletAction() {
		
		setText("Dashlet &Properties...");
		setToolTipText("Open Customization Dialog");
		setImage("table.gif");
		setDisabledImage("table_d.gif");
		
		// Only the action definition id is set here; no id is set.
		setActionDefinitionId(CustomizePortletAction.class.getName());
	}
	
	
	@Override
	public void run() {
		
		AbstractPortletViewer<PortletConfig<?>, DataProviderInterface> viewer = getViewer();
		
		// The viewer is set on the action from outside; until that happens, run only logs.
		if(viewer == null) {
			
			log.log(Level.WARNING, "Unable to customize view because no portlet viewer is applied");
			return;
		}
		
		PortletConfig<?> configuration = viewer.getPortlet().getConfig();
		// The dialog gets both the viewer and the config it edits, and it opens over the client's
		// main shell.
		PortletCustomizeDialog<PortletConfig<?>, DataProviderInterface> dialog = new PortletCustomizeDialog<>(viewer, configuration, Client.getShell());
		
		dialog.open();
	}

	/**
	 * Holds no resources or listeners, so there is nothing to release.
	 */
	public void dispose() {}
}
