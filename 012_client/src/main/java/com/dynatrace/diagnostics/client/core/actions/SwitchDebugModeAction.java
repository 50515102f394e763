/*
 * Toggles the client-wide debug flag held by ClientUtils and reports the new state in the status
 * line. The shared instance is built eagerly when the class loads.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.jface.action.IStatusLineManager;

/**
 * Switches the debug mode.
 * 
 */
public final class SwitchDebugModeAction extends AbstractAction {
	
	/** 
	 * The instance. 
	 */
	private static volatile SwitchDebugModeAction instance = new SwitchDebugModeAction();
	
	private static final String DEBUG_MODE_ACTION_NAME = "Switch Debug Mode";
	private static final String DEBUG_MODE_ON_STATE_MESSAGE = "Debug Mode turned ON";
	private static final String DEBUG_MODE_OFF_STATE_MESSAGE = "Debug Mode turned OFF";
	
	/**
	 * @return the instance
	 */
	public static SwitchDebugModeAction instance() {
		return instance;
	}
	
	/**
	 * Constructor
	 */
	protected SwitchDebugModeAction() {
		super(DEBUG_MODE_ACTION_NAME);
		
		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
		setEnabled(true);
	}
	
	public void run() {
		// switch debug mode
		ClientUtils.setDebugMode(! ClientUtils.isDebugMode());
		
		// print the state into the status line
		IStatusLineManager slMngr = Client.getStatusLineManager();
		// The flag is read back after it is set, so the message shows the state ClientUtils
		// actually holds rather than the one requested.
		if (ClientUtils.isDebugMode()) {
			slMngr.setMessage(DEBUG_MODE_ON_STATE_MESSAGE);
		} else {
			slMngr.setMessage(DEBUG_MODE_OFF_STATE_MESSAGE);
		}
	}
	
}
