package com.dynatrace.diagnostics.client.domain.path;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.action.CreateBusinessTransactionAction;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;

/**
 * Action to create {@link TransactionConfig business transactions} for a selection of paths.
 * 
 * To create the {@link TransactionConfig business transactions} this action uses the
 * {@link CreateBusinessTransactionAction#createTransaction(CommunicationManagerInterface, SessionReference, Collection) 
 * transaction creation method} from the {@link CreateBusinessTransactionAction super} class.
 */

public class CreateBusinessTransactionPathAction extends CreateBusinessTransactionAction {
	
	private CommunicationManagerInterface communicationManager;
	private SessionReference sessionReference;
	private Collection<PathInfo> selectedPaths;
	
	
	/**
	 * Create action for creation of {@link TransactionConfig business transactions}.
	 * 
	 * To define the conditions for the {@link TransactionConfig business transactions}
	 * such as application, analyzer etc. a {@link PathInfo path} is required.
	 * 
	 * @param communicationManager - to get application configs for selected path
	 * @param sessionReference - reference to session for which to create transactions
	 * @param selectedPaths - selected paths for which to create transactions
	 */
	
	public CreateBusinessTransactionPathAction(CommunicationManagerInterface communicationManager, 
			SessionReference sessionReference, Collection<PathInfo> selectedPaths) {
		this.setId(this.getClass().getName());
		this.setToolTipText("Create Business Transaction for actual selected Paths");
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.selectedPaths = selectedPaths;
		// Both write permissions are needed. They are checked once here and not re-evaluated when
		// run is called.
		this.setEnabled(communicationManager.hasPermission(new Permission[]{Permission.WriteApplicationConfig})
			&&communicationManager.hasPermission(new Permission[]{Permission.WriteTransactionConfig}));
	}
	
	/**
	 * Creates a business transaction for every selected path.
	 * See {@link #createTransaction(CommunicationManagerInterface, SessionReference, Collection)} 
	 * for further details on the configuration settings.
	 */
	
	@Override
	public void run() {
		// If the license check fails, run stops here before the null check and creates nothing.
		if(!checkLicenseSupport(this.communicationManager))
			return;
		
		// A null collection is only logged. An empty collection is not caught here and is passed
		// on as it is.
		if(selectedPaths == null) {
			Client.logSevere("Retrieving data collection failed (PathInfo) "+ this.getClass().getName());
			return;
		}
		// The paths are passed unchanged. Unlike the node action, their node sets are left as they
		// are, so transactions cover the whole paths.
		this.createTransaction(this.communicationManager, this.sessionReference, this.selectedPaths);
	}

}
