/*
 * Opens the local help contents by handing off to the workbench's standard help-contents action.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens the local help contents.
 *  
 * 
 */
public class ShowHelpContentsAction extends AbstractAction {
	
	/** 
	 * The instance. 
	 */
	private static ShowHelpContentsAction instance = null;
	
	/**
	 * @return the instance
	 */
	public static ShowHelpContentsAction instance() {
		if (instance == null) {
			instance = new ShowHelpContentsAction();
		}
		return instance;
	}
	
	/**
	 * Constructor
	 */
	private ShowHelpContentsAction() {
		super("L&ocal Help");

		setId(getClass().getName());
		setActionDefinitionId(ShowHelpContentsAction.class.getName());
		setToolTipText("Show Help Contents");
	}
	
	@Override
	public void run() {
		// Each run creates a new help action from ActionFactory for the window that is active at
		// that moment, so it always targets the current window.
		ActionFactory.HELP_CONTENTS.create(Client.getActiveWorkbenchWindow()).run();
	}

}
