package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.local.LocalCommunicationManager;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfig;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.communication.http.Tunnel;
import com.dynatrace.diagnostics.communication.tcp.CommunicationControl;
import com.dynatrace.diagnostics.communication.tcp.CommunicationSetup;
import com.dynatrace.diagnostics.communication.tcp.core.Mode;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManagerListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.socket.SSLConfiguration;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReferenceVariable;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaDataResolver;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.WebstartUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class CommunicationRegistry contains multiple CommunicationManagers. Server
 * CommunicationManagers are stored by their server reference, the local
 * CommunicationManager is held separately.
 */
public class CommunicationRegistry implements StoredSessionMetaDataResolver {

	private static final Logger logger = Logger
			.getLogger(CommunicationRegistry.class.getName());

	/**
	 * One connection to each server is allowed.
	 */
	public static final int CONNECTIONCOUNT_MAX = 1;

	/**
	 * Shared immutable empty list handed to callbacks when no connection comes up. Receivers must
	 * not modify it: Collections.emptyList rejects additions.
	 */
	private final List<SessionReference> EMPTY_SESSION_REFERENCE_LIST = Collections
			.emptyList();

	/** client sessionManager */
	private SessionManager clientSessionManager;

	/**
	 * This interface allows the registry to notify other modules about
	 * communication manager state changes. e.g. sends an event if registry size
	 * has changed.
	 */
	private final List<CommunicationRegistryListener> listeners = new ArrayList<CommunicationRegistryListener>();

	/** stores server CommunicationManager */
	private final CommunicationRegistryServerMap serverCommunicationManagers = new CommunicationRegistryServerMap();

	private LocalCommunicationManager localCommunicationManager = new LocalCommunicationManager();

	/** private constructor of CommunicationRegistry, use getInstance() */
	private CommunicationRegistry() {
		BlockingSessionMetaDataReceiver.setResolver(this);
	}

	/**
	 * private static instance of CommunicationRegistry
	 */
	private static CommunicationRegistry instance = null;

	/**
	 * Access the CommunicationRegistry singleton.
	 *
	 * @return the local instance of CommunicationRegistry
	 */
	public static synchronized CommunicationRegistry getInstance() {
		// getInstance is synchronized on the class, so concurrent first calls still create only
		// one registry.
		if (instance == null) {
			instance = new CommunicationRegistry();
		}
		return instance;
	}

	/**
	 * Always returns CONNECTIONCOUNT_MAX, which is 1, whatever is registered.
	 */
	public int getConnectionCount() {
		return CONNECTIONCOUNT_MAX;
	}

	/**
	 * Returns a new {@link ServerConnectionConfig} with default parameter
	 * values. Meant for dialogs.
	 *
	 * @return a new {@link ServerConnectionConfig} with default parameter
	 *         values
	 */
	public static ServerConnectionConfig getDefaultServerConnectionConfig() {
		return new ServerConnectionConfig();
	}

	/**
	 * Returns a new {@link ServerConnectionConfig} list to be used either in
	 * dialogs or for initialization.
	 *
	 * @return a new {@link ServerConnectionConfig} list to be used either in
	 *         dialogs or for initialization
	 */
	public static List<ServerConnectionConfig> getDefaultServerConnectionConfigs() {
		// Holds at most CONNECTIONCOUNT_MAX entries. It stays empty in viewer mode, and for a Web
		// Start run that is not a workstation.
		ArrayList<ServerConnectionConfig> defaults = new ArrayList<ServerConnectionConfig>(
				CONNECTIONCOUNT_MAX);
		if (!WebstartUtils.isWebstart() || Client.isWorkstation()) {
			if (!Client.isViewerMode()) {
				defaults.add(getDefaultServerConnectionConfig());
			}
		}
		return defaults;
	}

	public LocalCommunicationManager getLocalCommunicationManager() {
		return localCommunicationManager;
	}

	public AbstractSourceReference getLocalSourceReference() {
		return localCommunicationManager.getSourceReference();
	}

	// ===========================================
	// CommunicationManager listener api
	// ===========================================

