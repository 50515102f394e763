/*
 * Drives session recording, storing, clearing, exporting and downloading from the client. The
 * interactive methods open a dialog first and then chain asynchronous server calls whose listeners
 * start the next step, so a cancelled dialog or a failed quota check ends the chain silently.
 * Export and download both build a DefaultExecPathSelector and schedule a SessionExportJob. That
 * job has the server export, streams the result into a local file, reports the export finished and
 * then runs an optional post-processing hook. Progress is reported on a fixed scale of work units
 * shared across these phases, and completion reaches actionFinished either with the server's
 * return value or with null.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.AsyncServerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.VoidCallListener;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import com.dynatrace.diagnostics.client.dashboard.ProgressMonitorWrapper;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.ExportSessionDialog;
import com.dynatrace.diagnostics.client.domain.session.SessionInfoDialog;
import com.dynatrace.diagnostics.client.domain.session.StoreApplicationSessionDialog;
import com.dynatrace.diagnostics.client.util.ClientSessionUtils;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionTypeDependentManagementHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.AssertingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ActionFinishEvent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

/**
 * <p>
 * Client Action for Session Storage
 * </p>
 * 
 */
public class SessionStorageAction extends AbstractAction {

	/**
	 * Used only by startSessionRecording; the SessionReference the server returns becomes the
	 * payload of the ActionFinishEvent.
	 */
	private DefaultCallListener<SessionReference> callAdapterStart = new DefaultCallListener<SessionReference>() {

		@Override
		public void handleReturnValue(SessionReference returnValue) {
			actionFinished(new ActionFinishEvent(returnValue));
		}

		@Override
		public boolean showInDialog() {
			return true;
		}

	};

	/**
	 * Shared by stopSessionRecording and storeSession, so both finish the action with the
	 * PurePathSessionInfo returned by the server.
	 */
	private DefaultCallListener<PurePathSessionInfo> callAdapter = new DefaultCallListener<PurePathSessionInfo>() {

		@Override
		public void handleReturnValue(PurePathSessionInfo returnValue) {
			actionFinished(new ActionFinishEvent(returnValue));
		}

		@Override
		public boolean showInDialog() {
			return true;
		}

	};

	/**
	 * Runs in three steps: the info dialog opens, then the server checks free disk space, and only
	 * a true reply starts the recording. Cancelling the dialog returns before any server call.
	 */
	public void startSessionRecording(final AsyncServerInterface asyncServer, final SessionReference sessionReference) {
		final SessionInfoDialog dialog = new SessionInfoDialog(Client.getShell(), sessionReference.getAlias());
		if (dialog.open() != Window.OK) {
			return;
		}

		// get user input from dialog
		final String sessionName = dialog.getSessionName();
		// The dialog values are copied into finals here, after the dialog has closed, so the
		// asynchronous listener below can still read them.
		final String sessionDescription = dialog.getSessionDescription();
		final boolean appendTimestamp = dialog.isAppendTimestamp();
		final ClientServerConstants.SessionRecordingOption sessionRecordingOption = dialog.getSessionRecordingOption();
		final boolean sessionIsLocked = dialog.getSessionIsLocked();

		// The quota reply arrives asynchronously. Recording starts only from inside this callback,
		// so it never begins before the disk-space answer is known.
		UiSynchedCallListener<Boolean> freeDiskSpaceListener = new UiSynchedCallListener<Boolean>() {

			@Override
			protected void handleReturnValueInUI(Boolean returnValue) {
				// analyze response from server
				boolean diskSpaceAvailable = returnValue.booleanValue();

				// if not enough diskspace available open a dialog and inform the
				// user
				if (!diskSpaceAvailable) {
					// The quota dialog takes the concrete ServerCommunicationManager, so
					// asyncServer must be that class whenever the quota is exceeded.
					DialogCenter.openDiskspaceQuotaDialog(Client.getShell(), (ServerCommunicationManager) asyncServer);
				} else {

					// Completion is reported through callAdapterStart, which ends the action with
					// the returned reference.
					asyncServer.startSessionRecording(callAdapterStart, sessionReference, sessionName, sessionDescription, sessionRecordingOption,
							sessionIsLocked, appendTimestamp);
				}
			}
		};

		// check with the server if storing one more session fits into the quota
		// of all sessions
		asyncServer.checkFreeSessionDiskspace(freeDiskSpaceListener);

	}

