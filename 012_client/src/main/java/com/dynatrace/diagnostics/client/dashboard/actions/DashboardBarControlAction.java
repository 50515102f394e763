/*
 * Singleton checkbox action that shows or hides the dashboard infobar and saves the choice as a
 * preference.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public class DashboardBarControlAction extends AbstractAction {

	private static DashboardBarControlAction instance;

	
	public static DashboardBarControlAction instance() {
		
		if(instance == null) {
			
			instance = new DashboardBarControlAction();
		}
		
		return instance;
	}
	
	private DashboardBarControlAction() {

		super("Show &Infobar", AbstractAction.AS_CHECK_BOX);
		
		setId(this.getClass().getName());
		// The initial checked state mirrors whether the bar is currently shown.
		setChecked(Client.isShowingDashboardBar());
	}
	
	@Override
	public void run() {

		if(isChecked()) {
			
			Client.getWindowAdvisor().showDashboardBar();
		}
		else {
			
			Client.getWindowAdvisor().hideDashboardBar();
		}
		
		// The preference is written after the window has been updated, with the same checked
		// value.
		Client.getPreferenceStore().setValue("showDashboardBar", isChecked());
	}

}
