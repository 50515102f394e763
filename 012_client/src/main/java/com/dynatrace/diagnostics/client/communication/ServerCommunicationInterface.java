package com.dynatrace.diagnostics.client.communication;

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
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenter;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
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

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

// interface of client to server communication implementations
public interface ServerCommunicationInterface {
	
	/**
	 * Every operation in this interface takes the session, connection, protocol and exception
	 * handler as arguments. An interface holds no instance state, so each caller has to supply
	 * them on every call.
	 */
	public List<DashboardConfig> getAvailableDashboardConfigurations(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	/**
	 * Looks up a single dashboard configuration by its name, where
	 * getAvailableDashboardConfigurations returns the whole list.
	 */
	public DashboardConfig getDashboardConfiguration(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, String name);
	
	// returns the dashboard configurations from the default dashlets location
	public List<DashboardConfig> getDefaultDashboardConfigurations(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// returns the storage state of the dashboard configuration
	// null is returned on error
	public Integer getDashboardConfigurationStorageState(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, String name, UUID uuid);
	
	/**
	 * Returns the part infos of the available dashboards as AbstractDashboardPartInfo. Callers
	 * that need a concrete info type have to work with the subtypes themselves.
	 */
	public List<AbstractDashboardPartInfo> getAvailableDashboardInfos(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	/**
	 * The new name and the target location are passed together with the configuration. The boolean
	 * result is the only sign of whether storing worked.
	 */
	public boolean storeDashboardConfiguration(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		DashboardConfig activeConfiguration, String newName, DashboardLocation location);
	
	// returns true if and only if all dashboards could be deleted
	public boolean deleteDashboards(Session session, Connection connection, ClientServerProtocol clientServerProtocol,
		ExceptionHandlerInterface exceptionHandler, List<String> selectedDashboards);
	
	/**
	 * Two filters are passed: a native SessionType and a stored session type from
	 * SessionMetaDataInterface. Both go out with the same request.
	 */
	public List<SessionReference> getSessionReferences(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionType nativeSessionType, SessionMetaDataInterface.StoredSessionType storedSessionType);
	
	// retrieve system profiles (without state information)
	public List<ApplicationConfig> getSystemProfiles(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// retrieve system profiles with state information for the given session references
	public List<ApplicationConfig> getSystemProfiles(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		Collection<SessionReference> sessionReferences);
		
	// retrieve a specific system profile with state information
	public ApplicationConfig getSystemProfile(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference);
	
	// get system profile state information for specified IDs
	public SystemProfileState getSystemProfileState(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, UUID revision, UUID metricGroupFactoryRevision);
	
	/**
	 * The agent group UUIDs are passed as an array together with the session reference the agent
	 * groups are read from.
	 */
	public Collection<AgentGroupReference> getAgentGroupConfigs(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, String[] agentGroupUUIDs);
	
	/**
	 * The includeDynamicMeasures flag is sent with the request to choose whether dynamic measures are
	 * included. getDynamicMeasures covers dynamic data measures on their own.
	 */
	public Collection<MeasureReference<?>> getMeasures(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, boolean includeDynamicMeasures);
	
	// returns dynamic data measures known on the server
	public Collection<MeasureReference<?>> getDynamicMeasures(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference);
	
	// get the measure count
	public Long getMeasureCount(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// returns a value describing the resulting system profile state
	public Integer storeSystemProfile(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, ApplicationConfig applicationConfig);
	
	/**
	 * Two independent flags are passed: liveConnected and includeDisconnected.
	 * Both may be set on the same call.
	 */
	public Collection<AgentInfo> getAgentInfos(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, boolean liveConnected, boolean includeDisconnected);
	
	// returns all the available API classes
	public Collection<String> getAvailableAPIs(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference);
	
	// returns the filter base parameters
	public FilterBaseParameters getFilterBaseParameters(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference);
	
	// returns server config on success or null on failure
	public ServerConfig getServerConfiguration(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);

	/**
	 * Returns the runtime settings of the server connection as a ServerConnectionRuntimeConfig.
	 * This is a separate type from the ServerConfig that getServerConfiguration returns.
	 */
	public ServerConnectionRuntimeConfig getServerRuntimeConfiguration(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);

	/**
	 * The value to apply comes first, ahead of the shared context parameters. The return type is
	 * void, so the caller gets no success value back, unlike getServerConfiguration, which returns
	 * null on failure.
	 */
	public void setServerConfiguration(ServerConfig serverConfig, Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	/**
	 * The counterpart of setServerMemoryConfig, which takes the same ServerMemoryConfig type.
	 */
	public ServerMemoryConfig getServerMemoryConfiguration(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	/**
	 * The value to apply comes first and the usual session, connection, protocol and handler
	 * parameters follow, as in the other setters here. The parameter is named serverConfig, but
	 * its type is ServerMemoryConfig, so it carries only the memory settings.
	 */
	public void setServerMemoryConfig(ServerMemoryConfig serverConfig, Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// gets the list of collector configurations
	// null is returned on error
	public CollectorConfigurations getCollectorConfigurations(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	/**
	 * The value to apply comes first, as in the other setters. The call returns nothing, so the
	 * caller cannot tell from here whether the collector configurations were taken over.
	 */
	public void setCollectorConfigurations(CollectorConfigurations collectorConfigurations, Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// get repository configuration
	public RepositoryConfig getRepositoryConfiguration(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// set the repository configuration
	public void setRepositoryConfiguration(RepositoryConfig repositoryConfig, Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// get user permission info for the user of current session
	public UserPermissionInfo getUserPermissionInfo(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// get user permission configuration
	public UserPermissionConfig getUserPermissionConfig(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// set user permissions configuration from given UserPermissionConfig instance
	public void setUserPermissionConfig(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		UserPermissionConfig userPermissionConfig);
	
	// get server information object
	public ServerInformation getServerInformation(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// get job center
	public RemoteJobCenter getJobCenter(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// stores the given system profile in the data repository
	public void createSystemProfile(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, ApplicationConfig applicationConfig);
	
	/**
	 * Batch form of createSystemProfile. It takes the whole collection in one call, and the return
	 * type is void, so the caller gets no per-profile result.
	 */
	public void createSystemProfiles(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, Collection<ApplicationConfig> systemProfiles);
	
	// deletes the given sessions in repository
	// returns the list of sessions which could not be deleted
	public List<SessionReference> deleteSessions(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		List<SessionReference> selectedSessions);
	
	/**
	 * Changes name and description of a single session. modifyStoredSessions is the batch form,
	 * and it takes StoredSessionMetaData instead of a reference plus strings.
	 */
	public void renameSession(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, String newName, String newDescription);
	
	// update information of given stored sessions with updated name and/or description
	public void modifyStoredSessions(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		Collection<StoredSessionMetaData> metaDataCollection);
	
	// test the connection to a given repository config
	public Map.Entry<RepositoryStateInfo, String> testRepositoryConnection(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, RepositoryConfig repositoryConfig);
	
	// connect or disconnect repository
	public Map.Entry<RepositoryStateInfo, String> connectOrDisconnectRepository(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, boolean connect, RepositoryConfig repositoryConfig);
	
	// create or destroy a possibly existing active repository schema - returns true if successful, otherwise false and an error message
	public Map.Entry<Boolean, String> createOrDestroySchema(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, boolean create, ProgressInfoInterface progressInfo);
	
	// get last known repository state
	public RepositoryStateInfo getRepositoryState(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// gets the reconnection mode flag
	public Boolean isRepositoryInReconnectionMode(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// returns a list of ApplicationInfo from the repository
	public List<ApplicationInfo> getApplicationInfosFromRepository(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, boolean calcSize,
		ProgressInfoInterface progressInfo);
	
	// deletes the given system profiles in the repository
	public Boolean deleteSystemProfilesInRepository(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, List<String> systemIds);
	
	// delete measurement data and incidents of selected system profiles
	public Boolean deleteMeasurementsAndIncidentsRemote(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		List<String> profileNames, long startTime, long endTime, ProgressInfoInterface progressInfo);
	
	// clear the cache tables in the repository database
	// returns null if there was no exception, otherwise an error message
	public String clearCachesRemote(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo);
	
	// test migration of stored data from a source to a target repository database
	public Boolean testMigrationRemote(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		RepositoryConfig sourceConfig, RepositoryConfig targetConfig, ProgressInfoInterface progressInfo);
	
	// do migration of stored data from a source to a target repository database
	public Boolean doMigrationRemote(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		RepositoryConfig sourceConfig, RepositoryConfig targetConfig, List<ApplicationConfig> applicationConfigs);
	
	// restart collectors
	public Boolean restartCollectors(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, Collection<CollectorInfo> collectors);
	
	// stop collectors
	public Boolean stopCollectors(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, Collection<CollectorInfo> collectors);

	// start the embedded collector
	public Boolean startEmbeddedCollector(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);

	// store uploaded license key file and retrieve current status afterwards
	public LicenseResult storeLicenseKeyFile(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, byte[] fileData);
	
	// deactivate license and retrieve current status afterwards
	public LicenseResult deactivateLicense(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// delete license key file and retrieve current status afterwards
	public LicenseResult deleteLicenseKeyFile(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// get current license state
	public LicenseResult getLicenseStatus(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// synchronize the given bundles with the server
	public BundleDesc[] synchronizeBundles(BundleDesc[] oldBundles, String os, Session session,
		Connection connection, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// checks whether the given bundle is a system bundle
	public boolean isSystemBundle(BundleDesc bundle, Session session,
		Connection connection, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// check for a bundle resource with a path relative to the bundle
	public boolean isBundleResourceAvailable(BundleDesc bundle, String path, Session session,
		Connection connection, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		ProgressInfoInterface progressInfo);
	
	// request a bundle resource from the server and write it to an output stream
	public boolean requestBundleResource(BundleDesc bundle, String path, OutputStream outputStream, Session session,
		Connection connection, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		ProgressInfoInterface progressInfo);
	
	// request a complete bundle archive from the server
	public boolean requestBundleArchive(BundleDesc bundle, OutputStream outputStream, Session session,
		Connection connection, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		ProgressInfoInterface progressInfo);
	
	// send a bundle archive to the server
	public boolean sendBundleArchive(BundleDesc bundle, File bundleArchive, Session session,
		Connection connection, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		ProgressInfoInterface progressInfo);
	
	// uninstall a bundle archive
	public boolean uninstallBundleArchive(BundleDesc bundle, boolean forUpdate, Session session,
		Connection connection, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// toggles the license of an agent
	public void toggleLicense(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		AgentInfo agentInfo, boolean enable);
	
	// get the list of plugins of the selected type
	public Collection<PluginTypeConfig> getPlugins(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, int selectedType);
	
	// tell the server that there was a change in the deployed plugin configurations
	public void updateDeployedPlugins(Collection<PluginTypeConfig> typeConfigs, Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// get the complete instrumentation data as sensor list
	public List<Sensor> getInstrumentationGlobalRulesets(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference serverSessionReference);
	
	// export sensor types to a selected file on the client
	public Boolean exportSensorType(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		String key, File exportFile);
	
	// import a sensor type from the client
	public Boolean importSensorType(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		byte[] sensorTypeData, boolean doActivate);
	
	// delete an explicit sensor type
	public Boolean deleteSensorType(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		String sensorTypeID);
	
	// apply the instrumentation specification from the sensor list
	public Boolean applyInstrumentationGlobalRulesets(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		List<Sensor> sensors);
	
	// deploy one sensor from the client to the server
	public Boolean addOrUpdateInstrumentationGlobalRuleset(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, Sensor sensor);
	
	// get the byte code of a class
	public byte[] getByteCode(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		AgentInfo agentInfo, TransformationInfo transform, boolean originalClass);
	
	// get the byte code of a method
	public byte[] getByteCodeForMetaMethod(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		MetaMethod metaMethod);
	
	// get the meta classes for the given meta methods
	public Collection<MetaClass> getMetaClassesForMetaMethods(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		Collection<MetaMethod> requestedMetaMethods);
	
	// get the assembly for the method
	public File getAssemblyForMetaMethod(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		MetaMethod metaMethod);
	
	// get the meta classes for callee object types
	public Collection<MetaClass> getCalleeMetaClassesForMetaMethods(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		Collection<MetaMethod> requestedMetaMethods);
	
	// get the meta classes for the hierarchies of a set of meta methods
	public Map<MetaClass, String> getHierarchyClassesForMetaMethods(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		Collection<MetaMethod> declaredMetaMethods, Set<AgentInfo> additionalAgentInfos);
	
	// get default measure for a NodeInfo object
	public Collection<MeasureReference<?>> getDefaultMeasureForNodeInfo(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, NodeInfo nodeInfo);
	
	// get default measures for a record
	public Collection<MeasureReference<?>> getDefaultMeasures(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, Record purePathInfo);
	
	// get supported metrics for a record
	public Collection<MetricGroupReference> getSupportedMetrics(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, Record purePathInfo);

	// get a list of all known, compatible metrics
	public Collection<MetricGroupReference> getSupportedMetrics(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference);
	
	// get supported metrics for PathInfos
	public Collection<MetricGroupReference> getSupportedMetricsForPathInfos(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, Collection<PathInfo> pathInfos);

	// closes given incident
	public Boolean closeIncident(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, IncidentKey incidentKey, long timestamp, int flags);
	
	// browse classes with given infos of matching agents
	public List<MetaClassBrowserInfo> browseClasses(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		ProgressInfoInterface progressInfo, Collection<AgentMatching> agentMatchings);
	
	// start an in-memory recording
	public SessionReference startSessionRecording(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, SessionReference currentSession,
		String sessionName, String sessionComment, ClientServerConstants.SessionRecordingOption option, boolean isSessionLocked, boolean appendTimestamp);

	// stop an in-memory recording
	public PurePathSessionInfo stopSessionRecording(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, SessionReference currentSession);

	// store a session and return a session summary
	public PurePathSessionInfo storeSession(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		ProgressInfoInterface progressInfo, SessionReference currentSession, ExecPathSelector execPathSelector,
		String sessionName, String sessionComment, ClientServerConstants.SessionRecordingOption option, boolean isSessionLocked, boolean appendTimestamp);

	// is there enough space on disk for a new recording
	public Boolean checkFreeSessionDiskspace(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);

	// clear the in memory session without storing it
	public void clearSession(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, SessionReference currentSession);

	// import sessions and return StoredSessionMetaData of imported sessions
	public Collection<StoredSessionMetaData> importSession(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		IProgressMonitor progressMonitor, ImportSessionRequest sessionRequest);
	
	// convert and export sessions, returns the exported file
	public File exportSession(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo,
		Collection<SessionReference> selectedSessions, ExecPathSelector execPathSelector, String fileName, String sessionName, String sessionDescription);

	// stream a file from the server to a local target file
	public void streamFile(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, File sourceFile, File targetFile, ProgressInfoInterface progressInfo);

	// notify the server that an export has finished
	public void exportFinished(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, File file);

	// get the meta data that was stored for a session
	public StoredSessionMetaData getSessionMetaData(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference);

	// convert an old session to newer format
	public StoredSessionMetaData convertSession(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		SessionReference sessionReference, ProgressInfoInterface progressInfo);
	
	// re-analyzes a stored session
	public PurePathSessionInfo reAnalyzeSession(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		ProgressInfoInterface progressInfo, SessionReference sessionReference, ExecPathSelector execPathSelector);

	// find session candidates to start a recording
	public List<LiveSessionReference> findSessionCandidatesForAutoRecording(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, String sessionName);

	// find live sessions to stop a recording
	public List<LiveSessionReference> findSessionsForAutoStopRecording(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, String sessionName);

	// find the session matching the given path
	public SessionReference findMatchingSessionForPath(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, String sessionID, int agentID, int tagID);
	
	// get a list of installed bundles, optionally filtered with a list of bundle sites
	public List<BundleDesc> getInstalledBundles(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, boolean addManifestInfo, List<String> bundleSites);

	/**
	 * Only the agents passed in supportedAgents go into the placement request. Progress is
	 * reported through progressInfo while the call runs.
	 */
	public HotSensorPlacementResult performHotSensorPlacement(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, List<AgentInfo> supportedAgents, ProgressInfoInterface progressInfo);
	
	// allows a user to change the password of the current user
	public boolean changeUserPassword(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, byte[] oldPassword, byte[] newPassword);
	
	// gets the list of business transaction names for the selected session references
	public Collection<String> getBusinessTransactionNames(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, SessionReference[] sessionReferences);

	// get the incident management records
	public Collection<IncidentManagementRecord> getIncidentManagementRecords(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		IncidentManagementRequest request, ProgressInfoInterface progressInfo);
	
	/**
	 * The restart flag is sent along with the shutdown request. The boolean result is the only
	 * outcome the caller sees.
	 */
	public boolean shutdownServer(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, boolean restart);
	
	// get server status information
	public ServerStatusInfoResponse getServerStatusInfo(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, ServerStatusInfoRequest request);

	/**
	 * Returns the agent browser data for the given session reference.
	 */
	public AgentBrowserInfo getAgentBrowserInfo(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference);
	
	/**
	 * Request and response are typed objects, so the rename details travel in
	 * ReferenceObjectRenameRequest instead of separate parameters. Progress is reported through
	 * progressInfo.
	 */
	public ReferenceObjectRenameResponse renameReferenceObject(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler,
		ReferenceObjectRenameRequest referenceObjectRename, ProgressInfoInterface progressInfo);
	
	// get the install state of bundles for a list of bundle sites
	public List<BundleInstallState> getSiteBundlesInstallState(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, List<String> bundleSites);
	
	// get the install state of bundles for a list of bundle descriptors
	public List<BundleInstallState> getSpecificBundlesInstallState(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, BundleDesc[] requestedDescriptors);
	
	// retrieve the current server timestamp
	public Long getCurrentServerTime(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
	
	// modify incidents on server
	public boolean modifyIncidents(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler, ModifyIncidentsRequest request);
	
	// fetch session manager statistics from server
	public SessionManagerStatistics getStoredSessionManagerStatistics(Session session, Connection connection,
		ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exceptionHandler);
}
