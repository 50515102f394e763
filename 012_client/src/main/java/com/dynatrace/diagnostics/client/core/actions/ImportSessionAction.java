package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.ImportSessionDialog;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.events.InteractionRefreshEvent;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;

/**
 * Shows an ImportSession dialog.
 *
 */
public class ImportSessionAction extends AbstractAction {

	private AbstractSourceReference sourceReference = null;
	private boolean hasToOpenInNewDashboard = false;
	private boolean isSourceReferenceSelectable = true;

	public ImportSessionAction(String text, AbstractSourceReference sourceReference, boolean hasToOpenInNewDashboard, boolean isSourceReferenceSelectable) {
		super(text);  
		
		this.setId(this.getClass().getName());
		this.setToolTipText("Import Session");
		this.setImageDescriptor(ImageManager.instance().getImageDescriptor("import.gif"));
		
		this.sourceReference = sourceReference;
		this.hasToOpenInNewDashboard = hasToOpenInNewDashboard;
		this.isSourceReferenceSelectable = isSourceReferenceSelectable; 
	}
	
	@Override
	public void run() {
		// No preselected file, and the chosen file is validated before import.
		importSessionFile(null, false);
	}
	
	/**
	 * Show a session selection dialog and import a session.
	 * 
	 * @param existingSession a preselected session; may be null
	 * @param isAlreadyValidated skip validating the session file
	 */
	public void importSessionFile(File existingSession, boolean isAlreadyValidated) {
		
		String importFileName = null;
		try {
			// Resolving "." inside the session directory gives that directory's canonical path. If
			// this fails, the absolute path is used instead.
			importFileName = (new File(Client.getClientConfig().getDirectorySession(), ".")).getCanonicalPath();
		} catch (IOException e) {
			importFileName = Client.getClientConfig().getDirectorySession().getAbsolutePath();
		}
		// Appended in both cases, so the start path always ends with a separator.
		importFileName += File.separator;			
		
		// open file selection dialog 
		String existingSessionPath = null; 
		if (existingSession != null) {
			existingSessionPath = existingSession.getAbsolutePath();
		}
		ImportSessionDialog dialog = 
			new ImportSessionDialog(
				Client.getShell(),
				this.sourceReference,
				existingSessionPath,
				importFileName,
				isSourceReferenceSelectable);

		// Canceling the dialog imports nothing.
		if (dialog.open() != Dialog.OK) {
			return;
		}

		String filename = dialog.getSessionFile(); 
		final AbstractSourceReference destination = dialog.getSourceReference();
		final String newLabel = dialog.getNewLabel();
		final boolean keepExistingLabels = dialog.isKeepExistingLabels();
		final boolean deletionLocked = dialog.isDeletionLocked();
		
		if (filename == null) {
			return;
		}

		final File file = new File(filename);
		// Destination, labels and lock flag are read from the dialog now and captured as finals
		// for the runnable.
		Client.runInDisplayThread(new Runnable() {
			public void run() {
				ImportSessionAction.this.importSessionFile(file, isAlreadyValidated, destination, newLabel, keepExistingLabels, deletionLocked);
			}
		}, true);
	
	}

	/**
	 * Imports a session specified by the zip file.
	 * 
	 * @param zipFile
	 * @param isAlreadyValidated skip validating the session file
	 * @param destination the server to import the session to
	 * @param newLabel label to add to session
	 * @param keepExistingLabels if <code>false</code> existing labels are removed
	 * @param deletionLocked if <code>true</code> the session will be locked against deletion
	 */
	private void importSessionFile(	File zipFile, boolean isAlreadyValidated, AbstractSourceReference destination, 
									String newLabel, boolean keepExistingLabels, boolean deletionLocked) {
		// check file
		boolean alreadyExists = false;
		
		// An invalid file stops here with an error dialog, and no job is created.
		if (!isAlreadyValidated && !SessionUtils.isValidExportedSessionFile(zipFile)) {
			DialogCenter.openError(TextUtils.merge("Cannot import Session file {0}. File is not a valid Session.", new Object[]{ zipFile.getName() }));
			return;
		}
			
		Job job = new ImportMultipleSessionJob("Import Session", zipFile, alreadyExists, destination, newLabel, keepExistingLabels, deletionLocked, hasToOpenInNewDashboard);
		// Marks the job as user-initiated, so the platform shows its progress to the user.
		job.setUser(true);
		job.schedule();

	}
	
	
	/**
	 * Refresh currently selected dashboard and the quick menu.
	 */
	public void refreshDashboardAfterImport() {

		InteractionRefreshEvent interactionRefreshEvent = 
			new InteractionRefreshEvent(
				InteractionRefreshEvent.InteractionEventType.SessionImport);
		Client.getDashboardManager().refreshActiveDashboardDataByInteraction(interactionRefreshEvent);
		Client.getWindowAdvisor().getQuickMenuManager().refreshData(new RefreshEvent());

	}

}
