/*
 * Provides one lazily created close-dashlet action, identified by its class name as both id and
 * action definition id. Creating it registers it with the client's dashboard manager as an active
 * dashlet action.
 */
package com.dynatrace.diagnostics.client.dashboard.actions.dashlet;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.presentation.menu.CloseDashletAction;

public class CloseActiveDashletAction extends CloseDashletAction {
			
	private CloseActiveDashletAction() {
		
		setId(this.getClass().getName());
			
		setActionDefinitionId(this.getClass().getName());
			
		//get instance of Dashboard Manager
		ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
		//and add to active actions
		dashboardManager.registerActiveDashletAction(this);
	}
	
	private static CloseActiveDashletAction instance; 
	
	public static CloseActiveDashletAction instance() {
		if(instance == null) {
			// Only the first call constructs and registers the action; later calls return the same
			// object without registering again.
			instance = new CloseActiveDashletAction();
		}
		return instance;
	}
}