	/**
	 * There is no dialog or quota check here; the result reaches actionFinished through
	 * callAdapter.
	 */
	public void stopSessionRecording(final AsyncServerInterface asyncServer, final SessionReference sessionReference) {
		asyncServer.stopSessionRecording(callAdapter, sessionReference);
	}

	/**
	 * Convenience overload that passes no exec path selector and shows both the recording and the
	 * PurePath option groups.
	 */
	public void storeSession(AsyncServerInterface asyncServer, final SessionReference sessionReference) {
		storeSession(asyncServer, sessionReference, null, true, true);
	}

	/**
	 * Chains three asynchronous steps. It fetches the references of stored sessions, opens the
	 * store dialog with their aliases blocked, checks the disk quota and only then asks the server
	 * to store. Each step runs only if the previous one returned OK or true, and execPath is
	 * handed to the server unchanged, even when null.
	 */
	public void storeSession(final AsyncServerInterface asyncServer, final SessionReference sessionReference, final ExecPathSelector execPath,
			final boolean showSessionRecordingOptions, final boolean showPurePathOptions) {

		// create a callback call object to handle the response from the server
		final UiSynchedCallListener<List<SessionReference>> disalowedNamesListener = new UiSynchedCallListener<List<SessionReference>>() {

			// This listener returns false, unlike callAdapter, which returns true.
			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected void handleReturnValueInUI(List<SessionReference> returnValue) {
				// extract the names from the session references
				ArrayList<String> disallowedNames = new ArrayList<String>();
				// A null reply is tolerated: the dialog then gets an empty list and no alias is
				// blocked.
				if (returnValue != null) {
					for (SessionReference reference : returnValue) {
						disallowedNames.add(reference.getAlias());
					}
				}

				// create a dialog object, inform the user optional with the
				// default values
				final StoreApplicationSessionDialog dialog = new StoreApplicationSessionDialog(Client
						.getShell(), showSessionRecordingOptions, showPurePathOptions, sessionReference.getAlias(), disallowedNames);
				// Cancelling stops the chain here, so neither the quota check nor the store
				// request is sent.
				if (dialog.open() != Window.OK) {
					return;
				}

				// The values are read into finals so the nested quota listener can use them after
				// this method has returned.
				final String sessionName = dialog.getSessionName();
				final String sessionDescription = dialog.getSessionDescription();
				final ClientServerConstants.SessionRecordingOption sessionRecordingOption = dialog.getSessionRecordingOption();
				final boolean sessionIsLocked = dialog.getSessionIsLocked();
				final boolean appendTimestamp = dialog.isAppendTimestamp();

				// create a callback call object to handle the response from
				// the server regarding enough free diskspace for the new
				// stored session
				final UiSynchedCallListener<Boolean> freeDiskSpaceListener = new UiSynchedCallListener<Boolean>() {

					// A false reply shows the quota dialog and sends nothing. A true reply sends
					// the store request with the values captured above.
					@Override
					protected void handleReturnValueInUI(Boolean returnValue) {
						// analyze response from server
						boolean diskSpaceAvailable = returnValue.booleanValue();

						// if not enough diskspace available open a dialog and
						// inform the user
						if (!diskSpaceAvailable) {
							DialogCenter.openDiskspaceQuotaDialog(Client.getShell(),
									(ServerCommunicationManager) asyncServer);
						} else {
							// there is enough space to store the requested
							// session thus the server is asked to go on with
							// this
							asyncServer.storeSession(callAdapter, sessionReference, execPath, sessionName,
									sessionDescription, sessionRecordingOption, sessionIsLocked, appendTimestamp);
						}
					}

				};

				// check with the server if storing one more session fits into
				// the quota of all sessions
				asyncServer.checkFreeSessionDiskspace(freeDiskSpaceListener);
			}

		};

		// ask the server to get all session names, which are forbidden if the
		// new session should be stored
		asyncServer.getSessionReferences(disalowedNamesListener, SessionType.stored, true);
	}