	public void addCommunicationRegistryListener(
			CommunicationRegistryListener listener) {
		// add listener if it is not already registered
		synchronized (listeners) {
			// Listeners are compared with equals, so registering one twice still notifies it once
			// per event.
			if (listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
		}
	}

	public void removeCommunicationRegistryListener(
			CommunicationRegistryListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * The copy is taken under the lock and iterated outside it. Listeners may then add or remove
	 * listeners during a notification without a ConcurrentModificationException.
	 */
	private List<CommunicationRegistryListener> getListenersAsShallowCopy() {
		List<CommunicationRegistryListener> list;
		synchronized (listeners) {
			list = new ArrayList<CommunicationRegistryListener>(listeners);
		}
		return list;
	}

	private void notifyCommunicationManagerAdded(
			CommunicationManagerInterface communicationManager) {
		// Listeners run on the caller's thread and hold no registry lock.
		for (CommunicationRegistryListener listener : getListenersAsShallowCopy()) {
			listener.notifyCommunicationManagerAdded(communicationManager);
		}
	}

	private void notifyCommunicationManagerRemoved(
			CommunicationManagerInterface communicationManager) {
		for (CommunicationRegistryListener listener : getListenersAsShallowCopy()) {
			listener.notifyCommunicationManagerRemoved(communicationManager);
		}
	}

	/**
	 * @return a copy of the list of stored ServerCommunicationManagers
	 */
	public List<ServerCommunicationManager> getServerCommunicationManagers() {
		return serverCommunicationManagers.valuesAsShallowCopy();
	}

	/**
	 * @return the server connection configs of the stored
	 *         ServerCommunicationManagers
	 */
	public List<ServerConnectionConfig> getServerConnectionConfigs() {
		ArrayList<ServerConnectionConfig> serverConnectionConfigs = new ArrayList<ServerConnectionConfig>();
		List<ServerCommunicationManager> list = serverCommunicationManagers
				.valuesAsShallowCopy();
		for (ServerCommunicationManager serverCommunicationManager : list) {
			serverConnectionConfigs.add(serverCommunicationManager
					.getServerConnectionConfig());
		}
		return serverConnectionConfigs;
	}

	public ServerCommunicationManager createServerCommunicationManager(
			ServerConnectionConfig serverConnectionConfig) {
		// Every server manager shares the one client session manager, which this call creates on
		// first use.
		return new ServerCommunicationManager(serverConnectionConfig,
				getClientSessionManager());
	}

	/**
	 * Returns true, when the given name is not used by any other configured
	 * server.
	 *
	 * @param alias
	 *            the alias to check
	 * @param serverConnectionConfigs
	 *            the connection configurations directly as supplied by a
	 *            dialog. null if truly running server connection configs should
	 *            be used
	 * @return true if the given alias is not taken by any configured server
	 */
	public boolean isServerAliasValid(String alias,
			List<ServerConnectionConfig> serverConnectionConfigs) {
		// A null list means checking against the configs of the managers registered now.
		if (serverConnectionConfigs == null) {
			serverConnectionConfigs = new ArrayList<ServerConnectionConfig>();
			List<ServerCommunicationManager> list = serverCommunicationManagers
					.valuesAsShallowCopy();
			for (ServerCommunicationManager serverCommunicationManager : list) {
				serverConnectionConfigs.add(serverCommunicationManager
						.getServerConnectionConfig());
			}
		}
		for (ServerConnectionConfig serverConnectionConfig : serverConnectionConfigs) {
			// Exact, case-sensitive comparison. Every config must have a non-null server name, or
			// this throws NullPointerException.
			if (serverConnectionConfig.getServerName().equals(alias)) {
				return false;
			}
		}
		// if the alias is unused return true
		return true;
	}

	/**
	 * adds ServerCommunicationManager to registry and triggers communication
	 * manager added event
	 *
	 * @param serverCommunicationManager
	 *            the server communication manager to add
	 */
	public void addServerCommunicationManager(
			ServerCommunicationManager serverCommunicationManager) {
		// Stored under the manager's server reference. Listeners hear of the addition only after
		// the manager is in the map.
		serverCommunicationManagers.put(serverCommunicationManager);
		notifyCommunicationManagerAdded(serverCommunicationManager);
	}

	/**
	 * removes ServerCommunicationManager from registry and triggers
	 * communication manager removal event
	 *
	 * @param serverCommunicationManager
	 *            the server communication manager to remove
	 */
	public void removeServerCommunicationManager(
			ServerCommunicationManager serverCommunicationManager) {
		// close down server communication manager before removal
		serverCommunicationManager.close();
		// Listeners hear of the removal only after the manager is closed and out of the map. They
		// never see a removed manager that is still registered.
		serverCommunicationManager.resetSessionEstablishmentListeners();
		serverCommunicationManagers.remove(serverCommunicationManager);
		notifyCommunicationManagerRemoved(serverCommunicationManager);
	}

	/**
	 * checks if the registry contains the given server communication manager.
	 *
	 * @param serverCommunicationManager
	 *            the serverCommunicationmanager to check
	 * @return true, if the registry contains the given server communicationm
	 *         manager
	 */
	public boolean containsServerCommunicationManager(
			ServerCommunicationManager serverCommunicationManager) {
		return serverCommunicationManagers.contains(serverCommunicationManager);
	}

	/**
	 * Closes down the server communication mangers and removes them from the
	 * registry.
	 */
	public void clearServerCommunicationManagers() {
		// Iterates a copy, because each removal changes the map being walked.
		List<ServerCommunicationManager> localServerCommunicationManagers = getServerCommunicationManagers();
		for (ServerCommunicationManager serverCommunicationManager : localServerCommunicationManagers) {
			removeServerCommunicationManager(serverCommunicationManager);
		}
	}

	public boolean hasServerCommunicationManagers() {
		return !this.serverCommunicationManagers.isEmpty();
	}

	/**
	 * See {@link #createServerCommunicationManager(ServerConnectionConfig)}.
	 * Use in case of synchronization of dashboards on startup.
	 *
	 * @param serverConnectionConfigs
	 *            the server connection configs used to configure the
	 *            communication interfaces
	 */
	public void createServerCommunicationManagers(
			Collection<ServerConnectionConfig> serverConnectionConfigs) {
		// A config whose address and port match a registered manager is skipped with a warning.
		// This includes a manager added earlier in this same loop. The manager built for a skipped
		// config is dropped.
		for (ServerConnectionConfig serverConnectionConfig : serverConnectionConfigs) {
			// Built before the duplicate check, so the shared session manager exists even if
			// nothing gets registered.
			ServerCommunicationManager serverCommunicationManager =
					createServerCommunicationManager(serverConnectionConfig);

			// check if server manger is valid
			// = there is no other server with same server address and server
			// port already registered
			String serverAddress = serverConnectionConfig.getServerAddress();
			int serverPort = serverConnectionConfig.getServerPort();

			ServerCommunicationManager comManagerWithSameAddressAndPort = null;
			comManagerWithSameAddressAndPort = getCommunicationManager(
					serverAddress, serverPort);

			// if there is no registered server
			if (comManagerWithSameAddressAndPort == null) {

				// register server
				addServerCommunicationManager(serverCommunicationManager);

			} else {

				// There is another server with the same address and port
				// registered. Inform the user about them.
				logger.warning(TextUtils.merge(
						"Duplicate server connection config ''{0}'' is ignored. It has the same address and port as ''{1}''", //$NON-NLS-1$
						new Object[] { serverCommunicationManager.getAlias(),
								comManagerWithSameAddressAndPort.getAlias() }));
			}
		}
	}

	public ServerCommunicationManager getCommunicationManager(String address,
			int serverPort) {
		// Linear search using isServerFor. The first match in map order wins.
		return serverCommunicationManagers.get(address, serverPort);
	}

	public CommunicationManagerInterface getCommunicationManager(
			AbstractSourceReference sourceReference) {
		// Any reference that is not a ServerReference, including null, maps to the local manager.
		// An unregistered ServerReference yields null.
		if (sourceReference instanceof ServerReference) {
			// server
			return serverCommunicationManagers.get(sourceReference);
		} else {
			// local
			return localCommunicationManager;
		}
	}

	public CommunicationManagerInterface getCommunicationManager(
			DashboardLocation dashboardLocation) {
		// A null location yields null, not the local manager.
		if (dashboardLocation == null) {
			return null;
		}
		AbstractSourceReference sourceReference = AbstractSourceReference
				.createFromLocation(dashboardLocation);
		return getCommunicationManager(sourceReference);
	}

	public void performAutoConnect() {
		// Iterates a copy, so connect and its callbacks may change the registry.
		List<ServerCommunicationManager> managers = new ArrayList<ServerCommunicationManager>(
				serverCommunicationManagers.valuesAsShallowCopy());
		for (ServerCommunicationManager serverCommunicationManager : managers) {
			if (serverCommunicationManager.isAutoConnect()) {
				serverCommunicationManager.connect();
			}
		}
	}

	// sessionManager

	/** @return the current sessionManager */
	public SessionManager getClientSessionManager() {
		// Created once and reused. The logging listener and the start happen only on first
		// creation.
		if (clientSessionManager == null) {
			// create session manager
			CommunicationSetup communicationSetup = new CommunicationSetup();

			// SSL
			// TODO: this should not be static... what if the client without
			// keystore should use a custom keystore for some reason?
			String sslKeystoreFile = ClientConfig.directoryRoot
					+ File.separator + SSLConfiguration.DEFAULT_SSL_KEYSTORE;
			communicationSetup.setSslKeystoreFile(sslKeystoreFile);

			communicationSetup.setSslKeystorePass("KEYSTORE_PASSWORD");

			communicationSetup.setMode(Mode.Active);

			clientSessionManager = CommunicationControl
					.createSessionManager(communicationSetup);
			clientSessionManager.setSessionChecker(null);
			clientSessionManager
					.addSessionManagerListener(new SessionManagerListenerAdapter() {
						// Running total of sessions initialized since creation, used only in log
						// messages. It is never decremented, so it is not a count of open
						// sessions.
						private int nrOfSessions;

						@Override
						public void initializeSession(Session session)
								throws IOException {
							nrOfSessions++;
							// Checked first, so the message array is built only when FINE is
							// enabled.
							if (logger.isLoggable(Level.FINE)) {
								logger.log(
										Level.FINE,
										TextUtils
												.merge("Adding new client-server session ({0}) to {1} [session={2}]",
														new Object[] {
																Integer.valueOf(nrOfSessions),
																session.getConnectionConfig()
																		.getRemoteHost(),
																session }));
							}
						}
					});
			// Started only after the listener is attached, so the first session is counted too.
			CommunicationControl.startSessionManager(clientSessionManager);
		}
		return clientSessionManager;
	}

	public Collection<CommunicationManagerInterface> getCommunicationManagers() {
		// A set with no defined order. It always holds the local manager plus every registered
		// server manager.
		Collection<CommunicationManagerInterface> communicationManagers = new HashSet<CommunicationManagerInterface>();

		communicationManagers.addAll(serverCommunicationManagers
				.valuesAsShallowCopy());
		communicationManagers.add(localCommunicationManager);

		return communicationManagers;
	}

	/**
	 * Asks where the session lives: the offline store first, then each connected server, and
	 * waits for each answer.
	 */
	public StoredSessionMetaData resolveMetaData(StoredSessionReference sessionReference) {
		List<CommunicationManagerInterface> communicationManagers = new ArrayList<CommunicationManagerInterface>(serverCommunicationManagers.valuesAsShallowCopy());
		communicationManagers.add(0, localCommunicationManager);
		for (CommunicationManagerInterface communicationManager : communicationManagers) {
			if (communicationManager.isConnected()) {
				final BlockingSessionMetaDataReceiver answer = new BlockingSessionMetaDataReceiver();
				communicationManager.getSessionMetaData(new CallListener<StoredSessionMetaData>() {
					public void handleCancel(StoredSessionMetaData result) {
						answer.sessionMetaDataReceived(null);
					}

					public void handleError(Throwable error) {
						answer.sessionMetaDataReceived(null);
					}

					public void handleReturnValue(StoredSessionMetaData result) {
						answer.sessionMetaDataReceived(result);
					}

					public boolean showInDialog() {
						return false;
					}
				}, sessionReference, false);
				StoredSessionMetaData metaData = answer.getReceivedSessionMetaData();
				if (metaData != null) {
					return metaData;
				}
			}
		}
		return null;
	}

	/**
	 * Adds all servers from the given preferences list to the Client.
	 *
	 * @param serverPreferencesSets
	 * @return true if the server connection configuration has changed and
	 *         needs to be saved
	 */
	public boolean synchronizeServerCommunicationManagers(
			List<ServerPreferencesSet> serverPreferencesSets) {
		// Defaults to storing each preferences set on its manager.
		return synchronizeServerCommunicationManagers(serverPreferencesSets,
				true);
	}

	/**
	 * Synchronizes the registered servers with the given preferences list:
	 * servers not in the list are removed, missing ones are added and changed
	 * connection configs are applied.
	 *
	 * @param serverPreferencesSets
	 * @param applyPreferencesSets
	 * @return true if the server connection configuration has changed and
	 *         needs to be saved
	 */
	public boolean synchronizeServerCommunicationManagers(
			List<ServerPreferencesSet> serverPreferencesSets,
			boolean applyPreferencesSets) {
		boolean saveConnectionConfig = false;

		// A null list counts as empty, which removes every registered server.
		if (serverPreferencesSets == null) {
			serverPreferencesSets = new ArrayList<ServerPreferencesSet>(0);
		}

		// delete any server communication manager which is not present in
		// the preference list
		List<ServerCommunicationManager> serversToDelete = new ArrayList<ServerCommunicationManager>(0);
		for (ServerCommunicationManager serverCommunicationManager : serverCommunicationManagers
				.valuesAsShallowCopy()) {
			boolean isContained = false;
			for (ServerPreferencesSet serverPreferencesSet : serverPreferencesSets) {
				// Identity comparison: only the exact manager instance held by a preferences set
				// keeps a server registered.
				if (serverPreferencesSet.getServerCommunicationManager() == serverCommunicationManager) {

					isContained = true;
					break;
				}
			}

			if (!isContained) {
				serversToDelete.add(serverCommunicationManager);
			}
		}

		// Removal happens after the scan, so the decision loop never sees the map change.
		if (!serversToDelete.isEmpty()) {
			for (ServerCommunicationManager serverToDelete : serversToDelete) {
				removeServerCommunicationManager(serverToDelete);
			}
			saveConnectionConfig = true;
		}

		// add missing servers from the list and synch
		for (ServerPreferencesSet serverPreferencesSet : serverPreferencesSets) {
			ServerCommunicationManager serverCommunicationManager = serverPreferencesSet
					.getServerCommunicationManager();
			ServerConnectionConfig newServerConnectionConfig = serverPreferencesSet
					.getServerConnectionConfig();

			// if the server config has some changes, then
			// update it and save it
			if (newServerConnectionConfig.isDirty()) {
				serverCommunicationManager
						.setServerConnectionConfig(newServerConnectionConfig);
				saveConnectionConfig = true;
			}

			boolean isContained = containsServerCommunicationManager(serverCommunicationManager);
			// if it was not there anyway, then add it
			if (!isContained) {
				addServerCommunicationManager(serverCommunicationManager);
				saveConnectionConfig = true;
			}
			// update the preferences set
			if (applyPreferencesSets) {
				serverCommunicationManager
						.setServerPreferencesSet(serverPreferencesSet);
			}

			// A connected manager with a suppressed default dashboard shows it now and clears the
			// flag. A disconnected one keeps the flag for later.
			boolean connected = serverCommunicationManager.isConnected();
			boolean defaultDashboardSupressed = serverCommunicationManager
					.isDefaultDashboardSupressed();
			if (connected && defaultDashboardSupressed) {
				serverCommunicationManager.showDefaultDashboardConfiguration();
				serverCommunicationManager.setSupressDefaultDashboard(false);
			}
		}
		// True if any server was removed, any server was added, or any config was dirty.
		return saveConnectionConfig;
	}

	/**
	 * Order: first all managers, local included, are closed; then the session manager is shut
	 * down; then the tunnel.
	 */
	public void close() {
		// close the communcation managers
		Collection<CommunicationManagerInterface> communicationManagers = getCommunicationManagers();
		Iterator<CommunicationManagerInterface> iterator = communicationManagers
				.iterator();
		while (iterator.hasNext()) {
			CommunicationManagerInterface communicationManager = iterator
					.next();
			communicationManager.close();

		}
		try {
			CommunicationControl.shutdownSessionManager(clientSessionManager);
		} catch (IOException e) {
			// A failed session manager shutdown is only logged, so the tunnel shutdown still runs.
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "error while shutting down session manager: " + e.getMessage(), e); //$NON-NLS-1$
			}
		}
		Tunnel.shutdownnow();
	}

