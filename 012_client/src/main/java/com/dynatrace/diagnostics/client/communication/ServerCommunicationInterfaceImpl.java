/*
 * Turns each client operation into a typed request on an already open Connection and returns the
 * server's answer. Most methods wrap one request and response exchange in an anonymous
 * ShortTermRequest run with executeMute. Longer operations split sending from receiving by
 * overriding writeRequest and readResponse, either in an InternalLongTermRequest run with
 * executeNow or in a ProgressRequest run with execute. All encoding and decoding goes through the
 * static helpers write, read and request, which fetch the emitter and resolver that the connection
 * carries under its cachedSerializers attribute. The only instance state is the cached job center
 * name and the set of locally exported session files, which exportSession fills and streamFile and
 * exportFinished consult. When the system property named by PROPERTY_DEBUG is true, each public
 * method that calls trace logs its own name.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.ProgressMonitorWrapper;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionRuntimeConfig;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.core.datacenter.ImportSessionRequest;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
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
import com.dynatrace.diagnostics.metadata.MetaModule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenter;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoOffsetDelegator;
import com.dynatrace.diagnostics.sdk.dashboard.communication.SimpleProgressInfoStub;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.SystemProfileState;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsRequest;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

import com.dynatrace.diagnostics.server.communication.requestprotocol.sensors.AddOrUpdateInstrumentationGlobalRulesetRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sensors.ApplyInstrumentationGlobalRulesetsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.BrowseAgentsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.CheckBundleResourceAvailabilityRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.CheckFreeSessionDiskspaceRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.ClearSessionRequestProtocol;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.incident.CloseIncidentRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.ConnectOrDisconnectRepositoryRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.ConvertSessionRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.CreateOrDestroySchemaRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.CreateSystemprofileRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.license.DeactivateLicenseRequestProtocol;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.DeleteDashboardConfigurationProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.license.DeleteLicenseKeyFileRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.DeleteMeasurementsAndIncidentsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sensors.DeleteSensorTypeRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.DeleteSessionsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.DeleteSystemprofileInRepositoryRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sensors.ExportSensorTypeRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.FindProfilesForPathSpecRequestObject;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.FindProfilesForPathSpecRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.FindProfilesInRecordingStateRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.FindProfilesWithAgentsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetAgentGroupsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetAgentInfosRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetAllSystemprofilesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.GetApplicationInfoFromRepositoryRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.GetAssemblyForMetaMethodProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetAvailableApisRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetAvailableDashboardInfosRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.bt.GetBTNamesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.GetBundleResourceRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.GetBytecodeForMetaMethodProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.GetCalleeMetaClassesForMetaMethodsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetCurrentServertimeRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetDashboardConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetDashboardConfigurationStorageStateRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetDefaultDashboardConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.GetDefaultMeasuresForNodeInfoRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.GetDefaultMeasuresForRecordRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.GetDynamicMeasuresForSessionRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetFilterParametersRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.GetHierarchyClassesForMetaMethodsProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.GetInstalledBundlesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sensors.GetInstrumentationGlobalRulesetsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.license.GetLicenseStatusRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.GetMeasureCountRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.GetMetaClassesForMetaMethodsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetPluginsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetRepositoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.GetRepositoryStateInfoRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerCertificateTextRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerCollectorConfigurationsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerInformationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerMemoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerUserPermissionConfigRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerUserPermissionsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.GetSessionInfoRequestProtocol;
import com.dynatrace.diagnostics.server.shared.request.GetSessionReferencesRequestData;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetSessionReferencesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.GetSiteBundleInstallStatesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.GetSpecificBundleInstallStatesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.GetStoredSessionStatusRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.GetSupportedMetricsForPathInfosRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.GetSupportedMetricsForRecordRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.GetSupportedMetricsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemProfileStateRequest;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemprofileRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemprofileStateRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.GetSystemprofilesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.HotSensorPlacementRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sensors.ImportSensorTypeRequestProtocol;
import com.dynatrace.diagnostics.core.datacenter.ImportSessionRequestInfo;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.ImportSessionRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.incident.IncidentManagementRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.IsRepositoryInReconnectionRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.IsSystemBundleRequestProtocol;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.ModifyIncidentRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.ModifyStoredSessionRequestProtocol;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.ReAnalyzeSessionRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.ReferenceObjectRenameRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.RenameSessionRequest;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.RenameSessionRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.RestartCollectorsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.SetRepositoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.SetServerCollectorConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.SetServerConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.SetServerMemoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.SetServerUserPermissonConfigRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.ShutdownServerRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.StartEmbeddedCollectorRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.StartSessionRecordingRequest;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.StartSessionRecordingRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.StopCollectorsRequestProtocol;
import com.dynatrace.diagnostics.server.shared.util.StopSessionRecordingRequestInfo;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.StopSessionRecordingRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.StoreDashboardConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.license.StoreLicenseKeyFileRequestProtocol;
import com.dynatrace.diagnostics.server.shared.util.StoreSessionRequestInfo;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.StoreSessionRequestRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.StoreSystemprofileRequest;
import com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles.StoreSystemprofileRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.StreamFileRequestProtocol;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.SendBundleArchiveRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.UninstallBundleArchiveRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.UpdateDeployedPluginsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.TestRepositoryConfigurationRequestProtocol;
import com.dynatrace.diagnostics.server.shared.util.PermissionCheckResult;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.ClearCachesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.BrowseClassesRequestProtocol;
import com.dynatrace.diagnostics.global.BrowseRequestInfo;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.SynchronizeBundlesRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.plugins.GetBundleArchiveRequestProtocol;
import com.dynatrace.diagnostics.server.shared.util.BundleArchiveRequestData;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.Architecture;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.Edition;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.OperatingSystem;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.WindowSystem;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetServerStatusInfoRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.ChangeUserPasswordRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage.ExportSessionRequestProtocol;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionRequestInfo;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataProvider;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentToggleLicenseActionRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentToggleLicenseRequestResponse;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.PortletRequestProtocol;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.PortletRequestInfo;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.TestMigrationRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.repository.MigrateRepositoryRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches.GetByteCodeRequestProtocol;
import java.util.AbstractMap;
import java.util.Arrays;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Communicating with the server via {@link ClientServerProtocol}.
 *
 *
 */
class ServerCommunicationInterfaceImpl implements ServerCommunicationInterface {
	/**
	 * Class-wide logger used by the static initializer, trace, the serializer lookup and
	 * getAssemblyForMetaMethod. Being static, it is shared by every instance.
	 */
	private static Logger log = Logger.getLogger(ServerCommunicationInterfaceImpl.class.getName());
	/**
	 * Name of the server's job center, set by the first getJobCenter call whose name request
	 * completes. While it is null, each getJobCenter call asks the server again. It is an instance
	 * field, so a name fetched over one connection is reused for any later session passed to this
	 * instance.
	 */
	private String cachedJobCenterName;
	/**
	 * Guard handed to each RemoteJobCenter built from the cached name. Its run method throws
	 * IllegalThreadStateException when the current thread is the client's display thread, as
	 * Client.isDisplayThread reports, and returns normally on any other thread.
	 */
	private static class ThreadAccessChecker implements Runnable {
		/**
		 * The thread is tested each time run is called, not when the checker is built. That is why
		 * one shared instance can serve every job center.
		 */
		public void run() {
			if (Client.isDisplayThread())
				throw new IllegalThreadStateException("Invalid thread access: the requested operation is not able to be executed within UI thread");
		}
	}
	/**
	 * A single stateless checker, shared by every RemoteJobCenter that getJobCenter builds once
	 * the name is cached.
	 */
	private static final ThreadAccessChecker THREAD_ACCESS_CHECKER = new ThreadAccessChecker();
	/**
	 * System property key, read only once, when the class initialises, to set DEBUG.
	 */
	private static final String PROPERTY_DEBUG = "com.dynatrace.diagnostics.debugClientServerCommunication";
	/**
	 * Boolean.parseBoolean gives true only for the text true in any letter case. A missing
	 * property (default "false") or any other text leaves tracing off. The value is fixed for the
	 * life of the class, so setting the property later has no effect.
	 */
	private static final boolean DEBUG = Boolean.parseBoolean(System.getProperty(PROPERTY_DEBUG, "false"));
	/**
	 * Message logged once at class load when tracing is on, so a log shows that the per-call lines
	 * below are expected.
	 */
	private static final String PROPERTY_STRING_DEBUG = "Debugging client-server communication is enabled";
	/** Local files that the export request streamed an exported session into; see exportSession. */
	private final Set<File> exportedFiles = Collections.synchronizedSet(new HashSet<File>());
	static {
		// Runs once at class initialisation. Both conditions must hold: the logger must accept
		// INFO, and tracing must be on.
		if (log.isLoggable(Level.INFO) && DEBUG) {
			log.info(PROPERTY_STRING_DEBUG);
		}
	}

	/**
	 * Logs the name of the method that called trace. With tracing off, it costs only the flag
	 * test. With tracing on, each call builds an Exception to capture the current stack.
	 */
	private static void trace() {
		if (DEBUG) {
			// Index 0 of the stack is trace itself and index 1 is its caller. For example,
			// getServerInformation calling trace logs "Calling getServerInformation". The
			// anonymous request bodies never call trace, so only the public entry points appear.
			StackTraceElement[] elements = new Exception().getStackTrace();
			log.info("Calling " + elements[1].getMethodName());
		}
	}

	/**
	 * Reads the serializer pair the connection keeps in its attribute map under the key
	 * cachedSerializers. The value must be a CachedSerializersWrapper. A missing entry is logged
	 * and raised as IllegalArgumentException, and an entry of another type raises
	 * ClassCastException at the cast. Each getResolver or getEmitter call repeats this lookup.
	 */
	@SuppressWarnings("unchecked")
	private static AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> getCachedSerializers(Connection connection) {
		Object attributes = connection.getAttributes().get(
				"cachedSerializers");
		// Every helper fetches the emitter or resolver as a call argument, before the protocol
		// call starts. So a connection without serializers fails before any byte of the request is
		// written or any byte of a response is read.
		if (attributes == null) {
			log.info("*** Unable to find cached serializers on connection: "
					+ connection);
			throw new IllegalArgumentException("Connection " + connection
					+ " doesn't contain cachedSerializers within connection attributes");
		}
		return ((CachedSerializersWrapper) attributes).cachedSerializers;
	}

	/**
	 * Decoder half of the pair. Used by read, by request, and by the few methods that call a
	 * ClientServerProtocol method directly with the raw streams.
	 */
	private static ClientServerResolverInterface getResolver(Connection connection) {
		return getCachedSerializers(connection).getResolver();
	}

	/**
	 * Encoder half of the pair, used by write and request for the request body.
	 */
	private static ClientServerEmitterInterface getEmitter(Connection connection) {
		return getCachedSerializers(connection).getEmitter();
	}

	/** Writes the request code and the request of the given protocol; the caller flushes. */
	private static <Q> void write(ClientServerRequestProtocol<Q, ?> requestProtocol, Q request, Connection connection,
			ProgressInfoInterface progressInfo) throws IOException {
		// progressInfo is passed on to ClientServerProtocol.writeRequest unchanged. importSession
		// is the only caller that passes a non-null one, its copy-phase delegator. Nothing is read
		// here, so the caller must read the answer later on the same connection, in the same
		// order.
		ClientServerProtocol.writeRequest(requestProtocol, request, connection.getDataOutput(), getEmitter(connection), progressInfo);
	}