	/**
	 * Nothing is sent unless the user confirms. Once the server finishes, the active dashboard is
	 * refreshed.
	 */
	public void clearSession(final AsyncServerInterface asyncServer, final SessionReference sessionReference) {
		boolean confirmed = MessageDialog.openConfirm(Client.getShell(), "Clear Live Session",
				"Do you really want to clear the current Live Session of the System Profile '" + sessionReference.getAlias() + "'" + "?");
		if (!confirmed) {
			return;
		}

		asyncServer.clearSession(new VoidCallListener() {
			@Override
			public void callFinished() {
				// The ClearSession trigger tags the refresh so the dashboard reloads data after
				// the clear has taken effect.
				Client.getDashboardManager().refreshActiveDashboardData(new RefreshEvent(RefreshEvent.RefreshEventTrigger.ClearSession));
			}
		}, sessionReference);
	}

	/**
	 * No selector and no path list are passed, so the dialog later receives a path count of -1.
	 * The description embeds the number of references.
	 */
	public void exportSessions(CommunicationManagerInterface communicationManager, Collection<SessionReference> sessionReferences,
			boolean checkConfidentialStrings) {
		internalExportSessionData(communicationManager, sessionReferences, null, null, "Export Session", TextUtils
				.merge("Exporting {0} Session(s)", new Object[] { sessionReferences.size() }),
				checkConfidentialStrings);
	}

	/**
	 * Wraps the single reference in a collection so it shares the multi-session export path. The
	 * "PurePaths" fallback replaces a null alias only in the description text. Confidential-string
	 * checking is always requested here.
	 */
	public void exportPurePaths(CommunicationManagerInterface communicationManager, SessionReference sessionReference, ExecPathSelector execPathSelector, Collection<ExtendedPathIdentifier> allPaths) {
		String alias = sessionReference.getAlias();
		if (alias == null) {
			alias = "PurePaths";
		}
		// An initial capacity of 0 is fine, because the list grows on the add below.
		Collection<SessionReference> sessions = new ArrayList<SessionReference>(0);
		sessions.add(sessionReference);

		internalExportSessionData(communicationManager, sessions, execPathSelector, allPaths, "Export Session",
				TextUtils.merge("Export {0} to a local Session file", new Object[] { alias }), true);
	}

