/*
 * Background job that opens a new dashboard bound to a source and session picked from stored
 * preferences and the registered communication managers. runTask chooses the data source on the
 * job thread and keeps it in a field. createNewDashboard then reads that field inside a
 * display-thread runnable to build, activate and refresh the dashboard. When no data source
 * exists, an information dialog instead offers to import a session or, outside viewer mode, to
 * manage server connections. Each of those choices is handed to its own action on the display
 * thread.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ManageServerPreferencesAction;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.local.LocalCommunicationManager;
import com.dynatrace.diagnostics.client.core.actions.ImportSessionActionToNewDashboard;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.preferences.ClientPreferenceStore;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class NewDashboardJob extends AbstractJob<Object> {

	/**
	 * Set by runTask before createNewDashboard schedules its runnable, which reads it; null means
	 * no source or session was found.
	 */
	DataSource defaultDataSource;

	public NewDashboardJob() {
		super("New Dashboard");
	}

	@Override
	protected IStatus runTask(IProgressMonitor monitor) {
		defaultDataSource = getDefaultDataSource();
		if (defaultDataSource == null) {
			Client.runInDisplayThread(new Runnable() {

				@Override
				public void run() {
					Shell clientShell = Client.getShell();
					if (clientShell == null || clientShell.isDisposed()) {
						return;
					}
					String OK = "Ok";
					String IMPORT_SESSION = "Import Session...";
					String MANAGE_SERVER = TextUtils.merge("Manage {0}", Version.getServerName()) + "...";
					// Button order fixes the result indexes handled below: 0 is Ok, 1 imports a
					// session, 2 manages the server. Viewer mode drops the third button, so result
					// 2 cannot occur there.
					String[] buttons;
					StringBuilder infoMessage = new StringBuilder("No System Profiles found for a new Dashboard.");
					infoMessage.append(" ");
					if (Client.isViewerMode()) {
						buttons = new String[] { OK, IMPORT_SESSION };
						infoMessage.append("Please import a Session");
						infoMessage.append(".");
					} else {
						buttons = new String[] { OK, IMPORT_SESSION, MANAGE_SERVER };
						infoMessage.append("Please import a Session or establish a connection to a dynaTrace Server with System Profiles.");
					}
					MessageDialog dialog = new MessageDialog(Client.getShell(), "New Dashboard", clientShell.getImage(), infoMessage.toString(), MessageDialog.INFORMATION, buttons, 0);
					int result = dialog.open();
					// Ok, and any result other than 1 or 2, closes the dialog without further
					// action.
					switch (result) {
					case 1:
						importSession();
						break;
					case 2:
						openManageServerDialog();
						break;
					}
				}

			}, true);
		} else {
			createNewDashboard();
		}
		return Status.OK_STATUS;
	}

	private void createNewDashboard() {
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing once the client is no longer running.
				if (!Client.isRunning()) {
					return;
				}
				ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
				DashboardConfig dashboardConfig = dashboardManager.createDefaultDashboardConfig();
				if (defaultDataSource != null) {
					dashboardConfig.setDataSource(defaultDataSource.getSourceReference(), defaultDataSource.getSessionReference());
				}
				// The name is validated after the data source is set and before the Dashboard is
				// built from the config. The config is marked dirty only after activation and
				// refresh.
				dashboardManager.validateDashboardName(dashboardConfig);
				Dashboard newDashboard = new Dashboard(dashboardConfig);
				dashboardManager.activateDashboard(newDashboard);
				dashboardManager.refreshActiveDashboardData(new RefreshEvent());
				dashboardConfig.setDirty(true);
			}

		}, true);
	}

	private void openManageServerDialog() {
		Client.runInDisplayThread(new Runnable() {

			@Override
			public void run() {
				ManageServerPreferencesAction.instance().run();
			}
		}, true);
	}

	private void importSession() {
		Client.runInDisplayThread(new Runnable() {

			@Override
			public void run() {
				ImportSessionActionToNewDashboard.instance().run();
			}
		}, true);
	}

	/*
	 * Prefer the last used source & session stored in the preferences.
	 * If the last used source was a server, fall back to the first non-live session of a connected server.
	 * Otherwise try the last used local session, then a server session, then the first local session.
	 */
	private DataSource getDefaultDataSource() {
		ClientPreferenceStore preferenceStore = Client.getPreferenceStore();
		AbstractSourceReference serverSR = null;
		String serverSRType = preferenceStore.getString("newDashboardSourceType");
		String serverSRId = preferenceStore.getString("newDashboardSourceId");
		SessionReference serverSession = null;
		String serverSSType = preferenceStore.getString("newDashboardSessionType");
		String serverSSId = preferenceStore.getString("newDashboardSessionId");
		// All four preference values must be non-empty before either reference is parsed. An
		// unknown enum name or other parse error is swallowed, leaving serverSR or serverSession
		// null, so no last-used lookup happens.
		if (!serverSRType.isEmpty() && !serverSRId.isEmpty() && !serverSSType.isEmpty() && !serverSSId.isEmpty()) {
			try {
				serverSR = AbstractSourceReference.createSourceReference(SourceType.valueOf(serverSRType), serverSRId);
				serverSession = SessionReference.createSessionReference(SessionType.valueOf(serverSSType), serverSSId);
			} catch (Exception e) { // invalid stored references are ignored
			}
		}
		// The stored source type decides which search looks for the exact last-used pair: the
		// server loop for a server source, the local loop for a local one.
		boolean findLastServerDataSource = serverSR != null && serverSession != null && serverSR.getType() == SourceType.server;
		boolean findLastLocalDataSource = serverSR != null && serverSession != null && serverSR.getType() == SourceType.local;

		CommunicationRegistry registry = CommunicationRegistry.getInstance();

		DataSource lastServerDataSource = null, defaultServerDataSource = null;
		List<ServerCommunicationManager> serverManagers = registry.getServerCommunicationManagers();
		if (serverManagers != null && serverManagers.size() > 0) {
			OUTER: for (ServerCommunicationManager serverManager : serverManagers) {
				AbstractSourceReference sourceReference = serverManager.getSourceReference();
				// Once a default has been found, only the stored server is still examined, since
				// only it can yield the last-used pair; before that, every server is searched.
				if (defaultServerDataSource != null && findLastServerDataSource && !sourceReference.equals(serverSR)) { // skip this server
					continue;
				}
				if (!serverManager.isConnected()) { // skip not connected server
					continue;
				}
				List<SessionReference> sessionReferences = serverManager.getSessionReferences();
				// Servers with no sessions, or with only one session, are skipped entirely.
				if (sessionReferences == null || sessionReferences.size() <= 1) { // skip this server
					continue;
				}
				for (SessionReference sessionReference : sessionReferences) {
					if (lastServerDataSource == null && findLastServerDataSource && sourceReference.equals(serverSR) && sessionReference.equals(serverSession)) {
						lastServerDataSource = new DataSource(sourceReference, sessionReference);
					}
					// The default is the first session, in registry order, whose type is not
					// SessionType.server.
					if (defaultServerDataSource == null && !(sessionReference.getType() == SessionType.server)) {
						defaultServerDataSource = new DataSource(sourceReference, sessionReference);
					}
					// Stops all server scanning once a default exists and the last-used pair is
					// either not wanted or already found. Example: the stored pair is server X
					// with session P, and the servers are Y with [s1, s2] and X with [q, P]. s1
					// becomes the default on Y and Y is scanned to the end. X is then not skipped,
					// and P sets the last-used result before the break.
					if (defaultServerDataSource != null && (!findLastServerDataSource || (findLastServerDataSource && lastServerDataSource != null))) {
						break OUTER;
					}
				}
			}
		}
		if (lastServerDataSource != null) {
			return lastServerDataSource;
		}
		// A stored server pair that is no longer available falls back to the server default
		// without consulting local sessions.
		if (defaultServerDataSource != null && findLastServerDataSource) {
			return defaultServerDataSource;
		}

		DataSource lastLocalDataSource = null, defaultLocalDataSource = null;
		LocalCommunicationManager localManager = registry.getLocalCommunicationManager();
		if (localManager != null) {
			AbstractSourceReference sourceReference = localManager.getSourceReference();
			List<SessionReference> sessionReferences = localManager.getSessionReferences();
			if (sessionReferences != null && sessionReferences.size() > 0) {
				for (SessionReference sessionReference : sessionReferences) {
					if (lastLocalDataSource == null && findLastLocalDataSource && sourceReference.equals(serverSR) && sessionReference.equals(serverSession)) {
						lastLocalDataSource = new DataSource(sourceReference, sessionReference);
					}
					if (defaultLocalDataSource == null) {
						// The first local session becomes the local default.
						defaultLocalDataSource = new DataSource(sourceReference, sessionReference);
					}
					if (defaultServerDataSource != null && (!findLastLocalDataSource || (findLastLocalDataSource && lastLocalDataSource != null))) {
						break;
					}
				}
			}
		}
		// After the server checks, the priority is the exact last local pair, then the server
		// default, then the first local session, and null when none exists. Example: with no
		// stored preferences, a connected server offering a non-server session wins over any local
		// session.
		if (lastLocalDataSource != null) {
			return lastLocalDataSource;
		}
		if (defaultServerDataSource != null) {
			return defaultServerDataSource;
		}
		if (defaultLocalDataSource != null) {
			return defaultLocalDataSource;
		}
		return null;
	}

	/**
	 * Helping class to support the source & session combinations on creation of dashboards.
	 * 
	 */
	private static class DataSource {

		/**
		 * Pair passed from getDefaultDataSource to createNewDashboard and handed to
		 * DashboardConfig.setDataSource; it is set only in the constructor.
		 */
		AbstractSourceReference sourceReference;
		SessionReference sessionReference;

		public DataSource(AbstractSourceReference sourceReference, SessionReference sessionReference) {
			this.sourceReference = sourceReference;
			this.sessionReference = sessionReference;
		}

		public AbstractSourceReference getSourceReference() {
			return sourceReference;
		}

		public SessionReference getSessionReference() {
			return sessionReference;
		}

	}
}
