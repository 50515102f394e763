/*
 * A stand-in for the product's server, for the desktop client's connected jobs. The server is not
 * part of the code (001 holds its shared core only), so this plain program plays its part on
 * 127.0.0.1: it listens with 015's passive session layer, logs the client in on the client's
 * session handshake (one user, password checked; a wrong one is refused as invalid credentials) and
 * reads and answers the client's requests with 001's own request protocols and serializers.
 *
 * What it answers, from its data folder (ServerStandInData) through the code's own classes:
 * - connect: the user's permissions (administrator), the server information, the licence status
 *   (always "no licence": the licence code's not-found state), no default dashboards;
 * - system profiles: list, open the configuration, its state (the client's copy is current), save
 *   (written back to the data folder);
 * - dashboards: list, open, save (written back), storage state;
 * - stored sessions: list, and dashlet requests over a session run through the dashlet's own
 *   request handler with the session store and the analyzers, as the client's offline manager does;
 * - a session's filter choices: the agent groups its system profile configures, the APIs its PurePaths use;
 * - stored sessions: their meta data, an export (the session store's exporter, its file streamed to
 *   the client), no incidents (it has no repository);
 * - recordings: the live sessions of a profile that may start one or record, a recording's start
 *   (a new stored session in the session store, locked if asked) and stop (ServerStandInData);
 * - server settings: the settings of a server with nothing configured (default configurations,
 *   no collectors, no repository, no installed bundles) and its own machine's memory and
 *   processors; settings saved are kept while it runs;
 * - the status line's status (no licence, repository not connected, no nodes and skipped events),
 *   the user's password change (kept while it runs), no bundles to synchronize or fetch, no
 *   classes to browse, byte code to fetch or caches to clear (it has no agents); a repository connection test fails
 *   and no migration is possible (it has no repository); an agent's licence toggle is refused (it
 *   holds no licence: the agent stays unlicensed).
 * - the client's integration calls: the stored session that holds the path of an agent and tag; a
 *   profile's live session is read from the data folder's live/ (ServerStandInData).
 * - the job center: its name, the stand-in's time zone, the records of the tasks its system
 *   profiles configure (it runs none, so none has run) and its executors: the built-in ones
 *   (BaseConstants.builtinTasks) of the kinds asked, shown to the user where the code gives them a
 *   label and description.
 * Other requests the client sends on connecting and on these jobs get what a server with nothing of
 * that kind answers (empty lists, "not available"); a request code not in the table is logged and
 * its connection closed. It records nothing, commands no agents or collectors and holds no licence.
 *
 *   java -cp $CP com.dynatrace.diagnostics.stubs.ServerStandIn DATA_FOLDER PORT [USER PASSWORD]
 * (user and password default to admin / admin)
 */
package com.dynatrace.diagnostics.stubs;