	/**
	 * Derives the export dialog options from the selection. Only a single selection pre-fills the
	 * name and can allow renaming. With several references, the name and description stay "" and
	 * renaming stays false.
	 */
	private void internalExportSessionData(CommunicationManagerInterface communicationManager, Collection<SessionReference> sessionReferences, ExecPathSelector execPathSelector, Collection<ExtendedPathIdentifier> extendedPathIdentifiers, String title, String description, boolean checkConfidentialStrings) {
		/* Determine options for the export session dialog. */
		
		boolean containsConfidentialStrings = false;
		String sessionName = "";
		String sessionDescription = "";
		boolean isSingleSelection = (sessionReferences.size() == 1);
		boolean isRenamingPossible = false;
		if (isSingleSelection) {
			SessionReference sessionReference = sessionReferences.iterator().next();
			sessionName = sessionReference.getAlias();
			// For a stored session the description comes from its metadata. Renaming is allowed
			// for the PurePath type, or when the file format version is at least 3.1.0 release;
			// for example, a non-PurePath session with a null version cannot be renamed. A
			// reference that is not stored is always renamable.
			if (sessionReference instanceof StoredSessionReference) {
				StoredSessionReference storedReference = (StoredSessionReference)sessionReference;
				AssertingSessionMetaDataReceiver receiver = new AssertingSessionMetaDataReceiver();
				storedReference.receiveSessionMetaData(receiver);
				StoredSessionMetaData metaData = receiver.getReceivedSessionMetaData();

				sessionDescription = metaData.getDescription();
				isRenamingPossible =
					metaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath
					|| (
						   metaData.getFileFormatVersion() != null
						&& metaData.getFileFormatVersion().isVersionGreaterOrEqual(Version.version_3_1_0_release) );
			} else {
				isRenamingPossible = true;
			}
		}

		// Scans for confidential strings and stops at the first hit. Any reference that is not
		// stored counts as containing them. A stored session counts only if it is of the PurePath
		// type and its metadata reports them. An empty collection leaves the flag false.
		for (SessionReference sessionReference : sessionReferences) {
			if (!(sessionReference instanceof StoredSessionReference)) {
				containsConfidentialStrings = true;
				break;
			}
			StoredSessionReference storedReference = (StoredSessionReference) sessionReference;
			AssertingSessionMetaDataReceiver receiver = new AssertingSessionMetaDataReceiver();
			storedReference.receiveSessionMetaData(receiver);
			StoredSessionMetaData metaData = receiver.getReceivedSessionMetaData();
			if (metaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
				// The cast goes through Object because the two types are unrelated at compile
				// time. It throws ClassCastException if the metadata is not a PurePathSessionInfo.
				PurePathSessionInfo purePathInfo = (PurePathSessionInfo) (Object) metaData;
				if (purePathInfo.containsConfidentialStrings()) {
					containsConfidentialStrings = true;
					break;
				}
			}
		}

		/* Open the export session dialog. */
		openExportSessionDialog(communicationManager, sessionReferences, execPathSelector, extendedPathIdentifiers, title,
				description, sessionName, sessionDescription, containsConfidentialStrings,
				checkConfidentialStrings, communicationManager.hasPermission(new Permission[] { Permission.ReadConfidentialStrings }),
				isSingleSelection, isRenamingPossible);
	}