	/**
	 * Replaces the old with the new server reference in the internal map that
	 * holds the communication managers and their associated server references.
	 *
	 * @param oldServerReference
	 *            the stored old server reference
	 * @param newServerReference
	 *            the new server reference
	 * @return true, if the old reference has been successfully replaced by the
	 *         new. Is false if the old server reference was not present.
	 */
	public boolean replaceServerReference(ServerReference oldServerReference,
			ServerReference newServerReference) {

		// Only the map key changes; the manager object stays as it is.
		return serverCommunicationManagers.replace(oldServerReference,
				newServerReference);
	}

	/**
	 * Gets a list of all source references as an immediate operation. The list
	 * holds all names of currently registered server communication managers and
	 * the local source reference. The server communication managers' source
	 * references are not fetched but created from the server name.
	 *
	 * @return a list of all source references as an immediate operation
	 */
	public List<AbstractSourceReference> getSourceReferences() {

		List<AbstractSourceReference> sourceReferences = new ArrayList<AbstractSourceReference>();
		// The local reference always comes first. Server references follow in map order, built
		// from names; configs without a name are skipped.
		sourceReferences.add(LocalSourceReference.getInstance());

		// create a server reference from the name of each managed server
		List<ServerConnectionConfig> serverConnectionConfigs = getServerConnectionConfigs();
		for (ServerConnectionConfig serverConnectionConfig : serverConnectionConfigs) {
			String name = serverConnectionConfig.getServerName();
			if (name != null) {
				sourceReferences.add(ServerReference.createFromName(name));
			}
		}
		return sourceReferences;
	}

