package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;

/**
 * This action offers a user interface to close the client application.
 * 
 *
 */
public class ExitAction extends GlobalWorkbenchAction {
	
	private static ExitAction instance = null;
	
	/**
	 * Created lazily on the first call.
	 */
	public static ExitAction instance() {
		if (instance == null) {
			instance = new ExitAction();
		}
		
		return instance;
	}
	
	private ExitAction() {
		super("E&xit");
		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
	}
	
	@Override
	public void run() {
		// Closing is delegated to Client; this action shows no confirmation of its own.
		Client.close();
	}

}
