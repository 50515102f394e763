/*
 * Runs a background Eclipse job that imports the sessions stored in one session zip file into the
 * destination server. run checks its preconditions and hands off to executeImport. executeImport
 * reads the session metadata, asks on the display thread whether to replace sessions whose unique
 * id is already stored, and asks for a new name when an alias is taken. It then applies the
 * deletion lock and labels and passes the remaining sessions to the communication manager in one
 * call. The returned status, together with the shared fields hasErrors, exception and
 * suppressInformation, drives a done listener registered in the constructor, which reports
 * success, a cancel or an error on the display thread.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.core.jobs.JobTrackable;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.session.RenameSessionDialog;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistryInterface;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.events.InteractionRefreshEvent;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;

/**
 * Job for importing a session of type stored.
 * 
 */
public class ImportMultipleSessionJob extends Job implements JobTrackable {
	protected File zipFile = null;
	protected File sessionDir = null;
	/**
	 * Set only by the catch block in run; when hasErrors is also set, the done listener shows it
	 * in an exception dialog, otherwise it falls back to a plain error message.
	 */
	protected Exception exception = null;
	/**
	 * Separates a failed import from a user cancel, since both end with CANCEL_STATUS.
	 * executeImport resets it on entry; it is set when metadata extraction yields null, when the
	 * server import yields null, or when run catches an exception.
	 */
	protected boolean hasErrors = false;
	/**
	 * Set when the user declines to replace an existing session, so a cancel without errors then
	 * shows no "User canceled" message.
	 */
	protected boolean suppressInformation = false;
	
	/**
	 * Server the sessions go to; it selects the communication manager and becomes the data source
	 * of the optional new dashboard.
	 */
	AbstractSourceReference destination;
	
	/**
	 * Looked up once from destination; a null manager makes run log and cancel before any file is
	 * read.
	 */
	protected CommunicationManagerInterface communicationManager;
	private String newLabel;
	private boolean keepExistingLabels;
	private boolean deletionLocked;
	private boolean openInNewDashboard;
	
