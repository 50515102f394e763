/*
 * Singleton action that moves activation to the next portlet folder presentation, wrapping from
 * the last back to the first. With no active presentation it only logs a warning.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentation;
import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentationManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.util.logging.Logger;

public final class ActivateNextFolderAction extends AbstractAction {

	private static final Logger logger = Logger.getLogger(ActivateNextFolderAction.class.getName());
	
	private static ActivateNextFolderAction instance;
	
	
	/**
	 * Both the id and the action definition id are the class name.
	 */
	private ActivateNextFolderAction() {
		
		setId(this.getClass().getName());
		setActionDefinitionId(this.getClass().getName());
	}
	
	@Override
	public void run() {
		
		PortletFolderPresentation[] presentations = PortletFolderPresentationManager.getInstance().getPresentations();
		PortletFolderPresentation activePresentation = PortletFolderPresentationManager.getInstance().getActivePresentation();
		
		if(activePresentation != null) {
			
			int i;
			// Linear search by identity for the index of the active presentation; the loop body is
			// empty.
			for(i=0; presentations[i] != activePresentation; i++);
			// The modulo wraps the index: with three presentations and the active one at index 2,
			// (2+1) % 3 gives 0, the first.
			presentations[(i+1) % presentations.length].activate();
		}
		else {
			logger.warning("Failed to activate next folder. No active folder found.");
		}
	}
	
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static ActivateNextFolderAction instance() {
		
		if(instance == null) {
			
			instance = new ActivateNextFolderAction();
		}
		
		return instance;
	}

}
