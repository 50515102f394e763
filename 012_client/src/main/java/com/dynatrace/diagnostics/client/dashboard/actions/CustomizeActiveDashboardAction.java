/*
 * Singleton action that opens the properties dialog for the active dashboard's config and
 * location. customizeDashboard is public, so other callers can open the same dialog for any
 * config.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.configuration.AbstractDashboardPartCustomizeDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.DashboardCustomizeDialog;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;

import org.eclipse.swt.SWT;

public class CustomizeActiveDashboardAction extends AbstractActiveDashboardAction {

	private static CustomizeActiveDashboardAction instance;
	
	
	public static CustomizeActiveDashboardAction instance() {
		
		if(instance == null) {
			
			instance = new CustomizeActiveDashboardAction();
		}
		
		return instance;
	}
	
	private CustomizeActiveDashboardAction() {
		
		super("Dashboard &Properties...", SWT.NONE);	// TODO: externalize string (l10n)
		
		// The disabled image is shown while the base class keeps the action disabled, which
		// happens when no dashboard is active.
		setImage("table.gif");
		setDisabledImage("table_d.gif");
	}
	
	@Override
	public void run() {
		
		DashboardInterface activeDashboard = getActiveDashboard();
		// Relies on the base class enabling the action only while getActiveDashboard returns a
		// dashboard.
		customizeDashboard(activeDashboard.getConfig(), activeDashboard.getLocation());
	}
	
	/**
	 * Opens the dialog in Customize mode over the client's main shell.
	 */
	public void customizeDashboard(DashboardConfig dashboardConfig, DashboardLocation location) {
		
		DashboardCustomizeDialog dialog = new DashboardCustomizeDialog(dashboardConfig, location,
				Client.getShell(), AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode.Customize);
		
		dialog.open();
	}
	
}
