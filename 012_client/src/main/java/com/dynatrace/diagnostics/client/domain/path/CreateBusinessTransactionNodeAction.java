package com.dynatrace.diagnostics.client.domain.path;

import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.action.CreateBusinessTransactionAction;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Action to create {@link TransactionConfig business transactions} for a selection of path nodes.
 * 
 * To create the {@link TransactionConfig business transactions} this action uses the
 * {@link CreateBusinessTransactionAction#createTransaction(CommunicationManagerInterface, SessionReference, Collection) 
 * transaction creation method} from the {@link CreateBusinessTransactionAction super} class,
 * but adds the selected nodes to the {@link PathInfo#setNodes(Collection) path} to only create
 * transactions for the selected path nodes.
 */

public class CreateBusinessTransactionNodeAction extends CreateBusinessTransactionAction {
	
	private CommunicationManagerInterface communicationManager;
	private SessionReference sessionReference;
	private PathInfo selectedPath;
	private Collection<NodeInfo> selectedNodes;
	
	/**
	 * Create action for creation of {@link TransactionConfig business transactions}.
	 * 
	 * To define the conditions for the {@link TransactionConfig business transactions}
	 * such as application, analyzer etc. a {@link PathInfo path} is required. To create
	 * a {@link TransactionConfig business transaction} for every node of the selected
	 * {@link PathInfo path} a set of {@link NodeInfo nodes} needs to be provided.
	 * 
	 * @param communicationManager - to get application configs for selected path and nodes
	 * @param sessionReference - reference to session for which to create transactions
	 * @param selectedPath - path to which the selected nodes belong
	 * @param selectedNodes - selected nodes for which to create transactions
	 */
	
	public CreateBusinessTransactionNodeAction(CommunicationManagerInterface communicationManager,
			SessionReference sessionReference, PathInfo selectedPath, Collection<NodeInfo>
			selectedNodes) {
		// The id is the class name, so every instance of this action shares one id.
		this.setId(this.getClass().getName());
		this.setToolTipText("Create Business Transaction for actual selected Path Nodes");
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.selectedPath = selectedPath;
		this.selectedNodes = selectedNodes;
		// Enabled only if the user holds both write permissions. This is checked once at
		// construction, so later permission changes do not re-enable or disable the action.
		this.setEnabled(communicationManager.hasPermission(new Permission[]{Permission.WriteApplicationConfig})
			&&communicationManager.hasPermission(new Permission[]{Permission.WriteTransactionConfig}));
	}
	
	
	/**
	 * Creates a business transaction for every selected path node.
	 * See {@link #createTransaction(CommunicationManagerInterface, SessionReference, Collection)} 
	 * for further details on the configuration settings.
	 */
	
	@Override
	public void run() {
		// The license check runs first. If it fails, run ends before the null checks and nothing
		// is created.
		if(!checkLicenseSupport(this.communicationManager))
			return;
		
		Collection<PathInfo> selectedPaths = null;
		// A missing path or node collection is only logged, and no transaction is created.
		if(selectedPath == null) {
			Client.logSevere("Retrieving data collection failed (PathInfo) "+ this.getClass().getName());
			return;
		}
		if(selectedNodes == null) {
			Client.logSevere("Retrieving data collection failed (NodeInfo) "+ this.getClass().getName());
			return;
		}
		// This changes the caller's path object. Its nodes and node count are replaced by the
		// selection and stay that way after run. An empty selection gives a count of 0.
		this.selectedPath.setNodes(new ArrayList<NodeInfoInterface>(selectedNodes));
		this.selectedPath.setNodeCount(selectedNodes.size());
		// createTransaction takes a collection, so the single path is wrapped in a one-element
		// list.
		selectedPaths = new ArrayList<PathInfo>(1);
		selectedPaths.add(selectedPath);
		this.createTransaction(this.communicationManager, this.sessionReference, selectedPaths);
	}

}
