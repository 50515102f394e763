/*
 * Singleton action that moves activation to the previous portlet folder presentation, wrapping
 * from the first to the last. With no active presentation it only logs a warning.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentation;
import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentationManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.util.logging.Logger;

public final class ActivatePreviousFolderAction extends AbstractAction {

	private static final Logger logger = Logger.getLogger(ActivatePreviousFolderAction.class.getName());
	
	private static ActivatePreviousFolderAction instance;
	
	
	private ActivatePreviousFolderAction() {
		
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
			// java modulo is weird: -1 % 3 gives -1
			if(--i == -1) i = presentations.length - 1;
			// With three presentations, an active index of 1 steps to 0, while index 0 becomes -1
			// and is reset to 2, the last.
			presentations[i].activate();
		}
		else {
			logger.warning("Failed to activate next folder. No active folder found.");
		}
	}
	
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static ActivatePreviousFolderAction instance() {
		
		if(instance == null) {
			
			instance = new ActivatePreviousFolderAction();
		}
		
		return instance;
	}

}
