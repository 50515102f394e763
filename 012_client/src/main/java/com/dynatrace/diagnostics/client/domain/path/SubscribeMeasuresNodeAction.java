package com.dynatrace.diagnostics.client.domain.path;

import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.action.SubscribeMeasuresAction;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Action to {@link MeasureConfig create} {@link SubscribedMeasureConfig subscribed measures} 
 * for a selection of path nodes.
 * 
 * To create the {@link SubscribedMeasureConfig subscribed measures} this action uses the
 * {@link SubscribeMeasuresAction#subscribeMeasures(CommunicationManagerInterface, com.dynatrace.diagnostics.sdk.sessions.SessionReference, Collection) 
 * measure creation method} from the {@link SubscribeMeasuresAction super} class,
 * but adds the selected nodes to the {@link PathInfo#setNodes(Collection) path} to only 
 * create measures for the selected path nodes.
 */

public class SubscribeMeasuresNodeAction 
	extends SubscribeMeasuresAction {
	
	private CommunicationManagerInterface communicationManager = null;
	private SessionReference sessionReference = null;
	private PathInfo selectedPath = null;
	private Collection<NodeInfo> selectedNodes = null;
	
	public SubscribeMeasuresNodeAction(CommunicationManagerInterface communicationManager, 
			SessionReference sessionReference, PathInfo selectedPath, Collection<NodeInfo> selectedNodes) {
		this.setId(this.getClass().getName());
		this.setToolTipText("Subscribe Measures for actual selected Path Nodes");
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.selectedPath = selectedPath;
		this.selectedNodes = selectedNodes;
		// Only WriteApplicationConfig is required here, while the business transaction actions
		// also require WriteTransactionConfig. It is evaluated once at construction.
		this.setEnabled(communicationManager.hasPermission(new Permission[]{Permission.WriteApplicationConfig}));
	}
	
	@Override
	public void run() {
		// This run has no license check, unlike the business transaction actions, and goes
		// straight to the null checks.
		Collection<PathInfo> selectedPaths = null;
		if(selectedPath == null) {
			Client.logSevere("Retrieving data collection failed (PathInfo) "+ this.getClass().getName());
			return;
		}
		if(selectedNodes == null) {
			Client.logSevere("Retrieving data collection failed (NodeInfo) "+ this.getClass().getName());
			return;
		}
		// This overwrites the nodes and node count on the caller's path object, and the change
		// persists after run.
		this.selectedPath.setNodes(new ArrayList<NodeInfoInterface>(selectedNodes));
		this.selectedPath.setNodeCount(selectedNodes.size());
		// subscribeMeasures expects a collection, so the one path is wrapped in a single-element
		// list.
		selectedPaths = new ArrayList<PathInfo>(1);
		selectedPaths.add(selectedPath);
		this.subscribeMeasures(this.communicationManager, this.sessionReference, selectedPaths);
	}

}