	/**
	 * Fetches the session references of the source reference.
	 *
	 * @param sourceReference
	 *            whose session references are to be fetched
	 * @param callback
	 *            to signal the loaded session references or fault
	 */
	public void getSessionReferences(
			AbstractSourceReference sourceReference,
			final GetSessionReferencesCallback callback) {

		// Reported as invalid here. Otherwise getCommunicationManager would map null to the local
		// manager.
		if (sourceReference == null) {
			callback.handleIvalidSourceReference();
			return;
		}

		// resolve variable source reference
		if (sourceReference instanceof AbstractSourceReferenceVariable) {
			// Resolved once to its current value. A null value then resolves to the local manager,
			// because only a ServerReference selects a server.
			AbstractSourceReferenceVariable sourceReferenceVariable = (AbstractSourceReferenceVariable) sourceReference;
			sourceReference = sourceReferenceVariable.getValue();
		}

		// get communication manager from registry and remotely execute the
		// request for session references
		final CommunicationManagerInterface communicationManager = getCommunicationManager(sourceReference);

		// Null only happens for a ServerReference with no registered manager.
		if (communicationManager == null) {
			callback.handleIvalidSourceReference();
			return;
		}

		if (communicationManager.isConnected()) {
			loadSessionsReferences(communicationManager, callback);
		} else {
			// establish connection asynchronously

			SessionEstablishmentListener sessionEstablishmentListener = new SessionEstablishmentAdapter() {

				@Override
				public void notifyEstablishmentSuccessful(ConnectEvent event,
						Session session) {
					// remotely load the sessions on server
					loadSessionsReferences(communicationManager, callback);

					removeListener();
				}

				@Override
				public void notifyAlreadyEstablished(ConnectEvent event,
						Session session) {
					loadSessionsReferences(communicationManager, callback);

					removeListener();
				}

				@Override
				public void notifyEstablishmentCanceled(ConnectEvent event) {
					// return empty list
					callback.handleSessionReferences(EMPTY_SESSION_REFERENCE_LIST);

					removeListener();
				}

				@Override
				public void notifyEstablishmentClosed(Session session) {
					// return empty list
					callback.handleSessionReferences(EMPTY_SESSION_REFERENCE_LIST);

					removeListener();
				}

				@Override
				public void notifyEstablishmentFailed(ConnectEvent event,
						Throwable t) {
					// return empty list
					callback.handleSessionReferences(EMPTY_SESSION_REFERENCE_LIST);

					removeListener();
				}

				private void removeListener() {
					communicationManager
							.removeSessionEstablishmentListener(this);
				}
			};

			// Added before connect, so an outcome reported during connect is not missed.
			communicationManager
					.addSessionEstablishmentListener(sessionEstablishmentListener);
			communicationManager
					.connect(new ConnectEvent(
							ConnectEvent.ConnectEventTrigger.Background));
		}
	}