	/**
	 * Shows the export dialog, turns its choices into an export selector and schedules a
	 * SessionExportJob. It returns early, without scheduling anything, on CANCEL or when no export
	 * file name is given.
	 */
	private void openExportSessionDialog(final CommunicationManagerInterface communicationManager, Collection<SessionReference> sessionReferences, ExecPathSelector execPathSelector,
			Collection<ExtendedPathIdentifier> extendedPathIdentifiers, String title, String description, String sessionName,
			String sessionDescription, boolean containsConfidentialStrings, boolean checkConfidentialStrings,
			boolean allowedToReadConfidentialStrings, boolean isSingleSelection, boolean isRenamePossible) {
		// -1 marks the case where no explicit path list exists, so it differs from an empty list,
		// which gives 0.
		final int pathCount;
		if (extendedPathIdentifiers == null) {
			pathCount = -1;
		} else {
			pathCount = extendedPathIdentifiers.size();
		}

		ExportSessionDialog dialog = new ExportSessionDialog(Client.getShell(), execPathSelector, pathCount, title, description, sessionName,
				sessionDescription, containsConfidentialStrings, checkConfidentialStrings,
				allowedToReadConfidentialStrings, isSingleSelection, isRenamePossible);
		// Only CANCEL aborts; any other return code continues with the export.
		if (dialog.open() == Window.CANCEL) {
			return;
		}

		DefaultExecPathSelector exportSelection = null;
		// "All in session" always exports everything with a fresh selector.
		if (dialog.isAllInSessionSelected()) {
			exportSelection = new DefaultExecPathSelector();
			exportSelection.setMode(ExecPathSelector.Mode.allSelection);
		} else if (dialog.isAllInViewSelected()) {
			// Without a view selector, "all in view" falls back to selecting everything. Otherwise
			// the view's own selector object is reused and modified below.
			if (execPathSelector == null) {
				exportSelection = new DefaultExecPathSelector();
				exportSelection.setMode(ExecPathSelector.Mode.allSelection);
			} else {
				// the selectors of the views are DefaultExecPathSelectors
				exportSelection = (DefaultExecPathSelector) execPathSelector;
			}
		} else {
			// Explicit selection maps each ExtendedPathIdentifier to its PathIdentifier. If no
			// list was given, the selector receives null identifiers.
			exportSelection = new DefaultExecPathSelector();
			exportSelection.setMode(ExecPathSelector.Mode.pathSelection);

			ArrayList<PathIdentifier> pathIdentifiers = null;
			if (extendedPathIdentifiers != null) {
				pathIdentifiers = new ArrayList<PathIdentifier>(extendedPathIdentifiers.size());
				for (ExtendedPathIdentifier extendedPathIdentifier : extendedPathIdentifiers) {
					pathIdentifiers.add(extendedPathIdentifier.getPathIdentifier());
				}
			}
			exportSelection.setPathIdentifiers(pathIdentifiers);
		}
		// When the view's selector was reused, this flag is also set on the caller's object.
		exportSelection.setRemoveConfidentialStrings(dialog.isRemoveConfidentialStringsSelected());
		
		// A single selection takes the name and description from the dialog. A multi-selection
		// sends nulls instead.
		if (isSingleSelection) {
			sessionName = dialog.getSessionName();
			sessionDescription = dialog.getSessionDescription();
		} else {
			sessionName = null;
			sessionDescription = null;
		}
		
		final String fileName = dialog.getExportFileName();
		final File exportFile;
		// A null file name ends the action quietly, after the dialog has closed.
		if (fileName == null) {
			return;
		} else {
			exportFile = new File(fileName);
		}
		
		// Only the base name, without a directory, is passed on. The job uses it in its error
		// messages and in the server export request.
		final String fileNameToExport = exportFile.getName();
		
		// The File result is ignored; the action always finishes with null.
		JobFeedbackAdapter<File> feedbackAdapter = new JobFeedbackAdapter<File>() {
			@Override
			public void jobFinished(Object owner, File result) {
				actionFinished(null);
			}
		};

		SessionExportJob sessionExportJob = new SessionExportJob("Export Session", communicationManager, feedbackAdapter);
		sessionExportJob.setEnvironment(sessionReferences, exportSelection, exportFile, fileNameToExport, sessionName, sessionDescription);
		JobManager.instance().forceSchedule(sessionExportJob, true);
	}

