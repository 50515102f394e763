/*
 * Exports a system profile to an XML file the user picks. The session-based entry point fetches
 * the profile from the server asynchronously and passes the result to the overload that takes an
 * ApplicationConfig. That overload runs the SWT save dialog, checks the chosen path and writes the
 * profile through XMLConfig. run() does nothing, so callers invoke one of the exportSystemProfile
 * methods directly. The file filter arrays come from ImportSystemProfileAction, so the export and
 * import dialogs offer the same *.profile.xml filter.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class ExportSystemProfileAction extends AbstractAction {

	/**
	 * Constructor for ExportSystemProfileAction
	 * @param title the title of this action
	 */
	public ExportSystemProfileAction(String title) {
		super(title);
		setId(getClass().getName());
	}

	/**
	 * Creates a new Exports System Profile Action with default title "Export System Profile..."
	 */
	public ExportSystemProfileAction() {
		this("Export System Profile...");
	}

	@Override
	public void run() {
	}
	
	public void exportSystemProfile(CommunicationManagerInterface communicationManager, SessionReference sessionReference) {
		// With no session there is nothing to fetch, so the call returns without contacting the
		// server.
		if (sessionReference == null) {
			return;
		}
		
		communicationManager.getSystemProfile(new UiSynchedCallListener<ApplicationConfig>() {
			@Override
			@SuppressWarnings("synthetic-access") protected void handleReturnValueInUI(ApplicationConfig returnValue) {
				// Runs when the server answers; a null profile makes the overload return false
				// without opening a dialog.
				exportSystemProfile(returnValue);
			}
			
			@Override
			public boolean showInDialog() {
				return false;
			}
			
		}, sessionReference, true);
	}

	/**
	 * exports a given system profile as an XML file to a selected location
	 * @param systemProfile the system profile to export
	 * @return the success of the action
	 */
	@SuppressWarnings("resource")
	public boolean exportSystemProfile(ApplicationConfig systemProfile) {
		if (systemProfile == null) {
			return false;
		}
		String fileName = systemProfile.getName() + ".profile.xml";
		FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.APPLICATION_MODAL | SWT.SAVE);
		fileDialog.setFilterExtensions(ImportSystemProfileAction.FILE_FILTER_EXTENSIONS);
		fileDialog.setFilterNames(ImportSystemProfileAction.FILE_FILTER_NAMES);
		// Pre-fills the dialog with the profile name, so a profile named Prod suggests
		// Prod.profile.xml; setOverwrite(true) makes the dialog ask before it replaces an existing
		// file.
		fileDialog.setFileName(fileName);
		fileDialog.setOverwrite(true);
		fileName = fileDialog.open();
		if (fileName == null) {
			return false;
		}
		File systemProfileFile = new File(fileName);
		// The user can type any name, so a directory, or a name like prod.xml that lacks the
		// .profile.xml suffix, is rejected with a logged warning and a false result.
		if (systemProfileFile.isDirectory() || (!systemProfileFile.getName().endsWith(".profile.xml"))) {
			Client.logWarning("Cannot export System Profile '" + systemProfileFile.getName() + "'");
			return false;
		} else {
			try {				
				XMLConfig.storeApplicationConfig(systemProfile, systemProfileFile);
				Client.setStatusLineMessage("System Profile '" + systemProfile.getName() + "' " + "exported successfully");
			} catch (Exception e) {
				Client.logWarning("Cannot export System Profile '" + systemProfileFile.getName(), e);
				MessageDialog.openError(Client.getShell(), "Export", "Cannot export System Profile '" + systemProfileFile.getName() + "'" + "." + "\n" + "See client log for details.");
			}
		}
		return true;
	}
}