	private void loadSessionsReferences(
			final CommunicationManagerInterface communicationManager,
			final GetSessionReferencesCallback callback) {
		// A return value reaches the callback. An error or cancel gets
		// DefaultCallListener's default handling and then an empty list.
		if (communicationManager != null) {

			// remotely load the sessions on server
			final CallListener<List<SessionReference>> callListener = new DefaultCallListener<List<SessionReference>>() {
				@Override
				public void handleReturnValue(
						List<SessionReference> sessionReferences) {
					callback.handleSessionReferences(sessionReferences);
				}

				@Override
				public void handleError(Throwable error) {
					super.handleError(error);
					callback.handleSessionReferences(EMPTY_SESSION_REFERENCE_LIST);
				}

				@Override
				public void handleCancel(List<SessionReference> result) {
					super.handleCancel(result);
					callback.handleSessionReferences(EMPTY_SESSION_REFERENCE_LIST);
				}
			};
			communicationManager.getSessionReferences(callListener, true);
		}
	}

	/**
	 * The callback given as parameter for the method
	 * {@link CommunicationRegistry#getSessionReferences(AbstractSourceReference, GetSessionReferencesCallback)}
	 */
	public interface GetSessionReferencesCallback {

		void handleIvalidSourceReference();

		void handleSessionReferences(List<SessionReference> sessionReferences);

	}

