package com.dynatrace.diagnostics.client.domain.path;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.action.SubscribeMeasuresAction;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;

/**
 * Action to {@link MeasureConfig create} {@link SubscribedMeasureConfig subscribed measures} 
 * for a selection of paths.
 * 
 * To create the {@link SubscribedMeasureConfig subscribed measures} this action uses the
 * {@link SubscribeMeasuresAction#subscribeMeasures(CommunicationManagerInterface, com.dynatrace.diagnostics.sdk.sessions.SessionReference, Collection) 
 * measure creation method} from the {@link SubscribeMeasuresAction super} class.
 */

public class SubscribeMeasuresPathAction 
	extends SubscribeMeasuresAction {
	
	private CommunicationManagerInterface communicationManager = null;
	private SessionReference sessionReference = null;
	private Collection<PathInfo> selectedPaths = null;
	
	public SubscribeMeasuresPathAction(CommunicationManagerInterface communicationManager, 
			SessionReference sessionReference, Collection<PathInfo> selectedPathInfos) {
		this.setId(this.getClass().getName());
		this.setToolTipText("Subscribe Measures for actual selected Paths");
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.selectedPaths = selectedPathInfos;
		// Only WriteApplicationConfig gates this action, and it is checked once when the action is
		// built.
		this.setEnabled(communicationManager.hasPermission(new Permission[]{Permission.WriteApplicationConfig}));
	}
	
	@Override
	public void run() {
		// There is no license check before this. A null collection is logged and nothing is
		// subscribed.
		if(selectedPaths == null) {
			Client.logSevere("Retrieving data collection failed (NodeInfo) "+ this.getClass().getName());
			return;
		}
		// The paths go to subscribeMeasures as given, with their node sets unchanged.
		this.subscribeMeasures(this.communicationManager, this.sessionReference, this.selectedPaths);
	}

}
