/*
 * Connects the client to one remote server and turns each server operation into a call on a shared
 * ServerCommunicationInterface, always passing the current Session and ClientServerProtocol with
 * it. Connecting runs as a job keyed by a private owner token. Once a session is established,
 * notifyEstablishmentSuccessful loads permissions, server information and license status, runs the
 * memory and edition checks, opens or refreshes dashboards and starts a bundle exchange on its own
 * thread. Most public methods wrap one remote request in an AsyncCallJob that reports to a
 * CallListener; synchronous twins call checkThreadAccess first and share the same Remote helper.
 * close and InternalSessionListener keep the session, protocol and cached server data in step with
 * the transport.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.ClientMode;
import com.dynatrace.diagnostics.client.communication.configuration.ServerPreferencesDialog;
import com.dynatrace.diagnostics.client.core.actions.LicenseConfigurationAction;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.ProgressMonitorWrapper;
import com.dynatrace.diagnostics.client.dialog.ConfirmIncidentDialog;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionRuntimeConfig;
import com.dynatrace.diagnostics.client.domain.session.EditStoredSessionDialog;
import com.dynatrace.diagnostics.client.domain.session.RenameSessionDialog;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.exception.NotConnectedException;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.communication.tcp.session.SessionStatus;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.core.datacenter.ImportSessionRequest;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.discovery.Discovery;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentMatching;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobMonitorInterface;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceDetails;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.NullSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ServerDetails;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.AssertingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.request.CreateMemoryDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateMemoryDumpResponse;
import com.dynatrace.diagnostics.server.shared.request.CreateSampleRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateSampleResponse;
import com.dynatrace.diagnostics.server.shared.request.CreateThreadDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateThreadDumpResponse;
import com.dynatrace.diagnostics.server.shared.request.EditStoredSessionRequest;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdRequest;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdResponse;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsRequest;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsResponse;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

public class ServerCommunicationManager extends AbstractCommunicationManager implements AsyncServerInterface {

		//logger
	private static Logger logger = Logger.getLogger(ServerCommunicationManager.class.getName());

	/**
	 * System property that switches on the method-call tracing done by trace().
	 */
	private static final String PROPERTY_DEBUG = "com.dynatrace.diagnostics.debugClientServerCommunication";
	/**
	 * Read once when the class loads. Boolean.parseBoolean gives true only for "true" in any
	 * letter case, so an absent property, "yes" or "1" all leave tracing off, and setting the
	 * property later has no effect.
	 */
	private static final boolean DEBUG = Boolean.parseBoolean(System.getProperty(PROPERTY_DEBUG, "false"));
	private static final String PROPERTY_STRING_DEBUG = "Debugging client-server communication is enabled";

		/**
		 * Server names whose memory warning dialog is currently open. The set is static, so it is
		 * shared by every manager in the client: two managers reporting the same server name
		 * cannot stack two warnings for it while one is showing.
		 */
		private static HashSet<String> openDialogs = new HashSet<String>();

		//#init =========================================
		static {
			// Announces once, at class load, that tracing is on; nothing is written when DEBUG is
			// false or INFO logging is disabled.
			if (logger.isLoggable(Level.INFO)&&DEBUG) {
				logger.info(PROPERTY_STRING_DEBUG);
			}
		}

	/**
	 * Logs the name of the method that called it when DEBUG is set. Index 0 of a fresh stack trace
	 * is trace itself and index 1 its caller, so a call from getServerConfiguration logs "Calling
	 * getServerConfiguration". The stack trace is only built when DEBUG is true, so the call costs
	 * nearly nothing otherwise.
	 */
	private static void trace() {
			if (DEBUG) {
				// A new Exception is created only to read the stack; it is never thrown.
				StackTraceElement[] stackTrace = new Exception().getStackTrace();
				logger.info("Calling "+stackTrace[1].getMethodName());
			}
		}

		/**
		 * Every remote request in this class goes through this caching delegator around the plain
		 * implementation; each call hands it the session, an optional connection, the protocol and
		 * an exception handler.
		 */
		private ServerCommunicationInterface serverCom = new ServerCommunicationCachedDelegator(new ServerCommunicationInterfaceImpl());
		/**
		 * Serves only the custom portlet requests of handleCustomPortletRequest; all other
		 * requests use serverCom.
		 */
		private DashboardDataAccessImpl dashboardDataImpl = new DashboardDataAccessImpl();

		/**
		 * Set by notifyEstablishmentSuccessful and InternalSessionListener.notifyRecreated,
		 * cleared by close and notifyClosed; null means there is no session to send requests on.
		 */
		private Session session;
		/**
		 * Read from the session attribute "clientServerProtocol" each time a session is adopted
		 * and cleared by close; isConnected also requires it to be non-null.
		 */
		private ClientServerProtocol protocol;
		private boolean newBundlesAvailable;
		/**
		 * A plain object used only as owner key of connection jobs: JobManager finds this
		 * manager's connect job through it in isCurrentlyConnecting and cancelConnecting, so one
		 * manager's job never hides another's.
		 */
		private Object connectionJobOwner = new Object();
		/**
		 * Non-null after construction; its alias, address and port feed the server reference, the
		 * error messages and the embedded-server check.
		 */
		private ServerConnectionConfig serverConnectionConfig;
		/**
		 * Loaded on connect and cleared by close. While connected, a null value makes every
		 * permission check in this class deny.
		 */
		private UserPermissionInfo userPermissionInfo;
		/**
		 * Loaded on connect and on session recreation, cleared by close; the memory check, the
		 * preferences set and getSourceDetails read this cached value instead of asking the server
		 * again.
		 */
		private ServerInformation serverInformation;
		private final SessionManager clientSessionManager;
		/**
		 * Rebuilt from the alias on every getServerReference call, so it follows alias changes;
		 * getServerInformation relies on reading its previous value before that rebuild.
		 */
		private ServerReference serverReference;
		/**
		 * Only stored and handed out here; updateLastServerStatusInfo is the one writer, and no
		 * request of this class sets it.
		 */
		private ServerStatusInfoResponse lastServerStatusInfo;
		/**
		 * When true, a normally triggered connect opens none of the server's default dashboards;
		 * other connect triggers are not affected.
		 */
		private boolean supressDefaultDashboard;

		public Session getSession() {
			return session;
		}

		 //#construction =========================================

		ServerCommunicationManager(
				ServerConnectionConfig serverConnectionConfig,
				SessionManager clientSessionManager
		) {
			// The session manager is kept as given and exposed through getClientSessionManager.
			this.clientSessionManager = clientSessionManager;
			// A null config is replaced by an empty one, because the alias, address and port
			// getters dereference the field without a check.
			if (serverConnectionConfig == null) {
				serverConnectionConfig = new ServerConnectionConfig();
			}
			this.serverConnectionConfig = serverConnectionConfig;
			// The reference is built from the config's alias, so this must come after the field is
			// set.
			updateServerReference();
		}

		/**
		 * Creates a fresh reference from the current alias each time it is called.
		 */
		private void updateServerReference() {
			serverReference = ServerReference.createFromName(getAlias());
		}

		/**
		 * @return the sessionManager
		 */
		public SessionManager getClientSessionManager() {
			return clientSessionManager;
		}

		 //#accessors =========================================

		public void setServerPreferencesSet(ServerPreferencesSet serverPreferencesSet) {
			// Form without a caller callback; the restart handling of the two-argument form still
			// applies.
			setServerPreferencesSet(serverPreferencesSet, null);
		}

		/**
		 * Saves the set through setAllConfigurations when connected, wrapping the caller's
		 * callback. After a successful save with the set's restart flag on,
		 * ManageServerPreferencesAction.shutdownServer is called for this manager with true. The
		 * caller's callback, if any, hears of completion in callDone and of errors in handleError,
		 * so a null callback is allowed.
		 */
		public void setServerPreferencesSet(final ServerPreferencesSet serverPreferencesSet, final VoidCallListener callback) {
			setServerPreferencesSetInternal(serverPreferencesSet, new VoidCallListener() {
				@Override
				public void callFinished() {
					// The restart request comes from the preferences set itself, not from the
					// caller.
					if (serverPreferencesSet.getIsRestart()) {
						ManageServerPreferencesAction.instance().shutdownServer(ServerCommunicationManager.this, true);
					}
				}

				@Override
				protected void callDone() {
					// The caller's callback is optional; without one completion is simply not
					// reported.
					if (callback != null) {
						callback.callFinished();
					}
				}

				@Override
				public void handleError(Throwable throwable) {
					// Errors reach the caller's callback only when one was given.
					if (callback != null) {
						callback.callFinishedWithError(throwable);
					}
				}

				@Override
				public boolean showInDialog() {
					return true;
				}
			});
		}

		/**
		 * Applies a preferences set to the server, or reports why it cannot.
		 */
		private void setServerPreferencesSetInternal(ServerPreferencesSet serverPreferencesSet, VoidCallListener voidCallListener) {
			// A set created for another manager is dropped silently; its listener is not told
			// anything.
			if (this != serverPreferencesSet.getServerCommunicationManager()) {
				return;
			}
			// When connected, the save runs with true as the runnableInBackground argument.
			if (isConnected()) {
				setAllConfigurations(serverPreferencesSet, voidCallListener, true);
			} else {
				// A null alias falls back to address and port: with address "srv" and port 1234
				// the message names "srv:1234". The char ':' joins as text because the left
				// operand is already a String.
				String name = getAlias();
				if (name == null) {
					name = getAddress()+':'+getPort();
				}
				String message = TextUtils.merge("{0} is not connected. Please connect and try again.", new Object[] { name }); //$NON-NLS-1$
				log.log(Level.WARNING, message);
				// The listener gets a NotConnectedException carrying the same text that was
				// logged.
				voidCallListener.handleError(new NotConnectedException(message));
			}
		}

		/**
		 * Creates a config lazily if the field is null, although the constructor already fills it.
		 */
		public ServerConnectionConfig getServerConnectionConfig() {
			// lazy initialization
			if (serverConnectionConfig == null) {
				serverConnectionConfig = new ServerConnectionConfig();
			}
			return serverConnectionConfig;
		}

		/**
		 * Returns a copy made through the config's copy method, or null when copying fails; the
		 * failure is only logged, so callers must accept a null config.
		 */
		public ServerConnectionConfig getServerConnectionConfigCopy() {
			try {
				return (ServerConnectionConfig)getServerConnectionConfig().copy();
			} catch (ObjectCopyException e) {
				log.log(Level.SEVERE, "unable to copy serverConnectionConfig: "+e.getMessage(), e);
				return null;
			}
		}

		/**
		 * Copies the given config into the existing object instead of replacing the reference, so
		 * every holder of the current config object sees the new values. A null argument is
		 * ignored.
		 */
		public void setServerConnectionConfig(ServerConnectionConfig serverConnectionConfig) {
			if (serverConnectionConfig == null) {
				return;
			}
			// The state is captured as a memento and restored onto the current config object.
			MementoInterface memento = MementoBuilder.saveState(serverConnectionConfig);
			StatefulObjectBuilder.restoreState(memento, this.serverConnectionConfig);
		}

		@Override
		public String getAlias() {
			return serverConnectionConfig.getAlias();
		}

		/**
		 * With alias "Prod", address "srv" and port 1234 this yields "Prod at srv:1234".
		 */
		@Override
		public String getAliasExtended() {
			return getAlias()+" at "+getAddress()+":"+getPort();
		}

		/**
		 * Always false for this manager.
		 */
		@Override
		public boolean isLocal() {
			return false;
		}

		public boolean isAutoConnect() {
			return serverConnectionConfig.isAutoConnect();
		}

		public String getAddress() {
			return serverConnectionConfig.getServerAddress();
		}

		public int getPort() {
			return serverConnectionConfig.getServerPort();
		}

		/**
		 * The reference is rebuilt before it is returned, so a changed alias shows up at once.
		 */
		@Override
		public ServerReference getServerReference() {
			updateServerReference();
			return serverReference;
		}

		@Override
		public AbstractSourceReference getSourceReference() {
			return getServerReference();
		}

		/**
		 * The location argument is not used; the text is always that of this manager's source
		 * reference.
		 */
		@Override
		public String formatDashboardLocation(DashboardLocation dashboardLocation) {
			return getSourceReference().getPresentableString();
		}

		/**
		 * Address and port comparison is left to the config.
		 */
		public boolean isServerFor(String address, int port) {
			return serverConnectionConfig.isEqualTo(address, port);
		}


		//#diverse methods =========================================

		synchronized ServerConnectionJob internalConnect(ConnectEvent connectEvent) {
			// Synchronized so concurrent calls on this manager run these checks and the scheduling
			// one at a time. Returns null after notifying the event in four cases: viewer mode and
			// a background trigger without auto-connect are reported as canceled, an existing
			// session as already established, and a scheduled connect job as establishing.
			if (Client.isViewerMode()) {
				Client.logInfo("no server connection possible");
				notifyEstablishmentCanceled(connectEvent);
				return null;
			} else if (isConnected()) {
				notifyAlreadyEstablished(connectEvent, getSession());
				return null;
			} else if (isCurrentlyConnecting()) {
				notifyEstablishing(connectEvent);
				return null;
			} else {
				// Only a background trigger is bound by the auto-connect setting; any other
				// trigger connects regardless.
				if (connectEvent.isBackgroundTriggered() && !getServerConnectionConfig().isAutoConnect()) {
					notifyEstablishmentCanceled(connectEvent);
					return null;
				}
				String alias = getAlias();
				String name = "Connecting to Server '" + alias + "'"; //$NON-NLS-1$
				// The job is tagged with connectionJobOwner, which is how isCurrentlyConnecting
				// and cancelConnecting find it later.
				ServerConnectionJob serverConnectionJob = new ServerConnectionJob(name, connectionJobOwner, this, connectEvent);
				// forceSchedule is called with false as its second argument; the job is returned
				// so callers can follow it.
				JobManager.instance().forceSchedule(serverConnectionJob, false);
				return serverConnectionJob;
			}
		}

		/**
		 * Returns null whenever internalConnect scheduled no new job.
		 */
		@Override
		public SessionConnectionJob connect(ConnectEvent connectEvent) {
			return internalConnect(connectEvent);
		}

		/**
		 * Connects with a default event and discards the job.
		 */
		@Override
		public void connect() {
			internalConnect(new ConnectEvent());
		}

		/**
		 * Tears down the connection and resets every cached server value.
		 */
		@Override
		public void close() {
			// Captured before the field is cleared so the closing notification can still name the
			// session that was closed.
			Session closedSession = getSession();
			try {
				// Any pending connect job of this manager is canceled before the session is
				// closed.
				cancelConnecting();
				if (closedSession != null) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, TextUtils.merge("Closing session {0} for server {1}", new Object[] { closedSession, getAddress()+':'+getPort() }));
					}
					closedSession.close();
				}
			} catch (IOException e) {
				log.log(Level.WARNING, "Failed to close session", e); //$NON-NLS-1$
			}
			// Clearing runs after the try block, so permissions, server information, protocol and
			// session are reset even when closing the session failed with an IOException.
			clearLicenseStatus();
			userPermissionInfo = null;
			serverInformation = null;
			protocol = null;
			session = null;
			// Listeners are notified with the old session, which may be null when no session
			// existed.
			notifyEstablishmentClosed(closedSession);
		}

		/**
		 * Returns null while disconnected or when the session fails to supply an outbound
		 * connection with an IOException; timeout and cancelable are passed on unchanged.
		 */
		@Override
		public Connection fetchConnection(long connectionFetchTimeout, Cancelable cancelable) {
			if (!isConnected()) {
				return null;
			}
			try {
				return getSession().getOutboundConnection(cancelable, connectionFetchTimeout);
			} catch (IOException e) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, "error while fetching connection", e); //$NON-NLS-1$
				}
				return null;
			}
		}

		/**
		 * Runs once a session is established and sets up everything that depends on it.
		 */
		@Override
		public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
			this.session = session;
			// The listener keeps session and protocol current if the transport later recreates or
			// closes the session.
			this.session.addSessionListener(new InternalSessionListener());
			// The protocol must be read before the requests below, because every request passes
			// it.
			this.protocol = (ClientServerProtocol)getSession().getAttributes().get("clientServerProtocol");
			try {
				// Permissions and server information are loaded before the memory and license
				// checks, which read them.
				getUserPermissions();
				getServerInformation();
				performServerMemoryCheck();
				loadLicenseStatus();
				performLicenseCheck();
				if (licenseStatus != null) {
					log.info("License Status: "+licenseStatus.toLicenseInfoString());
				}
				// LicenseConfigurationAction checks the freshly loaded license for this manager.
				LicenseConfigurationAction.instance().checkLicense(this);
				ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
				dashboardManager.updateStoredSessionReferences(getSourceReference());

				// A normal connect opens the server's default dashboards unless suppressed; any
				// other trigger only refreshes the active dashboard, and only when that dashboard
				// belongs to this server.
				if (connectEvent.isNormalTriggered()) {
					if (!supressDefaultDashboard) {
						showDefaultDashboardConfiguration();
					}
				} else {
					// With no active dashboard nothing is refreshed.
					DashboardInterface activeDashboard = dashboardManager.getActiveDashboard();
					if (activeDashboard != null) {
						DashboardConfig config = activeDashboard.getConfig();
						// Compares the freshly rebuilt server reference with the dashboard
						// config's source reference.
						if (getServerReference().equals(config.getSourceReference())) {
							dashboardManager.refreshActiveDashboardData(new RefreshEvent(RefreshEvent.RefreshEventTrigger.InitialRefresh));
						}
					}
				}

				// Bundle synchronization runs on its own thread so its remote exchange and any
				// dialog it opens do not hold up the establishment notification.
				new Thread() {
					@Override
					public void run() {
						synchronizeBundles();
					}
				}.start();
			} finally {
				// The finally block makes sure the base class is notified even if one of the steps
				// above throws.
				super.notifyEstablishmentSuccessful(connectEvent, getSession());
			}
		}

		/**
		 * Suggests simple client mode when the license edition id equals one fixed id and the
		 * client is not already in simple mode.
		 */
		private void performLicenseCheck() {
			final LicenseResult licenseStatus = getLicenseStatus();
			// No license status means nothing to check.
			if (licenseStatus == null) {
				return;
			}
			String editionId = licenseStatus.getEditionId();
			// The edition id is compared with equals on the literal, so a null id simply does not
			// match.
			if ("DYNATRACE_LOADTESTING".equals(editionId) && !ClientUtils.isClientModeSimple()) {
				Client.runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						int result = DialogCenter.openRememberDecisionQuestionDialog(
								"recommendSimpleModeForLTCSE",
								TextUtils.merge("You are now connected to a dynaTrace Server {0}.", new Object[]{licenseStatus.getEditionName()}) + ' ' + "We recommend switching to Simple Mode in the Client Preferences. This will hide all features in the user interface which are not supported by this Edition." + ' ' 
								+ "Do you want to switch to Simple Mode now?");
						// A dialog result of 2 switches the client to simple mode; any other
						// result leaves the mode unchanged.
						if (result == 2) {
							Client.setClientMode(ClientMode.simple);
						}
					}
				}, true);
			}
		}

		/**
		 * Warns about server memory settings for a server that is not embedded and whose cached
		 * information does not report valid settings.
		 */
		public void performServerMemoryCheck() {
			boolean isInGreenZone = false;
			// Missing server information counts as not valid here, but the runnable below then
			// returns without showing anything.
			if (serverInformation != null) {
				isInGreenZone = serverInformation.hasValidMemorySettings();
			}
			// An embedded server never gets this warning.
			if (!isEmbeddedServer() && !isInGreenZone) {
				Client.runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						// The field is read again inside the runnable, since close may have
						// cleared it before the runnable runs.
						if (serverInformation == null) {
							return;
						}
						// Only users for whom hasPermission accepts ShutdownRestartServer and
						// WriteServerConfig see the dialog; while disconnected hasPermission
						// always accepts.
						if (hasPermission(Permission.ShutdownRestartServer, Permission.WriteServerConfig)) {
							String serverName = serverInformation.getServerName();
							// The static set allows one dialog per server name across all
							// managers; a second check for that name while the dialog is open is
							// skipped.
							if (!openDialogs.contains(serverName)) {
								openDialogs.add(serverName);
								int dialogOpen = DialogCenter.openDontShowAgainWarningDialog(
										Client.getShell(),
										"servermemorywarning",
										TextUtils.merge("{0} Memory Settings ({1})", new Object[] { Version.getServerName(), serverName }),
										TextUtils.merge("The memory settings for the {0} ''{1}'' are not in the recommended range. Press ''{2}'' to open the {3} preferences to change the memory settings or ''{4}'' to adjust the memory settings to the recommended values.",
												new Object[] { Version.getServerName(), serverName, "Edit...", Version.getServerName(), "Auto Adjust" }),
										new String[] { IDialogConstants.OK_LABEL, "Auto Adjust", "Edit..."});
								// The name is released as soon as the dialog call returns, so a
								// later check can warn again.
								openDialogs.remove(serverName);
								// Results 1 and 2 match the positions of "Auto Adjust" and
								// "Edit..." in the label array; OK and -11 leave the settings as
								// they are.
								if ( dialogOpen == IDialogConstants.OK_ID || dialogOpen==-11) {
									//OK
								} else if (dialogOpen == 1) {
									//AutoAdjust
									ManageServerPreferencesAction.instance().autoAdjustMemorySettings(ServerCommunicationManager.this, serverInformation);
								} else if (dialogOpen == 2) {
									//Edit
									ManageServerPreferencesAction.instance().run(ServerPreferencesDialog.ServerConfigurationMode.settings);
								}
							}
						}
					}
				}, true);
			}
		}

		/**
		 * Handles a failed connect attempt.
		 */
		@Override
		public void notifyEstablishmentFailed(final ConnectEvent connectEvent, final Throwable throwable) {
			// getClass is compared, so only a LoginFailedException of exactly that class, not a
			// subclass, starts a new connect with the same event; it returns before the base class
			// hears of the failure.
			if (throwable.getClass() == LoginFailedException.class) {
				connect(connectEvent);
				return;
			} else {
				Client.runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						// Again an exact class match: an IllegalArgumentException gets the invalid
						// address message, every other failure the generic exception dialog.
						if (throwable.getClass() == IllegalArgumentException.class) {
							MessageDialog.openInformation(Client.getShell(),
									"Connect", //$NON-NLS-1$
									TextUtils.merge("The value for {0} address is not valid. Please make sure that a valid address is specified.", new Object[] { Version.getServerName() })); //$NON-NLS-1$
						} else {
							DialogCenter.openException("Failed to establish connection", throwable); //$NON-NLS-1$
						}
					}
				}, true);
			}
			// Reached for every failure except the login retry above.
			super.notifyEstablishmentFailed(connectEvent, throwable);
		}

		/**
		 * Reports the cancel and then refreshes license information.
		 */
		@Override
		public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
			super.notifyEstablishmentCanceled(connectEvent);
			// The license status is loaded and checked even though no connection was made, which
			// covers the viewer-mode and background cancels of internalConnect too.
			loadLicenseStatus();
			if (licenseStatus != null) {
				log.info("License Status: "+licenseStatus.toLicenseInfoString());
			}
			LicenseConfigurationAction.instance().checkLicense(this);
		}

		/**
		 * All three must hold: a session, a protocol read from it and a Connected session status.
		 * After notifyClosed the session is null, so this is false even though the protocol field
		 * is still set.
		 */
		@Override
		public boolean isConnected() {
			Session s = getSession();
			return (s != null)&&(protocol != null)
			&&(s.getSessionStatus() == SessionStatus.Connected);
		}

		/**
		 * True while JobManager still holds a scheduled job owned by connectionJobOwner; no other
		 * flag tracks the connecting state.
		 */
		@Override
		public boolean isCurrentlyConnecting() {
			return JobManager.instance().hasScheduledJob(connectionJobOwner);
		}

		/**
		 * Cancels only the job found for this manager's owner token and does nothing when none is
		 * scheduled.
		 */
		public void cancelConnecting() {
			AbstractJob<?> job = JobManager.instance().findScheduledJob(connectionJobOwner);
			if (job != null) {
				job.cancel();
			}
		}

		/**
		 * True while a session is live or a connect job is still scheduled.
		 */
		public boolean isConnectedOrCurrentlyConnecting() {
			return isConnected()||isCurrentlyConnecting();
		}

		/**
		 * The exact negation of isConnectedOrCurrentlyConnecting.
		 */
		public boolean isIdle() {
			return(!isConnected()&&!isCurrentlyConnecting());
		}

		/**
		 * Grants everything while disconnected and for a null array; while connected without a
		 * permission record it denies everything, otherwise the record decides. Calling with no
		 * arguments passes an empty array, not null, so that case goes to the record.
		 */
		@Override
		public boolean hasPermission(Permission ... permissions) {
			if (!isConnected()) {
				return true;
			} else if (permissions == null) {
				return true;
			} else if (userPermissionInfo == null) {
				return false;
			} else {
				return userPermissionInfo.hasPermission(permissions);
			}
		}

		/**
		 * Same order of rules as hasPermission, but the record checks the permissions against the
		 * given session reference.
		 */
		@Override
		public boolean hasSystemPermission(SessionReference sessionReference, Permission ... permissions) {
			if (!isConnected()) {
				return true;
			} else if (permissions == null) {
				return true;
			} else if (userPermissionInfo == null) {
				return false;
			} else {
				return userPermissionInfo.hasSystemPermission(sessionReference, permissions);
			}
		}

		/**
		 * Same rules as hasSystemPermission: whether the user holds any permission on the given
		 * session reference.
		 */
		@Override
		public boolean hasAnySystemPermission(SessionReference sessionReference) {
			// There is no array argument here, so the null-array rule of the other checks does not
			// apply.
			if (!isConnected()) {
				return true;
			} else if (userPermissionInfo == null) {
				return false;
			} else {
				return userPermissionInfo.hasAnySystemPermission(sessionReference);
			}
		}

		/**
		 * Replaces userPermissionInfo with the server's answer; a failure is only logged and does
		 * not stop the connect sequence.
		 */
		private void getUserPermissions() {
			userPermissionInfo = serverCom.getUserPermissionInfo(getSession(), null, protocol, new ExceptionHandlerInterface() {
				public void handleException(Throwable throwable) {
					log.log(Level.WARNING, "Failed to refresh user permissions", throwable); //$NON-NLS-1$
				}});
		}

		/**
		 * Null when no permission record is loaded, for example before connecting or after close.
		 */
		public String getLoggedUserId() {
			if (userPermissionInfo != null) {
				return userPermissionInfo.getUserId();
			} else {
				return null;
			}
		}

		/**
		 * Formats the group list through UserPermissionInfo; null without a record.
		 */
		public String getLoggedUserGroups() {
			if (userPermissionInfo != null) {
				return UserPermissionInfo.formatUserGroups(userPermissionInfo.getUserGroups());
			} else {
				return null;
			}
		}

		/**
		 * When the server reports a different name, the name is stored in the connection config.
		 * If this manager is registered, the registry's server reference is replaced as well. A name
		 * under which the registry holds another connection is not taken.
		 */
		private void getServerInformation() {
			// Failures are logged only, and the field takes whatever the call returned.
			serverInformation = serverCom.getServerInformation(getSession(), null, protocol, new ExceptionHandlerInterface() {
				public void handleException(Throwable throwable) {
					log.log(Level.WARNING, "Failed to refresh server information", throwable); //$NON-NLS-1$
				}});
			// Without server information the stored server name stays as it is.
			if (serverInformation != null) {
				ServerConnectionConfig serverConnectionConfig = getServerConnectionConfig();
				String currentServerName = serverConnectionConfig.getServerName();
				String newServerName = serverInformation.getServerName();
				// A stored name of null always counts as different, so a first connect stores the
				// server's name unless another connection already holds it.
				if (currentServerName == null||!currentServerName.equals(newServerName)) {
					CommunicationRegistry registry = CommunicationRegistry.getInstance();
					// The registry is searched by a reference built from the new name.
					if (registry.getCommunicationManager(ServerReference.createFromName(newServerName)) != null) {
						// the registry keeps its connections under their names: another connection to the server holds this one
						log.info(TextUtils.merge("{0} is already connected under the name ''{1}''; this connection keeps its name", new Object[] { getAlias(), newServerName })); //$NON-NLS-1$
						return;
					}
					// The name change is written into the shared config object, not a copy.
					serverConnectionConfig.setServerName(newServerName);
					// Only a manager already in the registry has an entry to replace; an
					// unregistered one just keeps the new name.
					if (registry.containsServerCommunicationManager(this)) {
						// Arguments evaluate left to right: the field still holds the previous
						// reference when it is passed first, and getServerReference then rebuilds
						// it from the alias and passes the new one.
						registry.replaceServerReference(serverReference, getServerReference());
					}
				}
			}
		}

		/**
		 * Fetches the server's default dashboards; on failure the warning is logged and the call's
		 * return value is passed on.
		 */
		private List<DashboardConfig> getDefaultDashboardConfigurations() {
			return serverCom.getDefaultDashboardConfigurations(getSession(), null, protocol, new ExceptionHandlerInterface() {
				public void handleException(Throwable throwable) {
					log.log(Level.WARNING, "Failed to receive default dashboard", throwable); //$NON-NLS-1$
				}});
		}

		/**
		 * Opens the server's default dashboards, each bound to a location built from this server's
		 * reference.
		 */
		public void showDefaultDashboardConfiguration() {
			List<DashboardConfig> defaultDashboardConfigurations = getDefaultDashboardConfigurations();
			// A null or empty answer opens nothing.
			if (defaultDashboardConfigurations == null||defaultDashboardConfigurations.isEmpty()) {
				return;
			}

			// Only the first dashboard is activated; the rest are just opened, so the first one
			// ends up in front.
			boolean activate = true;
			for (DashboardConfig dashboardConfig : defaultDashboardConfigurations) {
				checkDashboardConfiguration(dashboardConfig);
				if (activate) {
					//only the first dashboard should be activated, the others should just be opened
					Client.getDashboardManager().createAndActivateDashboard(dashboardConfig, DashboardLocation.createFromServerReference(getServerReference()));
					activate = false;
				} else {
					Client.getDashboardManager().createAndOpenDashboard(dashboardConfig, DashboardLocation.createFromServerReference(getServerReference()));
				}
			}
		}

		/**
		 * Completes a server-supplied dashboard config in place: stored session references are
		 * updated, a missing icon gets the "dtdserver.gif" image and a missing name becomes the
		 * alias. A null config is ignored, so callers can pass a failed fetch straight in.
		 */
		private void checkDashboardConfiguration(DashboardConfig dashboardConfiguration) {
			if (dashboardConfiguration == null) {
				return;
			}
			Client.getDashboardManager().updateStoredSessionReferences(dashboardConfiguration);
			ImageReference icon = dashboardConfiguration.getIcon();
			if (icon == null) {
				ImageReference imageReference = ImageManager.instance().getImageReference("dtdserver.gif");
				dashboardConfiguration.setIcon(imageReference);
			}
			if (dashboardConfiguration.getName() == null) {
				dashboardConfiguration.setName(getAlias());
			}
			AbstractSourceReference sourceReference = dashboardConfiguration.getSourceReference();
			// A missing source and one of exactly NullSourceReference class, not a subclass, are
			// both replaced by this server's reference.
			if (sourceReference == null||sourceReference.getClass()==NullSourceReference.class) {
				dashboardConfiguration.setSourceReference(getSourceReference());
			}
		}

		/**
		 * Collects the whole preferences set on a job. The job itself serves as the stateful
		 * exception handler, so an error in one request makes the remote method return a set
		 * holding only the connection config.
		 */
		@Override
		public void getAllConfigurations(CallListener<ServerPreferencesSet> callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<ServerPreferencesSet> job = new AsyncCallJob<ServerPreferencesSet>(getAlias(), "Requesting configurations", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected ServerPreferencesSet execute(IProgressMonitor monitor) {
					return getAllConfigurationsRemote(null, this, monitor);
				}
			};
			// Scheduling returns at once; the result reaches the listener.
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant on a given connection; checkThreadAccess runs first and errors go to
		 * an InternalCallExceptionHandler. No monitor is passed, so only an error ends the
		 * sequence early.
		 */
		public ServerPreferencesSet getAllConfigurations(Connection connection) {
			checkThreadAccess();
			return getAllConfigurationsRemote(connection, new InternalCallExceptionHandler("Requesting configurations"), null); //$NON-NLS-1$
		}

		/**
		 * Fills a preferences set with one remote request per part, in a fixed order. After most
		 * requests a cancel or a recorded error replaces the result with a fresh set holding only
		 * a copy of the connection config, dropping parts already fetched. A disconnected manager
		 * gets that config copy only.
		 */
		private ServerPreferencesSet getAllConfigurationsRemote(Connection connection, StatefulExceptionHandlerInterface exceptionHandler, IProgressMonitor monitor) {
			ServerPreferencesSet serverPreferencesSet = new ServerPreferencesSet(this, getServerConnectionConfigCopy());
			// A monitor canceled before the first request yields null rather than a partial set.
			if (monitor != null && monitor.isCanceled()) {
				return null;
			}
			if (isConnected()) {
				serverPreferencesSet.setServerConfiguration(getServerConfigurationRemote(connection, exceptionHandler));
				// This check parses as (monitor != null && monitor.isCanceled()) || error, because
				// && binds tighter than ||; a null monitor therefore still lets an error end the
				// sequence.
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					return new ServerPreferencesSet(this, getServerConnectionConfigCopy());
				}
				serverPreferencesSet.setServerMemoryConfig(getServerMemoryConfigurationRemote(connection, exceptionHandler));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					return new ServerPreferencesSet(this, getServerConnectionConfigCopy());
				}
				serverPreferencesSet.setCollectorConfigurations(getCollectorConfigurationsRemote(connection, exceptionHandler));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					return new ServerPreferencesSet(this, getServerConnectionConfigCopy());
				}
				serverPreferencesSet.setRepositoryConfig(getRepositoryConfigurationRemote(connection, exceptionHandler));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					return new ServerPreferencesSet(this, getServerConnectionConfigCopy());
				}
				serverPreferencesSet.setLicenseResult(serverCom.getLicenseStatus(getSession(), connection, protocol, exceptionHandler));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					return new ServerPreferencesSet(this, getServerConnectionConfigCopy());
				}
				serverPreferencesSet.setRulesets(serverCom.getInstrumentationGlobalRulesets(getSession(), connection, protocol, exceptionHandler, null));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					return new ServerPreferencesSet(this, getServerConnectionConfigCopy());
				}
				serverPreferencesSet.setServerSystemProfile(serverCom.getSystemProfile(getSession(), connection, protocol, exceptionHandler, new ServerSessionReference()));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					return new ServerPreferencesSet(this, getServerConnectionConfigCopy());
				}
				// The permission config is requested with the session field directly; the bundle
				// requests below do the same.
				UserPermissionConfig userPermissionConfig = serverCom.getUserPermissionConfig(session, connection, protocol, exceptionHandler);
				// Marked clean deeply so that loading does not count as an edit;
				// setAllConfigurationsRemote only sends a permission config that reports itself
				// dirty.
				if (userPermissionConfig != null) {
					userPermissionConfig.setDeepDirty(false);
				}
				serverPreferencesSet.setUserPermissionConfig(userPermissionConfig);
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					return new ServerPreferencesSet(this, getServerConnectionConfigCopy());
				}
				// The three bundle queries never return early; the next check that does is the one
				// after the session-reference query. The same list first holds the plugins URL for
				// user bundles.
				ArrayList<String> siteUrls = new ArrayList<String>();
				siteUrls.add(BundleDesc.getPluginsURL().toString());
				serverPreferencesSet.setInstalledUserBundles(serverCom.getInstalledBundles(session, connection, protocol, exceptionHandler, true, siteUrls));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					// ignore
				}
				serverPreferencesSet.setUserBundlesInstallState(serverCom.getSiteBundlesInstallState(session, connection, protocol, exceptionHandler, siteUrls));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					// ignore
				}
				// The list is cleared and refilled with the system bundle URL, so the second
				// installed-bundles query covers only system bundles.
				siteUrls.clear();
				siteUrls.add(BundleDesc.getSystemBundleURL().toString());
				serverPreferencesSet.setSystemBundles(serverCom.getInstalledBundles(session, connection, protocol, exceptionHandler, true, siteUrls));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					// ignore
				}
				serverPreferencesSet.setSessionReferences(serverCom.getSessionReferences(session, connection, protocol, exceptionHandler, SessionType.live, null));
				if (monitor != null && monitor.isCanceled()||exceptionHandler.getThrowable() != null) {
					return new ServerPreferencesSet(this, getServerConnectionConfigCopy());
				}
				// The last four parts are set without any check; serverInformation is the value
				// cached at connect, not a new request.
				serverPreferencesSet.setServerInformation(serverInformation);
				serverPreferencesSet.setServerConnectionRuntimeConfig(getServerConnectionRuntimeConfigRemote(connection, exceptionHandler));
				serverPreferencesSet.setDashboardPartInfos(getAvailableDashboardInfos(connection, exceptionHandler));
				serverPreferencesSet.setSessionManagerStatistics(serverCom.getStoredSessionManagerStatistics(session, connection, protocol, exceptionHandler));
			}
			return serverPreferencesSet;
		}

		/**
		 * Saves the set on a job that also acts as exception handler; the job's result is always
		 * null.
		 */
		@Override
		public void setAllConfigurations(final ServerPreferencesSet serverPreferencesSet, VoidCallListener callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Saving configurations", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Object execute(IProgressMonitor monitor) {
					setAllConfigurationsRemote(null, serverPreferencesSet, this, monitor);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Sends only the parts that report themselves dirty, in this order: server config, memory
		 * config, collectors, repository, plugins, server system profile, permissions. A canceled
		 * monitor stops between parts; a null monitor means no cancel checks. Errors go to the
		 * handler but do not stop later parts.
		 */
		private void setAllConfigurationsRemote(Connection connection, ServerPreferencesSet serverPreferencesSet, ExceptionHandlerInterface exceptionHandler, IProgressMonitor monitor) {
			ServerConfig serverConfiguration = serverPreferencesSet.getServerConfiguration();
			// The server config is also sent when only its local collector config is dirty.
			if (serverConfiguration != null&&(serverConfiguration.isDirty()||serverConfiguration.getLocalCollectorConfig().isDirty())) {
				setServerConfigurationRemote(connection, serverConfiguration, exceptionHandler);
			}
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			ServerMemoryConfig serverMemoryConfiguration = serverPreferencesSet.getServerMemoryConfig();
			if (serverMemoryConfiguration != null&&serverMemoryConfiguration.isDirty()) {
				setServerMemoryConfigurationRemote(connection, serverMemoryConfiguration, exceptionHandler);
			}
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			CollectorConfigurations collectorConfigurations = serverPreferencesSet.getCollectorConfigurations();
			if (collectorConfigurations != null&&collectorConfigurations.isDirty()) {
				setCollectorConfigurationsRemote(connection, collectorConfigurations, exceptionHandler);
			}
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			RepositoryConfig repositoryConfig = serverPreferencesSet.getRepositoryConfig();
			if (repositoryConfig != null&&repositoryConfig.isDirty()) {
				setRepositoryConfigurationRemote(connection, repositoryConfig, exceptionHandler);
			}
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			// Plugin configs come from the server config, so without one no plugins are sent.
			if (serverConfiguration != null) {
				Collection<PluginTypeConfig> pluginConfigs = serverConfiguration.getPluginTypeConfigsCopiedList();
				boolean isPluginDirty = false;
				if (pluginConfigs != null) {
					for (PluginTypeConfig pluginConfig : pluginConfigs) {
						if (pluginConfig.isDirty()) {
							isPluginDirty = true;
							break;
						}
					}
					// One dirty plugin config is enough to send the whole copied list; a null list
					// sends nothing.
					if (isPluginDirty) {
						updateDeployedPluginsRemote(connection, pluginConfigs, exceptionHandler);
					}
				}
			}
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			ApplicationConfig serverSystemProfile = serverPreferencesSet.getServerSystemProfile();
			// The system profile is sent whenever the set records that it was accessed, whether or
			// not it changed.
			if (serverSystemProfile != null&&serverPreferencesSet.isAccessedServerSystemProfile()) {
				updateServerProfileConfigRemote(connection, exceptionHandler, serverSystemProfile);
			}
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			UserPermissionConfig userPermissionConfig = serverPreferencesSet.getUserPermissionConfig();
			if (userPermissionConfig != null&&userPermissionConfig.isDirty()) {
				updateUserPermissionConfigRemote(connection, userPermissionConfig, exceptionHandler);
			}
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
		}

		/**
		 * Stores the server-level system profile under a fresh ServerSessionReference.
		 */
		private void updateServerProfileConfigRemote(Connection connection,
				ExceptionHandlerInterface exceptionHandler,
				ApplicationConfig serverProfileConfig) {
			// Each call raises the profile's revision by one before storing it.
			serverProfileConfig.increaseRevision();
			serverCom.storeSystemProfile(getSession(), connection, protocol, exceptionHandler, new ServerSessionReference(), serverProfileConfig);
		}

		private void updateDeployedPluginsRemote(Connection connection, Collection<PluginTypeConfig> pluginConfigs, ExceptionHandlerInterface exceptionHandler) {
			serverCom.updateDeployedPlugins(pluginConfigs, getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * The job label includes the old key id; progress is reported through the given
		 * progressInfo rather than a job monitor.
		 */
		public void renameReferenceObject(CallListener<ReferenceObjectRenameResponse> callListener, final ReferenceObjectRenameRequest request, final ProgressInfoInterface progressInfo) {
			trace();
			AsyncCallJob<ReferenceObjectRenameResponse> job = new AsyncCallJob<ReferenceObjectRenameResponse>(getAlias(), "Rename "+request.getOldKeyId(), callListener) { //$NON-NLS-1$
				@Override
				protected ReferenceObjectRenameResponse execute() {
					return serverCom.renameReferenceObject(getSession(), null, protocol, this, request, progressInfo);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Collects preferences for several managers on one job, with one unit of work per manager.
		 * Connected managers are queried in turn, sharing the job as exception handler;
		 * disconnected ones get a set holding only a copy of their connection config.
		 */
		public static void getAllConfigurations(CallListener<List<ServerPreferencesSet>> callListener, boolean runnableInBackground, final List<ServerCommunicationManager> communicationManagers) {
			AsyncCallJob<List<ServerPreferencesSet>> job = new AsyncCallJob<List<ServerPreferencesSet>>(null, "Requesting configurations", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected int getMaxWork() {
					// One unit per manager, matching the single worked(1) call of each loop pass.
					return communicationManagers.size();
				}

				@Override
				protected List<ServerPreferencesSet> execute(IProgressMonitor monitor) {
					List<ServerPreferencesSet> serverPreferencesSets = new ArrayList<ServerPreferencesSet>();
					for (ServerCommunicationManager serverCommunicationManager : communicationManagers) {
						// A cancel before a manager ends the job with null for the whole list,
						// discarding sets already collected.
						if (monitor.isCanceled()) {
							return null;
						}
						ServerPreferencesSet preferencesSet = null;
						// The task name shows which manager is being queried.
						if (serverCommunicationManager.isConnected()) {
							monitor.setTaskName("Requesting configurations for "+serverCommunicationManager.getAlias());
							preferencesSet = serverCommunicationManager.getAllConfigurationsRemote(null, this, monitor);
						} else {
							preferencesSet = new ServerPreferencesSet(serverCommunicationManager, serverCommunicationManager.getServerConnectionConfigCopy());
						}
						monitor.worked(1);
						// A null set, from a cancel inside the remote method, is left out instead
						// of added.
						if (preferencesSet != null) {
							serverPreferencesSets.add(preferencesSet);
						}
					}
					return serverPreferencesSets;
				}

				// The job always reports OK status, whatever the individual requests did.
				@Override
				protected IStatus getStatus() {
					return Status.OK_STATUS;
				}
			};
			job.scheduleServerCallJob();
		}

		//server configuration---------------------------------------------------

		@Override
		public void getServerConfiguration(CallListener<ServerConfig> callListener, boolean runnableInBackground) {
			// Requests the server configuration on a job; the job doubles as exception handler and
			// no explicit connection is given. Most public request methods below follow this
			// pattern.
			trace();
			AsyncCallJob<ServerConfig> job = new AsyncCallJob<ServerConfig>(getAlias(), "Requesting server configuration", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected ServerConfig execute() {
					return getServerConfigurationRemote(null, this);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * All private Remote helpers share this shape: the current session, the optional
		 * connection, the protocol and the handler go to the delegator unchanged.
		 */
		private ServerConfig getServerConfigurationRemote(Connection connection, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.getServerConfiguration(getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Reads the server's runtime connection settings; used only while collecting the
		 * preferences set.
		 */
		private ServerConnectionRuntimeConfig getServerConnectionRuntimeConfigRemote(Connection con, ExceptionHandlerInterface exHandler) {
			return serverCom.getServerRuntimeConfiguration(getSession(), con, protocol, exHandler);
		}

		/**
		 * Saves a server configuration on a job whose result is always null.
		 */
		@Override
		public void setServerConfiguration(final ServerConfig serverConfig, VoidCallListener callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Saving server configuration", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Object execute() {
					setServerConfigurationRemote(null, serverConfig, this);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		private void setServerConfigurationRemote(Connection connection, ServerConfig serverConfig, ExceptionHandlerInterface exceptionHandler) {
			serverCom.setServerConfiguration(serverConfig, getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Requests the server status with the job as exception handler.
		 */
		@Override
		public void getServerSatusInfo(final ServerStatusInfoRequest serverStatusInfoRequest, CallListener<ServerStatusInfoResponse> callListener) {
			trace();
			AsyncCallJob<ServerStatusInfoResponse> job = new AsyncCallJob<ServerStatusInfoResponse>(getAlias(), "Requesting server status", callListener) { //$NON-NLS-1$
				@Override
				protected ServerStatusInfoResponse execute() {
					return getServerStatusInfoRemote(null, this, serverStatusInfoRequest);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant that checks the calling thread first and always uses no explicit
		 * connection.
		 */
		public ServerStatusInfoResponse getServerStatusInfo(ServerStatusInfoRequest serverStatusInfoRequest, ExceptionHandlerInterface exceptionHandler) {
			checkThreadAccess();
			return getServerStatusInfoRemote(null, exceptionHandler, serverStatusInfoRequest);
		}

		/**
		 * Returns the value last passed to updateLastServerStatusInfo, or null if none.
		 */
		public ServerStatusInfoResponse getLastServerStatusInfo() {
			return lastServerStatusInfo;
		}

		/**
		 * Stores the new status and returns the previous one; the first call returns null.
		 */
		public ServerStatusInfoResponse updateLastServerStatusInfo(ServerStatusInfoResponse lastServerStatusInfo) {
			ServerStatusInfoResponse lastValue = this.lastServerStatusInfo;
			this.lastServerStatusInfo = lastServerStatusInfo;
			return lastValue;
		}

		/**
		 * Forwards the status request with the given handler.
		 */
		private ServerStatusInfoResponse getServerStatusInfoRemote(Connection connection, ExceptionHandlerInterface exceptionHandler, ServerStatusInfoRequest serverStatusInfoRequest) {
			return serverCom.getServerStatusInfo(getSession(), connection, protocol, exceptionHandler, serverStatusInfoRequest);
		}

		/**
		 * Forwards agent browser requests for the given session reference.
		 */
		@Override
		protected AgentBrowserInfo getAgentBrowserInfoRemote(
				Connection connection, ExceptionHandlerInterface exceptionHandler,
				SessionReference sessionReference) {
			return serverCom.getAgentBrowserInfo(getSession(), connection, protocol, exceptionHandler, sessionReference);
		}

		/**
		 * Requests the memory configuration on a job with the default background setting of the
		 * three-argument constructor.
		 */
		@Override
		public void getServerMemoryConfiguration(CallListener<ServerMemoryConfig> callListener) {
			trace();
			AsyncCallJob<ServerMemoryConfig> job = new AsyncCallJob<ServerMemoryConfig>(getAlias(), "Requesting server memory configuration", callListener) { //$NON-NLS-1$
				@Override
				protected ServerMemoryConfig execute() {
					return getServerMemoryConfigurationRemote(null, this);
				}
			};
			job.scheduleServerCallJob();
		}

		private ServerMemoryConfig getServerMemoryConfigurationRemote(Connection connection, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.getServerMemoryConfiguration(getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Saves the memory configuration; the job's result is always null.
		 */
		@Override
		public void setServerMemoryConfiguration(final ServerMemoryConfig serverMemoryConfig, VoidCallListener callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Saving server memory configuration", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Object execute() {
					setServerMemoryConfigurationRemote(null, serverMemoryConfig, this);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		private void setServerMemoryConfigurationRemote(Connection connection, ServerMemoryConfig serverMemoryConfig, ExceptionHandlerInterface exceptionHandler) {
			serverCom.setServerMemoryConfig(serverMemoryConfig, getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Requests the collector configurations on a job.
		 */
		@Override
		public void getCollectorConfigurations(CallListener<CollectorConfigurations> callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<CollectorConfigurations> job = new AsyncCallJob<CollectorConfigurations>(getAlias(), "Requesting collector configurations", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected CollectorConfigurations execute() {
					return getCollectorConfigurationsRemote(null, this);
				}
			};
			job.scheduleServerCallJob();
		}

		private CollectorConfigurations getCollectorConfigurationsRemote(Connection connection, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.getCollectorConfigurations(getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Saves the collector configurations; the job's result is always null.
		 */
		@Override
		public void setCollectorConfigurations(final CollectorConfigurations collectorConfigurations, VoidCallListener callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Saving collector configurations", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Object execute() {
					setCollectorConfigurationsRemote(null, collectorConfigurations, this);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		private void setCollectorConfigurationsRemote(Connection connection, CollectorConfigurations collectorConfigurations, ExceptionHandlerInterface exceptionHandler) {
			serverCom.setCollectorConfigurations(collectorConfigurations, getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Requests the repository configuration on a job.
		 */
		@Override
		public void getRepositoryConfiguration(CallListener<RepositoryConfig> callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<RepositoryConfig> job = new AsyncCallJob<RepositoryConfig>(getAlias(), "Requesting repository configuration", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected RepositoryConfig execute() {
					return getRepositoryConfigurationRemote(null, this);
				}
			};
			job.scheduleServerCallJob();
		}

		private RepositoryConfig getRepositoryConfigurationRemote(Connection connection, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.getRepositoryConfiguration(getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Saves the repository configuration; the job's result is always null.
		 */
		@Override
		public void setRepositoryConfiguration(final RepositoryConfig repositoryConfigBean, VoidCallListener callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Saving repository configuration", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Object execute() {
					setRepositoryConfigurationRemote(null, repositoryConfigBean, this);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		private void setRepositoryConfigurationRemote(Connection connection, RepositoryConfig repositoryConfigBean, ExceptionHandlerInterface exceptionHandler) {
			serverCom.setRepositoryConfiguration(repositoryConfigBean, getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Sends a permission config; called only from setAllConfigurationsRemote when the config
		 * is dirty.
		 */
		private void updateUserPermissionConfigRemote(Connection connection, UserPermissionConfig userPermissionConfig, ExceptionHandlerInterface exceptionHandler) {
			serverCom.setUserPermissionConfig(getSession(), connection, protocol, exceptionHandler, userPermissionConfig);
		}

		//session interface--------------------------------------------

		@Override
		protected Collection<String> getAvailableAPIsRemote(
				Connection connection, ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
			// The protected overrides from here on implement hooks of
			// AbstractCommunicationManager; each forwards its arguments together with the current
			// session and protocol.
			return serverCom.getAvailableAPIs(getSession(), connection, protocol, exceptionHandler, sessionReference);
		}

		/**
		 * Requests filter parameters on a job that is always runnable in background.
		 */
		@Override
		public void getFilterBaseParameters(CallListener<FilterBaseParameters> callListener, final SessionReference sessionReference) {
			trace();
			// The job is created with true as its runnableInBackground argument.
			AsyncCallJob<FilterBaseParameters> job = new AsyncCallJob<FilterBaseParameters>(getAlias(), "Requesting filter parameters", callListener, true) { //$NON-NLS-1$
				@Override
				protected FilterBaseParameters execute() {
					return serverCom.getFilterBaseParameters(getSession(), null, protocol, this, sessionReference);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Creates one system profile on a job whose result is always null.
		 */
		@Override
		public void createSystemProfile(
				VoidCallListener callListener, boolean runnableInBackground, final ApplicationConfig systemProfile) {
			trace();
			AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Creating system profile", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Object execute() {
					// Calls the protected three-argument overload, not this method again: overload
					// resolution picks it by the Connection, handler and profile arguments.
					createSystemProfile(null, this, systemProfile);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Creates several system profiles in one request on a job.
		 */
		@Override
		public void createSystemProfiles(
				VoidCallListener callListener, boolean runnableInBackground, final Collection<ApplicationConfig> systemProfiles) {
			trace();
			AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Creating system profiles", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Object execute() {
					createSystemProfiles(null, this, systemProfiles);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous form used by the job above and open to subclasses.
		 */
		protected void createSystemProfile(Connection connection, ExceptionHandlerInterface exceptionHandler, ApplicationConfig systemProfile) {
			serverCom.createSystemProfile(getSession(), connection, protocol, exceptionHandler, systemProfile);
		}

		protected void createSystemProfiles(Connection connection, ExceptionHandlerInterface exceptionHandler, Collection<ApplicationConfig> systemProfiles) {
			serverCom.createSystemProfiles(getSession(), connection, protocol, exceptionHandler, systemProfiles);
		}

		/**
		 * Requests every system profile of the server.
		 */
		@Override
		protected List<ApplicationConfig> getSystemProfiles(
				Connection connection, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.getSystemProfiles(getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Requests only the system profiles of the given session references.
		 */
		@Override
		protected List<ApplicationConfig> getSystemProfiles(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler,
				Collection<SessionReference> sessionReferences) {
			return serverCom.getSystemProfiles(getSession(), connection, protocol, exceptionHandler, sessionReferences);
		}

		@Override
		protected ApplicationConfig getSystemProfile(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
			return serverCom.getSystemProfile(getSession(), connection, protocol, exceptionHandler, sessionReference);
		}

		/**
		 * Forwards a hot sensor placement for the listed agents; progress goes to progressInfo.
		 */
		@Override
		protected HotSensorPlacementResult performHotSensorPlacement(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler, List<AgentInfo> agents,
				ProgressInfoInterface progressInfo) {
			return serverCom.performHotSensorPlacement(getSession(), connection, protocol, exceptionHandler, agents, progressInfo);
		}

		/**
		 * Requests agent group configs, limited to the given ids.
		 */
		@Override
		protected Collection<AgentGroupReference> getAgentGroupConfigs(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference, String[] agentGroupConfigUUIds) {
			return serverCom.getAgentGroupConfigs(getSession(), connection, protocol, exceptionHandler, sessionReference,agentGroupConfigUUIds);
		}

		/**
		 * The short form passes null for the agent group ids.
		 */
		@Override
		protected Collection<AgentGroupReference> getAgentGroupConfigs(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
			return serverCom.getAgentGroupConfigs(getSession(), connection, protocol, exceptionHandler, sessionReference, null);
		}

		/**
		 * includeDynamicMeasures is passed on to the server unchanged.
		 */
		@Override
		protected Collection<MeasureReference<?>> getMeasures(
				Connection connection,
				ExceptionHandlerInterface exceptionHandlerInterface, SessionReference sessionReference, boolean includeDynamicMeasures) {
			return serverCom.getMeasures(getSession(), connection, protocol, exceptionHandlerInterface, sessionReference, includeDynamicMeasures);
		}

		@Override
		protected Collection<MeasureReference<?>> getDynamicMeasures(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
			return serverCom.getDynamicMeasures(getSession(), connection, protocol, exceptionHandler, sessionReference);
		}

		/**
		 * Requests the measure count on a job that is always runnable in background.
		 */
		@Override
		public void getMeasureCount(CallListener<Long> callListener) {
			trace();
			AsyncCallJob<Long> job = new AsyncCallJob<Long>(getAlias(), "Requesting Measure count", callListener, true) { //$NON-NLS-1$
				@Override
				protected Long execute() {
					return serverCom.getMeasureCount(getSession(), null, protocol, this);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Stores a system profile for a session reference and returns the server's Integer answer.
		 */
		@Override
		protected Integer storeSystemProfile(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference,
				ApplicationConfig systemProfile) {
			return serverCom.storeSystemProfile(getSession(), connection, protocol, exceptionHandler, sessionReference, systemProfile);
		}

		/**
		 * Returns the server's answer for the deletion request.
		 */
		@Override
		protected List<SessionReference> deleteSessions(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler, List<SessionReference> sessionsToDelete) {
			return serverCom.deleteSessions(getSession(), connection, protocol, exceptionHandler, sessionsToDelete);
		}

		/**
		 * Renames a stored or live session through a dialog.
		 */
		@Override
		protected void renameSession(final Connection connection, final ExceptionHandlerInterface exceptionHandler, final SessionReference sessionReference,
				final VoidCallListener callListener) {
			SessionModification modification = null;
			// Builds the dialog step for the session type and hands it to modifySession, which
			// fills in disallowed names and, for stored sessions, the metadata before running it.
			switch (sessionReference.getType()) {
			case stored:
				modification = new SessionModification() {
					@Override
					public void run() {
						StoredSessionMetaData metaData = getMetaData();
						RenameSessionDialog renameSessionDialog;
						// Without metadata the dialog starts with empty name and description.
						if (metaData != null) {
							renameSessionDialog = new RenameSessionDialog(Client.getShell(), metaData.getName(), metaData.getDescription(), getDisallowedNames());
						} else {
							renameSessionDialog = new RenameSessionDialog(Client.getShell(), null, null, getDisallowedNames());
						}
						// The rename is sent and the listener told only when the dialog ends with
						// OK; a cancel leaves the listener without any callback.
						if (renameSessionDialog.open() == IDialogConstants.OK_ID) {
							String newSessionName = renameSessionDialog.getSessionName();
							String newSessionDescription = renameSessionDialog.getSessionDescription();
							// session name change
							serverCom.renameSession(ServerCommunicationManager.this.getSession(), connection, ServerCommunicationManager.this.protocol,
									exceptionHandler, sessionReference, newSessionName, newSessionDescription);
							// everything done
							callListener.callFinished();
						}
					}
				};
				break;
			case live:
				modification = new SessionModification() {
					@Override
					public void run() {
						// A live session starts with its alias and no description.
						RenameSessionDialog renameSessionDialog = new RenameSessionDialog(Client.getShell(), sessionReference.getAlias(), null, getDisallowedNames());
						if (renameSessionDialog.open() == IDialogConstants.OK_ID) {
							String newSessionName = renameSessionDialog.getSessionName();
							String newSessionDescription = renameSessionDialog.getSessionDescription();
							// session name change
							serverCom.renameSession(ServerCommunicationManager.this.getSession(), connection, ServerCommunicationManager.this.protocol,
									exceptionHandler, sessionReference, newSessionName, newSessionDescription);
							// everything done
							callListener.callFinished();
						}
					}
				};
				break;
			// Any other session type throws before any request is made.
			default:
				throw new IllegalArgumentException("Unable to rename session because of an unsupported type");
			}
			// The SessionModification overload runs the step once its inputs are ready.
			modifySession(connection, exceptionHandler, sessionReference, callListener, modification);
		}

		/**
		 * Edits stored session metadata in EditStoredSessionDialog; modificationAbility is handed
		 * to the dialog.
		 */
		@Override
		protected void modifySession(final Connection connection, final ExceptionHandlerInterface exceptionHandler, final SessionReference sessionReference,
				final VoidCallListener callListener, final EditStoredSessionRequest.ModificationAbility modificationAbility) {
			SessionModification modification = new SessionModification() {
				@Override
				public void run() {
					StoredSessionMetaData metaData = getMetaData();
					// Without metadata the edit stops silently and the listener is not called.
					if (metaData == null) {
						return;
					}
					// The dialog edits a clone, so the metadata object received from the reference
					// is left untouched.
					metaData = metaData.clone();
					if (metaData == null) {
						return;
					}
					EditStoredSessionDialog editDialog = new EditStoredSessionDialog(Client.getShell(), metaData, getDisallowedNames(), modificationAbility);
					// Name, description, deletion lock and labels are copied from the dialog only
					// on OK.
					if (editDialog.open() == IDialogConstants.OK_ID) {
						metaData.setName(editDialog.getSessionName());
						metaData.setDescription(editDialog.getSessionDescription());
						metaData.setDeletionLock(editDialog.isDeletionLocked());
						metaData.setLabels(editDialog.getLabels());

						// The server call takes a collection; here it carries exactly one element.
						Collection<StoredSessionMetaData> modifiedMetaData = new ArrayList<StoredSessionMetaData>(1);
						modifiedMetaData.add(metaData);
						serverCom.modifyStoredSessions(ServerCommunicationManager.this.getSession(), connection, ServerCommunicationManager.this.protocol,
								exceptionHandler, modifiedMetaData);
						// The listener is told only after the request is sent.
						callListener.callFinished();
					}
				}
			};
			modifySession(connection, exceptionHandler, sessionReference, callListener, modification);
		}


		/**
		 * Prepares and runs a session modification. It fetches all session references of the same
		 * type, turns their aliases into the disallowed names, then runs the modification through
		 * Client.runInDisplayThread: a stored session first receives its metadata, a live one runs
		 * at once. Other types never run it.
		 */
		protected void modifySession(final Connection connection, final ExceptionHandlerInterface exceptionHandler, final SessionReference sessionReference,
				final VoidCallListener callListener, final SessionModification modification) {
			// The session references arrive here, and everything else happens inside this
			// callback.
			UiSynchedCallListener<List<SessionReference>> disallowedNamesListener = new UiSynchedCallListener<List<SessionReference>>() {
				@Override
				protected void handleReturnValueInUI(List<SessionReference> returnValue) {
					ArrayList<String> disallowedNames = new ArrayList<String>();
					// With a null answer the list stays empty, so no name is disallowed.
					if (returnValue != null) {
						for (SessionReference reference : returnValue) {
							String alias = reference.getAlias();
							disallowedNames.add(alias);
						}
						// Removing the session's own alias lets a rename keep the current name;
						// ArrayList.remove(Object) removes only the first equal entry.
						disallowedNames.remove(sessionReference.getAlias());
					}
					modification.setDisallowedNames(disallowedNames);
					// Stored sessions must fetch their metadata first, so the modification runs
					// from the metadata callback.
					if (sessionReference.getType() == SessionType.stored) {
						StoredSessionReference storedSessionReference = (StoredSessionReference) sessionReference;
						storedSessionReference.receiveSessionMetaData(new AsyncSessionMetaDataReceiver(getSourceReference()) {

							@Override
							public void sessionMetaDataReceived(StoredSessionMetaData sessionMetaData) {
								modification.setMetaData(sessionMetaData);
								Client.runInDisplayThread(modification, false);
							}
						});
					} else if (sessionReference.getType() == SessionType.live) {
						// Live sessions need no metadata.
						modification.setDisallowedNames(disallowedNames);
						Client.runInDisplayThread(modification, false);
					}
				}
			};
			// The reference list is fetched for the session's own type; the listener above does
			// the rest.
			getSessionReferences(disallowedNamesListener, sessionReference.getType(), true);
		}

		/**
		 * Sends already edited stored session metadata.
		 */
		@Override
		protected void sendModifiedSessions(final Connection connection, final ExceptionHandlerInterface exceptionHandler, Collection<StoredSessionMetaData> metaData,
				VoidCallListener callListener) {
			// A null collection throws IllegalArgumentException; otherwise the listener is told
			// right after the request.
			if (metaData != null) {
				serverCom.modifyStoredSessions(getSession(), connection, protocol, exceptionHandler, metaData);
				callListener.callFinished();
			} else {
				throw new IllegalArgumentException("No stored session specified to modify!"); //$NON-NLS-1$
			}
		}

		/**
		 * Both flags are passed on unchanged.
		 */
		@Override
		protected Collection<AgentInfo> getAgentInfos(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler,
				SessionReference sessionReference, boolean liveConnected, boolean includeDisconnected) {
			return serverCom.getAgentInfos(getSession(), connection, protocol, exceptionHandler, sessionReference, liveConnected, includeDisconnected);
		}

		/**
		 * Loads a dashboard config by name; the location argument is not used.
		 */
		@Override
		protected DashboardConfig getDashboardConfiguration(
				Connection connection, ExceptionHandlerInterface exceptionHandler,
				String dashboardName, DashboardLocation location) {
			DashboardConfig dashboardConfiguration = serverCom.getDashboardConfiguration(getSession(), connection, protocol, exceptionHandler, dashboardName);
			// The config is completed in place; a null result passes through.
			checkDashboardConfiguration(dashboardConfiguration);
			return dashboardConfiguration;
		}

		@Override
		protected List<AbstractDashboardPartInfo> getAvailableDashboardInfos(Connection connection, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.getAvailableDashboardInfos(getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Stores a dashboard config under newName at the given location.
		 */
		@Override
		protected boolean storeDashboardConfiguration(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler,
				DashboardConfig dashboardConfig, String newName, DashboardLocation location) {
			// A config that follows its dashboard location gets this server as its source
			// reference before it is stored.
			if (dashboardConfig.getUseDashboardLocationAsSourceReference()) {
				dashboardConfig.setSourceReference(getSourceReference());
			}
			return serverCom.storeDashboardConfiguration(getSession(), connection, protocol, exceptionHandler, dashboardConfig, newName, location);
		}

		/**
		 * Returns the storage state the server reports for the named dashboard; the location
		 * argument is not used.
		 */
		@Override
		protected int getDashboardConfigurationStorageState(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler, String dashboardName,
				UUID dashboardTimestampId, DashboardLocation location) {
			Integer dashboardConfigurationStorageState = serverCom.getDashboardConfigurationStorageState(getSession(), connection, protocol, exceptionHandler, dashboardName, dashboardTimestampId);
			// A null state from the server maps to -1.
			if (dashboardConfigurationStorageState != null) {
				return dashboardConfigurationStorageState;
			}
			return -1;
		}

		/**
		 * Deletes dashboards by their names.
		 */
		@Override
		protected boolean deleteDashboards(
				Connection connection,
				ExceptionHandlerInterface exceptionHandler, List<DashboardStorageEntry> storageEntries) {
			ArrayList<String> dashboardFileNames = new ArrayList<String>();
			// Null entries and entries without a name are skipped.
			for (DashboardStorageEntry dashboardStorageEntry : storageEntries) {
				if (dashboardStorageEntry != null) {
					String name = dashboardStorageEntry.getName();
					if (name != null) {
						dashboardFileNames.add(name);
					}
				}
			}
			// With nothing to delete it returns true without a request.
			if (dashboardFileNames.isEmpty()) {
				return true;
			}
			return serverCom.deleteDashboards(getSession(), connection, protocol, exceptionHandler, dashboardFileNames);
		}


		//session and import/export methods --------------------------------

		@Override
		protected List<SessionReference> getSessionReferences(Connection connection, ExceptionHandlerInterface exceptionHandler, SessionType sessionType, SessionMetaDataInterface.StoredSessionType storedSessionType) {
			// Both type filters are passed to the server unchanged.
			return serverCom.getSessionReferences(getSession(), connection, protocol, exceptionHandler, sessionType, storedSessionType);
		}

		/**
		 * Gathers the metadata of every stored session.
		 */
		@Override
		protected Collection<StoredSessionMetaData> getStoredSessions(Connection connection, ExceptionHandlerInterface exceptionHandler) {
			Collection<StoredSessionMetaData> artifacts = new ArrayList<StoredSessionMetaData>();
			// Only stored sessions are requested, which is why each reference can be cast below.
			Collection<SessionReference> storedSessionReferences = serverCom.getSessionReferences(session, connection, protocol, exceptionHandler,
					SessionType.stored, null);
			// Each reference's metadata is read one after another, so the time grows with the
			// number of stored sessions.
			for (SessionReference storedSessionReference : storedSessionReferences) {
				StoredSessionReference storedReference = (StoredSessionReference)storedSessionReference;
				// A new receiver per reference keeps each answer separate.
				BlockingSessionMetaDataReceiver receiver = new AssertingSessionMetaDataReceiver();
				storedReference.receiveSessionMetaData(receiver);
				artifacts.add(receiver.getReceivedSessionMetaData());
			}
			return artifacts;
		}

		/**
		 * Handles a custom portlet request for the dashboards.
		 */
		@Override
		protected CustomPortletResponse handleCustomPortletRequest(Connection connection, ProgressInfoInterface progressInfo, PortletTypeInterface portletType,
				CustomPortletRequest customPortletRequest, CustomPortletResponse customPortletResponse) {
			// Custom portlet requests go through dashboardDataImpl instead of the delegator;
			// errors are only logged and the caller's response object is passed along to be
			// filled.
			return (CustomPortletResponse) dashboardDataImpl.handlePortletRequest(getSession(), connection, protocol, new ExceptionHandlerInterface() {
				public void handleException(Throwable throwable) {
					log.log(Level.WARNING, "Failed to handle request", throwable); //$NON-NLS-1$
				}
			}, progressInfo, portletType, customPortletRequest, customPortletResponse);
		}

		/**
		 * Creates a memory dump through the server's job center.
		 */
		@Override
		protected CreateMemoryDumpResponse handleCreateMemoryDumpRequest(Connection connection, final ProgressInfoInterface progressInfo,
				CreateMemoryDumpRequest createMemoryDumpRequest, CreateMemoryDumpResponse createMemoryDumpResponse) {

			// Returns null when the request carries no schedule.
			TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> memoryDumpTaskSchedule = createMemoryDumpRequest.getMemoryDumpTaskSchedule();
			// No schedule means nothing to run.
			if (memoryDumpTaskSchedule == null) {
				return null;
			}

			// The task is scheduled first; the disk space check only decides whether its result is
			// awaited.
			RemoteJobCenterInterface jobCenter = getJobCenter(connection);
			final RemoteJobMonitorInterface<StringTaskResult> scheduleAndMonitorJob = jobCenter.scheduleAndMonitorJob(connection, memoryDumpTaskSchedule);
			// No monitor from the job center means no task to follow, so null is returned.
			if (scheduleAndMonitorJob == null) {
				return null;
			}

			// The listener either shows the quota dialog and sets a null result, or waits for the
			// task and stores its string result.
			DefaultCallListener<Boolean> freeDiskSpaceListener = new DefaultCallListener<Boolean>() {

				@Override
				public void handleReturnValue(Boolean returnValue) {
					// The listener expects a non-null answer, because booleanValue is called on it
					// directly.
					boolean diskSpaceAvailable = returnValue.booleanValue();
					if (!diskSpaceAvailable) {

						Client.runInDisplayThread(new Runnable() {
							public void run() {
								// No dialog is opened once the client shell is disposed.
								if (!Client.getShell().isDisposed()) {
									DialogCenter.openDiskspaceQuotaDialog(Client.getShell(), ServerCommunicationManager.this);
								}
							}
						}, true);

						// Without disk space the result is set to null.
						createMemoryDumpResponse.setResult(null);
					} else {

						// Waits for the server task; the memory dump passes 500 as third argument,
						// while the thread dump and sampling handlers use the two-argument form.
						scheduleAndMonitorJob.blockUntilDone(null, progressInfo, 500);
						final StringTaskResult taskResult = scheduleAndMonitorJob.getResult(null);

						// A missing task result also gives a null result.
						if (taskResult != null) {
							createMemoryDumpResponse.setResult(taskResult.getString());
						} else {
							createMemoryDumpResponse.setResult(null);
						}

						// An error dialog appears only for a finished task that has a message and
						// reports no success; that message is also kept as the result.
						if (taskResult != null && taskResult.getString() != null && !taskResult.isExecutionSuccessful()) {
							final String msg = taskResult.getString();
							Client.runInDisplayThread(new Runnable() {
								public void run() {
									if (!Client.getShell().isDisposed()) {
										MessageDialog.openError(Client.getShell(), "Create Memory Dump", msg);
									}
								}
							}, true);
						}

					}
				}
			};

			// The check runs as its own job and calls the listener above when answered.
			checkFreeSessionDiskspace(freeDiskSpaceListener);

			// The response is returned as it stands when the check is requested; its result is set
			// inside the listener.
			return createMemoryDumpResponse;
		}

		/**
		 * Same flow as the memory dump handler, using the thread dump schedule and its own dialog
		 * title.
		 */
		@Override
		protected CreateThreadDumpResponse handleCreateThreadDumpRequest(Connection connection, final ProgressInfoInterface progressInfo,
				CreateThreadDumpRequest createThreadDumpRequest, CreateThreadDumpResponse createThreadDumpResponse) {

			TaskScheduleReference<ThreadDumpTaskParams, StringTaskResult> threadDumpTaskSchedule = createThreadDumpRequest.getThreadDumpTaskSchedule();
			if (threadDumpTaskSchedule == null) {
				return null;
			}

			RemoteJobCenterInterface jobCenter = getJobCenter(connection);
			final RemoteJobMonitorInterface<StringTaskResult> scheduleAndMonitorJob = jobCenter.scheduleAndMonitorJob(connection, threadDumpTaskSchedule);
			if (scheduleAndMonitorJob == null) {
				return null;
			}

			DefaultCallListener<Boolean> freeDiskSpaceListener = new DefaultCallListener<Boolean>() {

				@Override
				public void handleReturnValue(Boolean returnValue) {
					boolean diskSpaceAvailable = returnValue.booleanValue();
					if (!diskSpaceAvailable) {

						Client.runInDisplayThread(new Runnable() {
							public void run() {
								if (!Client.getShell().isDisposed()) {
									DialogCenter.openDiskspaceQuotaDialog(Client.getShell(), ServerCommunicationManager.this);
								}
							}
						}, true);

						createThreadDumpResponse.setResult(null);
					} else {

						// Unlike the memory dump, this wait uses the two-argument form.
						scheduleAndMonitorJob.blockUntilDone(null, progressInfo);
						final StringTaskResult taskResult = scheduleAndMonitorJob.getResult(null);

						if (taskResult != null) {
							createThreadDumpResponse.setResult(taskResult.getString());
						} else {
							createThreadDumpResponse.setResult(null);
						}

						if (taskResult != null && taskResult.getString() != null && !taskResult.isExecutionSuccessful()) {
							final String msg = taskResult.getString();
							Client.runInDisplayThread(new Runnable() {
								public void run() {
									if (!Client.getShell().isDisposed()) {
										MessageDialog.openError(Client.getShell(), "Create Thread Dump", msg);
									}
								}
							}, true);
						}

					}
				}
			};

			checkFreeSessionDiskspace(freeDiskSpaceListener);

			// Returned right after the disk space check is requested, as in the memory dump
			// handler.
			return createThreadDumpResponse;
		}

		/**
		 * Same flow again for sampling; the task result type is a wildcard subtype of
		 * StringTaskResult and is read through that base type.
		 */
		@Override
		protected CreateSampleResponse handleCreateSampleRequest(Connection connection, final ProgressInfoInterface progressInfo,
				CreateSampleRequest createSampleRequest, CreateSampleResponse createSampleResponse) {

			// The wildcard lets the schedule produce any subtype of StringTaskResult.
			TaskScheduleReference<SamplingTaskParams, ? extends StringTaskResult> samplingTaskSchedule = createSampleRequest.getSamplingTaskSchedule();

			if (samplingTaskSchedule == null) {
				return null;
			}

			RemoteJobCenterInterface jobCenter = getJobCenter(connection);
			final RemoteJobMonitorInterface<? extends StringTaskResult> scheduleAndMonitorJob = jobCenter.scheduleAndMonitorJob(connection, samplingTaskSchedule);
			if (scheduleAndMonitorJob == null) {
				return null;
			}

			DefaultCallListener<Boolean> freeDiskSpaceListener = new DefaultCallListener<Boolean>() {

				@Override
				public void handleReturnValue(Boolean returnValue) {

					boolean diskSpaceAvailable = returnValue.booleanValue();
					if (!diskSpaceAvailable) {

						Client.runInDisplayThread(new Runnable() {
							public void run() {
								if (!Client.getShell().isDisposed()) {
									DialogCenter.openDiskspaceQuotaDialog(Client.getShell(), ServerCommunicationManager.this);
								}
							}
						}, true);

						createSampleResponse.setResult(null);
					} else {

						// The wait again uses the two-argument form.
						scheduleAndMonitorJob.blockUntilDone(null, progressInfo);
						final StringTaskResult taskResult = scheduleAndMonitorJob.getResult(null);

						if (taskResult != null) {
							createSampleResponse.setResult(taskResult.getString());
						} else {
							createSampleResponse.setResult(null);
						}

						if (taskResult != null && taskResult.getString() != null && !taskResult.isExecutionSuccessful()) {
							final String msg = taskResult.getString();
							Client.runInDisplayThread(new Runnable() {
								public void run() {
									if (!Client.getShell().isDisposed()) {
										MessageDialog.openError(Client.getShell(), "Create Sample", msg);
									}
								}
							}, true);
						}
					}
				}
			};

			checkFreeSessionDiskspace(freeDiskSpaceListener);

			return createSampleResponse;
		}

		/**
		 * Fetches the server's remote job center for the given connection.
		 */
		@Override
		public RemoteJobCenterInterface getJobCenter(Connection connection) {
			// A failure is logged at SEVERE without the throwable.
			return serverCom.getJobCenter(getSession(), connection, protocol, new ExceptionHandlerInterface() {
				public void handleException(Throwable throwable) {
					log.log(Level.SEVERE, "Unable to acquire remote job center");
				}
			});
		}

		/**
		 * Repository operations pair a job form, a synchronous form that first calls
		 * checkThreadAccess, and a protected Remote helper used by both. This job is not runnable
		 * in background.
		 */
		@Override
		public void testRepositoryConnection(
				CallListener<Map.Entry<RepositoryStateInfo, String>> callListener, final RepositoryConfig repositoryConfigBean) {
			trace();
			AsyncCallJob<Map.Entry<RepositoryStateInfo, String>> job = new AsyncCallJob<Map.Entry<RepositoryStateInfo, String>>(getAlias(), "Testing repository connection", callListener, false) { //$NON-NLS-1$
				@Override
				protected Map.Entry<RepositoryStateInfo, String> execute() {
					return testRepositoryConnectionRemote(null, this, repositoryConfigBean);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant of the repository connection test.
		 */
		public Map.Entry<RepositoryStateInfo, String> testRepositoryConnection(Connection connection, ExceptionHandlerInterface exceptionHandler,
				RepositoryConfig repositoryConfig) {
			checkThreadAccess();
			return testRepositoryConnectionRemote(connection, exceptionHandler, repositoryConfig);
		}

		/**
		 * Shared by both forms; the result pairs a repository state with a text.
		 */
		protected Map.Entry<RepositoryStateInfo, String> testRepositoryConnectionRemote(Connection connection,
				ExceptionHandlerInterface exceptionHandler, RepositoryConfig repositoryConfigBean) {
			return serverCom.testRepositoryConnection(getSession(), connection, protocol, exceptionHandler, repositoryConfigBean);
		}

		/**
		 * Connects or disconnects the repository on a job not runnable in background.
		 */
		@Override
		public void connectOrDisconnectRepository(
				CallListener<Map.Entry<RepositoryStateInfo, String>> callListener, final boolean connect, final RepositoryConfig repositoryConfig) {
			trace();
			// The job label depends on the direction.
			String msg = null;
			if (connect) {
				msg = "Connecting to repository";
			} else {
				msg = "Disconnecting from repository";
			}
			AsyncCallJob<Map.Entry<RepositoryStateInfo, String>> job = new AsyncCallJob<Map.Entry<RepositoryStateInfo, String>>(getAlias(), msg, callListener, false) {
				@Override
				protected Map.Entry<RepositoryStateInfo, String> execute() {
					return connectOrDisconnectRepositoryRemote(null, this, connect, repositoryConfig);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant of connectOrDisconnectRepository.
		 */
		public Map.Entry<RepositoryStateInfo, String> connectOrDisconnectRepository(Connection connection, ExceptionHandlerInterface exceptionHandler,
				boolean connect, RepositoryConfig repositoryConfig) {
			checkThreadAccess();
			return connectOrDisconnectRepositoryRemote(connection, exceptionHandler, connect, repositoryConfig);
		}

		protected Map.Entry<RepositoryStateInfo, String> connectOrDisconnectRepositoryRemote(Connection connection, ExceptionHandlerInterface exceptionHandler,
				boolean connect, RepositoryConfig repositoryConfig) {
			return serverCom.connectOrDisconnectRepository(getSession(), connection, protocol, exceptionHandler, connect, repositoryConfig);
		}

		/**
		 * Creates or drops the repository schema, depending on the flag.
		 */
		@Override
		public void createOrDestroySchema(CallListener<Map.Entry<Boolean, String>> callListener, final boolean create) {
			trace();
			AsyncCallJob<Map.Entry<Boolean, String>> job = new AsyncCallJob<Map.Entry<Boolean, String>>(getAlias(), create ? "Creating schema" : "Destroying schema", callListener, false) { //$NON-NLS-1$
				@Override
				protected Map.Entry<Boolean, String> execute(IProgressMonitor monitor) {
					// Progress is reported through a ProgressMonitorWrapper sized by getMaxWork.
					ProgressMonitorWrapper progressInfoAdapter = new ProgressMonitorWrapper(monitor, getMaxWork());
					return createOrDestroySchemaRemote(null, this, create, progressInfoAdapter);
				}

				// A scale of 100 for the wrapper above.
				@Override
				protected int getMaxWork() {
					return 100;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Shared by the job and the synchronous form.
		 */
		protected Map.Entry<Boolean, String> createOrDestroySchemaRemote(Connection connection, ExceptionHandlerInterface exceptionHandler, boolean create,
				ProgressInfoInterface progressInfo) {
			return serverCom.createOrDestroySchema(getSession(), connection, protocol, exceptionHandler, create, progressInfo);
		}

		/**
		 * Synchronous variant of createOrDestroySchema.
		 */
		public Map.Entry<Boolean, String> createOrDestroySchema(Connection connection, ExceptionHandlerInterface exceptionHandler, boolean create,
				ProgressInfoInterface progressInfo) {
			checkThreadAccess();
			return createOrDestroySchemaRemote(connection, exceptionHandler, create, progressInfo);
		}

		/**
		 * Requests the repository state on a job that is always runnable in background.
		 */
		@Override
		public void getRepositoryState(CallListener<RepositoryStateInfo> callListener) {
			trace();
			AsyncCallJob<RepositoryStateInfo> job = new AsyncCallJob<RepositoryStateInfo>(getAlias(), "Requesting the repository state", callListener, true) { //$NON-NLS-1$
				@Override
				protected RepositoryStateInfo execute() {
					return getRepositoryStateRemote(null, this);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Forwards the repository state request.
		 */
		protected RepositoryStateInfo getRepositoryStateRemote(Connection connection, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.getRepositoryState(getSession(), connection, protocol, exceptionHandler);
		}

		/**
		 * Requests application info objects from the repository.
		 */
		@Override
		public void getApplicationInfosFromRepository(CallListener<List<ApplicationInfo>> callListener, final boolean calcSize) {
			trace();
			// The job is runnable in background only when sizes are not calculated (!calcSize).
			AsyncCallJob<List<ApplicationInfo>> job = new AsyncCallJob<List<ApplicationInfo>>(getAlias(),
					"Requesting application info objects from repository", callListener, !calcSize) { //$NON-NLS-1$
				@Override
				protected List<ApplicationInfo> execute(IProgressMonitor monitor) {
					ProgressMonitorWrapper progressInfoAdapter = new ProgressMonitorWrapper(monitor, getMaxWork());
					return getApplicationInfoFromRepositoryRemote(null, this, calcSize, progressInfoAdapter);
				}

				@Override
				protected int getMaxWork() {
					return 100;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant of getApplicationInfosFromRepository.
		 */
		public List<ApplicationInfo> getApplicationInfosFromRepository(Connection connection, ExceptionHandlerInterface exceptionHandler, boolean calcSize,
				ProgressInfoInterface progressInfo) {
			checkThreadAccess();
			return getApplicationInfoFromRepositoryRemote(connection, exceptionHandler, calcSize, progressInfo);
		}

		protected List<ApplicationInfo> getApplicationInfoFromRepositoryRemote(Connection connection, ExceptionHandlerInterface exceptionHandler,
				boolean calcSize, ProgressInfoInterface progressInfo) {
			return serverCom.getApplicationInfosFromRepository(getSession(), connection, protocol, exceptionHandler, calcSize, progressInfo);
		}

		/**
		 * Deletes system profiles from the repository by their ids.
		 */
		@Override
		public void deleteSystemProfilesInRepository(CallListener<Boolean> callListener, final List<String> systemIds) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Deleting system profiles from repository", callListener, false) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					return deleteSystemProfilesInRepositoryRemote(null, this, systemIds);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant of deleteSystemProfilesInRepository.
		 */
		public Boolean deleteSystemProfilesInRepository(Connection connection, ExceptionHandlerInterface exceptionHandler, List<String> systemIds) {
			checkThreadAccess();
			return deleteSystemProfilesInRepositoryRemote(connection, exceptionHandler, systemIds);
		}

		protected Boolean deleteSystemProfilesInRepositoryRemote(Connection connection, ExceptionHandlerInterface exceptionHandler, List<String> systemIds) {
			return serverCom.deleteSystemProfilesInRepository(getSession(), connection, protocol, exceptionHandler, systemIds);
		}

		/**
		 * Deletes measurements and incidents of the given systems between startTime and endTime,
		 * with progress on a 100-unit scale.
		 */
		@Override
		public void deleteMeasurementsAndIncidents(CallListener<Boolean> callListener, final List<String> systemIds, final long startTime, final long endTime) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Deleting measurements and incidents from repository", callListener,
					false) { //$NON-NLS-1$
				@Override
				protected Boolean execute(IProgressMonitor monitor) {
					ProgressMonitorWrapper progressInfoAdapter = new ProgressMonitorWrapper(monitor, getMaxWork());
					return deleteMeasurementsAndIncidentsRemote(null, this, systemIds, startTime, endTime, progressInfoAdapter);
				}

				@Override
				protected int getMaxWork() {
					return 100;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant of deleteMeasurementsAndIncidents.
		 */
		public Boolean deleteMeasurementsAndIncidents(Connection connection, ExceptionHandlerInterface exceptionHandler, List<String> systemIds, long startTime,
				long endTime, ProgressInfoInterface progressInfo) {
			checkThreadAccess();
			return deleteMeasurementsAndIncidentsRemote(connection, exceptionHandler, systemIds, startTime, endTime, progressInfo);
		}

		protected Boolean deleteMeasurementsAndIncidentsRemote(Connection connection, ExceptionHandlerInterface exceptionHandler, List<String> systemIds,
				long startTime, long endTime, ProgressInfoInterface progressInfo) {
			return serverCom.deleteMeasurementsAndIncidentsRemote(getSession(), connection, protocol, exceptionHandler, systemIds, startTime, endTime, progressInfo);
		}

		/**
		 * Clears cache files on the server, with progress on a 100-unit scale; the answer is a
		 * String.
		 */
		@Override
		public void clearCaches(CallListener<String> callListener) {
			trace();
			AsyncCallJob<String> job = new AsyncCallJob<String>(getAlias(), "Clearing cache files", callListener, false) { //$NON-NLS-1$
				@Override
				protected String execute(IProgressMonitor monitor) {
					ProgressMonitorWrapper progressInfoAdapter = new ProgressMonitorWrapper(monitor, getMaxWork());
					return clearCachesRemote(null, this, progressInfoAdapter);
				}

				@Override
				protected int getMaxWork() {
					return 100;
				}

			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant of clearCaches.
		 */
		public String clearCaches(Connection connection, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo) {
			checkThreadAccess();
			return clearCachesRemote(connection, exceptionHandler, progressInfo);
		}

		protected String clearCachesRemote(Connection connection, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo) {
			return serverCom.clearCachesRemote(getSession(), connection, protocol, exceptionHandler, progressInfo);
		}

		/**
		 * Shuts the server down, or restarts it when restart is true; the job is always runnable
		 * in background.
		 */
		@Override
		public void shutdownServer(CallListener<Boolean> callListener, final boolean restart) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Shutdown Server", callListener, true) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					return shutdownServerRemote(null, this, restart);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant of shutdownServer.
		 */
		public boolean shutdownServer(Connection connection, ExceptionHandlerInterface exceptionHandler, boolean restart) {
			checkThreadAccess();
			return shutdownServerRemote(connection, exceptionHandler, restart);
		}

		private boolean shutdownServerRemote(Connection connection, ExceptionHandlerInterface exceptionHandler, boolean restart) {
			return serverCom.shutdownServer(getSession(), connection, protocol, exceptionHandler, restart);
		}

		/**
		 * Validates a repository migration from the old to the new config, with progress on a
		 * 100-unit scale.
		 */
		@Override
		public void testMigration(CallListener<Boolean> callListener, final RepositoryConfig oldRepositoryConfig,
				final RepositoryConfig newRepositoryConfig) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Validating migration settings", callListener, false) { //$NON-NLS-1$
				@Override
				protected Boolean execute(IProgressMonitor monitor) {
					ProgressMonitorWrapper progressInfoAdapter = new ProgressMonitorWrapper(monitor, getMaxWork());
					return testMigrationRemote(null, this, oldRepositoryConfig, newRepositoryConfig, progressInfoAdapter);
				}

				@Override
				protected int getMaxWork() {
					return 100;
				}

			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous variant of testMigration.
		 */
		public Boolean testMigration(Connection connection, ExceptionHandlerInterface exceptionHandler, RepositoryConfig oldRepositoryConfig,
				RepositoryConfig newRepositoryConfig, ProgressInfoInterface progressInfo) {
			checkThreadAccess();
			return testMigrationRemote(connection, exceptionHandler, oldRepositoryConfig, newRepositoryConfig, progressInfo);
		}

		protected Boolean testMigrationRemote(Connection connection, ExceptionHandlerInterface exceptionHandler, RepositoryConfig oldRepositoryConfig,
				RepositoryConfig newRepositoryConfig, ProgressInfoInterface progressInfo) {
			return serverCom.testMigrationRemote(getSession(), connection, protocol, exceptionHandler, oldRepositoryConfig, newRepositoryConfig, progressInfo);
		}

		/**
		 * Runs the migration for the given application configs; unlike testMigration it uses no
		 * progress monitor.
		 */
		@Override
		public void doMigration(CallListener<Boolean> callListener, final RepositoryConfig oldRepositoryConfig,
				final RepositoryConfig newRepositoryConfig, final List<ApplicationConfig> applicationConfigs) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Validating migration settings", callListener, false) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					return doMigrationRemote(null, this, oldRepositoryConfig, newRepositoryConfig, applicationConfigs);
				}
			};
			job.scheduleServerCallJob();
		}

		protected Boolean doMigrationRemote(Connection connection, ExceptionHandlerInterface exceptionHandler, RepositoryConfig oldRepositoryConfig,
				RepositoryConfig newRepositoryConfig, List<ApplicationConfig> applicationConfigs) {
			return serverCom.doMigrationRemote(getSession(), connection, protocol, exceptionHandler, oldRepositoryConfig, newRepositoryConfig, applicationConfigs);
		}

		/**
		 * Restarts the listed collectors; not runnable in background.
		 */
		@Override
		public void restartCollectors(CallListener<Boolean> callListener, final Collection<CollectorInfo> collectors) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Restarting collectors", callListener, false) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					return serverCom.restartCollectors(getSession(), null, protocol, this, collectors);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Starts the embedded collector; not runnable in background.
		 */
		@Override
		public void startEmbeddedCollector(CallListener<Boolean> callListener) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Starting embedded collector", callListener, false) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					return serverCom.startEmbeddedCollector(getSession(), null, protocol, this);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Stops the listed collectors; not runnable in background.
		 */
		@Override
		public void stopCollectors(CallListener<Boolean> callListener, final Collection<CollectorInfo> collectors) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Stopping collectors", callListener, false) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					return serverCom.stopCollectors(getSession(), null, protocol, this, collectors);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Builds the preferences of one system profile, or of none when sessionReference is null.
		 */
		@Override
		protected SystemProfilePreferencesSet fetchSystemProfilePreferencesSet(
				Connection connection, SessionReference sessionReference, ExceptionHandlerInterface exceptionHandler, IProgressMonitor progressMonitor) {
			SystemProfilePreferencesSet preferencesSet = new SystemProfilePreferencesSet();
			// With a session reference its system profile must exist, or null is returned before
			// any other request.
			if (sessionReference != null) {
				ApplicationConfig systemProfile = getSystemProfile(connection, sessionReference);
				// A missing profile ends the method before plugins, references and rulesets are
				// fetched.
				if (systemProfile == null) {
					return null;
				}
				preferencesSet.setApplicationConfig(systemProfile);
			}
			// The plugin request passes the fixed type value 111.
			preferencesSet.setPluginTypeConfigs(serverCom.getPlugins(getSession(), connection, protocol, exceptionHandler, 111));
			// Null for both type arguments asks for session references without a type filter.
			preferencesSet.setSessionReferences(serverCom.getSessionReferences(getSession(), connection, protocol, exceptionHandler, null, null));
			preferencesSet.setRulesets(serverCom.getInstrumentationGlobalRulesets(getSession(), connection, protocol, exceptionHandler, sessionReference));
			return preferencesSet;
		}

		/**
		 * Requests the plugins of the given type.
		 */
		@Override
		public void getPlugins(CallListener<Collection<PluginTypeConfig>> callListener, final int pluginType, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Collection<PluginTypeConfig>> job = new AsyncCallJob<Collection<PluginTypeConfig>>(getAlias(), "Fetching available Plugins", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Collection<PluginTypeConfig> execute() {
					return serverCom.getPlugins(getSession(), null, protocol, this, pluginType);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Stores a license key file on the server.
		 */
		@Override
		public void storeLicenseKeyFile(CallListener<LicenseResult> callListener, final byte[] keyFileByteArray, boolean runnableInBackground) {
			trace();
			AsyncCallJob<LicenseResult> job = new AsyncCallJob<LicenseResult>(getAlias(), "Storing License Key File", callListener,
					runnableInBackground) { //$NON-NLS-1$
				@Override
				protected LicenseResult execute() {
					// Each license job stores the server's answer in licenseStatus before
					// returning it, so getLicenseStatus and getSourceDetails see the new edition.
					licenseStatus = serverCom.storeLicenseKeyFile(getSession(), null, protocol, this, keyFileByteArray);
					// License permissions are refreshed from the new status with false as flag.
					LicenseResult.updateLicensePermissions(licenseStatus, false);
					return licenseStatus;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Deactivates the license and refreshes licenseStatus the same way.
		 */
		@Override
		public void deactivateLicense(CallListener<LicenseResult> callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<LicenseResult> job = new AsyncCallJob<LicenseResult>(getAlias(), "Deactivating License Key File", callListener,
					runnableInBackground) { //$NON-NLS-1$
				@Override
				protected LicenseResult execute() {
					licenseStatus = serverCom.deactivateLicense(getSession(), null, protocol, this);
					LicenseResult.updateLicensePermissions(licenseStatus, false);
					return licenseStatus;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Deletes the license key file and refreshes licenseStatus the same way.
		 */
		@Override
		public void deleteLicenseKeyFile(CallListener<LicenseResult> callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<LicenseResult> job = new AsyncCallJob<LicenseResult>(getAlias(), "Deleting License Key File", callListener,
					runnableInBackground) {
				@Override
				protected LicenseResult execute() {
					licenseStatus = serverCom.deleteLicenseKeyFile(getSession(), null, protocol, this);
					LicenseResult.updateLicensePermissions(licenseStatus, false);
					return licenseStatus;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Reloads the license status on a job and refreshes licenseStatus.
		 */
		@Override
		public void loadLicenseStatus(CallListener<LicenseResult> callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<LicenseResult> job = new AsyncCallJob<LicenseResult>(getAlias(), "Getting License Status", callListener,
					runnableInBackground) {
				@Override
				protected LicenseResult execute() {
					licenseStatus = serverCom.getLicenseStatus(getSession(), null, protocol, this);
					LicenseResult.updateLicensePermissions(licenseStatus, false);
					return licenseStatus;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Synchronous license refresh used on connect and on a canceled connect; failures are only
		 * logged.
		 */
		private void loadLicenseStatus() {
			licenseStatus = serverCom.getLicenseStatus(getSession(), null, protocol, new ExceptionHandlerInterface() {
				public void handleException(Throwable throwable) {
					log.log(Level.WARNING, "Failed to load license information", throwable); //$NON-NLS-1$
				}
			});
			// Permissions are refreshed even when the call returned no status.
			LicenseResult.updateLicensePermissions(licenseStatus, false);
		}

		/**
		 * Requests the global instrumentation rulesets for the given session reference.
		 */
		@Override
		public void getInstrumentationGlobalRulesets(CallListener<List<Sensor>> callListener, boolean runnableInBackground, final SessionReference sessionReference) {
			trace();
			AsyncCallJob<List<Sensor>> job = new AsyncCallJob<List<Sensor>>(getAlias(), "Requesting Global Instrumentation Rulesets",
					callListener, runnableInBackground) {
				@Override
				protected List<Sensor> execute() {
					return serverCom.getInstrumentationGlobalRulesets(getSession(), null, protocol, this, sessionReference);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Exports the sensor pack with the given key into exportFile.
		 */
		@Override
		public void exportSensorPack(CallListener<Boolean> callListener, final String key, final File exportFile, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Requesting Export of Global Sensor Pack", callListener,
					runnableInBackground) {
				@Override
				protected Boolean execute() {
					return serverCom.exportSensorType(getSession(), null, protocol, this, key, exportFile);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Imports a sensor pack from bytes; doActivate is passed on unchanged.
		 */
		@Override
		public void importSensorPack(CallListener<Boolean> callListener, final byte[] importFile, boolean runnableInBackground, final boolean doActivate) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Requesting Import of Global Sensor Pack", callListener,
					runnableInBackground) {
				@Override
				protected Boolean execute() {
					return serverCom.importSensorType(getSession(), null, protocol, this, importFile, doActivate);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Deletes the sensor pack with the given key.
		 */
		@Override
		public void deleteSensorPack(CallListener<Boolean> callListener, final String key, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Requesting Deletion of Global Sensor Pack", callListener,
					runnableInBackground) {
				@Override
				protected Boolean execute() {
					return serverCom.deleteSensorType(getSession(), null, protocol, this, key);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Sends a whole list of global rulesets to be applied.
		 */
		@Override
		public void applyInstrumentationGlobalRulesets(CallListener<Boolean> callListener, final List<Sensor> rulesets, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Requesting Applyment of Global Sensor Packs", callListener,
					runnableInBackground) {
				@Override
				protected Boolean execute() {
					return serverCom.applyInstrumentationGlobalRulesets(getSession(), null, protocol, this, rulesets);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Adds or updates a single global ruleset.
		 */
		@Override
		public void addOrUpdateInstrumentationGlobalRuleset(CallListener<Boolean> callListener, final Sensor ruleset, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Requesting Add/Update of Global Sensor Pack", callListener,
					runnableInBackground) {
				@Override
				protected Boolean execute() {
					return serverCom.addOrUpdateInstrumentationGlobalRuleset(getSession(), null, protocol, this, ruleset);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests bytecode for a transformation; originalClass is passed on unchanged.
		 */
		@Override
		public void getBytecode(CallListener<byte[]> callListener, final AgentInfo agentInfo, final TransformationInfo transformationInfo,
				final boolean originalClass, boolean runnableInBackground) {
			trace();
			AsyncCallJob<byte[]> job = new AsyncCallJob<byte[]>(getAlias(), "Requesting ByteCode", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected byte[] execute() {
					return serverCom.getByteCode(getSession(), null, protocol, this, agentInfo, transformationInfo, originalClass);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests the bytecode of one meta method.
		 */
		@Override
		public void getByteCodeForMetaMethod(CallListener<byte[]> callListener, final MetaMethod metaMethod, boolean runnableInBackground) {
			trace();
			AsyncCallJob<byte[]> job = new AsyncCallJob<byte[]>(getAlias(), "Requesting ByteCode for Meta Methods", callListener,
					runnableInBackground) {
				@Override
				protected byte[] execute() {
					return serverCom.getByteCodeForMetaMethod(getSession(), null, protocol, this, metaMethod);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests the assembly of a meta method; originalAssembly is not passed to the server
		 * call.
		 */
		@Override
		public void getAssemblyForMetaMethod(CallListener<File> callListener, final MetaMethod metaMethod, final boolean originalAssembly,
				boolean runnableInBackground) {
			trace();
			AsyncCallJob<File> job = new AsyncCallJob<File>(getAlias(), "Requesting Assembly for Meta Methods", callListener,
					runnableInBackground) {
				@Override
				protected File execute() {
					return serverCom.getAssemblyForMetaMethod(getSession(), null, protocol, this, metaMethod);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests the meta classes of the given meta methods.
		 */
		@Override
		public void getMetaClassesForMetaMethods(CallListener<Collection<MetaClass>> callListener, final Collection<MetaMethod> metaMethods,
				boolean runnableInBackground) {
			trace();
			AsyncCallJob<Collection<MetaClass>> job = new AsyncCallJob<Collection<MetaClass>>(getAlias(), "Requesting Meta Classes for Meta Methods",
					callListener, runnableInBackground) {
				@Override
				protected Collection<MetaClass> execute() {
					return serverCom.getMetaClassesForMetaMethods(getSession(), null, protocol, this, metaMethods);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests the callee meta classes of the given meta methods.
		 */
		@Override
		public void getCalleeMetaClassesForMetaMethods(CallListener<Collection<MetaClass>> callListener, final Collection<MetaMethod> metaMethods,
				boolean runnableInBackground) {
			trace();
			AsyncCallJob<Collection<MetaClass>> job = new AsyncCallJob<Collection<MetaClass>>(getAlias(), "Requesting Callee Meta Classes for Meta Methods",
					callListener, runnableInBackground) {
				@Override
				protected Collection<MetaClass> execute() {
					return serverCom.getCalleeMetaClassesForMetaMethods(getSession(), null, protocol, this, metaMethods);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests hierarchy classes for the meta methods, limited to the given agents.
		 */
		@Override
		public void getHierarchyClassesForMetaMethods(CallListener<Map<MetaClass, String>> callListener, final Collection<MetaMethod> metaMethods,
				final Set<AgentInfo> agentInfos, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Map<MetaClass, String>> job = new AsyncCallJob<Map<MetaClass, String>>(getAlias(),
					"Requesting Hierarchy Classes for Meta Methods", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Map<MetaClass, String> execute() {
					return serverCom.getHierarchyClassesForMetaMethods(getSession(), null, protocol, this, metaMethods, agentInfos);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Toggles an agent's license; the job label names the agent instance and the result is
		 * always null.
		 */
		@Override
		public void toggleLicense(VoidCallListener callListener, final AgentInfo agentInfo, final boolean isLicenseOk, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Toggling License for  " + agentInfo.getInstanceName(),
					callListener, runnableInBackground) {
				@Override
				protected Object execute() {
					serverCom.toggleLicense(getSession(), null, protocol, this, agentInfo, isLicenseOk);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Explicit bundle exchange for a given bundle list and OS name; unlike the private form it
		 * skips the launch and config checks.
		 */
		@Override
		public void synchronizeBundles(final BundleDesc[] bundles, final String os, CallListener<BundleDesc[]> callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<BundleDesc[]> job = new AsyncCallJob<BundleDesc[]>(getAlias(), "Synchronizing Plugins", callListener, // $NON-NLS-1$
					runnableInBackground) {
				@Override
				protected BundleDesc[] execute() {
					return synchronizeBundlesRemote(this, bundles, os);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Asks on a job whether a bundle is a system bundle.
		 */
		@Override
		public void isSystemBundle(final BundleDesc bundle, CallListener<Boolean> callListener, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Requesting Server Plugin State", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					return serverCom.isSystemBundle(bundle, getSession(), null, protocol, this);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Runs once per connect on its own thread. Unless skipped, it sends the locally installed
		 * bundles to the server and, when the server answers with any, hands them to a
		 * BundleUpdateCallListener and offers a client restart after confirmation. Returns true
		 * exactly when the server returned at least one bundle.
		 */
		private boolean synchronizeBundles() {
			// Skipped when the eclipse.commands property mentions dev.properties.
			String eclipseCommandsProperty = System.getProperty("eclipse.commands");
			if (eclipseCommandsProperty != null && eclipseCommandsProperty.contains("dev.properties")) {
				return false;
			}

			// Skipped whenever the jnlpx.jvm property is set, whatever its value.
			String webStartProperty = System.getProperty("jnlpx.jvm");
			if (webStartProperty != null) {
				return false;
			}

			// The client-wide setting and this connection's own setting must both allow plugin
			// checks.
			if (!Client.getClientConfig().isCheckForPlugins()) {
				return false;
			}
			if (!serverConnectionConfig.isCheckForPlugins()) {
				return false;
			}

			// checkThreadAccess runs before the blocking remote call.
			checkThreadAccess();
			// The false argument is passed as is to the discovery of installed bundles.
			BundleDesc[] bundleDescs = Discovery.instance().getInstalledBundles(false);

			// The platform's OS name goes with the list; failures are only logged and leave the
			// result to the call's return value.
			BundleDesc[] bundles = serverCom.synchronizeBundles(bundleDescs, Platform.getOS(), getSession(), null, protocol, new ExceptionHandlerInterface() {
				public void handleException(Throwable throwable) {
					log.log(Level.WARNING, "Failed to refresh server information", throwable); //$NON-NLS-1$
				}
			});

			// Null or an empty array means nothing to install.
			if (bundles != null && bundles.length > 0) {
				// The listener is driven directly here instead of by a job.
				BundleUpdateCallListener bundleUpdateCallListener = new BundleUpdateCallListener(this);
				bundleUpdateCallListener.handleReturnValue(bundles);
				// acquire is called before isConfirmed is read.
				bundleUpdateCallListener.acquire();
				// Only a confirmed update leads to the restart question.
				if (bundleUpdateCallListener.isConfirmed()) {
					Client.runInDisplayThread(new Runnable() {
						public void run() {
							if (MessageDialog.openQuestion(Client.getShell(), TextUtils.merge("{0} Restart Required", new Object[] { Version.getClientName() }), //$NON-NLS-1$
									"A restart of your dynaTrace Client is required in order to install the plugins retrieved from the server.\nDo you wish to perform this restart now?")) { //$NON-NLS-1$
								// A yes exits the JVM with status 23 from a new thread rather than
								// from inside the display runnable.
								new Thread(new Runnable() {
									public void run() {
										System.exit(23);
									}
								}).start();
							}
						}
					}, false);
				}
				// True even when the user declines the restart.
				return true;
			} else {
				return false;
			}

		}

		/**
		 * Checks the calling thread and forwards the bundle list with no explicit connection.
		 */
		private BundleDesc[] synchronizeBundlesRemote(
				ExceptionHandlerInterface exceptionHandler, BundleDesc[] bundles,
				String os) {
			checkThreadAccess();
			return serverCom.synchronizeBundles(bundles, os, getSession(), null, protocol, exceptionHandler);
		}

		/**
		 * These bundle operations are synchronous and always pass no explicit connection; some use
		 * the session field directly, which holds the same value as getSession.
		 */
		@Override
		public boolean isBundleResourceAvailble(BundleDesc bundle, String resourcePath, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo) {
			return serverCom.isBundleResourceAvailable(bundle, resourcePath, getSession(), null, protocol, exceptionHandler, progressInfo);
		}

		@Override
		public boolean requestBundleResource(BundleDesc bundle, String resourcePath, OutputStream targetOutputStream, ExceptionHandlerInterface exceptionHandler,
				ProgressInfoInterface progressInfo) {
			return serverCom.requestBundleResource(bundle, resourcePath, targetOutputStream, getSession(), null, protocol, exceptionHandler, progressInfo);
		}

		@Override
		public boolean requestBundleArchive(BundleDesc bundle, OutputStream targetOutputStream, ExceptionHandlerInterface exceptionHandler,
				ProgressInfoInterface progressInfo) {
			return serverCom.requestBundleArchive(bundle, targetOutputStream, getSession(), null, protocol, exceptionHandler, progressInfo);
		}

		/**
		 * Uploads a bundle archive file; the delegator's boolean answer is returned.
		 */
		@Override
		public boolean sendBundleArchive(BundleDesc bundle, File bundleFile, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo) {
			return serverCom.sendBundleArchive(bundle, bundleFile, session, null, protocol, exceptionHandler, progressInfo);
		}

		@Override
		public boolean uninstallBundleArchive(BundleDesc bundle, boolean forUpdate, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.uninstallBundleArchive(bundle, forUpdate, session, null, protocol, exceptionHandler);
		}

		@Override
		public boolean isSystemBundle(BundleDesc bundle, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.isSystemBundle(bundle, session, null, protocol, exceptionHandler);
		}

		@Override
		public List<BundleInstallState> getSpecificBundleInstallState(BundleDesc[] bundleDescs, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.getSpecificBundlesInstallState(session, null, protocol, exceptionHandler, bundleDescs);
		}

		@Override
		public List<BundleInstallState> getSiteBundlesInstallState(List<String> bundleSites, ExceptionHandlerInterface exceptionHandler) {
			return serverCom.getSiteBundlesInstallState(session, null, protocol, exceptionHandler, bundleSites);
		}

		/**
		 * Returns newBundlesAvailable as it stands.
		 */
		@Override
		public boolean isNewPluginAvailable() {
			return newBundlesAvailable;
		}

		/**
		 * Requests the default measures for a node of a session.
		 */
		@Override
		public void getDefaultMeasuresForNodeInfo(CallListener<Collection<MeasureReference<?>>> callListener, final SessionReference sessionReference,
				final NodeInfo nodeInfo, boolean runnableInBackground) {
			// A null node falls back to a job that returns an empty list without any request.
			if (nodeInfo == null) {
				getDefaultMeasures(callListener, runnableInBackground);
				return;
			}
			trace();
			AsyncCallJob<Collection<MeasureReference<?>>> job = new AsyncCallJob<Collection<MeasureReference<?>>>(getAlias(),
					"Requesting Default Measures for Node Info", callListener, runnableInBackground) {
				@Override
				protected Collection<MeasureReference<?>> execute() {
					return serverCom.getDefaultMeasureForNodeInfo(getSession(), null, protocol, this, sessionReference, nodeInfo);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Schedules a job only so the listener is called as for a real request.
		 */
		private void getDefaultMeasures(CallListener<Collection<MeasureReference<?>>> callListener, boolean runnableInBackground) {
			AsyncCallJob<Collection<MeasureReference<?>>> job = new AsyncCallJob<Collection<MeasureReference<?>>>(getAlias(),
					"Requesting Supported Measures", callListener, runnableInBackground) {
				@Override
				protected Collection<MeasureReference<?>> execute() {
					Collection<MeasureReference<?>> defaultMeasures = new ArrayList<MeasureReference<?>>(0);
					return defaultMeasures;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests the default measures for an analytics record.
		 */
		@Override
		public void getDefaultMeasures(CallListener<Collection<MeasureReference<?>>> callListener, final SessionReference sessionReference, 
				final Record record, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Collection<MeasureReference<?>>> job = new AsyncCallJob<Collection<MeasureReference<?>>>(getAlias(),
					"Requesting Default Measures for Record", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Collection<MeasureReference<?>> execute() {
					return serverCom.getDefaultMeasures(getSession(), null, protocol, this, sessionReference, record);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests the supported metric groups for an analytics record.
		 */
		@Override
		public void getSupportedMetrics(CallListener<Collection<MetricGroupReference>> callListener, final SessionReference sessionReference,  
				final Record record, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Collection<MetricGroupReference>> job = new AsyncCallJob<Collection<MetricGroupReference>>(getAlias(),
					"Requesting Supported Metrics for Record", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Collection<MetricGroupReference> execute() {
					return serverCom.getSupportedMetrics(getSession(), null, protocol, this, sessionReference, record);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests all supported metric groups of a session.
		 */
		@Override
		public void getSupportedMetrics(CallListener<Collection<MetricGroupReference>> callListener, final SessionReference sessionReference, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Collection<MetricGroupReference>> job = new AsyncCallJob<Collection<MetricGroupReference>>(getAlias(),
					"Requesting Supported Metrics", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Collection<MetricGroupReference> execute() {
					return serverCom.getSupportedMetrics(getSession(), null, protocol, this, sessionReference);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Requests the supported metric groups for the given path infos.
		 */
		@Override
		public void getSupportedMetricsForPathInfos(CallListener<Collection<MetricGroupReference>> callListener, final SessionReference sessionReference, 
				final Collection<PathInfo> pathInfos, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Collection<MetricGroupReference>> job = new AsyncCallJob<Collection<MetricGroupReference>>(getAlias(),
					"Requesting Supported Metrics for Path Infos", callListener, runnableInBackground) { //$NON-NLS-1$
				@Override
				protected Collection<MetricGroupReference> execute() {
					return serverCom.getSupportedMetricsForPathInfos(getSession(), null, protocol, this, sessionReference, pathInfos);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Browses classes of the matching agents; progress goes to progressInfo.
		 */
		@Override
		protected List<MetaClassBrowserInfo> browseClasses(
				Connection connection, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo,
				Collection<AgentMatching> agentMatching) {
			return serverCom.browseClasses(getSession(), connection, protocol, exceptionHandler, progressInfo, agentMatching);
		}

		/**
		 * Closes an incident; timestamp and flags are passed on unchanged.
		 */
		@Override
		public void closeIncident(CallListener<Boolean> callListener, final SessionReference sessionReference, final IncidentKey incidentKey, final long timestamp,
				final int flags, boolean runnableInBackground) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Requesting Incident Closure", callListener,
					runnableInBackground) {
				@Override
				protected Boolean execute() {
					return serverCom.closeIncident(getSession(), null, protocol, this, sessionReference, incidentKey, timestamp, flags);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Starts recording a session; the listener receives the new session reference.
		 */
		@Override
		public void startSessionRecording(
				CallListener<SessionReference> callListener, final SessionReference sessionReference,
				final String sessionName, final String sessionDescription, final ClientServerConstants.SessionRecordingOption sessionRecordingOption, final boolean isSessionLocked,
				final boolean appendTimestamp) {
			trace();
			AsyncCallJob<SessionReference> job = new AsyncCallJob<SessionReference>(getAlias(), "Start Session Recording", callListener) { //$NON-NLS-1$
				@Override
				protected SessionReference execute() {
					return serverCom.startSessionRecording(getSession(), null, protocol, this, sessionReference, sessionName, sessionDescription, sessionRecordingOption, isSessionLocked, appendTimestamp);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Stops a recording; the server call's result is not used and the listener receives null.
		 */
		@Override
		public void stopSessionRecording(CallListener<PurePathSessionInfo> callListener, final SessionReference recordedSession) {
			trace();
			AsyncCallJob<PurePathSessionInfo> job = new AsyncCallJob<PurePathSessionInfo>(getAlias(), "Stop Session Recording", callListener) { //$NON-NLS-1$
				@Override
				protected PurePathSessionInfo execute() {
					serverCom.stopSessionRecording(getSession(), null, protocol, this, recordedSession);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Stores a session, tracking progress on the job monitor through ProgressMonitorWrapper.
		 */
		@Override
		public void storeSession(CallListener<PurePathSessionInfo> callListener, final SessionReference sessionReference,
				final ExecPathSelector execPathSelector, final String sessionName,
				final String sessionDescription, final ClientServerConstants.SessionRecordingOption sessionRecordingOption, final boolean isSessionLocked,
				final boolean appendTimestamp) {
			trace();
			AsyncCallJob<PurePathSessionInfo> job = new AsyncCallJob<PurePathSessionInfo>(getAlias(), "Storing Session", callListener) { //$NON-NLS-1$
				@Override
				protected PurePathSessionInfo execute(IProgressMonitor monitor) {
					ProgressInfoInterface progressInfo = new ProgressMonitorWrapper(monitor);
					return serverCom.storeSession(getSession(), null, protocol, this, progressInfo, sessionReference, execPathSelector, sessionName,
							sessionDescription, sessionRecordingOption, isSessionLocked, appendTimestamp);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Asks whether the server has free session disk space; the dump and sampling handlers use
		 * this.
		 */
		@Override
		public void checkFreeSessionDiskspace(CallListener<Boolean> callListener) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Checking Free Disk Space", callListener) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					return serverCom.checkFreeSessionDiskspace(getSession(), null, protocol, this);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Clears a session; the job's result is always null.
		 */
		@Override
		public void clearSession(VoidCallListener callListener, final SessionReference sessionReference) {
			trace();
			AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Clearing Session", callListener) { //$NON-NLS-1$
				@Override
				protected Object execute() {
				serverCom.clearSession(getSession(), null, protocol, this, sessionReference);
					return null;
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Exports sessions into a file named fileName and returns the server's File answer.
		 */
		@Override
		protected File exportSessions(Connection con, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo,
				Collection<SessionReference> sessionReferences, ExecPathSelector execPathSelector, String fileName, String sessionName,
				String sessionDescription) {
			return serverCom.exportSession(getSession(), con, protocol, exceptionHandler,
					progressInfo, sessionReferences, execPathSelector, fileName, sessionName, sessionDescription);
		}

		/**
		 * Tells the server an export with this file has finished.
		 */
		@Override
		protected void exportSessionsFinished(Connection con, ExceptionHandlerInterface exceptionHandler, File sessionFile) {
			serverCom.exportFinished(getSession(), con, protocol, exceptionHandler, sessionFile);
		}

		/**
		 * Streams sourceFile into targetFile, reporting progress.
		 */
		@Override
		protected void streamFile(Connection con, ExceptionHandlerInterface exceptionHandler, File sourceFile, File targetFile, ProgressInfoInterface progressInfo) {
			serverCom.streamFile(getSession(), con, protocol, exceptionHandler, sourceFile, targetFile, progressInfo);
		}

		/**
		 * Requests the stored metadata of one session.
		 */
		@Override
		public void getSessionMetaData(CallListener<StoredSessionMetaData> callListener, final SessionReference sessionReference, boolean runnableInBackground) {
			trace();
			AsyncCallJob<StoredSessionMetaData> job = new AsyncCallJob<StoredSessionMetaData>(getAlias(), "Requesting Session Metadata", //$NON-NLS-1$
					callListener, runnableInBackground) {
				@Override
				protected StoredSessionMetaData execute() {
					return serverCom.getSessionMetaData(getSession(), null, protocol, this, sessionReference);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Finds live sessions suited to auto-start recording under the given name.
		 */
		@Override
		public void findSessionCandidatesForAutoRecording(CallListener<List<LiveSessionReference>> callListener, final String sessionName) {
			trace();
			AsyncCallJob<List<LiveSessionReference>> job = new AsyncCallJob<List<LiveSessionReference>>(getAlias(),
					"Finding Profiles suitable for Auto-Start-Recording", callListener, true) { //$NON-NLS-1$
				@Override
				protected List<LiveSessionReference> execute() {
					return serverCom.findSessionCandidatesForAutoRecording(getSession(), null, protocol, this, sessionName);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Finds live sessions suited to auto-stop recording under the given name.
		 */
		@Override
		public void findSessionsForAutoStopRecording(CallListener<List<LiveSessionReference>> callListener, final String sessionName) {
			trace();
			AsyncCallJob<List<LiveSessionReference>> job = new AsyncCallJob<List<LiveSessionReference>>(getAlias(),
					"Finding Sessions suitable for Auto-Stop-Recording", callListener, true) { //$NON-NLS-1$
				@Override
				protected List<LiveSessionReference> execute() {
					return serverCom.findSessionsForAutoStopRecording(getSession(), null, protocol, this, sessionName);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Finds the session matching the given session, agent and tag ids.
		 */
		@Override
		protected SessionReference findMatchingSessionForPath(Connection con, ExceptionHandlerInterface exceptionHandler,
				String sessionID, int agentID, int tagID) {
			return serverCom.findMatchingSessionForPath(getSession(), con, protocol, exceptionHandler,
					sessionID, agentID, tagID);
		}

		/**
		 * Requests the server's current time on a job that is always runnable in background.
		 */
		@Override
		public void getCurrentServerTime(CallListener<Long> callListener) {
			trace();
			AsyncCallJob<Long> job = new AsyncCallJob<Long>(getAlias(), "Requesting Current Time on Server", callListener, true) { //$NON-NLS-1$
				@Override
				protected Long execute() {
					return serverCom.getCurrentServerTime(getSession(), null, protocol, this);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Converts a session, tracking progress on the job monitor.
		 */
		@Override
		public void convertSession(CallListener<StoredSessionMetaData> callListener, final SessionReference sessionReference, boolean runnableInBackground) {
			trace();
			AsyncCallJob<StoredSessionMetaData> job = new AsyncCallJob<StoredSessionMetaData>(getAlias(),
					"Converting Session Info", callListener, runnableInBackground) {

				@Override
				protected StoredSessionMetaData execute(IProgressMonitor monitor) {
					ProgressInfoInterface progressInfo = new ProgressMonitorWrapper(monitor);
					return serverCom.convertSession(getSession(), null, protocol, this, sessionReference, progressInfo);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Re-analyzes a session for the given path selector, tracking progress on the job monitor.
		 */
		@Override
		public void reAnalyzeSession(CallListener<PurePathSessionInfo> callListener, final SessionReference sessionReference, final ExecPathSelector execPathSelector, boolean runnableInBackground) {
			trace();
			AsyncCallJob<PurePathSessionInfo> job = new AsyncCallJob<PurePathSessionInfo>(getAlias(),
					"ReAnalyze Session", callListener, runnableInBackground) {

				@Override
				protected PurePathSessionInfo execute(IProgressMonitor monitor) {
					ProgressInfoInterface progressInfo = new ProgressMonitorWrapper(monitor);
					return serverCom.reAnalyzeSession(getSession(), null, protocol, this, progressInfo, sessionReference, execPathSelector);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Fetches the job center anew on each call and asks it for its time zone on the same
		 * connection.
		 */
		@Override
		public TimeZone getJobCenterTimeZone(Connection connection) {
			RemoteJobCenterInterface jobCenter = getJobCenter(connection);
			return jobCenter.getJobCenterTimeZone(connection);
		}

		/**
		 * Changes the logged-in user's password; newPassword is sent and stored as given.
		 */
		public void changeUserPassword(CallListener<Boolean> callListener, final byte[] newPassword) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Changing user password", callListener) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					// the old password is the one the session logged in with (the connection settings hold
					// it only when it is remembered); once changed, the new one is the old one of a next change
					Map<Object, Object> attributes = getSession().getAttributes();
					byte[] oldPassword = (byte[]) attributes.get(ClientServerHandshaker.SESSION_ATTRIBUTE_PASSWORD_HASH);
					// The attribute value is cast to byte[] and sent as the old password.
					boolean changed = serverCom.changeUserPassword(getSession(), null, protocol, this, oldPassword, newPassword);
					// On failure the attribute keeps its value, so a retry is checked against it
					// again.
					if (changed) {
						attributes.put(ClientServerHandshaker.SESSION_ATTRIBUTE_PASSWORD_HASH, newPassword);
					}
					return changed;
				}
			};
			job.scheduleServerCallJob();
		}

		 //#private classes =========================================

		/**
		 * Keeps session and protocol up to date when the session is recreated or closed.
		 */
		private class InternalSessionListener extends SessionListenerAdapter {
			/**
			 * Adopts the recreated session and repeats the server information, memory and license
			 * edition checks; permissions and the license status are not reloaded here.
			 */
			public void notifyRecreated(Session oldSession, Session newSession) {
				session = newSession;
				// The protocol is read from the new session's attributes, as in
				// notifyEstablishmentSuccessful.
				protocol = (ClientServerProtocol)getSession().getAttributes().get("clientServerProtocol");
				// The listener registers itself on the new session so later recreations are seen
				// too.
				session.addSessionListener(this);
				// A name change reported by the recreated session is applied here.
				getServerInformation();
				performServerMemoryCheck();
				performLicenseCheck();
			}

			/**
			 * Only the session is cleared and the flag is ignored; the protocol stays set, but
			 * isConnected is false because it needs a session.
			 */
			public void notifyClosed(boolean forReconnect) {
				session = null;
			}
		}

		/**
		 * Requests business transaction names for any number of session references.
		 */
		@Override
		public void getBusinessTransactionNames(
				CallListener<Collection<String>> callListener,
				final SessionReference...sessionReferences) {
			trace();
			AsyncCallJob<Collection<String>> job = new AsyncCallJob<Collection<String>>(getAlias(), "Requesting Business Transaction Names", callListener, true) { //$NON-NLS-1$
				@Override
				protected Collection<String> execute() {
					return getBusinessTransactionNames(null, this, sessionReferences);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Varargs are forwarded as one array.
		 */
		protected Collection<String> getBusinessTransactionNames(Connection connection, ExceptionHandlerInterface exceptionHandler, SessionReference... sessionReferences) {
			return serverCom.getBusinessTransactionNames(getSession(), connection, protocol, exceptionHandler, sessionReferences);
		}

		/**
		 * Requests incident management records, with progress on the job monitor.
		 */
		@Override
		public void getIncidentManagementRecords(CallListener<Collection<IncidentManagementRecord>> callListener,
				final IncidentManagementRequest incidentManagementRequest) {
			trace();
			AsyncCallJob<Collection<IncidentManagementRecord>> job = new AsyncCallJob<Collection<IncidentManagementRecord>>(getAlias(),
					"Requesting Incident Management Records", callListener, true) {
				@Override
				protected Collection<IncidentManagementRecord> execute(IProgressMonitor monitor) {
					final ProgressInfoInterface progressInfo = new ProgressMonitorWrapper(monitor);
					return getIncidentManagementRecords(null, this, incidentManagementRequest, progressInfo);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Forwards the request with the given handler and progress.
		 */
		protected Collection<IncidentManagementRecord> getIncidentManagementRecords(Connection connection, ExceptionHandlerInterface exceptionHandler,
				final IncidentManagementRequest incidentManagementRequest, final ProgressInfoInterface progressInfo) {
			return serverCom.getIncidentManagementRecords(getSession(), connection, protocol, exceptionHandler, incidentManagementRequest, progressInfo);
		}

		/**
		 * Asks whether the repository is in reconnection mode; always runnable in background.
		 */
		@Override
		public void isRepositoryInReconnectionMode(CallListener<Boolean> callListener) {
			trace();
			AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Requesting Repository ReconnectionMode", callListener, true) { //$NON-NLS-1$
				@Override
				protected Boolean execute() {
					return isRepositoryInReconnectionModeRemote(this);
				}
			};
			job.scheduleServerCallJob();
		}

		/**
		 * Always uses no explicit connection.
		 */
		protected Boolean isRepositoryInReconnectionModeRemote(ExceptionHandlerInterface exceptionHandler) {
			return serverCom.isRepositoryInReconnectionMode(getSession(), null, protocol, exceptionHandler);
		}

		 /**
		 * Returns true if this is an embedded Server.
		 *
		 * @return true if this is an embedded Server.
		 */
		public boolean isEmbeddedServer() {
			// Decided from the config's address and port alone.
			if (serverConnectionConfig != null) {
				String serverAddress = serverConnectionConfig.getServerAddress();
				int serverPort = serverConnectionConfig.getServerPort();
				// The rule for which address and port count as embedded lives in
				// ServerConnectionConfig.
				return ServerConnectionConfig.isEmbeddedServer(serverAddress, serverPort);
			}
			return false;
		}

		/**
		 * Imports a session file; progress goes to the given Eclipse monitor and no explicit
		 * connection is used.
		 */
		@Override
		protected Collection<StoredSessionMetaData> importSession(IProgressMonitor progressMonitor, ExceptionHandlerInterface exceptionHandler, File sessionFile,
				Collection<SessionImportElement> importElements, SessionUtils.ImportVersion importVersion) {
			return serverCom.importSession(getSession(), null, protocol, exceptionHandler, progressMonitor, new ImportSessionRequest(sessionFile, importElements, importVersion));
		}

		/**
		 * Answers from the license status of whichever manager the registry holds for the
		 * request's source reference, which may be another server's manager. No request is sent.
		 */
		@Override
		protected InternalPortletResponse handleLicenseEditionIdRequest(Connection connection, ProgressInfoInterface progressInfo, LicenseEditionIdRequest licenseEditionIdRequest, LicenseEditionIdResponse licenseEditionIdResponse) {
			AbstractSourceReference sourceReference = licenseEditionIdRequest.getSourceReference();
			if (sourceReference != null) {
				// The lookup goes through the registry, not through this manager's own status.
				CommunicationManagerInterface communcationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);
				if (communcationManager != null) {
					LicenseResult licenseResult = communcationManager.getLicenseStatus();
					if (licenseResult != null) {
						licenseEditionIdResponse.setLicenseEditionId(licenseResult.getEditionId());
					}
				}
			}
			// Without a source, a manager or a license status the response goes back with no
			// edition id set.
			return licenseEditionIdResponse;
		}

		/**
		 * Asks the user before modifying incidents when needed, then sends the request.
		 */
		@Override
		protected ModifyIncidentsResponse handleModifyIncidentsRequest(Connection connection, ProgressInfoInterface progressInfoInterface, final ModifyIncidentsRequest modifyIncidentsRequest, ModifyIncidentsResponse modifyIncidentsResponse) {
			checkThreadAccess();
			// A one-element array carries the dialog answer out of the runnables, since an
			// anonymous class can only capture final locals.
			final boolean doIt[] = new boolean[1];
			// SetConfirmed opens ConfirmIncidentDialog preset with the logged user.
			if (ModifyIncidentsRequest.ModifyIncidentsRequestAction.SetConfirmed == modifyIncidentsRequest.getAction()) {
				Client.runInDisplayThread(new Runnable() {
					public void run() {
						ConfirmIncidentDialog dialog = new ConfirmIncidentDialog(Client.getActiveShell());
						dialog.setUser(getLoggedUserId());
						doIt[0] = (IDialogConstants.OK_ID == dialog.open());
						// User and confirm text are written into the request whatever the dialog
						// returned.
						modifyIncidentsRequest.setConfirmUser(getLoggedUserId());
						modifyIncidentsRequest.setConfirmMessage(dialog.getConfirmText());
					}
				}, false);
			} else if (modifyIncidentsRequest.isShowConfirmDialog()) {
				Client.runInDisplayThread(new Runnable() {
					public void run() {
						// A result of 64 from the confirm dialog counts as yes.
						doIt[0] = (DialogCenter.openConfirmDialog(modifyIncidentsRequest.getShortName(), modifyIncidentsRequest.getConfirmDialogQuestion()) == 64);
					}
				}, false);
			}

			// Only requests that ask for confirmation are stopped by a negative answer; they
			// return the response without a successful flag set. A SetConfirmed request that does
			// not ask for confirmation goes on whatever its dialog returned.
			if (modifyIncidentsRequest.isShowConfirmDialog() && !doIt[0]) {
				return modifyIncidentsResponse;
			}

			// Errors are handled under the request's short name.
			final ExceptionHandlerInterface exceptionHandler = new InternalCallExceptionHandler(modifyIncidentsRequest.getShortName());
			return handleModifyIncidentsRequest(connection, progressInfoInterface, exceptionHandler, modifyIncidentsRequest, modifyIncidentsResponse);
		}

		/**
		 * Sends the request and records the server's boolean answer in the response.
		 */
		@Override
		protected ModifyIncidentsResponse handleModifyIncidentsRequest(Connection connection, ProgressInfoInterface progressInfoInterface, ExceptionHandlerInterface exceptionHandlerInterface, ModifyIncidentsRequest modifyIncidentsRequest, ModifyIncidentsResponse modifyIncidentsResponse) {
			boolean successful = serverCom.modifyIncidents(getSession(), connection, protocol, exceptionHandlerInterface, modifyIncidentsRequest);
			modifyIncidentsResponse.setSuccessful(successful);
			return modifyIncidentsResponse;
		}

		/**
		 * Reports the flag set through setSupressDefaultDashboard.
		 */
		public boolean isDefaultDashboardSupressed() {
			return supressDefaultDashboard;
		}

		/**
		 * Takes effect at the next normally triggered connect.
		 */
		public void setSupressDefaultDashboard(boolean supress) {
			this.supressDefaultDashboard = supress;
		}

		/**
		 * Builds the server details shown for this source.
		 */
		@Override
		protected AbstractSourceDetails getSourceDetails() {
			// Null until server information has been loaded, and again after close.
			if (serverInformation == null) {
				return null;
			}
			String version = serverInformation.getVersion();
			String platform = serverInformation.getPlatform();
			long heapMemory = serverInformation.getHeapMemory();
			long permMemory = serverInformation.getPermMemory();
			// The server names its memory category, whose backend heap is the recommended one; it
			// recommends no perm size, so the current one is shown.
			long minRecommendedHeapMemory = serverInformation.getMemoryCategory().getBackendHeapInMB();
			long minRecommendedPermMemory = permMemory;
			long availablePysicalMemory = serverInformation.getAvailablePysicalMemory();
			String serverName = serverInformation.getServerName();
			// The edition stays "Unknown" when no license status is loaded.
			String edition = "Unknown";
			if (licenseStatus != null) {
				edition = licenseStatus.getEditionName();
			}
			// The same check that decides the memory warning in performServerMemoryCheck.
			boolean usingRecommendedMemorySettings = serverInformation.hasValidMemorySettings();
			return new ServerDetails(version, platform, heapMemory, permMemory, minRecommendedHeapMemory, minRecommendedPermMemory, availablePysicalMemory, usingRecommendedMemorySettings, serverName, edition);
		}

	}