	/**
	 * Loads session references for each source reference of the dashboard and
	 * its portlets. The result is a map which associates each loaded source
	 * reference with the list of its session references. If a source reference
	 * is not present in the map no session references could be fetched for it.
	 *
	 * @param callback
	 *            to signal the loaded session references for each source
	 *            reference
	 * @param dashboardConfig
	 *            the dashboard whose source references are used
	 */
	public void getSourceSessionReferences(
			final GetSourceSessionReferencesCallback callback,
			DashboardConfig dashboardConfig) {
		SourceSessionReferencesLoader loader = new SourceSessionReferencesLoader();
		loader.load(callback, dashboardConfig);
	}

	/**
	 * Loads the source reference associated session references.
	 */
	private class SourceSessionReferencesLoader {

		/**
		 * One entry per answered reference. References reported invalid get no entry.
		 */
		final Map<AbstractSourceReference, List<SessionReference>> sourceSessionReferences = new HashMap<AbstractSourceReference, List<SessionReference>>();

		/**
		 * Counts answered references, both valid and invalid. Completion is signalled when it
		 * reaches the number of distinct references.
		 */
		private int handleCounter = 0;

		public void load(GetSourceSessionReferencesCallback callback,
				DashboardConfig dashboardConfig) {
			// A null dashboard returns without ever invoking the callback.
			if (dashboardConfig != null) {
				List<AbstractSourceReference> sourceReferences = new ArrayList<AbstractSourceReference>();

				AbstractSourceReference dashboardSourceReference = dashboardConfig
						.getSourceReference();
				// The dashboard's own reference comes first. Portlet references are added only if
				// not already present (equals), so each distinct reference is queried once. A null
				// reference is still queried and counts as invalid.
				sourceReferences.add(dashboardSourceReference);

				List<PortletConfig<?>> portletConfigs = dashboardConfig
						.getPortletConfigs();
				for (PortletConfig<?> portletConfig : portletConfigs) {
					AbstractSourceReference portletSourceReference = portletConfig
							.getSourceReference();
					if (!sourceReferences.contains(portletSourceReference)) {
						sourceReferences.add(portletSourceReference);
					}
				}
				load(callback, sourceReferences);
			}
		}