	/**
	 * Exports every selected session into a temporary archive, unzips it into the download
	 * directory and then deletes the archive. Nothing is asked of the user.
	 */
	public void downloadSessions(CommunicationManagerInterface communicationManager, Collection<SessionReference> sessionReferences) {
		JobFeedbackAdapter<File> feedbackAdapter = new JobFeedbackAdapter<File>() {
			@Override
			public void jobFinished(Object owner, File result) {
				actionFinished(null);
			}
		};

		DefaultExecPathSelector exportSelection = new DefaultExecPathSelector();
		exportSelection.setMode(ExecPathSelector.Mode.allSelection);

		// The name is unique only per millisecond, so two downloads started in the same
		// millisecond would share a temp file.
		String uniqueFileName = "temp_" + System.currentTimeMillis() + ".dts";
		File tempFile = new File(Client.getConfigManager().getDirectoryTemp(), uniqueFileName);
		// Creates the temp directory if it is missing; the mkdirs result is not checked.
		tempFile.getParentFile().mkdirs();
		
		SessionExportJob sessionExportJob = new SessionExportJob("Download Session", communicationManager, feedbackAdapter) {
			
			// Adds 100 work units on top of the base 300 for the unzip phase, which runs at offset
			// 300.
			@Override
			protected int getMaxWork() {
				return super.getMaxWork() + 100;
			}
			
			// Each unzipped header file's parent directory is one session. Its type selects a
			// management handler, which loads the metadata used for the offline name-uniqueness
			// check. An IOException is logged and shown in the UI thread. Afterwards the temp
			// archive is deleted, or scheduled for deletion on exit if deleting fails.
			@Override
			protected void handleExportedFile(File tempFile, ProgressInfoInterface progressInfo) {
				try {
					Collection<File> sessionFiles = SessionUtils.unzipAllSessions(tempFile, Client.getClientConfig().getDirectoryDownload(), progressInfo);
					for (File headerFile : sessionFiles) {
						File sessionDir = headerFile.getParentFile();
						SessionTypeDependentManagementHandler handler = SessionUtils.getSessionManagementHandler(SessionUtils.checkSessionType(sessionDir));
						StoredSessionMetaData metaData = handler.loadSessionMetaData(sessionDir);
						ClientSessionUtils.performUniqeOfflineSessionNameCheck(metaData.getSessionReference(), metaData);
					}
				} catch (IOException e) {
					log.warning("Failed to unzip session to " + Client.getClientConfig().getDirectoryDownload());
					final String msg = getName() + " failed:\n" + "Failed to unzip session to "
							+ Client.getClientConfig().getDirectoryDownload() + "\n" + e.getMessage();
					Client.runInDisplayThread(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(Client.getShell(), getName(), msg);
						}
					}, true);
				}
				
				if (!tempFile.delete()) {
					tempFile.deleteOnExit();
				}
			}
		};
		// With fileName null, error messages from the job omit the quoted file name. Name and
		// description are null because nothing is renamed.
		sessionExportJob.setEnvironment(sessionReferences, exportSelection, tempFile, null, null, null);

		JobManager.instance().forceSchedule(sessionExportJob, true);
	}

	/**
	 * The job is configured through setEnvironment, which must run before scheduling because
	 * getResults reads these fields. cleanUp clears the references, selector, file and file name,
	 * but not the session name or description.
	 */
	private class SessionExportJob extends SessionWorkerJob<File> {

		private Collection<SessionReference> sessionReference;
		private ExecPathSelector execPathSelector;
		private String fileName;
		private File exportFile;
		private String sessionName;
		private String sessionDescription;
		
		public SessionExportJob(String name, CommunicationManagerInterface communicationManager, JobFeedbackListener<File> feedbackListener) {
			super(name, communicationManager, feedbackListener);
		}

		public void setEnvironment(Collection<SessionReference> sessionReference, ExecPathSelector execPathSelector, File exportFile, String fileName, String sessionName, String sessionDescription) {
			this.sessionReference = sessionReference;
			this.execPathSelector = execPathSelector;
			this.exportFile = exportFile;
			this.fileName = fileName;
			this.sessionName = sessionName;
			this.sessionDescription = sessionDescription;
		}

		@Override
		protected void cleanUp() {
			this.sessionReference = null;
			this.execPathSelector = null;
			this.exportFile = null;
			this.fileName = null;
			super.cleanUp();
		}

		/**
		 * The base total of work units. Export finishes at 200, and streaming is reported with an
		 * offset of 100 added.
		 */
		@Override
		protected int getMaxWork() {
			return 300;
		}
		
		/**
		 * Runs the export in a fixed order: server export, progress mark at 200, cancellation
		 * check, streaming into exportFile, telling the server the export is finished, then the
		 * handleExportedFile hook. Every failure reported through the exception handler is logged
		 * and shown in an error dialog.
		 */
		@Override
		protected File getResults(IProgressMonitor monitor) {
			ExceptionHandlerInterface exceptionHandler = new ExceptionHandlerInterface() {

				@Override
				public void handleException(final Throwable throwable) {
					final String msg;
					// For a FileNotFoundException cause, the cause's message and stack are used.
					// Otherwise the throwable itself is used.
					if (throwable.getCause() != null && throwable.getCause() instanceof FileNotFoundException) {
						msg = getName() + (fileName != null ? " of '" + fileName + "'" : "") + " failed:\n" + throwable.getCause().getMessage();
						Client.logSevere(msg, throwable.getCause());
					} else {
						msg = getName() + (fileName != null ? " of '" + fileName + "'" : "") + " failed:\n" + throwable.getMessage();
						Client.logSevere(msg, throwable);
					}
					Client.runInDisplayThread(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(Client.getShell(), getName(), msg);
						}
					}, true);
				}
			};
			// startProgress is ignored because the total is already fixed by getMaxWork.
			progressInfo = new ProgressMonitorWrapper(monitor, getMaxWork()) {
				@Override
				public void startProgress(int max) {
					/* Method overwritten intentionally with empty method body, because configured via getMaxWork(). */
				}
			};

			File exportedSession =  communicationManager.exportSessions(progressInfo, exceptionHandler,
					sessionReference, execPathSelector, fileName, sessionName, sessionDescription);
			// A null export ends the job with a null result, before streaming.
			// exportSessionsFinished is not called in this case.
			if (exportedSession == null) {
				return null;
			}
			progressInfo.setProgress(200);
			
			// After a cancellation the server is still told the export is finished. Streaming and
			// the hook are then skipped.
			if (progressInfo.isCanceled()) {
				communicationManager.exportSessionsFinished(exportedSession);
				return null;
			}

			// Streaming progress p is reported as 100 + p, and stream errors reach the same
			// exception handler through error().
			progressInfo = new InternalProgressMonitor(monitor, getMaxWork(), exceptionHandler);
			monitor.subTask("Streaming session data...");
			communicationManager.streamFile(exceptionHandler, exportedSession, exportFile, progressInfo);

			monitor.subTask("Cleaning up...");
			// This is called whether or not streaming reported an error, because the stream result
			// is not checked.
			communicationManager.exportSessionsFinished(exportedSession);
			((InternalProgressMonitor) progressInfo).setOffset(300);
			
			// With the offset now 300, progress reported by the hook lands above 300. For the
			// download job, whose maximum is 400, the hook's range is therefore 0 to 100.
			handleExportedFile(exportFile, progressInfo);
			
			// Returns the server-side exported file, not the local exportFile. Both feedback
			// adapters ignore this value.
			return exportedSession;
		}
		
		/**
		 * Empty by default, so a plain export leaves the local file in place. Subclasses override
		 * it to post-process the file.
		 */
		protected void handleExportedFile(File exportFile, ProgressInfoInterface progressInfo) {
			
		}
		
	}
	
	/**
	 * Shifts every reported progress value by the offset and turns an error() message into an
	 * IOException for the exception handler.
	 */
	private class InternalProgressMonitor extends ProgressMonitorWrapper {
		/**
		 * With the default offset of 100, a streamed progress of 50 is reported as 150.
		 */
		private int offset = 100;
		private ExceptionHandlerInterface exceptionHandler;
		
		private InternalProgressMonitor(IProgressMonitor monitor, int maxWork, ExceptionHandlerInterface exceptionHandler) {
			super(monitor, maxWork);
			this.exceptionHandler = exceptionHandler;
		}
		
		public void setOffset(int offset) {
			this.offset = offset;
		}
		
		@Override
		public void startProgress(int max) {
		}

		@Override
		public void setProgress(int progress) {
			super.setProgress(offset + progress);
		}
		
		@Override
		public void error(String message) {
			// A null message still reports an IOException, just one without a message.
			IOException ex = new IOException();
			if (message != null) {
				ex = new IOException(message);
			}
			exceptionHandler.handleException(ex);
		}
		
	}
	
}