import com.dynatrace.diagnostics.client.domain.session.NonSecureFileSession;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentToggleLicenseActionRequest;
import com.dynatrace.diagnostics.sdk.core.BrowseResponseInfo;
import com.dynatrace.diagnostics.server.interfaces.SessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.BrowseClassesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.ClearCachesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.GetByteCodeRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.GetBundleArchiveRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.SynchronizeBundlesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.TestRepositoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.TestMigrationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.MigrateRepositoryRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.incident.IncidentManagementRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.ChangeUserPasswordRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetPluginsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerStatusInfoRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetExecutorsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetJobRecordsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetJobcenterNameRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetJobcenterTimeZoneRequestProtocol;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.scheduling.api.ExecutorRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskTypeChooserInterface.TaskType;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import java.util.TimeZone;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.ExportSessionRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.GetSessionInfoRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.StartSessionRecordingRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.StopSessionRecordingRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.FindProfilesInRecordingStateRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.FindProfilesWithAgentsRequestProtocol;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.server.shared.SessionExporter;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionRequestInfo;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.server.shared.util.PermissionCheckResult;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.modern.EncodingTools;
import com.dynatrace.diagnostics.util.modern.FileTools;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import com.dynatrace.diagnostics.communication.tcp.CommunicationControl;
import com.dynatrace.diagnostics.communication.tcp.CommunicationSetup;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ManagedConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.core.Mode;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionInitializerAdapter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.communication.tcp.session.SessionRequestDetails;
import com.dynatrace.diagnostics.core.common.ClientServerCachedSerializersHandler;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.global.PlatformInformation;
import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.dynatrace.diagnostics.sdk.MemoryCategory;
import com.dynatrace.diagnostics.sdk.communication.RequestReader;
import com.dynatrace.diagnostics.sdk.communication.SessionRequestHandler;
import com.dynatrace.diagnostics.sdk.communication.SessionRequestHandlerFactory;
import com.dynatrace.diagnostics.sdk.communication.SessionRequestListener;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.LoginCredentials;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandler;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.DeleteDashboardConfigurationProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetAvailableDashboardConfigurationsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetAvailableDashboardInfosRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetDashboardConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetDashboardConfigurationStorageStateRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetDefaultDashboardConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.PortletRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.StoreDashboardConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.license.GetLicenseStatusRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetAvailableApisRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerInformationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerUserPermissionsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetSessionReferencesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetAgentGroupsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetAllSystemprofilesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemProfileResponse;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemProfilesResponse;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemprofileRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemprofilesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemProfileStateResponse;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemprofileStateRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.StoreSystemprofileRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.FindProfilesForPathSpecRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.GetInstalledBundlesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.GetSiteBundleInstallStatesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.SetRepositoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sensors.GetInstrumentationGlobalRulesetsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetRepositoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerCertificateTextRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerCollectorConfigurationsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerMemoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerUserPermissionConfigRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.SetServerCollectorConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.SetServerConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.SetServerMemoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.GetStoredSessionStatusRequestProtocol;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.ClientServerConfig;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.SystemProfileState;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol30;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.chartprocessing.StoredSessionChartProcessor;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFactory;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.PortletRequestInfo;
import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionMapping;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.security.UserRoleSystemMapping;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.TempFileProvider;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerStandIn implements AutoCloseable {

	private static final Logger logger = Logger.getLogger(ServerStandIn.class.getName());

	public static final String NAME = "ServerStandIn";

	/** The login response codes of the client/server protocol. */
	private static final int LOGIN_OK = 0;
	private static final int LOGIN_INVALID_CREDENTIALS = 3;

	private final ServerStandInData data;
	private final String user;
	/** The MD5 hash of the user's password, as the client sends a new password. */
	private byte[] passwordHash;
	private final Map<Integer, ClientServerRequestHandler<?, ?>> handlers = new HashMap<Integer, ClientServerRequestHandler<?, ?>>();
	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, NAME + " request");
		thread.setDaemon(true);
		return thread;
	});
	private SessionManager sessionManager;
	/** The folders of the sessions exported while it runs, deleted when it closes. */
	private final List<File> exports = new CopyOnWriteArrayList<File>();
	private ServerConfig serverConfig = serverConfig();
	private ServerMemoryConfig memoryConfig = memoryConfig();
	private CollectorConfigurations collectorConfigs = new CollectorConfigurations();
	private RepositoryConfig repositoryConfig = new ClientRepositoryConfig();

	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 4) {
			System.err.println("usage: " + ServerStandIn.class.getName() + " DATA_FOLDER PORT [USER PASSWORD]");
			System.exit(2);
		}
		// the server's key store, in the data folder's conf folder, keeps the passwords of saved settings
		new File(args[0], "conf").mkdirs();
		ServerKeyStore.createInstance(args[0]);
		ServerStandIn server = new ServerStandIn(new File(args[0]), args.length == 4 ? args[2] : "admin", args.length == 4 ? args[3] : "admin");
		server.start(Integer.parseInt(args[1]));
		System.out.println(NAME + " listens on 127.0.0.1:" + args[1] + " with data folder " + new File(args[0]).getAbsolutePath());
	}

	public ServerStandIn(File dataFolder, String user, String password) throws Exception {
		this.data = new ServerStandInData(dataFolder);
		this.user = user;
		this.passwordHash = EncodingTools.generateMD5Hash(password, "UTF-8");
		// the dashlet types the portlet requests name
		PortletTypeRegistry.getInstance();
		registerAnswers();
	}

	/** Listens on 127.0.0.1 at the port; a port it cannot bind closes it with an IOException. */
	public void start(int port) throws IOException {
		CommunicationSetup setup = new CommunicationSetup(NAME);
		setup.setMode(Mode.Passive);
		setup.setPlainConnectorEnabled(true);
		setup.setPlainListenAddress("127.0.0.1");
		setup.setPlainListenPort(port);
		sessionManager = CommunicationControl.createSessionManager(setup);
		sessionManager.setSessionInitializer(new Handshaker());
		CommunicationControl.startSessionManager(sessionManager);
		if (!((ManagedConnectionManager) sessionManager.getConnectionManager()).getPassiveConnector().isListening()) {
			close();
			throw new IOException(NAME + " cannot listen on 127.0.0.1:" + port);
		}
	}

	@Override
	public void close() throws IOException {
		if (sessionManager != null) {
			CommunicationControl.shutdownSessionManager(sessionManager);
		}
		executor.shutdownNow();
		for (File export : exports) {
			FileTools.deleteDirectory(export);
		}
		data.close();
	}

	// ---- the requests and their answers

	private void registerAnswers() {
		// connect
		answer(new GetServerUserPermissionsRequestProtocol(), request -> userPermissions());
		answer(new GetServerInformationRequestProtocol(), request -> serverInformation());
		answer(new GetLicenseStatusRequestProtocol(), request -> data.getLicenseResult());
		answer(new GetDefaultDashboardConfigurationRequestProtocol(), request -> new ArrayList<>());
		// system profiles
		answer(new GetAllSystemprofilesRequestProtocol(), request -> profiles(data.getSystemProfiles()));
		answer(new GetSystemprofilesRequestProtocol(), request -> {
			List<ApplicationConfig> profiles = new ArrayList<ApplicationConfig>();
			for (SessionReference reference : request.getValue1()) {
				profiles.add(data.getSystemProfile(reference));
			}
			return profiles(profiles);
		});
		answer(new GetSystemprofileRequestProtocol(), request -> {
			GetSystemProfileResponse response = new GetSystemProfileResponse(data.getSystemProfile(request.getValue1()));
			response.overflownBtNames = new HashSet<String>();
			return response;
		});
		answer(new GetSystemprofileStateRequestProtocol(), request -> {
			// the client's copy is current: profiles change here only through the client's saves
			GetSystemProfileStateResponse response = new GetSystemProfileStateResponse(new SystemProfileState(SystemProfileState.OK, null, new HashSet<String>()));
			response.overflownBtNames = new HashSet<String>();
			return response;
		});
		answer(new GetAgentGroupsRequestProtocol(), request -> {
			// the agent groups that the session's system profile configures: the named ones, all when none are named
			ApplicationConfig profile = data.getSystemProfile(request.getValue1());
			if (profile == null) {
				return new ArrayList<AgentGroupReference>();
			}
			return request.getValue2() == null ? profile.getAgentGroups() : profile.getAgentGroups(request.getValue2());
		});
		answer(new StoreSystemprofileRequestProtocol(), request -> {
			if (request.errorOccurred || request.systemProfile == null) {
				return Integer.valueOf(-1);
			}
			data.storeSystemProfile(request.systemProfile);
			return Integer.valueOf(0);
		});
		// dashboards
		answer(new GetAvailableDashboardInfosRequestProtocol(), request -> data.getDashboardInfos());
		answer(new GetAvailableDashboardConfigurationsRequestProtocol(), request -> data.getDashboards());
		answer(new GetDashboardConfigurationRequestProtocol(), request -> data.getDashboard(request));
		answer(new StoreDashboardConfigurationRequestProtocol(), request -> Boolean.valueOf(data.storeDashboard(request.getValue1(), request.getValue2())));
		answer(new DeleteDashboardConfigurationProtocol(), request -> Boolean.valueOf(data.deleteDashboards(request)));
		answer(new GetDashboardConfigurationStorageStateRequestProtocol(), request -> Integer.valueOf(0));
		// stored sessions and the dashlets over them
		answer(new GetSessionReferencesRequestProtocol(), request -> data.getSessionReferences(request.getSessionType(), request.getStoredSessionType()));
		answer(new PortletRequestProtocol(), (request, progressInfo) -> portletResponse(request, progressInfo));
		answer(new GetAvailableApisRequestProtocol(), request -> {
			// the APIs that the session's PurePaths use
			PurePathSessionInterface session = data.getPurePathSession(request);
			return session == null ? new ArrayList<String>() : session.getApiCollection();
		});
		answer(new GetStoredSessionStatusRequestProtocol(), request -> {
			// the store counts the sessions it has read from its folder
			data.getSessionStore().synchronizeWithDisk(null, null);
			return data.getSessionStore().getStatistics(false);
		});
		// server settings: a server with nothing configured; changes are kept while it runs
		answer(new GetServerConfigurationRequestProtocol(), request -> serverConfig);
		answer(new SetServerConfigurationRequestProtocol(), request -> {
			serverConfig = request;
			return WriteConfigResult.Successful;
		});
		answer(new GetServerMemoryConfigurationRequestProtocol(), request -> memoryConfig);
		answer(new SetServerMemoryConfigurationRequestProtocol(), request -> {
			memoryConfig = request;
			return null;
		});
		answer(new GetServerCollectorConfigurationsRequestProtocol(), request -> collectorConfigs);
		answer(new SetServerCollectorConfigurationRequestProtocol(), request -> {
			collectorConfigs = request;
			return null;
		});
		answer(new GetRepositoryConfigurationRequestProtocol(), request -> repositoryConfig);
		answer(new SetRepositoryConfigurationRequestProtocol(), request -> {
			repositoryConfig = request;
			return null;
		});
		answer(new GetServerUserPermissionConfigRequestProtocol(), request -> userPermissionConfig());
		answer(new GetInstrumentationGlobalRulesetsRequestProtocol(), request -> new ArrayList<>());
		answer(new GetInstalledBundlesRequestProtocol(), request -> new BundleDesc[0]);
		answer(new GetSiteBundleInstallStatesRequestProtocol(), request -> new BundleInstallState[0]);
		answer(new GetServerCertificateTextRequestProtocol(), request -> Tuple.New(NAME, ""));
		answer(new GetPluginsRequestProtocol(), request -> new ArrayList<PluginTypeConfig>());
		answer(new TestRepositoryConfigurationRequestProtocol(), request -> {
			PermissionCheckResult connectivity = new PermissionCheckResult(PermissionCheckResult.PermissionType.CONNECTIVITY, request.getDBMS());
			connectivity.setResult(RepositoryStateInfo.UNABLE_TO_CONNECT);
			connectivity.setRemark(NAME + " has no repository to connect to");
			return Collections.singletonList(connectivity);
		});
		// it has no repository: none to migrate from
		answer(new TestMigrationRequestProtocol(), request -> Boolean.FALSE);
		answer(new MigrateRepositoryRequestProtocol(), request -> Boolean.FALSE);
		// status line, stored sessions, incidents
		answer(new GetServerStatusInfoRequestProtocol(), request -> statusInfo());
		answer(new GetSessionInfoRequestProtocol(), request -> data.getSessionStore().getFileSession((StoredSessionReference) request).getSessionMetaData());
		answer(new IncidentManagementRequestProtocol(), request -> new ArrayList<IncidentManagementRecord>());
		answer(new ExportSessionRequestProtocol(), (request, progressInfo) -> export(request, progressInfo));
		// password, bundles, classes
		answer(new ChangeUserPasswordRequestProtocol(), request -> changePassword(request.getValue1(), request.getValue2()));
		answer(new SynchronizeBundlesRequestProtocol(), request -> new BundleDesc[0]);
		answer(new GetBundleArchiveRequestProtocol(), request -> new GetBundleArchiveRequestProtocol.BundleArchiveResponseData(null, false, 0L));
		answer(new BrowseClassesRequestProtocol(), request -> new BrowseResponseInfo());
		answer(new GetByteCodeRequestProtocol(), request -> null);
		// it keeps no class or agent caches: clearing them succeeds with nothing to delete
		answer(new ClearCachesRequestProtocol(), request -> Boolean.TRUE);
		// the client's integration calls: the stored session that holds a path
		answer(new FindProfilesForPathSpecRequestProtocol(), request -> data.findSessionForPath(request.sessionID, request.agentID, request.tagID));
		registerRecordingAnswers();
		registerJobCenterAnswers();
	}

	/** The recordings of a profile's live session, kept by the data folder's session store. */
	private void registerRecordingAnswers() {
		answer(new FindProfilesWithAgentsRequestProtocol(), request -> {
			List<LiveSessionReference> candidates = data.getLiveSessions(request, false);
			if (candidates.isEmpty()) {
				logger.info(NAME + " has no live session of system profile '" + request + "' that may start a recording");
			}
			return candidates;
		});
		answer(new FindProfilesInRecordingStateRequestProtocol(), request -> data.getLiveSessions(request, true));
		answer(new StartSessionRecordingRequestProtocol(), request -> data.startRecording(request.sessionReference, request.sessionName,
				request.sessionDesc, request.isSessionLocked, request.appendTimestamp));
		answer(new StopSessionRecordingRequestProtocol(), request -> data.stopRecording(request.getSessionReference()));
	}

	// ---- the job center: it runs no jobs; its tasks are those its system profiles configure

	private void registerJobCenterAnswers() {
		answer(new GetJobcenterNameRequestProtocol(), request -> NAME);
		answer(new GetJobcenterTimeZoneRequestProtocol(), request -> TimeZone.getDefault());
		answer(new GetJobRecordsRequestProtocol(), request -> jobRecords(request));
		answer(new GetExecutorsRequestProtocol(), request -> executors(request.intValue()));
	}

	/**
	 * The built-in executors of the kinds in the mask (a kind's bit is 1 shifted by its ordinal: 1
	 * tasks, 2 monitors), by id. The user is shown those the code gives a label and description; the
	 * others (plug-in executors, session recording, repository and incident tasks) are hidden.
	 */
	private static List<ExecutorRecord> executors(int mask) {
		Map<String, String[]> texts = new HashMap<String, String[]>();
		texts.put(ClientServerConstants.ID_MEMORY_DUMP_TASK, new String[] { ClientServerConstants.LABEL_MEM_DUMP_TASK, ClientServerConstants.DESCR_MEM_DUMP_TASK });
		texts.put(ClientServerConstants.ID_THREAD_DUMP_TASK, new String[] { ClientServerConstants.LABEL_THREAD_DUMP_TASK, ClientServerConstants.DESCR_THREAD_DUMP_TASK });
		texts.put(ClientServerConstants.ID_SAMPLING_TASK, new String[] { ClientServerConstants.LABEL_SAMPLING_TASK, ClientServerConstants.DESCR_SAMPLING_TASK });
		texts.put(ClientServerConstants.ID_REPORTING_TASK, new String[] { ClientServerConstants.LABEL_REPORTING_TASK, ClientServerConstants.DESCR_REPORTING_TASK });
		List<ExecutorRecord> executors = new ArrayList<ExecutorRecord>();
		for (String id : new TreeSet<String>(BaseConstants.builtinTasks)) {
			TaskType type = ClientServerConstants.ID_MONITOR_PLUGIN_EXECUTOR.equals(id) ? TaskType.monitor : TaskType.task;
			String[] text = texts.get(id);
			if ((mask & (1 << type.ordinal())) != 0) {
				executors.add(new ExecutorRecord(id, text == null ? id : text[0], text == null ? "" : text[1], type.ordinal(), text != null));
			}
		}
		return executors;
	}

	/**
	 * The records of the system profiles' tasks that the filter chooses (by the profile of its
	 * session, schedule ids and kinds), each configured and never run.
	 */
	private List<TaskRecord> jobRecords(TaskRecordFilter filter) throws IOException {
		ApplicationConfig sessionProfile = data.getSystemProfile(filter.getSessionReference());
		List<String> ids = filter.getScheduleIds() == null ? null : Arrays.asList(filter.getScheduleIds());
		List<TaskScheduleInterface.ScheduleType> types = filter.getScheduleTypes() == null ? null : Arrays.asList(filter.getScheduleTypes());
		List<TaskRecord> records = new ArrayList<TaskRecord>();
		for (ApplicationConfig profile : data.getSystemProfiles()) {
			if ((filter.getSessionReference() != null && (sessionProfile == null || !sessionProfile.getName().equals(profile.getName())))
					|| profile.getTaskScheduleContainer() == null) {
				continue;
			}
			for (TaskScheduleReference<?, ?> reference : profile.getTaskScheduleContainer()) {
				TaskSchedule<?, ?> schedule = reference.getDataObjectReadOnly();
				if ((ids != null && !ids.contains(reference.getKeyId())) || (types != null && !types.contains(schedule.getType()))) {
					continue;
				}
				TaskRecord record = new TaskRecord(reference.getKeyId(), profile.getName());
				record.setExecutorId(schedule.getExecutorId());
				record.setDescription(schedule.getDescription());
				record.setTarget(schedule.getTarget());
				record.setScheduleTemplateLabel(schedule.getScheduleReference() == null ? null : schedule.getScheduleReference().getKeyId());
				record.setTimeZoneId(TimeZone.getDefault().getID());
				record.setScheduleType(schedule.getType());
				record.setExecutionStatus(TaskRecord.ExecutionStatus.configured);
				record.setHidden(schedule.isHidden());
				record.setPaused(schedule.isPaused());
				records.add(record);
			}
		}
		return records;
	}

	/** 0 when the old password is the user's; it then becomes the new one. */
	private synchronized Integer changePassword(byte[] oldPasswordHash, byte[] newPasswordHash) {
		if (!Arrays.equals(passwordHash, oldPasswordHash)) {
			logger.info(NAME + " refused a password change: the old password is not the user's");
			return Integer.valueOf(1);
		}
		passwordHash = newPasswordHash;
		return Integer.valueOf(0);
	}

	private synchronized boolean isPassword(String password) {
		return Arrays.equals(passwordHash, EncodingTools.generateMD5Hash(password, "UTF-8"));
	}

	private ServerStatusInfoResponse statusInfo() {
		ServerStatusInfoResponse status = new ServerStatusInfoResponse();
		status.setLicenseInfo(data.getLicenseResult().getState().toString());
		status.setRepositoryStateInfo(RepositoryStateInfo.DISCONNECTED);
		return status;
	}

	/** The session store's exporter writes the sessions into a file of the request's temporary folder. */
	private ExportSessionsResult export(ExportSessionRequestInfo request, ProgressInfoInterface progressInfo) throws Exception {
		List<SessionInterface> sessions = new ArrayList<SessionInterface>();
		for (SessionReference reference : request.getSessionReference()) {
			sessions.add(new NonSecureFileSession(data.getSessionStore().getFileSession((StoredSessionReference) reference)));
		}
		File folder = Files.createTempDirectory(NAME).toFile();
		exports.add(folder);
		return SessionExporter.export(progressInfo, data.getSessionStore(), request.getName(), sessions, request.getExecPathSelector(), folder,
				request.getSessionName(), request.getSessionDescription());
	}

	/** A server with nothing configured: the time series center keeps its default 24 hours. */
	private static ServerConfig serverConfig() {
		ServerConfig config = new ClientServerConfig();
		config.setTimeSeriesBufferSize(24 * 360);
		return config;
	}

	/** The memory of the stand-in's own virtual machine. */
	private static ServerMemoryConfig memoryConfig() {
		Runtime runtime = Runtime.getRuntime();
		return new ServerMemoryConfig((int) (runtime.totalMemory() / (1024 * 1024)), (int) (runtime.maxMemory() / (1024 * 1024)),
				System.getProperty("os.arch").contains("64"), true, false);
	}

	/** The administrators' group, which the one user is in. */
	private UserPermissionConfig userPermissionConfig() {
		UserPermissionConfig config = new UserPermissionConfig(Permission.getBuiltInPermissions());
		UserGroup administrators = new UserGroup("Administrator");
		administrators.setManagementRole(config.getAdministratorRole());
		administrators.addSystemProfileRole(UserRoleSystemMapping.createMappingForAllSystems(config.getAdministratorRole()));
		administrators.addDashboardPermission(DashboardPermissionMapping.createMappingForAllDashboards(DashboardPermissionMapping.DashboardPermission.Read_Write));
		config.addUserGroup(administrators);
		return config;
	}

	private UserPermissionInfo userPermissions() {
		UserPermissionInfo info = new UserPermissionInfo(user);
		info.setUserGroups(userPermissionConfig().getUserGroupList());
		return info;
	}

	private static ServerInformation serverInformation() {
		Runtime runtime = Runtime.getRuntime();
		long physicalMemory = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize() / (1024 * 1024);
		return new ServerInformation(Version.current.toString(), "", PlatformInformation.getCurrentPlatformInformation(), runtime.maxMemory() / (1024 * 1024), 0L, physicalMemory,
				true, true, true, NAME, 1, -1L, MemoryCategory.getDefault(), runtime.availableProcessors(), null, new Date(), new HashMap<String, String>());
	}


	private static GetSystemProfilesResponse profiles(List<ApplicationConfig> profiles) {
		GetSystemProfilesResponse response = new GetSystemProfilesResponse(profiles);
		response.writeOverflownBtNames = true;
		response.profilesAndBTNames = new HashMap<ApplicationConfig, Set<String>>();
		for (ApplicationConfig profile : profiles) {
			response.profilesAndBTNames.put(profile, new HashSet<String>());
		}
		return response;
	}

	/**
	 * Runs a dashlet's request through the dashlet's own request handler, with the session store
	 * and the analyzers as its adapters (as the client's offline manager sets them).
	 */
	private Object portletResponse(PortletRequestInfo request, ProgressInfoInterface progressInfo) {
		if (request == null) {
			return null;
		}
		if (request.getPortletRequestInterface() instanceof AgentToggleLicenseActionRequest && !data.getLicenseResult().isLicenseOk()) {
			// an agent's licence comes from the server's licence, and it holds none: the agent stays unlicensed
			logger.info(NAME + " refused to toggle an agent's licence: it holds no licence");
			return request.getPortletResponseInterface();
		}
		RequestResponseHandlerInterface handler = request.getRequestResponseHandler();
		handler.setAdapter("chartProcessor", new StoredSessionChartProcessor(System::currentTimeMillis, data.getSessionStore()));
		handler.setAdapter("sessionManager", data.getSessionStore());
		handler.setAdapter("analyzerInterface", new AnalyzerTaskHandler(data, data.getSessionStore(), null, null, null, AnalyzerFactory.getInstance()));
		handler.setAdapter("baseServerInterface", data);
		handler.setAdapter("serverInterface", null);
		return handler.handlePortletRequest(progressInfo, request.getPortletTypeInterface(), request.getPortletRequestInterface(),
				request.getPortletResponseInterface());
	}

	// ---- the table of answers

	private interface Answer<REQ, RES> {
		RES answer(REQ request, ProgressInfoInterface progressInfo) throws Exception;
	}

	private interface SimpleAnswer<REQ, RES> {
		RES answer(REQ request) throws Exception;
	}

	private <REQ, RES> void answer(ClientServerRequestProtocol<REQ, RES> protocol, SimpleAnswer<REQ, RES> answer) {
		answer(protocol, (request, progressInfo) -> answer.answer(request));
	}

	@SuppressWarnings("unchecked")
	private <REQ, RES> void answer(ClientServerRequestProtocol<REQ, RES> protocol, Answer<REQ, ?> answer) {
		handlers.put(protocol.getRequestCode(), new ProtocolHandler<REQ, RES>(protocol, (Answer<REQ, RES>) answer));
	}

	/** Reads the request and writes the answer with the request's own protocol. */
	private static final class ProtocolHandler<REQ, RES> implements ClientServerRequestHandler<REQ, RES> {

		private final ClientServerRequestProtocol<REQ, RES> protocol;
		private final Answer<REQ, RES> answer;

		ProtocolHandler(ClientServerRequestProtocol<REQ, RES> protocol, Answer<REQ, RES> answer) {
			this.protocol = protocol;
			this.answer = answer;
		}

		@Override
		public int getRequestCode() {
			return protocol.getRequestCode();
		}

		@Override
		public boolean likesToHandle(DataInputInterface dataInput, ClientServerResolverInterface resolver) {
			return true;
		}

		@Override
		public REQ readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo,
				ClientServerRequestHandlerContext context) throws IOException {
			return protocol.readRequest(dataInput, resolver, progressInfo, context);
		}

		@Override
		public RES execute(REQ request, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws Exception {
			RES response = answer.answer(request, progressInfo);
			progressInfo.done();
			return response;
		}

		@Override
		public void writeResponse(RES response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
				throws IOException {
			protocol.writeResponse(response, dataOutput, emitter, context);
		}
	}

	private final class Handlers implements SessionRequestHandlerFactory<ClientServerRequestHandlerContext, ClientServerEmitterInterface, ClientServerResolverInterface> {

		@Override
		public SessionRequestHandler<?, ?, ClientServerRequestHandlerContext, ClientServerEmitterInterface, ClientServerResolverInterface> getRequestHandler(int requestCode) {
			return handlers.get(requestCode);
		}

		@Override
		public ClientServerRequestHandlerContext createContext() {
			return new ClientServerRequestHandlerContext(new TempFiles());
		}
	}

	/** Serves the client's requests; a code with no answer is logged and its connection closed. */
	private final class Requests extends SessionRequestListener<ClientServerRequestHandlerContext, ClientServerEmitterInterface, ClientServerResolverInterface> {

		Requests() {
			super(executor, new Handlers());
		}

		@Override
		protected void handleUnhandledRequest(RequestReader reader, int requestCode, SessionRequestDetails details) throws Exception {
			logger.warning(NAME + " has no answer to request " + requestCode + "; closing its connection");
			throw new IOException("no answer to request " + requestCode);
		}
	}

	/** Temporary files of one request, deleted when it is answered. */
	private static final class TempFiles implements TempFileProvider {

		private final List<File> files = new ArrayList<File>();

		@Override
		public synchronized File createTempFile() throws IOException {
			return createTmpFile(NAME, ".tmp");
		}

		@Override
		public synchronized File createTmpFile(String prefix, String suffix) throws IOException {
			File file = Files.createTempFile(prefix, suffix).toFile();
			files.add(file);
			return file;
		}

		@Override
		public synchronized File createTempDirectory() throws IOException {
			File dir = Files.createTempDirectory(NAME).toFile();
			files.add(dir);
			return dir;
		}

		@Override
		public synchronized void freeAllTempFiles() {
			for (File file : files) {
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						child.delete();
					}
				}
				file.delete();
			}
			files.clear();
		}
	}

	// ---- the session handshake

	/**
	 * The passive side of the client's handshake (012's ClientServerHandshaker): the client
	 * service's serializers on every service the client uses, the login read and answered, and for
	 * a valid login the user's permissions.
	 */
	private final class Handshaker extends SessionInitializerAdapter {

		@Override
		public boolean doSessionInit(Session session, Connection connection) throws IOException {
			return false;
		}

		@Override
		public boolean handleSessionInit(Session session, Connection connection) throws IOException {
			Version version = session.getSessionCreationInformation().getCommunicationLayerProtocol().getVersion();
			ClientServerProtocol protocol = new ClientServerProtocol30(version);
			@SuppressWarnings("unchecked")
			ClientServerCachedSerializersHandler serializers = new ClientServerCachedSerializersHandler(
					(ClientServerSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface>) ClientServerSerializationFactory.getInstance(),
					version, protocol, null);
			Service clientService = session.getService(ServiceId.Client);
			for (ServiceId id : new ServiceId[] { ServiceId.Client, ServiceId.JobCenter, ServiceId.JobMonitor, ServiceId.SupportArchives }) {
				session.getService(id).addServiceListener(serializers);
			}
			clientService.addServiceListener(new Requests());
			session.getService(ServiceId.JobCenter).addServiceListener(new Requests());

			serializers.notifyPreRequest(connection, clientService);
			LoginCredentials login = protocol.readLoginUserRequest(connection.getDataInput(), (ClientServerResolverInterface) cached(connection).getResolver());
			serializers.notifyPostRequest(connection, clientService);
			boolean valid = user.equalsIgnoreCase(login.getUserName()) && isPassword(login.getPassword());
			protocol.writeLoginUserResponse(connection.getDataOutput(), valid ? LOGIN_OK : LOGIN_INVALID_CREDENTIALS);
			if (valid) {
				serializers.notifyPreRequest(connection, clientService);
				UserPermissionInfo permissions = userPermissions();
				new GetServerUserPermissionsRequestProtocol().writeResponse(permissions, connection.getDataOutput(),
						(ClientServerEmitterInterface) cached(connection).getEmitter(), null);
				serializers.notifyPostRequest(connection, clientService);
				serializers.setUserPermissionInfo(permissions, null);
			} else {
				logger.log(Level.INFO, NAME + " refused the login of user '" + login.getUserName() + "'");
			}
			connection.getDataOutput().flush();
			return valid;
		}

		private com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers<?, ?> cached(Connection connection) {
			return ((CachedSerializersWrapper<?, ?>) connection.getAttributes().get("cachedSerializers")).cachedSerializers;
		}
	}
}
