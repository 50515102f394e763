/*
 * Opens the community forum URL from MessageConstants in a workbench browser. Its single instance
 * is created lazily and reached through getInstance, which both the Help menu contributor and the
 * menu proxy use.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class OpenCommunityForumAction extends AbstractAction {

	private static IAction action;

	/**
	 * Builds the instance on the first call and returns that same one afterwards; since the
	 * constructor is private, this is the only way to obtain one.
	 */
	public static IAction getInstance() {
		if (action == null) {
			action = new OpenCommunityForumAction();
		}
		return action;
	}

	private OpenCommunityForumAction() {
		super(MessageConstants.ACTION_OPEN_COMMUNITY_FORUM_TEXT, ImageManager.getReference("toolbar/help_32.png"));
		setToolTipText(MessageConstants.ACTION_OPEN_COMMUNITY_FORUM_TOOLTIP);
	}

	@Override
	public void run() {
		try {
			// Uses the same browser id as PostBugAction. Any failure is printed to standard
			// error and reported to the user in an error dialog.
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(MessageConstants.URL_COMMUNITY_FORUM));
		}
		catch (Exception e) {
			e.printStackTrace();
			// The dialog title reuses the action text, and the message names the URL along with
			// the exception.
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), MessageConstants.ACTION_OPEN_COMMUNITY_FORUM_TEXT,
					"Could not open " + MessageConstants.URL_COMMUNITY_FORUM + ": " + e);
		}
	}

}