	/**
	 * alreadyExists is read only by the done listener: when true, the dashboard and quick menu
	 * refresh is skipped and only the status line message is set.
	 */
	public ImportMultipleSessionJob(String id, File zipFile, final boolean alreadyExists, AbstractSourceReference destination, String newLabel, boolean keepExistingLabels,
			boolean deletionLocked, boolean openInNewDashboard) {
		super(id);
		
		this.zipFile = zipFile;
		this.destination = destination;
		this.newLabel = newLabel;
		this.keepExistingLabels = keepExistingLabels;
		this.deletionLocked = deletionLocked;
		this.openInNewDashboard = openInNewDashboard;
		communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(destination);
		
		addJobChangeListener(new JobChangeAdapter(){
			@Override
			public void done(IJobChangeEvent event) {
				Runnable runnable = null;
				
				// An OK result comes only from executeImport after importSession returned a
				// non-null collection.
				if (event.getResult().isOK()) {
					//refresh session table and store the result
					runnable = new Runnable() { 
						public void run() {
							try {
								if (!alreadyExists) {
									refreshDashboardAfterImport();
									
									Client.getWindowAdvisor().getQuickMenuManager().refreshData(new RefreshEvent());
								}
								
								Client.setStatusLineMessage("Session imported successfully.");
							} catch (Exception e) {
								Client.logSevere("Loading of existing sessions failed", e);
								DialogCenter.openWarning("Loading of existing sessions failed");
							} 
						}
					};
				} else {
					runnable = new Runnable() { 
						public void run() {
							//show a warning to the user that no session was imported
							if (!hasErrors && !suppressInformation) {
								DialogCenter.openInformation("User canceled import process.");
							} else if (hasErrors) {
								if (exception != null) {
									DialogCenter.openException("Failed to import Session Data.", exception);
								} else {
									DialogCenter.openError("Failed to import Session Data.");
								}
							}
						} 
					};
				}
				
				Client.runInDisplayThread(runnable, false);
			}
		});
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final IStatus run(IProgressMonitor monitor) {

		try {
			
			monitor.beginTask("Importing Session: '" + zipFile.getName() + "'", IProgressMonitor.UNKNOWN);
			
			// check if the server interface is configured
			if (communicationManager == null) {
				Client.logSevere(
						TextUtils.merge(
								"Communication manager for ''{0}'' not found",
								new Object[] { destination.getAlias() }));
				return Status.CANCEL_STATUS;
			}
		
		
			if (zipFile == null) {
				throw new IllegalArgumentException();
			}
	
			String zipfileName = zipFile.getName();
			if (zipfileName == null || zipfileName.isEmpty()) {
				throw new IllegalArgumentException();
			}
	
			// Any exception thrown by executeImport, including IOException, falls into the catch
			// below; the finally block closes the monitor on every path.
			return executeImport(monitor);
		} catch (Exception e) {
			Client.logSevere("Failed to read session from file", e);
			hasErrors = true;
			exception = e;
			return Status.CANCEL_STATUS;
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Wraps the replace confirmation so it can be opened on the display thread; executeImport
	 * reads dialogReturnValue right after runInDisplayThread returns and compares it with SWT.YES.
	 */
	private class SessionAlreadyImportedDialog implements Runnable {
		int dialogReturnValue;
		private SessionReference sessionReference;

		public SessionAlreadyImportedDialog(SessionReference sessionReference) {
			this.sessionReference = sessionReference;
		}

		public void run() {
			dialogReturnValue = DialogCenter
					.openConfirmDialog(
							"Import Session",
							TextUtils
									.merge(
											"Session file {0} ({1}) is already imported. Do you want to replace it?",
											new Object[] {
													sessionReference
															.getAlias(),
													sessionReference
															.getUniqueSessionId() }));
		}
	}
	
	protected IStatus executeImport(IProgressMonitor monitor) throws IOException {
		hasErrors = false;
		TemporaryFileManager tmpManager = Client.getTemporaryFileManager();
		// The detected version is used both to read the metadata and later by importSession, so
		// both read the zip in the same layout.
		SessionUtils.ImportVersion importVersion = SessionUtils.checkSessionDirStructureVersion(zipFile);
		// The temporary directory serves only the metadata extraction and is released in the
		// finally block, even if extraction throws.
		File tmpDir = tmpManager.startUsingTmpDirectory("sessionImport");
		Collection<StoredSessionMetaData> sessionHeaders = null;
		try {
			sessionHeaders = SessionUtils.extractSessionMetaInformation(zipFile, importVersion, tmpDir);
		} finally {
			tmpManager.endUsingTmpDirectory(tmpDir);
		}
		
		// Import was canceled
		if (sessionHeaders == null) {
			hasErrors = true;
			return Status.CANCEL_STATUS;
		}
		
		// loop threw the sessions to import and create the import vector
		List<SessionReference> sessionReferences = communicationManager.getSessionReferences(SessionType.stored);
		List<SessionImportElement> sessionsToImport = new ArrayList<SessionImportElement>(); 
		for (StoredSessionMetaData metaData : sessionHeaders) {
			SessionReference sessionToImportReference = metaData.getSessionReference();
			boolean sessionAlreadyExists = false;
			
			// check if the session was already imported
			if (checkSessionAlreadyExists(sessionReferences, sessionToImportReference)) {
				// ask the user whether to overwrite the session
				SessionAlreadyImportedDialog dialog = new SessionAlreadyImportedDialog(sessionToImportReference);
				Client.runInDisplayThread(dialog, false);
				// Any answer other than YES skips this session; the rest of the file is still
				// processed.
				if (dialog.dialogReturnValue != SWT.YES) {
					// user does not want to overwrite the session
					suppressInformation = true;
					continue;
				} else {
					//user wants to overwrite the session
					sessionAlreadyExists = true;
				}
			}
			
			//Check if name of diplay name is unique
			if (!sessionAlreadyExists && metaData instanceof PurePathSessionInfo) {
				if (!performUniqeSessionNameCheck(sessionReferences, (PurePathSessionInfo) metaData)) {
					continue;
				}
			}
			
			// Lock and labels apply to every queued session. Example: with keepExistingLabels
			// false and newLabel "x", the labels end up as just "x"; with an empty or null
			// newLabel, the existing labels are kept or cleared and nothing is added.
			metaData.setDeletionLock(deletionLocked);
			if (!keepExistingLabels) {
				metaData.clearLabels();			
			}
			
			if (newLabel != null && !newLabel.equals("")) {
				metaData.addLabel(newLabel);
			}
			// The flag tells the import whether this element replaces a stored session.
			sessionsToImport.add(new SessionImportElement(metaData, sessionAlreadyExists));
		}
		
		// Reached when every session was declined or its rename was canceled. Cancel keeps the done
		// listener from reporting success.
		if (sessionsToImport.isEmpty()){
			// nothing to import
			return Status.CANCEL_STATUS;
		}
		
		// A single call imports all queued elements; a null result is treated as failure below.
		Collection<StoredSessionMetaData> sessionInfos = communicationManager.importSession(monitor, zipFile, sessionsToImport, importVersion);
		
		// Without a new dashboard a non-null import result counts as success.
		if (sessionInfos != null && !openInNewDashboard) {
			return Status.OK_STATUS;
		}
		
		if (sessionInfos != null) {
			openNewDashboardForImportedSession(destination);
			return Status.OK_STATUS;
		} else {
			// A null result is flagged so the done listener shows an error instead of a cancel
			// notice.
			hasErrors = true;
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * checks whether the session display name is unique and propose a new
	 * one if the name is not unique
	 * 
	 * @param existingSessionReferences
	 * @param sessionInfoSessionToImport
	 * @return true if the dialog was not canceled
	 */
	private boolean performUniqeSessionNameCheck(	List<SessionReference> existingSessionReferences,
													PurePathSessionInfo sessionInfoSessionToImport) {
		//check whether new session name is already existing
		Set<String> disallowedNames = new HashSet<String>();
		// These aliases are both the uniqueness test and the set of names the rename dialog
		// refuses.
		for (SessionReference existingSessionReference : existingSessionReferences) {
			disallowedNames.add(existingSessionReference.getAlias());
		}
		SessionReference sessionReferenceSessionToImport = sessionInfoSessionToImport.getSessionReference();
		String sessionName = sessionReferenceSessionToImport.getAlias();
		
		if (!disallowedNames.contains(sessionReferenceSessionToImport.getAlias())) {
			//the name of the imported Session is unique and can therefore be used directly
			return true;
		}
		
		//the name of the imported session is not unique
		int count = 0;
		StringBuilder newName;
		// Counts upward until a free name is found. Example: if "Load test" and "Load test
		// (renamed 1)" exist, the proposal is "Load test (renamed 2)".
		do {
			count++;
			newName = new StringBuilder();
			newName.append(sessionName);
			newName.append(" (");
			newName.append("renamed");
			newName.append(" ");
			newName.append(count);
			newName.append(")");
		} while (disallowedNames.contains(newName.toString()));
		
		//create and open the dialog in create mode
		final RenameSessionDialog renameSessionDialog = new RenameSessionDialog(Client.getShell(), newName.toString(), sessionInfoSessionToImport.getDescription(), disallowedNames);
		Client.runInDisplayThread(new Runnable() {
			public void run() {
				renameSessionDialog.open();
			}
		}, false);
		// The return code is read right after runInDisplayThread, so the dialog must be closed by
		// then.
		int result = renameSessionDialog.getReturnCode();;
		
		if (result != Dialog.OK) {
			return false;
		}
		
		//store the new session name
		sessionInfoSessionToImport.setName(renameSessionDialog.getSessionName());
		sessionInfoSessionToImport.setDescription(renameSessionDialog.getSessionDescription());
		return true;
	}
	
	/**
	 * Refresh currently selected dashboard.
	 */
	public void refreshDashboardAfterImport() {

		InteractionRefreshEvent interactionRefreshEvent = 
			new InteractionRefreshEvent(
				InteractionRefreshEvent.InteractionEventType.SessionImport);
		// Refreshes only the active dashboard; the done listener refreshes the quick menu
		// separately.
		Client.getDashboardManager().refreshActiveDashboardDataByInteraction(interactionRefreshEvent);

	}

	
	
	
	/**
	 * Checks wether a session was already imported
	 */
	protected boolean checkSessionAlreadyExists(List<SessionReference> sessionReferences, SessionReference sessionToImportReference) throws IOException {
		// Linear scan with equals on the unique id; an empty list always yields false.
		for (SessionReference sessionReference : sessionReferences) {
				if (sessionReference.getUniqueSessionId().equals(sessionToImportReference.getUniqueSessionId())) {
					return true;
			}
		}
		return false;
	}
	
	/**
	 * open a new dashboard and add a global session portlet to show the data of the imported session
	 */
	@SuppressWarnings("unchecked")
	public void openNewDashboardForImportedSession(AbstractSourceReference sourceReference) {
		String dashboardName = "Imported Sessions"; 
		
		try {
			PortletTypeRegistryInterface portletTypeRegistry = PortletConfig.getPortletTypeRegistry(); 
			
			//create the dashboard 
			DashboardConfig dashboardConfig = new DashboardConfig();
			dashboardConfig.setIcon(ImageManager.instance().getImageReference("import.gif"));
			dashboardConfig.setName(dashboardName);
			dashboardConfig.setDescription("Imported Session");			
			dashboardConfig.setDataSource(sourceReference, null);
			
			//add the global session portlet
			PortletTypeInterface systemPortletType = portletTypeRegistry.getPortletType("com.dynatrace.diagnostics.portlets.session.GlobalSession");
			PortletConfig<?> systemPortletConfig = systemPortletType.createPortletConfig();
			// The portlet is registered in the config and also placed in a layout folder; both
			// steps are needed for it to show.
			dashboardConfig.addPortletConfig(systemPortletConfig);
			
			//Create the layout and add the configured portlet
			DashboardLayout layout = dashboardConfig.getLayout();
			PortletFolder folder = new PortletFolder("DashboardLayout.blankArea", RelationType.LEFT, 0.95f);
			layout.addFolder(folder);
			folder.addPortletConfig(systemPortletConfig);
			
			// The name is passed through validateDashboardName before the dashboard is created and
			// activated.
			Client.getDashboardManager().validateDashboardName(dashboardConfig);
			Client.getDashboardManager().createAndActivateDashboard(dashboardConfig);
			
			
			
		} catch (Exception e) {
			// A failure here is logged and shown but does not change the job result, because
			// executeImport still returns OK after this call.
			String message = "Failed to open new dashboard for imported session " + dashboardName;
			Client.logSevere(message, e);
			DialogCenter.openError(message, Client.getShell());
			return;
		}
	
	}
}
