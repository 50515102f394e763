/*
 * Resolves name clashes when a stored session is imported or downloaded. A background job fetches
 * all session references from the local communication manager, and a UI-thread listener compares
 * their aliases with the incoming session's name. On a clash it proposes a "name (renamed n)"
 * alternative and reopens a rename dialog until the user accepts a name or agrees to stop the
 * import. It then renames or deletes the session and refreshes the dashboard. The optional
 * callback runs afterwards in every outcome.
 */
package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.local.LocalCommunicationManager;
import com.dynatrace.diagnostics.client.core.actions.ImportSessionActionToNewDashboard;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.session.RenameSessionDialog;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;

/**
 * Utility class for operations on dynaTrace client sessions.
 */
public class ClientSessionUtils {

	private static final Logger log = Logger.getLogger(ClientSessionUtils.class.getName());

	/**
	 * Make sure that there are no offline sessions with the same name as the one
	 * being imported/downloaded.
	 * 
	 * @param sessionReference
	 * @param sessionInfo If null, the name of sessionReference will be used.
	 */
	public static void performUniqeOfflineSessionNameCheck(final SessionReference sessionReference,
			final StoredSessionMetaData sessionInfo) {
		// A null callback means nothing runs once the check finishes.
		performUniqeOfflineSessionNameCheck(sessionReference, sessionInfo, null);
	}

	/**
	 * Make sure that there are no offline sessions with the same name as the one
	 * being imported/downloaded.
	 * 
	 * @param sessionReference
	 * @param sessionInfo If null, the name of sessionReference will be used.
	 * @param callback will be executed in the UI thread
	 */
	public static void performUniqeOfflineSessionNameCheck(final SessionReference sessionReference,
			final StoredSessionMetaData sessionInfo, final Runnable callback) {

		// Receives the job's session list on the UI thread, where the dialogs below can be opened.
		UiSynchedCallListener<List<SessionReference>> disallowedNamesListener = new UiSynchedCallListener<List<SessionReference>>() {

			@Override
			protected void handleReturnValueInUI(List<SessionReference> returnValue) {
				// The finally block runs the callback even after the early returns in the delete
				// branch or an exception.
				try {
					ArrayList<String> disallowedNames = new ArrayList<String>();
					// A null list skips the whole check, but the callback still runs.
					if (returnValue != null) {
						for (SessionReference reference : returnValue) {
							disallowedNames.add(reference.getAlias());
						}
						String name;
						if (sessionInfo != null) {
							name = sessionInfo.getName();
						} else {
							name = sessionReference.getAlias();
						}
						// Removes only one occurrence of the name, which drops the incoming
						// session's own entry. Aliases [A, B, A] with name A leave [B, A], so a
						// clash is detected; [A, B] leaves [B], so there is none.
						disallowedNames.remove(name);
						if (disallowedNames.contains(name)) {
							LocalCommunicationManager localCommunicationManager = CommunicationRegistry.getInstance()
									.getLocalCommunicationManager();
							StoredSessionManagerInterface sessionManager = localCommunicationManager
									.getStoredSessionManager();
							StringBuilder newName;
							// The counter starts at 1 and grows until the candidate is unused:
							// "Load" with "Load (renamed 1)" already taken yields "Load (renamed
							// 2)".
							int count = 0;
							// Loop to find an available name for the new session
							do {
								// Build new name
								count++;
								newName = new StringBuilder();
								newName.append(name);
								newName.append(" (");
								newName.append("renamed");
								newName.append(" ");
								newName.append(count);
								newName.append(")");
							} while (disallowedNames.contains(newName.toString()));
							RenameSessionDialog renameSessionDialog;
							if (sessionInfo != null) {
								renameSessionDialog = new RenameSessionDialog(Client.getShell(), newName.toString(),
										sessionInfo.getDescription(), disallowedNames);
							} else {
								renameSessionDialog = new RenameSessionDialog(Client.getShell(), newName.toString(), null,
										disallowedNames);
							}
							int result = Dialog.OK;
							// Loop until the user renames the session or stops the import
							do {
								// Any result other than OK is treated as a cancel and triggers the
								// stop-import confirmation.
								result = renameSessionDialog.open();
								if (result != Dialog.OK) {
									// Warn user that session will not be imported if he doesn't rename the session
									int deleteResult = DialogCenter
											.openConfirmDialog(
													"Delete",
													TextUtils
															.merge("The import of Session ''{0}'' will be stopped if it is not renamed, because a Session with the same name already exists. Do you really want to stop the import?",
																	new Object[] { name }));
									// Only an explicit YES deletes the session; any other answer
									// reopens the rename dialog.
									if (deleteResult == SWT.YES) {
										try {
											sessionManager.deleteSession((StoredSessionReference) sessionReference);
											ImportSessionActionToNewDashboard.instance().refreshDashboardAfterImport();
											// Returning here still runs the callback through the
											// finally block.
											return;
										} catch (SessionNotFoundException e) {
											log.log(Level.WARNING, "Unable to find session " + sessionReference, e);
											return;
										}
									}
								}
							} while (result != Dialog.OK);
							// Only reached after the dialog returned OK.
							String newSessionName = renameSessionDialog.getSessionName();
							String newSessionDescription = renameSessionDialog.getSessionDescription();
							try {
								// If the rename fails, the error is logged and the dashboard is
								// not refreshed.
								sessionManager.renameSession((StoredSessionReference) sessionReference,
										newSessionName, newSessionDescription);
								ImportSessionActionToNewDashboard.instance().refreshDashboardAfterImport();
							} catch (SessionNotFoundException e) {
								log.log(Level.WARNING, "Unable to find session " + sessionReference, e);
							} catch (IOException e) {
								log.log(Level.WARNING, "Unable to rename session " + sessionReference, e);
							}
						}
					}
				} finally {
					if (callback != null) {
						callback.run();
					}
				}
			}
		};

		AsyncCallJob<List<SessionReference>> job = new AsyncCallJob<List<SessionReference>>(
				"Downloading Session",
				"Downloading Session",
				disallowedNamesListener, true) {

			@Override
			protected List<SessionReference> execute() {
				LocalCommunicationManager localCommunicationManager = CommunicationRegistry
						.getInstance()
						.getLocalCommunicationManager();
				// The returned list, which includes the incoming session, is handed to the
				// listener above.
				return localCommunicationManager.getSessionReferences();
			}
		};

		// Scheduling returns at once and the check completes later, so callers must use the
		// callback for anything that depends on its outcome.
		job.scheduleServerCallJob();
	}

}