		private void load(final GetSourceSessionReferencesCallback callback,
				List<AbstractSourceReference> sourceReferences) {
			// Example: dashboard on server A, portlets on A and on local. That gives two distinct
			// references, so the final callback fires on the second answer.
			for (final AbstractSourceReference sourceReference : sourceReferences) {
				GetSessionReferencesCallback getSessionReferencesCallback = new GetSessionReferencesCallback() {

					@Override
					public void handleSessionReferences(
							List<SessionReference> sessionReferences) {
						synchronized (sourceSessionReferences) {
							sourceSessionReferences.put(sourceReference,
									sessionReferences);
						}
						handleCounter++;
						callback();
					}

					@Override
					public void handleIvalidSourceReference() {
						handleCounter++;
						callback();
					}

					private void callback() {
						// Compared against the full list size, so only the last answer passes the
						// map on.
						if (handleCounter >= sourceReferences.size()) {
							// all source references have been handled
							callback.handleSourceSessionReferences(sourceSessionReferences);
						}
					}
				};
				getSessionReferences(sourceReference,
						getSessionReferencesCallback);
			}
		}
	}

	/**
	 * The callback given as parameter to the method
	 * {@link CommunicationRegistry#getSourceSessionReferences(GetSourceSessionReferencesCallback, DashboardConfig)}
	 */
	public interface GetSourceSessionReferencesCallback {

		void handleSourceSessionReferences(
				Map<AbstractSourceReference, List<SessionReference>> sourceSessionReferences);

	}

}