	/**
	 * Write without progress. Used by the writeRequest bodies of the split requests and by
	 * ModifyIncidentsProgressRequest.
	 */
	private static <Q> void write(ClientServerRequestProtocol<Q, ?> requestProtocol, Q request, Connection connection) throws IOException {
		write(requestProtocol, request, connection, null);
	}

	/**
	 * Reads the answer to a request written earlier with write on the same connection. A fresh
	 * protocol instance of the matching type is enough, which is why each readResponse builds a
	 * new one rather than reusing the writer's instance. No progress object is passed when
	 * reading.
	 */
	private static <R> R read(ClientServerRequestProtocol<?, R> requestProtocol, Connection connection) throws IOException {
		return requestProtocol.readResponse(connection.getDataInput(), getResolver(connection), null);
	}

	/** Writes the request, flushes and reads the response, all on the given connection. */
	private static <Q, R> R request(ClientServerRequestProtocol<Q, R> requestProtocol, Q request, Connection connection,
			ProgressInfoInterface progressInfo) throws IOException {
		// Sends and receives in one call, for exchanges where nothing has to happen between
		// writing the request and reading the answer. The serializer lookup runs twice here, once
		// for the emitter and once for the resolver.
		return ClientServerProtocol.doRequest(requestProtocol, request, connection.getDataOutput(), connection.getDataInput(),
				getEmitter(connection), getResolver(connection), progressInfo);
	}

	/**
	 * Shorthand with no progress. The four-argument form is used by the bundle transfer methods
	 * and by streamFile.
	 */
	private static <Q, R> R request(ClientServerRequestProtocol<Q, R> requestProtocol, Q request, Connection connection) throws IOException {
		return request(requestProtocol, request, connection, null);
	}

	/** The server answers with the measure interface; the client's measures are MeasureReference. */
	@SuppressWarnings("unchecked")
	private static Collection<MeasureReference<?>> measures(Collection<? extends MeasureReferenceInterface<?>> measures) {
		// Relabels the same collection through Collection<?> rather than copying it. An element
		// that is not a MeasureReference fails with ClassCastException only when a caller reads it
		// as one, not here.
		return (Collection<MeasureReference<?>>) (Collection<?>) measures;
	}

	@SuppressWarnings("unchecked")
	private static Collection<MetricGroupReference> metrics(Collection<? extends MetricGroupReferenceInterface> metrics) {
		// Same relabelling for metric groups, used by the getSupportedMetrics methods. Changes to
		// the returned collection are changes to the server's answer object.
		return (Collection<MetricGroupReference>) (Collection<?>) metrics;
	}

	/**
	 * Decides whether file resolves to a path under directory. Both canonical paths are compared,
	 * so '..' segments and links are resolved first. Example: with directory /cache/assembly and a
	 * file named ../x.dll, the file resolves to /cache/x.dll, which does not start with
	 * /cache/assembly/, so the result is false. getCanonicalPath may throw IOException, which
	 * passes to the caller.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String dirPath = directory.getCanonicalPath();
		// Appending the separator stops a sibling such as /cache/assemblyOld/a.dll from passing
		// the prefix test against /cache/assembly. A path that already ends with the separator,
		// such as a root directory, is left as it is.
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	/**
	 * This method calls a dedicated ClientServerProtocol method that takes both raw streams and
	 * the resolver, instead of a request protocol object through the request helper. The first
	 * constructor argument of each ShortTermRequest in this class is its default value; here it is
	 * an empty list.
	 */
	public List<DashboardConfig> getAvailableDashboardConfigurations(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		
		List<DashboardConfig> retVal = new ShortTermRequest<List<DashboardConfig>>(
				new ArrayList<DashboardConfig>(0),
				exceptionHandler) {
			@Override
			public List<DashboardConfig> executeRequestResponse(Connection connection) throws IOException {
				// Uses the connection handed to executeRequestResponse, which hides the method
				// parameter of the same name. The same holds in every anonymous request body
				// below.
				return protocol.doGetAvailableDashboardConfigurationsRequest(connection.getDataOutput(), connection.getDataInput(), getResolver(connection));
			}
		}.executeMute(session, connection, protocol);

		return retVal;
	}
	
	/**
	 * Fetches one dashboard by name. The default is null, so callers must handle a missing
	 * configuration.
	 */
	public DashboardConfig getDashboardConfiguration(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final String dashboardName) {
		
		trace();
		
		DashboardConfig retVal = new ShortTermRequest<DashboardConfig>(
				(DashboardConfig)null,
				exceptionHandler) {
			@Override
			public DashboardConfig executeRequestResponse(Connection connection) throws IOException {
				// The name itself is the whole request body; no session reference is sent.
				return request(new GetDashboardConfigurationRequestProtocol(), dashboardName, connection);
			}
		}.executeMute(session, connection, protocol);

		return retVal;
	}

