package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Extension for {@link UiSynchedCallListener} allowing to react on certain save returned status values.
 * 
 * 
 *
 */
public class SystemProfileSaveCallListener extends UiSynchedCallListener<Integer>{
	
	/**
	 * Reports the outcome of a system profile save on the UI thread. Subclasses react through the
	 * notify hooks, because the handlers themselves are final.
	 */
	private static final Logger log = Logger.getLogger(SystemProfileSaveCallListener.class.getName());
	
	private CommunicationManagerInterface communicationManager;
	private ApplicationConfig systemProfile;
	private SessionReference sessionReference;
	
	/**
	 * @see CommunicationManager.saveSystemProfile .
	 * 0 - saved successfully
	 * 1 - just locked
	 * 2 - some other server error occurred during saving
	 * 3 - integrity check failed
	 * 4 - license does not support the system profile
	 * 
	 * @param saveState
	 */
	protected void notifySaveState(Integer saveState) {
		
	}
	
	/**
	 * called only if the save of system profile was successful.
	 */
	protected void notifySaveSuccess() {
		
	}
	
	/**
	 * Called when the saving of the system profile failed.
	 * @param throwable
	 */
	protected void notifySaveFailed(Throwable throwable) {
		
	}
	
	void setCommunicationManager(CommunicationManagerInterface communicationManager) {
		this.communicationManager = communicationManager;
	}
	
	void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}
	
	/**
	 * This must be set before a return value of 0 to 4 arrives, because those cases read the
	 * profile name.
	 */
	void setSystemProfile(ApplicationConfig systemProfile) {
		this.systemProfile = systemProfile;
	}			
	
	/**
	 * Failures from the call are passed only to notifySaveFailed. No dialog is shown here.
	 */
	@Override
	protected final void handleErrorInUI(Throwable throwable) {
		notifySaveFailed(throwable);
	}

	@Override
	protected final void handleReturnValueInUI(Integer saveState) {
		String message;
		// Unboxing the Integer means a null save state would throw before any case runs.
		switch (saveState) {
		case 0:
			Client.setStatusLineMessage(TextUtils.merge("System profile ''{0}'' saved successfully", new Object[]{systemProfile.getName()}));			
			log.log(Level.INFO, TextUtils.merge("Systemprofile ''{0}'' saved.", new Object[]{systemProfile.getName()}));			
			notifySaveSuccess();
			break;
		// The locked state and a server error show the same generic error dialog.
		case 1: // fall through
		case 2:
			message = TextUtils.merge("Failed to save system profile ''{0}''. See log for details.", new Object[]{systemProfile.getName()}); 
			// openError blocks until the user closes the dialog, so notifySaveState runs only
			// afterwards.
			MessageDialog.openError(Client.getShell(), "Save System Profile", message);
			break;
		case 3:
			message = TextUtils.merge("Integrity check of system profile ''{0}'' failed. System Profile could not be saved. See log for details.", new Object[]{systemProfile.getName()}); //$NON-NLS-1$
			MessageDialog.openError(Client.getShell(), "Save System Profile", message);
			break;
		case 4:
			message = TextUtils.merge("License does not support system profile ''{0}''. System Profile could not be saved. See log for details.", new Object[]{systemProfile.getName()}); //$NON-NLS-1$
			MessageDialog.openError(Client.getShell(), "Save System Profile", message);
			break;
		// Unknown states show nothing but still reach notifySaveState.
		default:
			break; //shouldn't happen
		}
		// This is called for every state, including success and unknown values, after any success
		// hook or error dialog.
		notifySaveState(saveState);
	}

	@Override
	protected boolean runAsyncInUI() {
		return false;
	}	

	@Override
	public boolean showInDialog() {
		return true;
	}
}
