package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to change the password of the current user to a new one specified
 * by the user.
 *
 */

public class ChangePasswordAction extends AbstractAction {

	/**
	 * This is null when the no-argument constructor is used. In that case run does nothing,
	 * because changePassword ignores a null manager.
	 */
	private ServerCommunicationManager serverCommunicationManager;

	/**
	 * Create an action to change the password of the current user.
	 */

	public ChangePasswordAction() {
		super("Change Password...");
		this.setId(this.getClass().getName());
	}

	/**
	 * Create an action to change the password of the current user.
	 * 
	 * @param serverCommunicationManager - used to submit the new password to the server
	 */

	public ChangePasswordAction(ServerCommunicationManager serverCommunicationManager) {
		super("Change Password...");
		this.setId(this.getClass().getName());
		this.serverCommunicationManager = serverCommunicationManager;
	}

	/**
	 * @see #changePassword(ServerCommunicationManager)
	 */

	@Override
	public void run() {
		ChangePasswordAction.changePassword(this.serverCommunicationManager);
	}

	/**
	 * Change the password of the current user.
	 * 
	 * Current user will be asked to enter a new password. This password will
	 * be submitted to the server via the {@link ServerCommunicationManager#changeUserPassword(UiSynchedCallListener, String)}
	 * method of the {@link ServerCommunicationManager} instance.
	 * 
	 * @param serverCommunicationManager - submits the password to the server
	 */

	public static void changePassword(ServerCommunicationManager serverCommunicationManager) {
		// The client's main shell is the parent of the password dialog.
		ChangePasswordAction.changePassword(serverCommunicationManager, Client.getShell());
	}

	/**
	 * Change the password of the current user.
	 * 
	 * Current user will be asked to enter a new password. This password will
	 * be submitted to the server via the {@link ServerCommunicationManager#changeUserPassword(UiSynchedCallListener, String)}
	 * method of the {@link ServerCommunicationManager} instance.
	 * 
	 * @param serverCommunicationManager - submits the password to the server
	 * @param parentShell - shell in which the password dialog will be opened
	 */

	public static void changePassword(ServerCommunicationManager serverCommunicationManager, Shell parentShell) {
		// With no manager or no connection the method returns silently, and no dialog or status
		// message appears.
		if (serverCommunicationManager != null && serverCommunicationManager.isConnected()) {
			final UserPasswordEditDialog userPasswordEditDialog = new UserPasswordEditDialog(parentShell);
			final int returnVal = userPasswordEditDialog.open();
			// Only OK submits the new password. Cancelling leaves the password on the server
			// untouched.
			if (returnVal == Dialog.OK) {
				serverCommunicationManager.changeUserPassword(new UiSynchedCallListener<Boolean>() {

					@Override
					protected void handleReturnValueInUI(Boolean returnValue) {
						// A null result counts as failure. The null check also keeps the Boolean
						// from being unboxed when it is null.
						if ((returnValue != null) && (returnValue)) {
							Client.setStatusLineMessage("Password changed successfully");
						} else {
							Client.setStatusLineMessage("Cannot change user password");
						}
					}

					@Override
					public boolean showInDialog() {
						// The outcome goes only to the status line, not to a popup dialog.
						return false;
					}

				}, userPasswordEditDialog.getNewPassword());
			}
		}
	}

}
