/*
 * Opens the feedback URL, taken from message constants, in a workbench browser named
 * diagnosticsBrowser, using one shared action built on the first getInstance call.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

/**
 * An action that allows the user to give Dynatrace some feedback
 */
public class TellDynatraceAction extends AbstractAction {

	private static IAction action;

	/**
	 * @return the Instance
	 */
	public static IAction getInstance() {
		if (action == null) {
			action = new TellDynatraceAction();
		}
		return action;
	}

	
	/**
	 * This constructor is private, so instances come only from getInstance; it sets the label,
	 * icon and tooltip from message constants.
	 */
	private TellDynatraceAction() {
		super(MessageConstants.ACTION_TELL_DYNATRACE_TEXT, ImageManager.getReference("tellDynatrace.gif"));
		setToolTipText(MessageConstants.ACTION_TELL_DYNATRACE_TOOLTIP);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		try {
			// Errors from creating the browser, building the URL or opening it are printed, and
			// the action does nothing else.
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(MessageConstants.URL_FEEDABCK));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
