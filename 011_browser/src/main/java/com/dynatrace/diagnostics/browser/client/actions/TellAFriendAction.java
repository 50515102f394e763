/*
 * Opens a share URL, taken from message constants, in a workbench browser named
 * diagnosticsBrowser, through one shared action that callers get from getInstance.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

public class TellAFriendAction extends AbstractAction {

	private static IAction action;

	public static IAction getInstance() {
		// Builds the instance on the first call only, so every later caller, such as the menu
		// proxy, gets the same object.
		if (action == null) {
			action = new TellAFriendAction();
		}
		return action;
	}

	private TellAFriendAction() {
		super(MessageConstants.ACTION_TELL_A_FRIEND_TEXT, ImageManager.getReference("tellFriend.gif"));
		setToolTipText(MessageConstants.ACTION_TELL_A_FRIEND_TOOLTIP);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		try {
			// Any failure, such as a malformed URL or missing browser support, is printed and
			// otherwise ignored.
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(MessageConstants.URL_SHARE_WITH_A_FRIEND));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