	/**
	 * Fetches the server's default dashboards. The request has no body, so null is written as the
	 * request value. The default is an empty list.
	 */
	public List<DashboardConfig> getDefaultDashboardConfigurations(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<List<DashboardConfig>>(
				new ArrayList<DashboardConfig>(0),
				exceptionHandler) {
			@Override
			public List<DashboardConfig> executeRequestResponse(Connection connection) throws IOException {
				return request(new GetDefaultDashboardConfigurationRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Sends the dashboard name and the caller's timestamp UUID together, as a Tuple in that order.
	 * The answer is an Integer whose values the protocol defines, and null is the default.
	 */
	public Integer getDashboardConfigurationStorageState( Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final String dashboardName,
			final UUID dashboardTimestampId) {
		trace();
		return new ShortTermRequest<Integer>(
				(Integer)null,
				exceptionHandler) {
			@Override
			public Integer executeRequestResponse(Connection connection) throws IOException {
				return request(new GetDashboardConfigurationStorageStateRequestProtocol(), new Tuple<String, UUID>(dashboardName, dashboardTimestampId), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Lists the dashboard part infos the server offers, with an empty list as default.
	 */
	public List<AbstractDashboardPartInfo> getAvailableDashboardInfos(
			Session session, Connection connection, ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		List<AbstractDashboardPartInfo> retVal = new ShortTermRequest<List<AbstractDashboardPartInfo>>(
				new ArrayList<AbstractDashboardPartInfo>(0),
				exceptionHandler) {
			@Override
			public List<AbstractDashboardPartInfo> executeRequestResponse(Connection connection) throws IOException {
				// Copies the answer into a new ArrayList so that the declared List type holds
				// whatever collection the protocol returns. A null answer makes the copy throw
				// NullPointerException inside the request.
				return new ArrayList<AbstractDashboardPartInfo>(request(new GetAvailableDashboardInfosRequestProtocol(), null, connection));
			}
		}.executeMute(session, connection, protocol);
		return retVal;
	}

	/**
	 * Stores dashboardConfig on the server under newName, sent as a Tuple with the name first. The
	 * Boolean result is unboxed into the primitive return, which is why the default is
	 * Boolean.FALSE rather than null: unboxing null would throw NullPointerException.
	 */
	public boolean storeDashboardConfiguration(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final DashboardConfig dashboardConfig, final String newName, 
			DashboardLocation location) {
		trace();
		boolean success = 
			new ShortTermRequest<Boolean>(
					Boolean.FALSE,
					exceptionHandler) {
				@Override
				public Boolean executeRequestResponse(Connection connection) throws IOException {
					return request(new StoreDashboardConfigurationRequestProtocol(), new Tuple<String, DashboardConfig>(newName, dashboardConfig), connection);
				}
			}.executeMute(session, connection, protocol);
		
		return success;
	}

	/**
	 * Deletes the dashboards listed by file name in one request and returns the server's Boolean
	 * answer, with FALSE as default.
	 */
	public boolean deleteDashboards(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final List<String> dashboardFileNames) {
		trace();
		return new ShortTermRequest<Boolean>(
				Boolean.FALSE,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				return request(new DeleteDashboardConfigurationProtocol(), dashboardFileNames, connection);
			}
		}.executeMute(session, connection, protocol);
	}
	
	/**
	 * Fetches references to sessions of the given kinds. Both filters are packed into one
	 * GetSessionReferencesRequestData. The default is an empty list.
	 */
	public List<SessionReference> getSessionReferences(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionType sessionType, final SessionMetaDataInterface.StoredSessionType storedSessionType) {
		trace();
		return new ShortTermRequest<List<SessionReference>>(
				new ArrayList<SessionReference>(0),
				exceptionHandler) {
			@Override
			public List<SessionReference> executeRequestResponse(Connection connection) throws IOException {
				return request(new GetSessionReferencesRequestProtocol(), new GetSessionReferencesRequestData(sessionType, storedSessionType), connection);
			}
		}.executeMute(session, connection, protocol);
		}

	/**
	 * Only the profiles field of the response object is returned. The empty-list default means
	 * callers see a list even without an answer.
	 */
	public List<ApplicationConfig> getSystemProfiles(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		List<ApplicationConfig> returnValue = new ShortTermRequest<List<ApplicationConfig>>(
				new ArrayList<ApplicationConfig>(0),
				exceptionHandler) {
			@Override
			public List<ApplicationConfig> executeRequestResponse(Connection connection) throws IOException {
				// Asks for all system profiles. The overload below asks for those of the caller's
				// sessions instead.
				return request(new GetAllSystemprofilesRequestProtocol(), Boolean.FALSE, connection).profiles;
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	/**
	 * sessionReferences is copied into an ArrayList because the Tuple is typed with List and the
	 * caller may pass any Collection. The copy also fixes the contents at the moment the request
	 * is built.
	 */
	public List<ApplicationConfig> getSystemProfiles(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final Collection<SessionReference> sessionReferences) {
		trace();
		List<ApplicationConfig> returnValue = new ShortTermRequest<List<ApplicationConfig>>(
				new ArrayList<ApplicationConfig>(0),
				exceptionHandler) {
			@Override
			public List<ApplicationConfig> executeRequestResponse(Connection connection) throws IOException {
				return request(new GetSystemprofilesRequestProtocol(), new Tuple<List<SessionReference>, Boolean>(new ArrayList<SessionReference>(sessionReferences), Boolean.FALSE), connection).profiles;
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	/**
	 * Fetches the profile of one session with the Boolean flag set to TRUE, unlike the FALSE sent
	 * by both getSystemProfiles overloads. Only the systemProfile field of the response is
	 * returned, and null is the default.
	 */
	public ApplicationConfig getSystemProfile(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference) {
		trace();
		ApplicationConfig returnValue = new ShortTermRequest<ApplicationConfig>(
				null,
				exceptionHandler) {
			@Override
			public ApplicationConfig executeRequestResponse(Connection connection) throws IOException {
				return request(new GetSystemprofileRequestProtocol(), new Tuple<SessionReference, Boolean>(sessionReference, Boolean.TRUE), connection).systemProfile;
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	/**
	 * Only the systemProfileState field of the server's response reaches the caller.
	 */
	public SystemProfileState getSystemProfileState(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference, final UUID revision, final UUID metricGroupFactoryRevision) {
		trace();
		// Null fallback. Both revision UUIDs are sent as given; the client keeps no measure subscription revision.
		SystemProfileState returnValue = new ShortTermRequest<SystemProfileState>(
				null,
				exceptionHandler) {
			@Override
			public SystemProfileState executeRequestResponse(Connection connection) throws IOException {
				return request(new GetSystemprofileStateRequestProtocol(), new GetSystemProfileStateRequest(sessionReference, revision, metricGroupFactoryRevision, SystemProfileState.IGNORE_REVISION), connection).systemProfileState;
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	/**
	 * Sends the session reference and the requested agent group UUID strings as one Tuple. The
	 * default is null, not an empty collection.
	 */
	public Collection<AgentGroupReference> getAgentGroupConfigs(final Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference,
			final String[] agentGroupUUIDs) {
		trace();
		Collection<AgentGroupReference> returnValue = new ShortTermRequest<Collection<AgentGroupReference>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<AgentGroupReference> executeRequestResponse(Connection connection) throws IOException {
				return request(new GetAgentGroupsRequestProtocol(), new Tuple<SessionReference, String[]>(sessionReference, agentGroupUUIDs), connection);
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	public Collection<MeasureReference<?>> getMeasures(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference, final boolean includeDynamicMeasures) {
		trace();
		Collection<MeasureReference<?>> returnValue = new ShortTermRequest<Collection<MeasureReference<?>>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<MeasureReference<?>> executeRequestResponse(Connection connection) throws IOException {
				throw new UnsupportedOperationException();
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}
	
	/**
	 * The server answers with the measure interface type. measures() relabels that collection for
	 * the client type without copying. The default is null.
	 */
	public Collection<MeasureReference<?>> getDynamicMeasures(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final SessionReference sessionReference) {
		trace();
		Collection<MeasureReference<?>> returnValue = new ShortTermRequest<Collection<MeasureReference<?>>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<MeasureReference<?>> executeRequestResponse(Connection connection) throws IOException {
				return measures(request(new GetDynamicMeasuresForSessionRequestProtocol(), sessionReference, connection));
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	/**
	 * No request body; the answer is the server's count, or null by default.
	 */
	public Long getMeasureCount(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		Long returnValue = new ShortTermRequest<Long>(
				null,
				exceptionHandler) {
			@Override
			public Long executeRequestResponse(Connection connection) throws IOException {
				return request(new GetMeasureCountRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}
	
	/**
	 * Stores systemProfile for the given session and returns the server's Integer answer. The
	 * default is -1 rather than null.
	 */
	public Integer storeSystemProfile(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference, final ApplicationConfig systemProfile) {
		trace();
		Integer returnValue = new ShortTermRequest<Integer>(
				-1,
				exceptionHandler) {
			@Override
			public Integer executeRequestResponse(Connection connection) throws IOException {
				return request(new StoreSystemprofileRequestProtocol(), new StoreSystemprofileRequest(sessionReference, systemProfile), connection);
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	public Collection<AgentInfo> getAgentInfos(Session session,
			Connection connection, final ClientServerProtocol protocol,
			final ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference, final boolean liveConnected,
			final boolean includeDisconnected) {
		trace();
		// Empty list as fallback. The request carries one reload flag, given by liveConnected;
		// includeDisconnected has no field in it.
		Collection<AgentInfo> returnValue = new ShortTermRequest<Collection<AgentInfo>>(
				new ArrayList<AgentInfo>(0),
				exceptionHandler) {
			@Override
			public Collection<AgentInfo> executeRequestResponse(Connection connection) throws IOException {
				return request(new GetAgentInfosRequestProtocol(), new Tuple<SessionReference, Boolean>(sessionReference, liveConnected), connection);
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	/**
	 * Lists the API names the server reports for the session, with an empty list as default.
	 */
	public Collection<String> getAvailableAPIs(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference) {
		trace();
		Collection<String> returnValue = new ShortTermRequest<Collection<String>>(
				new ArrayList<String>(0),
				exceptionHandler) {
			@Override
			public Collection<String> executeRequestResponse(Connection connection) throws IOException {
				return request(new GetAvailableApisRequestProtocol(), sessionReference, connection);
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	/**
	 * Fetches the filter base parameters for the session, null by default.
	 */
	public FilterBaseParameters getFilterBaseParameters(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference) {
		trace();
		FilterBaseParameters returnValue = new ShortTermRequest<FilterBaseParameters>(
				null,
				exceptionHandler) {
			@Override
			public FilterBaseParameters executeRequestResponse(Connection connection) throws IOException {
				return request(new GetFilterParametersRequestProtocol(), sessionReference, connection);
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	/**
	 * Reads the whole server configuration; the request has no body.
	 */
	public ServerConfig getServerConfiguration(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<ServerConfig>(
				null, 
				exceptionHandler) {
			public ServerConfig executeRequestResponse(Connection connection) throws IOException  {
				return request(new GetServerConfigurationRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Sends serverConfig, and request reads the server's answer before the body returns, but that
	 * answer is dropped. The body returns null because ShortTermRequest<Object> needs a value,
	 * while the method itself returns nothing.
	 */
	public void setServerConfiguration(final ServerConfig serverConfig,
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				request(new SetServerConfigurationRequestProtocol(), serverConfig, connection);
				return null;
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Reads the server memory configuration, null by default.
	 */
	public ServerMemoryConfig getServerMemoryConfiguration(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<ServerMemoryConfig>(
				null, 
				exceptionHandler) {
			public ServerMemoryConfig executeRequestResponse(Connection connection) throws IOException  {
				return request(new GetServerMemoryConfigurationRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Same send-then-discard pattern as setServerConfiguration, here for the memory configuration.
	 */
	public void setServerMemoryConfig(final ServerMemoryConfig serverMemoryConfig,
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				request(new SetServerMemoryConfigurationRequestProtocol(), serverMemoryConfig, connection);
				return null;
			}
		}.executeMute(session, connection, protocol);
	}
	
	/**
	 * Sends a Tuple of two FALSE flags as the request body. The answer is the collector
	 * configurations, null by default.
	 */
	public CollectorConfigurations getCollectorConfigurations(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<CollectorConfigurations>(
				null, 
				exceptionHandler) {
			public CollectorConfigurations executeRequestResponse(Connection connection) throws IOException  {
				return request(new GetServerCollectorConfigurationsRequestProtocol(), new Tuple<Boolean, Boolean>(Boolean.FALSE, Boolean.FALSE), connection);
			}
		}.executeMute(session, connection, protocol);
	}
	
	/**
	 * Same send-then-discard pattern for the collector configurations.
	 */
	public void setCollectorConfigurations(final CollectorConfigurations collectorConfigurations,
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				request(new SetServerCollectorConfigurationRequestProtocol(), collectorConfigurations, connection);
				return null;
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Retrieves the {@link RepositoryConfig} of the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @return the server's {@link RepositoryConfig} or <code>null</code>
	 */
	public RepositoryConfig getRepositoryConfiguration(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<RepositoryConfig>(
				null,
				exceptionHandler) {
			@Override
			public RepositoryConfig executeRequestResponse(Connection connection) throws IOException {
				// No request body; the server answers with its current repository configuration.
				return request(new GetRepositoryConfigurationRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Stores the new {@link RepositoryConfig} on the communications server.
	 * 
	 * @param repositoryConfigBean
	 *            the new {@link RepositoryConfig}
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol           
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 */
	public void setRepositoryConfiguration(final RepositoryConfig repositoryConfigBean,
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				// The answer is read inside request, so the exchange is complete before the body
				// returns null.
				request(new SetRepositoryConfigurationRequestProtocol(), repositoryConfigBean, connection);
				return null;
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Retrieves the {@link UserPermissionInfo} of the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @return the server's {@link UserPermissionInfo} or <code>null</code>
	 */
	public UserPermissionInfo getUserPermissionInfo(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<UserPermissionInfo>(
				null,
				exceptionHandler) {
			@Override
			public UserPermissionInfo executeRequestResponse(Connection connection) throws IOException {
				// No request body; the answer describes the permissions the server reports.
				return request(new GetServerUserPermissionsRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Retrieves the {@link UserPermissionConfig} of the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @return the server's {@link UserPermissionConfig} or <code>null</code>
	 */
	public UserPermissionConfig getUserPermissionConfig(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<UserPermissionConfig>(
				null,
				exceptionHandler) {
			@Override
			public UserPermissionConfig executeRequestResponse(Connection connection) throws IOException {
				// No request body, like getUserPermissionInfo, but with the configuration
				// protocol.
				return request(new GetServerUserPermissionConfigRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Stores the new {@link UserPermissionConfig} on the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param userPermissionConfig
	 *            the {@link UserPermissionConfig} to store on the server
	 */
	public void setUserPermissionConfig(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final UserPermissionConfig userPermissionConfig) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				// The server's answer is read and dropped, as in the other setters.
				request(new SetServerUserPermissonConfigRequestProtocol(), userPermissionConfig, connection);
				return null;
			}			
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Retrieves the generic server information from the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @return the {@link ServerInformation} of the server or <code>null</code> if anything was wrong
	 */
	public ServerInformation getServerInformation(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<ServerInformation>(
				null,
				exceptionHandler) {
			@Override
			public ServerInformation executeRequestResponse(Connection connection) throws IOException {
				// No request body; null comes back when the exchange yields no answer.
				return request(new GetServerInformationRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Returns a RemoteJobCenter for the given session, using the protocol's job center protocol
	 * and the server's job center name. The name is fetched once and cached. The first successful
	 * call returns the job center built inside the request. Later calls build a new one from the
	 * cached name, with THREAD_ACCESS_CHECKER attached.
	 */
	public RemoteJobCenter getJobCenter(final Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		// While the name is unknown, the result of the name request is returned at once. So the
		// job center from the first successful call carries no thread checker, and only calls
		// after the name is cached reach the constructor below. If the request yields its null
		// default, the caller gets null.
		if (cachedJobCenterName == null) {
			return new ShortTermRequest<RemoteJobCenter>(
					null,
					exceptionHandler) {
				@Override
				public RemoteJobCenter executeRequestResponse(Connection connection) throws IOException {
					// The name is cached inside the request body, so it is kept only when
					// getJobCenterName returned without an exception. A failed call leaves the
					// field null, and the next call asks again.
					cachedJobCenterName = protocol.getJobCenterName(connection.getDataOutput(), connection.getDataInput(), getResolver(connection));
					return new RemoteJobCenter(
							session,
							protocol.getJobCenterProtocol(),
							cachedJobCenterName);
				}
			}.executeMute(session, connection, protocol);
		}
		// Every call after the first builds a new RemoteJobCenter. Only the name is reused, and
		// the session is the one passed to this call.
		return new RemoteJobCenter(
				session,
				protocol.getJobCenterProtocol(),
				cachedJobCenterName,
				THREAD_ACCESS_CHECKER);
	}

	/**
	 * Creates one system profile from the given configuration. Nothing is returned to the caller.
	 */
	public void createSystemProfile(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final ApplicationConfig systemProfile) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				// The answer (a result code) is read but not passed on; the request returns null.
				request(new CreateSystemprofileRequestProtocol(), systemProfile, connection);
				return null;
			}			
		}.executeMute(session, connection, protocol);
	}

	/**
	 * All profiles go through one ShortTermRequest on the same connection, one request after
	 * another, in the collection's iteration order. An exception stops the loop, leaving earlier
	 * profiles sent and later ones unsent. An empty collection sends nothing and returns null.
	 */
	public void createSystemProfiles(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final Collection<ApplicationConfig> systemProfiles) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				// One create request per profile, each answered as in createSystemProfile.
				for (ApplicationConfig systemProfile : systemProfiles) {
					request(new CreateSystemprofileRequestProtocol(), systemProfile, connection);
				}
				return null;
			}			
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Uses the split InternalLongTermRequest run with executeNow. writeRequest sends the
	 * references, and readResponse returns the server's list of sessions. The default comes from
	 * Collections.emptyList and is immutable, so callers must not add to a default result.
	 */
	public List<SessionReference> deleteSessions(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final List<SessionReference> sessionsToDelete) {
		trace();
		List<SessionReference> empty = Collections.emptyList();
		return new InternalLongTermRequest<List<SessionReference>>(
				empty,
				exceptionHandler) {
			@Override
			public List<SessionReference> readResponse(Connection connection) throws IOException {
				// A fresh protocol instance is enough for reading; it does not have to be the one
				// used for writing.
				return read(new DeleteSessionsRequestProtocol(), connection);
			}
			// Sends the whole list in one request; the list is not copied first.
			public void writeRequest(Connection connection) throws IOException {
				write(new DeleteSessionsRequestProtocol(), sessionsToDelete, connection);
			}
		}.executeNow(session, connection, protocol);
	}

	/**
	 * Renames one session and sets its description in a single request. Nothing is returned.
	 */
	public void renameSession(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference, final String newName, final String newDescription) {
		trace();
		new InternalLongTermRequest<Object>(
				null,
				exceptionHandler) {
			public void writeRequest(Connection connection) throws IOException {
				// The request object takes the new name, the new description and then the session
				// reference.
				write(new RenameSessionRequestProtocol(), new RenameSessionRequest(newName, newDescription, sessionReference), connection);
			}
			@Override
			public Object readResponse(Connection connection) throws IOException {
				// Reads nothing from the input, so the exchange ends once the request is written.
				return null;
			}
		}.executeNow(session, connection, protocol);
	}

	/**
	 * Sends all modified metadata in one request and reads no answer.
	 */
	public void modifyStoredSessions(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final Collection<StoredSessionMetaData> modifiedMetaData) {
		trace();
		new InternalLongTermRequest<Object>(
				null,
				exceptionHandler) {
			public void writeRequest(Connection connection) throws IOException {
				// copy into a collection of the interface type expected by the protocol
				Collection<SessionMetaDataInterface> metaData = new ArrayList<SessionMetaDataInterface>(modifiedMetaData);
				write(new ModifyStoredSessionRequestProtocol(), metaData, connection);
			}
			@Override
			public Object readResponse(Connection connection) throws IOException {
				// As in renameSession, nothing is read from the input.
				return null;
			}
		}.executeNow(session, connection, protocol);
	}

	/**
	 * Checks whether the communications server is able to reach a repository by the credentials 
	 * handed over via <code>repositoryConfig</code> parameter and returns the resulting repository state.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param repositoryConfig
	 *            the {@link RepositoryConfig} to use for opening the repository
	 * @returns an Entry with mapping key = repository state info on success and value = error message, if failed
	 */
	public Map.Entry<RepositoryStateInfo, String> testRepositoryConnection(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final RepositoryConfig repositoryConfig) {
		trace();
		return new ShortTermRequest<Map.Entry<RepositoryStateInfo, String>>(
				null,
				exceptionHandler) {
			@Override
			public Map.Entry<RepositoryStateInfo, String> executeRequestResponse(Connection connection) throws IOException {
				// The server answers its permission checks; the first failed one gives the state
				// and the message.
				for (PermissionCheckResult result : request(new TestRepositoryConfigurationRequestProtocol(), repositoryConfig, connection)) {
					// The first failed check decides the result. Example: checks [ok, failed(X,
					// "no access"), failed(Y, "timeout")] return (X, "no access"), and Y is never
					// looked at.
					if (!result.isSuccessful()) {
						return new AbstractMap.SimpleEntry<RepositoryStateInfo, String>(result.getResult(), result.getRemark());
					}
				}
				// Also reached when the server answers with an empty list. With no failed check,
				// CONNECTED and a null message are returned. A null answer instead throws
				// NullPointerException in the loop, inside the request.
				return new AbstractMap.SimpleEntry<RepositoryStateInfo, String>(RepositoryStateInfo.CONNECTED, null);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Opens or closes the repository described by the <code>repositoryConfig</code> parameter
	 * on the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param connect
	 *            true - open the repository, false - close the repository
	 * @param repositoryConfig
	 *            the {@link RepositoryConfig} to use for opening the repository            
	 * @returns an Entry with mapping key = repository state info on success and value = error message, if failed
	 */
	public Map.Entry<RepositoryStateInfo, String> connectOrDisconnectRepository(Session session,
																						Connection connection,
																						final ClientServerProtocol protocol,
																						ExceptionHandlerInterface exceptionHandler,
																						final boolean connect,
																						final RepositoryConfig repositoryConfig) {
		// Runs as a split long-term request. The flag and the configuration travel as one
		// SimpleEntry, with the Boolean as key, and the answer is read as a state and message
		// entry. The default is null.
		trace();
		return new InternalLongTermRequest<Map.Entry<RepositoryStateInfo, String>>(
								null,
								exceptionHandler) {
			public void writeRequest(Connection connection) throws IOException {
				write(new ConnectOrDisconnectRepositoryRequestProtocol(), new AbstractMap.SimpleEntry<Boolean, RepositoryConfig>(connect, repositoryConfig), connection);
			}

			public Map.Entry<RepositoryStateInfo, String> readResponse(Connection connection) throws IOException {					
				return read(new ConnectOrDisconnectRepositoryRequestProtocol(), connection);
			}			
		}.executeNow(session, connection, protocol);
	}

	/**
	 * Creates or destroys the schema of the repository connected to the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param create
	 *            true - create schema, false - destroy schema
	 * @param progressInfo
	 *            the progress info interface used to report the progress
	 * @returns an Entry with mapping key = operation success as Boolean on success and value = error message, if failed
	 */
	public Map.Entry<Boolean, String> createOrDestroySchema(Session session, Connection connection,
			final ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler, final boolean create,
			ProgressInfoInterface progressInfo) {	
		// Runs as a ProgressRequest with execute, so progressInfo is given to the request wrapper,
		// not to write. Only the create flag is sent, and the answer is read as a success and
		// message entry.
		trace();
		return new ProgressRequest<Map.Entry<Boolean, String>>(
				null,
				exceptionHandler, progressInfo) {
			@Override
			public Map.Entry<Boolean, String> readResponse(Connection connection) throws IOException {
				return read(new CreateOrDestroySchemaRequestProtocol(), connection);
			}
			public void writeRequest(Connection connection) throws IOException {
				write(new CreateOrDestroySchemaRequestProtocol(), create, connection);
			}
		}.execute(session, connection, protocol);
	}

	/**
	 * Retrieves the current state of the repository connected to the communications server via {@link ClientServerProtocol}
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @return the state of the repository connected to the communications server 
	 * 		   or <code>null</code>
	 */
	public RepositoryStateInfo getRepositoryState(Session session, Connection connection,
			final ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<RepositoryStateInfo>(
				null,
				exceptionHandler) {
			@Override
			public RepositoryStateInfo executeRequestResponse(Connection connection) throws IOException {
				// No request body; the answer is the repository state, or null by default.
				return request(new GetRepositoryStateInfoRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Retrieves a {@link List} of {@link ApplicationInfo}s representing the
	 * application configurations stored in the repository connected with the
	 * communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param calcSize
	 *            not sent: the repository request of the protocol carries no
	 *            such flag
	 * @param progressInfo
	 *            the progress info interface used to report the progress
	 * @return a {@link List} of {@link ApplicationInfo}s retrieved by the
	 *         communications server or <code>null</code> if anything was wrong
	 */
	public List<ApplicationInfo> getApplicationInfosFromRepository(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final boolean calcSize, ProgressInfoInterface progressInfo) {
		// The request body is null. Progress is given to the ProgressRequest wrapper, and the
		// answer is the list of application infos.
		trace();
		return new ProgressRequest<List<ApplicationInfo>>(
				null,
				exceptionHandler, progressInfo) {
			@Override
			public List<ApplicationInfo> readResponse(Connection connection) throws IOException {
				return read(new GetApplicationInfoFromRepositoryRequestProtocol(), connection);
			}
			public void writeRequest(Connection connection) throws IOException {
				write(new GetApplicationInfoFromRepositoryRequestProtocol(), null, connection);
			}
		}.execute(session, connection, protocol);
	}

	/**
	 * Deletes all the {@link ApplicationConfig}s stored in the repository
	 * connected to the communications server that correspond to the specified
	 * <code>systemIds</code>.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param systemIds
	 *            the IDs of the system profiles that are to be removed
	 * @return whether the action was successful
	 */
	public Boolean deleteSystemProfilesInRepository(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final List<String> systemIds) {

		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// The id list is the whole request body; the server's Boolean answer is returned,
				// null by default.
				return request(new DeleteSystemprofileInRepositoryRequestProtocol(), systemIds, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Deletes all the measurements and all incidents stored in the repository
	 * connected to the communications server that correspond to the specified
	 * <code>systemIds</code>.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param systemIds
	 *            the IDs of the system profiles that are to be cleared
	 * @param startTime
	 *            the start of the time range to delete
	 * @param endTime
	 *            the end of the time range to delete
	 * @param progressInfo
	 *            the progress info interface used to report the progress
	 * @return whether the action was successful
	 */
	public Boolean deleteMeasurementsAndIncidentsRemote(final Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final List<String> systemIds, final long startTime,
			final long endTime, ProgressInfoInterface progressInfo) {
		trace();
		return new ProgressRequest<Boolean>(
				null,
				exceptionHandler, progressInfo) {
			@Override
			public Boolean readResponse(Connection connection) throws IOException {
				return read(new DeleteMeasurementsAndIncidentsRequestProtocol(), connection);
			}

			public void writeRequest(Connection connection) throws IOException {
				// systemIds, startTime and endTime go into one request object in that order. The
				// times are passed as given; this method does not check that start is before end.
				write(new DeleteMeasurementsAndIncidentsRequestProtocol(), new DeleteMeasurementsAndIncidentsRequestProtocol.DeleteMeasurementsAndIncidentsRequestObject(systemIds, startTime, endTime), connection);
			}
		}.execute(session, connection, protocol);
	}

	/**
	 * Clears the runtime caches of the communications server.
	 *
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param progressInfo
	 *            the progress info interface used to report the progress
	 * @return the message returned by the server or <code>null</code>
	 */
	public String clearCachesRemote(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			ProgressInfoInterface progressInfo) {
		trace();
		return new ProgressRequest<String>(
				null,
				exceptionHandler, progressInfo) {
			@Override
			public String readResponse(Connection connection) throws IOException {
				// The server answers whether it cleared its caches.
				return read(new ClearCachesRequestProtocol(), connection).booleanValue() ? null : "The server did not clear its caches.";
			}	
			public void writeRequest(Connection connection) throws IOException {
				// null: the caches of all collectors
				write(new ClearCachesRequestProtocol(), null, connection);
			}
		}.execute(session, connection, protocol);
	}

	/**
	 * Tests whether a repository data migration to a new repository of
	 * the client-connected repository server would be possible.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param oldRepositoryConfig
	 *            the current repository configuration
	 * @param newRepositoryConfig
	 *            the target repository configuration
	 * @param progressInfo
	 *            the progress info interface used to report the progress
	 * @return whether the migration would be possible
	 */
	public Boolean testMigrationRemote(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final RepositoryConfig oldRepositoryConfig,
			final RepositoryConfig newRepositoryConfig,
			ProgressInfoInterface progressInfo) {
		trace();
		return new ProgressRequest<Boolean>(
				null,
				exceptionHandler, progressInfo) {
			@Override
			public Boolean readResponse(Connection connection) throws IOException {
				return read(new TestMigrationRequestProtocol(), connection);
			}	
			public void writeRequest(Connection connection) throws IOException {
				// The old and new configurations are sent as a Tuple in that order. The answer is
				// the server's Boolean, null by default.
				write(new TestMigrationRequestProtocol(), new Tuple<RepositoryConfig, RepositoryConfig>(oldRepositoryConfig, newRepositoryConfig), connection);
			}
		}.execute(session, connection, protocol);
	}

	/**
	 * Migrates the repository data of the client-connected repository server
	 * to the repository described by <code>newRepositoryConfig</code>.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param oldRepositoryConfig
	 *            the current repository configuration
	 * @param newRepositoryConfig
	 *            the target repository configuration
	 * @param applicationConfigs
	 *            the application configurations passed with the migration request
	 * @return whether the migration was successful
	 */
	public Boolean doMigrationRemote(
			Session session,
			Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final RepositoryConfig oldRepositoryConfig,
			final RepositoryConfig newRepositoryConfig,
			final List<ApplicationConfig> applicationConfigs) {
		// Unlike testMigrationRemote, this runs as a ShortTermRequest without progress reporting.
		// The request object bundles both configurations and the application configs, and the
		// answer is the server's Boolean, null by default.
		trace();
		return new ShortTermRequest<Boolean>(null, exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException { 
				return request(new MigrateRepositoryRequestProtocol(), new MigrateRepositoryRequestProtocol.MigrateRepositoryRequestObject(oldRepositoryConfig, newRepositoryConfig, applicationConfigs), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean restartCollectors(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final Collection<CollectorInfo> collectors) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// The collectors to restart go in one request as the given collection. The answer
				// is the server's Boolean, null by default.
				return request(new RestartCollectorsRequestProtocol(), collectors, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean stopCollectors(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final Collection<CollectorInfo> collectors) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// Same shape as restartCollectors, with the stop protocol.
				return request(new StopCollectorsRequestProtocol(), collectors, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean startEmbeddedCollector(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException { 
				// No request body; the server's Boolean answer is returned, null by default.
				return request(new StartEmbeddedCollectorRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}
	
	/**
	 * Stores the license key file on the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @param keyFileByteArray
	 *            the byte array of the key file's contents
	 * @return the {@link LicenseResult} of the store operation or <code>null</code> if anything was wrong
	 */
	public LicenseResult storeLicenseKeyFile(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final byte[] keyFileByteArray) {
		trace();
		return new ShortTermRequest<LicenseResult>(
				null,
				exceptionHandler) {
			@Override
			public LicenseResult executeRequestResponse(Connection connection) throws IOException {
				// The key file contents are sent as the raw byte array the caller passed.
				return request(new StoreLicenseKeyFileRequestProtocol(), keyFileByteArray, connection);
			}
		}.executeMute(session, connection, protocol);
	}
	
	/**
	 * Deactivates the license on the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @return the {@link LicenseResult} of the deactivate operation or <code>null</code> if anything was wrong
	 */
	public LicenseResult deactivateLicense(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<LicenseResult>(
				null,
				exceptionHandler) {
			@Override
			public LicenseResult executeRequestResponse(Connection connection) throws IOException {
				// No request body; the answer is the license result of the deactivation.
				return request(new DeactivateLicenseRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}
	
	/**
	 * Deletes the license key file stored on the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @return the {@link LicenseResult} of the delete operation or <code>null</code> if anything was wrong
	 */
	public LicenseResult deleteLicenseKeyFile(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<LicenseResult>(
				null,
				exceptionHandler) {
			@Override
			public LicenseResult executeRequestResponse(Connection connection) throws IOException {
				// No request body, like deactivateLicense, but with the delete protocol.
				return request(new DeleteLicenseKeyFileRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}
	
	/**
	 * Retrieves the license status from the communications server.
	 * 
	 * @param session
	 *            the transport session
	 * @param connection
	 *            the {@link Connection} instance representing the connection a
	 *            client wants to communicate with the server via the client-
	 *            server-communications protocol
	 * @param protocol
	 *            the {@link ClientServerProtocol} instance that contains the
	 *            procedure definition how to establish a communication between
	 *            client and server
	 * @param exceptionHandler
	 *            the {@link ExceptionHandlerInterface} to be dispatched if any
	 *            exception occurs
	 * @return the {@link LicenseResult} of the check operation or <code>null</code> if anything was wrong
	 */
	public LicenseResult getLicenseStatus(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<LicenseResult>(
				null,
				exceptionHandler) {
			@Override
			public LicenseResult executeRequestResponse(Connection connection) throws IOException {
				// No request body; the answer is the current license result, or null by default.
				return request(new GetLicenseStatusRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Sends the client's bundle descriptions together with the os string as one Tuple. Returns the
	 * array of descriptions the server answers with, null by default.
	 */
	public BundleDesc[] synchronizeBundles(final BundleDesc[] bundles, final String os,
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<BundleDesc[]>(
				null,
				exceptionHandler) {
			@Override
			public BundleDesc[] executeRequestResponse(Connection connection) throws IOException {
				return request(new SynchronizeBundlesRequestProtocol(), new Tuple<BundleDesc[], String>(bundles, os), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public boolean isBundleResourceAvailable(final BundleDesc bundle,
			final String resourcePath, Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final ProgressInfoInterface progressInfo) {
		trace();
		return new ShortTermRequest<Boolean>(
				Boolean.FALSE,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// progressInfo goes into the request helper and so into both the write and the
				// read of this exchange. The FALSE default keeps the later booleanValue call from
				// meeting null when the default is returned.
				return request(new CheckBundleResourceAvailabilityRequestProtocol(), new Tuple<BundleDesc, String>(bundle, resourcePath), connection, progressInfo);
			}
		}.executeMute(session, connection, protocol).booleanValue();
	}

	/**
	 * The protocol is built around outputStream, so the resource goes into the caller's stream
	 * rather than into the return value. This method does not close the stream. The result is the
	 * response's isSuccess flag, and FALSE when the default is used.
	 */
	public boolean requestBundleResource(final BundleDesc bundle, final String resourcePath, final OutputStream outputStream,
			Session session, Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final ProgressInfoInterface progressInfo) {
		trace();
		return new ShortTermRequest<Boolean>(
				Boolean.FALSE,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				return request(new GetBundleResourceRequestProtocol(outputStream), new GetBundleResourceRequestProtocol.BundleResourceRequestObject(bundle, resourcePath), connection, progressInfo).isSuccess();
			}
		}.executeMute(session, connection, protocol).booleanValue();
	}
	
	public boolean requestBundleArchive(
			final BundleDesc bundle, final OutputStream outputStream,
			Session session, Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final ProgressInfoInterface progressInfo) {
		trace();
		// Fallback false lets the result be unboxed directly. The archive request names the
		// client's platform, that of the running framework.
		return new ShortTermRequest<Boolean>(
				Boolean.FALSE,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// Built inside the request body, so the platform is read from the running
				// framework at each call. The edition is always STANDARD here, and the third field
				// of the request data is null.
				ClientPlatform platform = new ClientPlatform(OperatingSystem.fromId(Platform.getOS()), WindowSystem.fromId(Platform.getWS()),
						Architecture.fromId(Platform.getOSArch()), Edition.STANDARD);
				return request(new GetBundleArchiveRequestProtocol(outputStream), new BundleArchiveRequestData(bundle, platform, null), connection, progressInfo).wasSuccess();
			}
		}.executeMute(session, connection, protocol).booleanValue();
	}
	
	/**
	 * Uploads bundleFile along with its descriptor. The first field of the request data is null.
	 * The server's Boolean answer is returned unboxed, with FALSE as default.
	 */
	public boolean sendBundleArchive(
			final BundleDesc bundle, final File bundleFile,
			Session session, Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final ProgressInfoInterface progressInfo) {
		trace();
		return new ShortTermRequest<Boolean>(
				Boolean.FALSE,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				return request(new SendBundleArchiveRequestProtocol(), new SendBundleArchiveRequestProtocol.SendBundleArchiveRequestData(null, bundleFile, bundle), connection, progressInfo);
			}
		}.executeMute(session, connection, protocol).booleanValue();
	}
	
	public boolean uninstallBundleArchive(final BundleDesc bundle, final boolean forUpdate,
			Session session, Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<Boolean>(
				Boolean.FALSE,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// forUpdate travels with the bundle as a Tuple. The server's Boolean answer is
				// returned unboxed, with FALSE as default.
				return request(new UninstallBundleArchiveRequestProtocol(), new Tuple<BundleDesc, Boolean>(bundle, forUpdate), connection);
			}
		}.executeMute(session, connection, protocol).booleanValue();
	}
	
	/**
	 * Toggles an agent's license through PortletRequestProtocol instead of a dedicated protocol.
	 * Nothing is returned to the caller: the body's result becomes the ShortTermRequest value,
	 * which is ignored here.
	 */
	public void toggleLicense(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final AgentInfo agentInfo, final boolean isLicenseOk) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				// the agents dashlet's own request carries the toggle, as the dashlet sends it
				PortletTypeInterface agents = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgent");
				// The first constructor argument is null. The provider's action id marks which
				// action the request stands for.
				AgentToggleLicenseActionRequest request = new AgentToggleLicenseActionRequest(null, GlobalAgentDataProvider.REQUEST_AGENT_TOGGLE_LICENSE_ACTION);
				request.setAgentInfo(agentInfo);
				request.setLicenseOk(isLicenseOk);
				// The response object carries the same action id. It is passed to both the
				// protocol and the request info, and dropped when the body returns.
				AgentToggleLicenseRequestResponse response = new AgentToggleLicenseRequestResponse(GlobalAgentDataProvider.REQUEST_AGENT_TOGGLE_LICENSE_ACTION);
				return request(new PortletRequestProtocol(agents, response), new PortletRequestInfo(null, agents, request, response), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * pluginType is autoboxed into the request body. The answer is the plugin configs the server
	 * returns, or an empty list by default.
	 */
	public Collection<PluginTypeConfig> getPlugins(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final int pluginType) {
		trace();
		return new ShortTermRequest<Collection<PluginTypeConfig>>(
				new ArrayList<PluginTypeConfig>(0),
				exceptionHandler) {
			@Override
			public Collection<PluginTypeConfig> executeRequestResponse(Connection connection) throws IOException {
				return request(new GetPluginsRequestProtocol(), pluginType, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public void updateDeployedPlugins(final Collection<PluginTypeConfig> pluginConfigs,
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				// The configs are copied into an ArrayList before sending, so the body is a list
				// whatever Collection the caller passed.
				request(new UpdateDeployedPluginsRequestProtocol(), new ArrayList<PluginTypeConfig>(pluginConfigs), connection);
				return null;
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Fetches the global instrumentation rulesets for the session, with an empty list as default.
	 */
	public List<Sensor> getInstrumentationGlobalRulesets(
			Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference) {
		trace();
		return new ShortTermRequest<List<Sensor>>(
				new ArrayList<Sensor>(0),
				exceptionHandler) {
			@Override
			public List<Sensor> executeRequestResponse(Connection connection) throws IOException {
				return request(new GetInstrumentationGlobalRulesetsRequestProtocol(), sessionReference, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean exportSensorType(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final String key, final File exportFile) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// The protocol is built with exportFile. The result is TRUE whenever the
				// protocol's answer is not null, and FALSE otherwise; null is the default when the
				// request does not complete.
				return request(new ExportSensorTypeRequestProtocol(exportFile), key, connection) != null;
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean importSensorType(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final byte[] importFile, final boolean doActivate) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// The raw import bytes and the activate flag are sent together as one Tuple.
				return request(new ImportSensorTypeRequestProtocol(), new Tuple<byte[], Boolean>(importFile, doActivate), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean deleteSensorType(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final String key) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// Only the sensor type key is sent; the server's Boolean answer is returned, null
				// by default.
				return request(new DeleteSensorTypeRequestProtocol(), key, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean applyInstrumentationGlobalRulesets(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final List<Sensor> rulesets) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// Sends the whole ruleset list in one request.
				return request(new ApplyInstrumentationGlobalRulesetsRequestProtocol(), rulesets, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean addOrUpdateInstrumentationGlobalRuleset(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final Sensor ruleset) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// Sends a single ruleset; adding and updating use the same request.
				return request(new AddOrUpdateInstrumentationGlobalRulesetRequestProtocol(), ruleset, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public byte[] getByteCode(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final AgentInfo agentInfo, final TransformationInfo transformationInfo,
			final boolean originalClass) {
		trace();
		return new ShortTermRequest<byte[]>(
				null,
				exceptionHandler) {
			@Override
			public byte[] executeRequestResponse(Connection connection) throws IOException {
				// The agent, the transformation info and the originalClass flag travel in one
				// request object. The answer is the raw class bytes, or null by default.
				return request(new GetByteCodeRequestProtocol(), new GetByteCodeRequestProtocol.ByteCodeRequestObject(agentInfo, transformationInfo, originalClass), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public byte[] getByteCodeForMetaMethod(
			Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final MetaMethod metaMethod) {
		trace();
		return new ShortTermRequest<byte[]>(
				null,
				exceptionHandler) {
			@Override
			public byte[] executeRequestResponse(Connection connection) throws IOException {
				// The meta method is the whole request; the answer is its bytecode, or null by
				// default.
				return request(new GetBytecodeForMetaMethodProtocol(), metaMethod, connection);
			}
		}.executeMute(session, connection, protocol);		
	}

	public Collection<MetaClass> getMetaClassesForMetaMethods(
			Session session, 
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final Collection<MetaMethod> metaMethods) {
		trace();
		return new ShortTermRequest<Collection<MetaClass>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<MetaClass> executeRequestResponse(Connection connection) throws IOException {
				// Sends all meta methods at once and returns the meta classes the server answers
				// with.
				return request(new GetMetaClassesForMetaMethodsRequestProtocol(), metaMethods, connection);
			}
		}.executeMute(session, connection, protocol);		
	}

	/**
	 * Split long-term request. writeRequest sends the meta method. readResponse stores the
	 * returned module under the client's cache directory, in its assembly subdirectory, and
	 * returns that file. It returns null when the server sends no module or when the module name
	 * resolves outside that directory.
	 */
	public File getAssemblyForMetaMethod(Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final MetaMethod metaMethod) {
		trace();
		return new InternalLongTermRequest<File>(
				null,
				exceptionHandler) {

			public void writeRequest(Connection connection) throws IOException {
				write(new GetAssemblyForMetaMethodProtocol(), metaMethod, connection);
			}
			
			@Override
			public File readResponse(Connection connection) throws IOException {
				// The cache root comes from the client configuration at read time. mkdirs ignores
				// its result: an existing directory is fine, and a failure to create it only shows
				// when the file is opened below, as an IOException.
				File cacheDir = new File(Client.getConfigManager().getClientConfig().getDirectoryCache(), "assembly");
				cacheDir.mkdirs();
				MetaModule module = read(new GetAssemblyForMetaMethodProtocol(), connection);
				// The directory is created even when no module arrives, because mkdirs runs before
				// the read.
				if (module == null) {
					if (log.isLoggable(Level.WARNING)) 
						log.log(Level.WARNING, "No Module could be loaded for " + metaMethod.getClassName() + "." + metaMethod.getName() + "!" );
					return null;
				}
				if (log.isLoggable(Level.INFO)) 
					log.log(Level.INFO, "Got Module named " + module.getName() + " as response" );
				// The module name is used as a file name relative to cacheDir. A name holding
				// separators or '..' can therefore resolve elsewhere, which the check below
				// catches.
				File retVal = new File(cacheDir, module.getName());
				if (!isInsideDirectory(cacheDir, retVal)) {
					if (log.isLoggable(Level.WARNING)) 
						log.log(Level.WARNING, "Module name " + module.getName() + " does not denote a file within " + cacheDir + "!" );
					return null;
				}
				// The file is opened only after the check, so a rejected name never creates or
				// truncates a file. An existing file with the same name is overwritten.
				FileOutputStream strmOut = new FileOutputStream(retVal);
				try {
					strmOut.write(module.getBytes());
				}
				finally {
					// Closed in finally, so the handle is released even when write throws.
					strmOut.close();
				}
				return retVal;
			}
		}.executeNow(session, connection, protocol);
	}

	public Collection<MetaClass> getCalleeMetaClassesForMetaMethods(
			Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final Collection<MetaMethod> metaMethods) {
		trace();
		return new ShortTermRequest<Collection<MetaClass>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<MetaClass> executeRequestResponse(Connection connection) throws IOException {
				// Sends all meta methods at once; the answer is the meta classes the server
				// reports as their callees.
				return request(new GetCalleeMetaClassesForMetaMethodsRequestProtocol(), metaMethods, connection);
			}
		}.executeMute(session, connection, protocol);		
	}

	public Map<MetaClass, String> getHierarchyClassesForMetaMethods(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final Collection<MetaMethod> metaMethods,
			final Set<AgentInfo> agentInfos) {
		trace();
		return new ShortTermRequest<Map<MetaClass, String>>(
				null,
				exceptionHandler) {
			@Override
			public Map<MetaClass, String> executeRequestResponse(Connection connection) throws IOException {
				// The meta methods and the agent set go together as one Tuple. The answer maps
				// each meta class to a string, or is null by default.
				return request(new GetHierarchyClassesForMetaMethodsProtocol(), new Tuple<Collection<MetaMethod>, Set<AgentInfo>>(metaMethods, agentInfos), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public Collection<MeasureReference<?>> getDefaultMeasureForNodeInfo(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference,
			final NodeInfo nodeInfo) {
		trace();
		return new ShortTermRequest<Collection<MeasureReference<?>>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<MeasureReference<?>> executeRequestResponse(Connection connection) throws IOException {
				// nodeInfo is placed in the Tuple as NodeInfoInterface to match the request type.
				// The answer is relabelled by measures() without a copy.
				return measures(request(new GetDefaultMeasuresForNodeInfoRequestProtocol(), new Tuple<SessionReference, NodeInfoInterface>(sessionReference, nodeInfo), connection));
			}
		}.executeMute(session, connection, protocol);
	}

	public Collection<MeasureReference<?>> getDefaultMeasures(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference,
			final Record record) {
		trace();
		return new ShortTermRequest<Collection<MeasureReference<?>>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<MeasureReference<?>> executeRequestResponse(Connection connection) throws IOException {
				// Same as getDefaultMeasureForNodeInfo, but keyed by a Record instead of a node.
				return measures(request(new GetDefaultMeasuresForRecordRequestProtocol(), new Tuple<SessionReference, Record>(sessionReference, record), connection));
			}
		}.executeMute(session, connection, protocol);
	}

	public Collection<MetricGroupReference> getSupportedMetrics(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference,
			final Record record) {
		trace();
		return new ShortTermRequest<Collection<MetricGroupReference>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<MetricGroupReference> executeRequestResponse(Connection connection) throws IOException {
				// This overload also sends a Record; the one below sends only the session
				// reference.
				return metrics(request(new GetSupportedMetricsForRecordRequestProtocol(), new Tuple<SessionReference, Record>(sessionReference, record), connection));
			}
		}.executeMute(session, connection, protocol);
	}

	public Collection<MetricGroupReference> getSupportedMetrics(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference) {
		trace();
		return new ShortTermRequest<Collection<MetricGroupReference>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<MetricGroupReference> executeRequestResponse(Connection connection) throws IOException {
				// The session reference is the whole request body.
				return metrics(request(new GetSupportedMetricsRequestProtocol(), sessionReference, connection));
			}
		}.executeMute(session, connection, protocol);
	}

	public Collection<MetricGroupReference> getSupportedMetricsForPathInfos(
			Session session, Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler, final SessionReference sessionReference,
			final Collection<PathInfo> pathInfos) {
		trace();
		return new ShortTermRequest<Collection<MetricGroupReference>>(
				null,
				exceptionHandler) {
			@Override
			public Collection<MetricGroupReference> executeRequestResponse(Connection connection) throws IOException {
				// pathInfos is copied into a list of the interface type to match the Tuple's
				// declared type. The caller's collection is not changed.
				return metrics(request(new GetSupportedMetricsForPathInfosRequestProtocol(), new Tuple<SessionReference, Collection<PathInfoInterface>>(sessionReference, new ArrayList<PathInfoInterface>(pathInfos)), connection));
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean closeIncident(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference,
			final IncidentKey incidentKey,
			final long timestamp, final int flags) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// The session, the incident key, the timestamp and the flags go in one request
				// object, in that order.
				return request(new CloseIncidentRequestProtocol(), new CloseIncidentRequestProtocol.CloseIncidentRequestObject(sessionReference, incidentKey, timestamp, flags), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public List<MetaClassBrowserInfo> browseClasses(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			ProgressInfoInterface progressInfo,
			final Collection<AgentMatching> agentMatching) {
		trace();
		// Empty list as fallback, so the class browser can iterate without a null check. The
		// browse request of the protocol carries no agent matching: the server answers the
		// classes of all its agents.
		return new ProgressRequest<List<MetaClassBrowserInfo>>(
				new ArrayList<MetaClassBrowserInfo>(0),
				exceptionHandler, progressInfo) {
			@Override
			public List<MetaClassBrowserInfo> readResponse(Connection connection) throws IOException {
				// Only the classes of the browse answer are kept, copied into a new ArrayList so
				// the list does not share storage with the answer.
				return new ArrayList<MetaClassBrowserInfo>(read(new BrowseClassesRequestProtocol(), connection).getClasses());
			}
			public void writeRequest(Connection connection) throws IOException {
				write(new BrowseClassesRequestProtocol(), new BrowseRequestInfo(), connection);
			}
		}.execute(session, connection, protocol);
	}

	public SessionReference startSessionRecording(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference,
			final String sessionName, final String sessionDescription,
			final ClientServerConstants.SessionRecordingOption recordingOption,
			final boolean isSessionLocked, final boolean appendTimestamp) {
		trace();
		return new ShortTermRequest<SessionReference>(
				null,
				exceptionHandler) {
			@Override
			public SessionReference executeRequestResponse(Connection connection) throws IOException {
				// The fourth field of the request is null; the others come from the arguments in
				// order. The answer is the reference the server returns, or null by default.
				return request(new StartSessionRecordingRequestProtocol(), new StartSessionRecordingRequest(sessionReference, sessionName, sessionDescription, null, recordingOption, isSessionLocked, appendTimestamp), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public PurePathSessionInfo stopSessionRecording(final Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference) {
		trace();
		PurePathSessionInfo returnValue = new ShortTermRequest<PurePathSessionInfo>(
				null, 
				exceptionHandler) {
			@Override
			public PurePathSessionInfo executeRequestResponse(Connection connection) throws IOException {
				// The session reference is wrapped in a StopSessionRecordingRequestInfo. The
				// answer is the PurePath session info, or null by default.
				return request(new StopSessionRecordingRequestProtocol(), new StopSessionRecordingRequestInfo(sessionReference), connection);
			}
		}.executeMute(session, connection, protocol);
		return returnValue;
	}

	/**
	 * execPathSelector must be a DefaultExecPathSelector. The cast in writeRequest throws
	 * ClassCastException for any other type, and it does so before write is called, so nothing of
	 * the request is sent.
	 */
	public PurePathSessionInfo storeSession(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			ProgressInfoInterface progressInfo,
			final SessionReference sessionReference,
			final ExecPathSelector execPathSelector,
			final String sessionName, final String sessionDescription,
			final ClientServerConstants.SessionRecordingOption recordingOption, final boolean isSessionLocked,
			final boolean appendTimestamp) {
		trace();
		return new ProgressRequest<PurePathSessionInfo>(
				null,
				exceptionHandler, progressInfo) {
			@Override
			public PurePathSessionInfo readResponse(Connection connection) throws IOException {
				return read(new StoreSessionRequestRequestProtocol(), connection);
			}

			public void writeRequest(Connection connection) throws IOException {
				write(new StoreSessionRequestRequestProtocol(), new StoreSessionRequestInfo(sessionReference, sessionName, sessionDescription, null, recordingOption, (DefaultExecPathSelector) execPathSelector, isSessionLocked, appendTimestamp), connection);
			}			
		}.execute(session, connection, protocol);
	}

	public List<LiveSessionReference> findSessionCandidatesForAutoRecording(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final String sessionName) {
		trace();
		return new ShortTermRequest<List<LiveSessionReference>>(
				null,
				exceptionHandler) {
			@Override
			public List<LiveSessionReference> executeRequestResponse(Connection connection) throws IOException {
				// The session name is the whole request body; the answer lists live sessions, or
				// null by default.
				return request(new FindProfilesWithAgentsRequestProtocol(), sessionName, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public List<LiveSessionReference> findSessionsForAutoStopRecording(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final String sessionName) {
		trace();
		return new ShortTermRequest<List<LiveSessionReference>>(
				null,
				exceptionHandler) {
			@Override
			public List<LiveSessionReference> executeRequestResponse(Connection connection) throws IOException {
				// Same shape as findSessionCandidatesForAutoRecording, with the recording-state
				// protocol.
				return request(new FindProfilesInRecordingStateRequestProtocol(), sessionName, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public SessionReference findMatchingSessionForPath(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final String sessionID, final int agentID,
			final int tagID) {
		trace();
		return new ShortTermRequest<SessionReference>(
				null,
				exceptionHandler) {
			@Override
			public SessionReference executeRequestResponse(Connection connection) throws IOException {
				// Returns the session reference carried by the server's answer. A null answer
				// makes getSessionReference throw NullPointerException inside the request.
				return request(new FindProfilesForPathSpecRequestProtocol(), new FindProfilesForPathSpecRequestObject(sessionID, agentID, tagID), connection).getSessionReference();
			}
		}.executeMute(session, connection, protocol);
	}

	public Boolean checkFreeSessionDiskspace(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// TRUE when the server's answer is null and FALSE for any other answer. The
				// default is null, so a caller cannot unbox the result without a null check.
				return request(new CheckFreeSessionDiskspaceRequestProtocol(), null, connection) == null;
			}
		}.executeMute(session, connection, protocol);
	}

	public void clearSession(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference) {
		trace();
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				// The server's answer to the clear request is read and dropped.
				request(new ClearSessionRequestProtocol(), sessionReference, connection);
				return null;
			}
		}.executeMute(session, connection, protocol);
	}

	public File exportSession(
			Session session, Connection connection,
			final ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler,
			ProgressInfoInterface progressInfo,
			final Collection<SessionReference> sessionReferences,
			final ExecPathSelector execPathSelector,
			final String fileName,
			final String sessionName, final String sessionDescription) {
		trace();
		// Null fallback when no exported file is reported. The server streams the exported
		// session into a local temporary file, which stands for the exported session in
		// streamFile and exportFinished.
		return new ProgressRequest<File>(
				null,
				exceptionHandler, progressInfo) {
			// Set by writeRequest and read by readResponse, so writeRequest must run before
			// readResponse. It lives in the anonymous instance, so each export has its own
			// temporary file.
			private File exportFile;

			@Override
			public File readResponse(Connection connection) throws IOException {
				// The protocol is built on the same temporary file that writeRequest created and
				// reported to the server.
				File exported = new ExportSessionRequestProtocol(exportFile).readResponse(connection.getDataInput(), getResolver(connection), progressInfo)
						.getExportedSessionFile();
				if (exported == null) {
					// With no exported file reported, the temporary file is deleted here, since no
					// later call would learn of it.
					exportFile.delete();
				} else {
					// Registering the file lets streamFile copy it locally and exportFinished
					// delete it.
					exportedFiles.add(exported);
				}
				return exported;
			}

			public void writeRequest(Connection connection) throws IOException {
				// createTempFile makes an empty file in the platform temp directory, with "export"
				// as prefix and ".dts" as suffix. It is created before the request is written.
				exportFile = File.createTempFile("export", ".dts");
				// The usable space of the directory holding the temporary file, in bytes as
				// File.getUsableSpace reports it, is sent with the request. execPathSelector must
				// be a DefaultExecPathSelector, as in storeSession.
				write(new ExportSessionRequestProtocol(exportFile), new ExportSessionRequestInfo(sessionReferences, fileName, (DefaultExecPathSelector) execPathSelector,
						sessionName, sessionDescription, exportFile.getParentFile().getUsableSpace()), connection);
			}			
		}.execute(session, connection, protocol);
	}

	public void streamFile(Session session, Connection connection, 
			final ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler, 
			final File sourceFile, final File targetFile, final ProgressInfoInterface progressInfo) {
		trace();
		// sourceFile, targetFile and progressInfo are handed to the protocol unchanged; the caller
		// gets no result. An exported session is a local file already and is copied.
		if (exportedFiles.contains(sourceFile)) {
			try {
				// REPLACE_EXISTING lets the copy overwrite targetFile. The source stays registered
				// until exportFinished.
				Files.copy(sourceFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				// A copy failure goes to the caller's exception handler rather than being thrown.
				exceptionHandler.handleException(e);
			}
			// Returns without contacting the server.
			return;
		}
		new ShortTermRequest<Object>(
				null,
				exceptionHandler) {
			@Override
			public Object executeRequestResponse(Connection connection) throws IOException {
				// sourceFile is the request body, and targetFile is the file the protocol is built
				// on.
				request(new StreamFileRequestProtocol(targetFile), sourceFile, connection, progressInfo);
				return null;
			}
		}.executeMute(session, connection, protocol);
	}

	public void exportFinished(Session session, Connection connection, 
			final ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler, 
			final File sessionFile) {
		trace();
		// The export request left the server nothing to clean up: the exported session is the
		// local file exportSession streamed it into, deleted here.
		if (exportedFiles.remove(sessionFile)) {
			sessionFile.delete();
		}
	}

	public StoredSessionMetaData getSessionMetaData(final Session session,
			Connection connection, final ClientServerProtocol protocol,
			final ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference) {
		trace();
		return new ShortTermRequest<StoredSessionMetaData>(
				null,
				exceptionHandler) {
			@Override
			public StoredSessionMetaData executeRequestResponse(Connection connection) throws IOException {
				// The session reference is the whole request; the answer is the stored metadata,
				// or null by default.
				return request(new GetSessionInfoRequestProtocol(), sessionReference, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public StoredSessionMetaData convertSession(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference,
			ProgressInfoInterface progressInfo) {
		// Split progress request that sends the session reference and returns the metadata the
		// server answers with, null by default.
		return new ProgressRequest<StoredSessionMetaData>(
				null,
				exceptionHandler, progressInfo) {
			@Override
			public StoredSessionMetaData readResponse(Connection connection) throws IOException {
				return read(new ConvertSessionRequestProtocol(), connection);
			}

			public void writeRequest(Connection connection) throws IOException {
				write(new ConvertSessionRequestProtocol(), sessionReference, connection);
			}			
		}.execute(session, connection, protocol);
	}

	public PurePathSessionInfo reAnalyzeSession(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			ProgressInfoInterface progressInfo,
			final SessionReference sessionReference,
			final ExecPathSelector filter) {
		trace();
		return new ProgressRequest<PurePathSessionInfo>(
				null,
				exceptionHandler, progressInfo) {
			@Override
			public PurePathSessionInfo readResponse(Connection connection) throws IOException {
				StoredSessionMetaData metaData = read(new ReAnalyzeSessionRequestProtocol(), connection);
				// The assert fires only when assertions are enabled; the check below gives null
				// for any other type either way. A null answer throws NullPointerException at
				// getType, inside the request.
				assert metaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath;
				if (metaData.getType() != SessionMetaDataInterface.StoredSessionType.purepath)
					return null;
				
				return (PurePathSessionInfo) (Object) metaData;
			}

			public void writeRequest(Connection connection) throws IOException {
				// filter must be a DefaultExecPathSelector; any other type throws
				// ClassCastException before the request is written.
				write(new ReAnalyzeSessionRequestProtocol(), new Tuple<SessionReference, DefaultExecPathSelector>(sessionReference, (DefaultExecPathSelector) filter), connection);
			}			
		}.execute(session, connection, protocol);
	}

	public HotSensorPlacementResult performHotSensorPlacement(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final List<AgentInfo> agents,
			ProgressInfoInterface progressInfo) {
		trace();
		// The default result is marked canceled, so when execute returns the default, the caller
		// gets a canceled result rather than null.
		final HotSensorPlacementResult defaultResult = new HotSensorPlacementResult();
		defaultResult.setCanceled();
		return new ProgressRequest<HotSensorPlacementResult>(
				defaultResult,
				exceptionHandler, progressInfo) {
			@Override
			public HotSensorPlacementResult readResponse(Connection connection) throws IOException {
				return read(new HotSensorPlacementRequestProtocol(), connection);
			}

			public void writeRequest(Connection connection) throws IOException {
				// Copies the list into an array of exactly its size. agents must not be null, or
				// writeRequest throws NullPointerException.
				write(new HotSensorPlacementRequestProtocol(), agents.toArray(new AgentInfo[agents.size()]), connection);
			}			
		}.execute(session, connection, protocol);
	}

	public ServerConnectionRuntimeConfig getServerRuntimeConfiguration(Session session, 
			Connection con, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exHandler) {
		
		trace();
		
		ServerConnectionRuntimeConfig sconnCfg = new ShortTermRequest<ServerConnectionRuntimeConfig>(
				null,exHandler) {
			public ServerConnectionRuntimeConfig executeRequestResponse(Connection connection) throws IOException {
				// The request body is null; the answer is a Tuple of two certificate texts.
				Tuple<String, String> certTexts = request(new GetServerCertificateTextRequestProtocol(), null, connection);
				ServerConnectionRuntimeConfig cfg = new ServerConnectionRuntimeConfig();
				// The first value of the server answer is used as the server certificate text and
				// the second as the CA certificate text. A null answer throws
				// NullPointerException inside the request.
				cfg.setServerCertificateText(certTexts.getValue1());
				cfg.setServerCACertificateText(certTexts.getValue2());
				return cfg;
			}
		}.executeMute(session, con, protocol);
		return sconnCfg;
	}

	public List<BundleDesc> getInstalledBundles(Session session, Connection connection,
			final ClientServerProtocol protocol,
			final ExceptionHandlerInterface exceptionHandler, final boolean addManifestInfo, final List<String> bundleSites) {
		trace();
		return new ShortTermRequest<List<BundleDesc>>(null, exceptionHandler) {
			@Override
			public List<BundleDesc> executeRequestResponse(Connection connection) throws IOException {
				// Sends the site list and the manifest flag as a Tuple. The returned array is
				// wrapped by Arrays.asList, a fixed-size list backed by that array, so callers
				// cannot add or remove elements. A null array throws NullPointerException inside
				// the request.
				return Arrays.asList(request(new GetInstalledBundlesRequestProtocol(), new Tuple<List<String>, Boolean>(bundleSites, addManifestInfo), connection));
			}
		}.executeMute(session, connection, protocol);
	}
	
	public boolean changeUserPassword(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final byte[] oldPassword, final byte[] newPassword) {
		trace();
		// False fallback. The server answers 0 for a changed password.
		return new ShortTermRequest<Boolean>(
				Boolean.FALSE,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				return request(new ChangeUserPasswordRequestProtocol(), new Tuple<byte[], byte[]>(oldPassword, newPassword), connection).intValue() == 0;
			}
		}.executeMute(session, connection, protocol).booleanValue();
	}

	public Collection<String> getBusinessTransactionNames(
			final Session session,
			final Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference[] sessionReferences) {
		trace();
		Collection<String> defaultValue = Collections.emptySet();
		return new ShortTermRequest<Collection<String>>(
				defaultValue,
				exceptionHandler) {
			@Override
			public Collection<String> executeRequestResponse(Connection connection) throws IOException {
				// Arrays.asList wraps the caller's array for the request body without copying it.
				// The default is an immutable empty set.
				return request(new GetBTNamesRequestProtocol(), Arrays.asList(sessionReferences), connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public Collection<IncidentManagementRecord> getIncidentManagementRecords(
			final Session session,
			final Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final IncidentManagementRequest incidentManagementRequest,
			ProgressInfoInterface progressInfo) {
		trace();

		Collection<IncidentManagementRecord> defaultValue = Collections.emptySet();
		return new ProgressRequest<Collection<IncidentManagementRecord>>(
				defaultValue,
				exceptionHandler, progressInfo) {
			@Override
			public Collection<IncidentManagementRecord> readResponse(final Connection connection) throws IOException {
				// The answer is the records the server returns. The default is an immutable empty
				// set, so a default result cannot be added to.
				return read(new IncidentManagementRequestProtocol(), connection);
			}
			public void writeRequest(Connection connection) throws IOException {
				write(new IncidentManagementRequestProtocol(), incidentManagementRequest, connection);
			}
		}.execute(session, connection, protocol);
	}

	public boolean shutdownServer(
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final boolean restart) {
		trace();
		ShortTermRequest<Boolean> shortTermRequest = new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				return request(new ShutdownServerRequestProtocol(), restart, connection);
			}
		};
		// The request object is built first and then run, which gives the same result as the
		// chained form used elsewhere.
		Boolean retVal = shortTermRequest.executeMute(session, connection, protocol);
		// A null result, which is the default, becomes false here before unboxing.
		if (retVal == null)
			return false;
		
		return retVal.booleanValue();
	}

	public ServerStatusInfoResponse getServerStatusInfo(
			final Session session, final Connection connection,
			final ClientServerProtocol protocol,
			final ExceptionHandlerInterface exceptionHandler,
			final ServerStatusInfoRequest serverStatusInfoRequest) {
		trace();
		return new ShortTermRequest<ServerStatusInfoResponse>(
				null,
				exceptionHandler) {
			@Override
			public ServerStatusInfoResponse executeRequestResponse(final Connection connection) throws IOException {
				// The request object is sent as given; the answer is the status response, or null
				// by default.
				return request(new GetServerStatusInfoRequestProtocol(), serverStatusInfoRequest, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public AgentBrowserInfo getAgentBrowserInfo(
			final Session session, final Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final SessionReference sessionReference) {
		trace();
		// The default is a new, empty AgentBrowserInfo, so callers get an object even when there
		// is no answer.
		return new ShortTermRequest<AgentBrowserInfo>(
				new AgentBrowserInfo(),
				exceptionHandler) {
			@Override
			public AgentBrowserInfo executeRequestResponse(Connection connection) throws IOException {
				return request(new BrowseAgentsRequestProtocol(), sessionReference, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public ReferenceObjectRenameResponse renameReferenceObject(
			final Session session, final Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final ReferenceObjectRenameRequest request,
			ProgressInfoInterface progressInfo) {
		trace();
		// As in getAgentBrowserInfo, the default is a fresh empty response object rather than
		// null.
		return new ProgressRequest<ReferenceObjectRenameResponse>(
				new ReferenceObjectRenameResponse(), exceptionHandler, progressInfo) {
			public ReferenceObjectRenameResponse readResponse(Connection connection) throws IOException {
				return read(new ReferenceObjectRenameRequestProtocol(), connection);
			}
			public void writeRequest(Connection connection) throws IOException {
				write(new ReferenceObjectRenameRequestProtocol(), request, connection);
			}
		}.execute(session, connection, protocol);
	}

	public Boolean isRepositoryInReconnectionMode(Session session, Connection connection,
			final ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<Boolean>(
				null,
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				// No request body; the server's Boolean answer is returned, null by default.
				return request(new IsRepositoryInReconnectionRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	public boolean isSystemBundle(final BundleDesc bundle,
			Session session, Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		// treat the bundle as a system bundle if the request fails
		return new ShortTermRequest<Boolean>(
				new Boolean(true),
				exceptionHandler) {
			@Override
			public Boolean executeRequestResponse(Connection connection) throws IOException {
				return request(new IsSystemBundleRequestProtocol(), bundle, connection);
			}
		}.executeMute(session, connection, protocol).booleanValue();
	}

	public List<BundleInstallState> getSiteBundlesInstallState(
			final Session session, final Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final List<String> bundleSites) {
		trace();
		return new ShortTermRequest<List<BundleInstallState>>(
				null,
				exceptionHandler) {
			@Override
			public List<BundleInstallState> executeRequestResponse(Connection connection) throws IOException {
				// Sends the site list and wraps the returned array in a fixed-size list. A null
				// array throws NullPointerException inside the request.
				return Arrays.asList(request(new GetSiteBundleInstallStatesRequestProtocol(), bundleSites, connection));
			}
		}.executeMute(session, connection, protocol);
	}

	public List<BundleInstallState> getSpecificBundlesInstallState(
			final Session session, final Connection connection,
			final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final BundleDesc[] bundleDescs) {
		trace();
		return new ShortTermRequest<List<BundleInstallState>>(
				null,
				exceptionHandler) {
			@Override
			public List<BundleInstallState> executeRequestResponse(Connection connection) throws IOException {
				// Same as getSiteBundlesInstallState, but keyed by bundle descriptors instead of
				// sites.
				return Arrays.asList(request(new GetSpecificBundleInstallStatesRequestProtocol(), bundleDescs, connection));
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Copies a session file to the server and has it extracted, reporting both phases through one
	 * progress monitor. The copy phase is reported while the request is written, and the extract
	 * phase through the ProgressRequest. The result is the metadata of the imported sessions, or
	 * null.
	 */
	public Collection<StoredSessionMetaData> importSession(final Session session,
			Connection connection, final ClientServerProtocol protocol,
			final ExceptionHandlerInterface exceptionHandler,
			final IProgressMonitor progressMonitor, final ImportSessionRequest importRequest) {
		trace();

		// Wraps the Eclipse monitor so that both phase delegators report into the same monitor.
		ProgressMonitorWrapper totalProgressInfo = new ProgressMonitorWrapper(progressMonitor);
		// requestProgress is driven only by the request write inside writeRequest.
		// executeProgress is the one handed to ProgressRequest.
		final ProgressInfoInterface requestProgress = new ProgressInfoOffsetDelegator(totalProgressInfo, 0.0, "Copying Sessions: ");
		final ProgressInfoInterface executeProgress = new ProgressInfoOffsetDelegator(totalProgressInfo, 100.0, "Extracting Sessions: ");

		// The total is started at 200 units. The copy delegator has offset 0 and the extract
		// delegator offset 100, and each is set to 100 when its phase ends.
		totalProgressInfo.startProgress(200);
		try {
			return new ProgressRequest<Collection<StoredSessionMetaData>>(
					null,
					exceptionHandler, executeProgress) {
				public void writeRequest(Connection connection) throws IOException {
					// Only the session file, the import elements and the import version are taken
					// from importRequest, in that order.
					write(new ImportSessionRequestProtocol(), new ImportSessionRequestInfo(importRequest.getSessionFile(), importRequest.getImportElements(), importRequest.getImportVersion()), connection, requestProgress);
					// Marks the copy phase finished once the write returns, whatever the write
					// itself reported.
					requestProgress.setProgress(100);
				}

				@Override
				public Collection<StoredSessionMetaData> readResponse(Connection connection) throws IOException {
					Tuple<Collection<StoredSessionMetaData>, File> response = read(new ImportSessionRequestProtocol(), connection);
					// Only the metadata half of the answer is returned, and the File half is
					// dropped. A null answer gives null.
					return response == null ? null : response.getValue1();
				}
			}.execute(session, connection, protocol);
		}
		finally {
			// In finally, so the monitor is completed even when execute throws; the extract phase
			// is set to 100 before done is called.
			executeProgress.setProgress(100);
			totalProgressInfo.done();
		}
	}

	public Long getCurrentServerTime(Session session, Connection connection,
			final ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<Long>(
				-1L,
				exceptionHandler) {
			@Override
			public Long executeRequestResponse(Connection connection) throws IOException {
				// No request body; the answer is the server time, and -1 is the default rather
				// than null.
				return request(new GetCurrentServertimeRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}

	/**
	 * Runs a ModifyIncidentsProgressRequest with a SimpleProgressInfoStub in place of caller
	 * progress, since this method takes no progress argument. The Boolean answer is unboxed, and
	 * FALSE is the default.
	 */
	public boolean modifyIncidents(
			Session session, Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler,
			final ModifyIncidentsRequest modifyIncidentsRequest) {
		trace();
		ProgressInfoInterface progressInfoInterface = new SimpleProgressInfoStub();
		ProgressRequest<Boolean> deleteIncidentsRequest = new ModifyIncidentsProgressRequest(modifyIncidentsRequest, protocol, exceptionHandler, progressInfoInterface);
		return deleteIncidentsRequest.execute(session, connection, protocol);
	}

	/**
	 * A named ProgressRequest rather than an anonymous one. Being static, it can use the outer
	 * class's static write and read helpers but no instance state such as exportedFiles.
	 */
	private static class ModifyIncidentsProgressRequest extends ProgressRequest<Boolean> {

		private final ModifyIncidentsRequest modifyIncidentsRequest;
		private final ClientServerProtocol protocol;

		private ModifyIncidentsProgressRequest(ModifyIncidentsRequest modifyIncidentsRequest, ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfoInterface) {
			// FALSE as the default lets modifyIncidents unbox the result without a null check when
			// the default is returned.
			super(Boolean.FALSE, exceptionHandler, progressInfoInterface);
			this.modifyIncidentsRequest = modifyIncidentsRequest;
			this.protocol = protocol;
		}

		public void writeRequest(Connection connection) throws IOException {
			// The whole modify request object is written as it is.
			write(new ModifyIncidentRequestProtocol(), modifyIncidentsRequest, connection);
		}

		@Override
		public Boolean readResponse(Connection connection) throws IOException {
			return read(new ModifyIncidentRequestProtocol(), connection);
		}
	}

	public SessionManagerStatistics getStoredSessionManagerStatistics(Session session,
			Connection connection, final ClientServerProtocol protocol,
			ExceptionHandlerInterface exceptionHandler) {
		trace();
		return new ShortTermRequest<SessionManagerStatistics>(
				null,
				exceptionHandler) {
			@Override
			public SessionManagerStatistics executeRequestResponse(Connection connection) throws IOException {
				// No request body; the answer holds the stored session manager statistics, or null
				// by default.
				return request(new GetStoredSessionStatusRequestProtocol(), null, connection);
			}
		}.executeMute(session, connection, protocol);
	}
}
