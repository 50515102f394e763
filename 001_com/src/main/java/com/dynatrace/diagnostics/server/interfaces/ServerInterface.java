/*
 * Declares the contract a monitoring server offers its callers, covering dashboards and reports,
 * system profiles and templates, session recording and storage, licensing, repository connection,
 * instrumentation rule sets and class metadata, incidents, collectors and agents, key stores and
 * diagnostic dumps. Many methods address their target through a SessionReference, and many
 * long-running ones take a ProgressInfoInterface argument next to their inputs. Several getters
 * return separate centres or managers (measures, time series, status, health, availability,
 * sessions) that callers then use directly, so their results run through those objects rather than
 * through this interface. No method body is given here, so each result, side effect and null rule
 * comes from the implementing class.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.bootstrap.AgentRolloutCfgProvider;
import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.ci.CIDataContainer;
import com.dynatrace.diagnostics.core.ci.CIFacadeInterface;
import com.dynatrace.diagnostics.core.ci.CIFrontendProviderInterface;
import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.DiskUsagePurgeResult;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.db.DbMonitoringCenterInterface;
import com.dynatrace.diagnostics.core.dcrum.CasUemDataAccess;
import com.dynatrace.diagnostics.core.fixpack.FixpackChangeHistory;
import com.dynatrace.diagnostics.core.incidents.AgentIncidentFactory;
import com.dynatrace.diagnostics.core.incidents.CiIncidentFactory;
import com.dynatrace.diagnostics.core.incidents.IncidentDowntimeRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentStateWrapper;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingProviderInterface;
import com.dynatrace.diagnostics.core.status.ErrorStatusCenterInterface;
import com.dynatrace.diagnostics.core.status.HealthStatusCenterInterface;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentLifeCycleListener;
import com.dynatrace.diagnostics.global.BrowseRequestInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CollectorHealthMetricsInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.global.DCRumApplianceConf;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.SysInfoProvider;
import com.dynatrace.diagnostics.global.browse.MeasureProbe;
import com.dynatrace.diagnostics.global.browse.MetricBrowseData;
import com.dynatrace.diagnostics.global.configuration.ServerCollectorDebugFlagsConfig;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConnectionValidationRequest;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConnectionValidationResponse;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanRequestInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanResponseInfo;
import com.dynatrace.diagnostics.keystore.DynaTraceKeyStoreException;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceCertificateEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceDeploymentResultEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreSearchFilter;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaModule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.LicensingException;
import com.dynatrace.diagnostics.sdk.agent.shared.UemDebuggingReplayTraceInfo;
import com.dynatrace.diagnostics.sdk.agent.shared.UemDebuggingState;
import com.dynatrace.diagnostics.sdk.communication.RequestResponse;
import com.dynatrace.diagnostics.sdk.core.BrowseResponseInfo;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TransactionMetaData;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMetaData;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportResult;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportSchemaResult;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.license.ApplicationUEMExhaustion;
import com.dynatrace.diagnostics.sdk.license.LicenseTechnologyInfo;
import com.dynatrace.diagnostics.sdk.security.DashboardPermissionDeniedException;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.NotFoundException;
import com.dynatrace.diagnostics.sdk.scheduling.MaximumOperationsExeededException;
import com.dynatrace.diagnostics.sdk.security.LicenseRestrictionException;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingMode;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureChanges;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpSessionManagerFactory;
import com.dynatrace.diagnostics.server.protocol.IncidentDashboardMessage;
import com.dynatrace.diagnostics.server.service.data.OnDemandAnalyticsStreamResponse;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.BTSplittingValuesResult;
import com.dynatrace.diagnostics.server.shared.CollectorAgentsInfo;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.HealthStatusProviderInterface;
import com.dynatrace.diagnostics.server.shared.HostHealthTickerEventProviderInterface;
import com.dynatrace.diagnostics.server.shared.IPMappingConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.LicenseVolumeFileCheckResult;
import com.dynatrace.diagnostics.server.shared.MasterMonitorTaskRecord;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.SystemProfileState;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.UEMReservationInfo;
import com.dynatrace.diagnostics.server.shared.UserPropertiesConstants;
import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterInput;
import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterOutput;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.baseline.ApplicationBaseline;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfigurationPerSplitting;
import com.dynatrace.diagnostics.server.shared.baseline.SplittingLumiConfigRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartProcessorInterface;
import com.dynatrace.diagnostics.server.shared.email.MailserverConfig;
import com.dynatrace.diagnostics.server.shared.eval.EvalEvents;
import com.dynatrace.diagnostics.server.shared.exceptions.RevisionMismatchException;
import com.dynatrace.diagnostics.server.shared.license.OnlineLicensingConfig;
import com.dynatrace.diagnostics.server.shared.license.ws.OnlineCheckResult;
import com.dynatrace.diagnostics.server.shared.reporting.DashboardReportData;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportException;
import com.dynatrace.diagnostics.server.shared.request.ExportToTargetRequestData;
import com.dynatrace.diagnostics.server.shared.request.IMapCollectRequest;
import com.dynatrace.diagnostics.server.shared.request.SearchVisitsResponse;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFactory;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore;
import com.dynatrace.diagnostics.server.shared.security.LdapConfig;
import com.dynatrace.diagnostics.server.shared.security.LdapConnectionStatusResponse;
import com.dynatrace.diagnostics.server.shared.security.LdapSSLCertificateConfig;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfoProvider;
import com.dynatrace.diagnostics.server.shared.util.PermissionCheckResult;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.access.AutoDetectedApplicationCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.debugtrigger.TriggerRequest;
import com.dynatrace.diagnostics.util.debugtrigger.TriggerResponse;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

/**
 * Extending six interfaces means a reference of this type also exposes their methods, and an
 * implementer must supply them as well; methods below written with or without public abstract are
 * equally public and abstract, since interface methods are implicitly both.
 */
public interface ServerInterface
extends SysInfoProvider, AgentInfoProvider, FrontendServerInterface,  IntegrableServerInterface, ProcessConfigSynchronisationInterface, UserPermissionInfoProvider {

	public abstract List<AbstractDashboardPartInfo> getAvailableDashboardInfos();

	public abstract ApplicationSessionInterface getApplicationSession(SessionReference sessionRef);

	public abstract DashboardConfig getDashboardConfiguration(String dashboardId);

	/**
	 * Takes the revision UUID the caller holds along with the dashboard id; the meaning of the
	 * returned int is not fixed by this declaration, so callers should compare it only with values
	 * the implementation defines.
	 */
	public abstract int getDashboardConfigurationStorageState(String dashboardId, UUID revision);

	public abstract boolean storeDashboardConfiguration(DashboardConfig config, String username);

	public abstract boolean deleteDashboards(List<String> dashboardIds);

	public abstract List<DashboardConfig> getDefaultDashboardConfigurations();

	/**
	 * This overload identifies the report by dashboard id, range key, system profile and a list of
	 * hidden tiles and returns an XML result; the overload taking DashboardReportData returns a
	 * File instead, and both declare the same three checked exceptions.
	 */
	public abstract XMLReportResult createDashboardReport(String dashboardId, String rangekey,
			String systemProfileName, List<String> hiddenTileList)
			throws PermissionDeniedException, DashboardPermissionDeniedException, ReportException;

	public abstract XMLReportSchemaResult createDashboardReportSchema(String dashboardName) throws ReportException;

	/**
	 * Takes no SessionReference, unlike storeSystemProfile, which updates a profile through a
	 * session; both return an int whose values are left to the implementation.
	 */
	public abstract int createSystemProfile(ApplicationConfig applicationConfig);

	public abstract int storeSystemProfile(SessionReference session, ApplicationConfig applicationConfig);

	/**
	 * This overload narrows the state query by agent group and system id as well as profile id;
	 * the two-argument overload below asks by profile id alone.
	 */
	public abstract SystemProfileState getSystemProfileState(SessionReference sessionReference, UUID profileId, UUID agentGroupId, UUID systemId);

	public abstract SystemProfileState getSystemProfileState(SessionReference sessionReference, UUID profileId);

	/**
	 * Profile names arrive as a String array here, whereas the recording and storing methods take
	 * them as a Set<String>, so duplicates are possible in this call.
	 */
	public abstract Collection<AgentGroupReference> getAgentGroups(SessionReference session, String[] profileNames);

	public abstract Collection<MeasureReferenceInterface<?>> getDynamicMeasures(SessionReference session);

	/**
	 * Differs from getDynamicMeasures only by the extra measure argument, which restricts the
	 * result to measures tied to that one measure.
	 */
	public abstract Collection<MeasureReferenceInterface<?>> getDynamicMeasuresForMeasure(SessionReference session, MeasureReferenceInterface<?> measure);

	public abstract long getMeasureCount();

	/**
	 * Returns a list of SessionReference rather than a single flag, so a result can name
	 * individual sessions; the permission check is declared as a checked exception that callers
	 * must handle.
	 */
	public abstract List<SessionReference> deleteSessions(List<SessionReference> sessions, ProgressInfoInterface progressInfo) throws PermissionDeniedException;

	/**
	 * Takes the old name as well as the new one and declares RevisionMismatchException, so a
	 * caller must handle a revision conflict in addition to I/O and permission failures.
	 */
	public abstract void renameSession(SessionReference fromSessionRef, String oldSessionName, String newSessionName) throws PermissionDeniedException, IOException, RevisionMismatchException;

	public abstract Collection<String> getAvailableAPIs(SessionReference session);

	public abstract FilterBaseParameters getFilterBaseParameters(SessionReference session);

	public abstract AgentBrowserInfo getAgentBrowserInfo(SessionReference session);

	public abstract ChartProcessorInterface getChartProcessor();

	/**
	 * The plugin type is given as an int; which numbers are valid is defined outside this
	 * declaration.
	 */
	public abstract Collection<PluginTypeConfig> getPlugins(int pluginType);

	public abstract String storeTrace(String groupName, ClientServerConstants.SessionRecordingOption recordingOption, boolean withScreenShots, boolean storeCompressed);

	public abstract boolean setProfileDisabled(String profileName, boolean isDisabled) throws PermissionDeniedException;

	/**
	 * Application-scoped recording is started by application name and stopped with
	 * stopApplicationSessionRecording using the same name, so both calls must agree on that
	 * string.
	 */
	public abstract SessionReference startApplicationSessionRecording(String appName, String sessionName, String description, Set<String> nodeNames, ClientServerConstants.SessionRecordingOption recordingOption, boolean withScreenShots, boolean storeCompressed) throws PermissionDeniedException;

	/**
	 * Session-scoped recording starts from a SessionReference and is stopped with
	 * stopSessionRecording; only this variant carries the automaticRecording flag.
	 */
	public abstract SessionReference startSessionRecording(SessionReference sessionRef, String sessionName, String description, Set<String> profileNames, ClientServerConstants.SessionRecordingOption recordingOption, boolean withScreenShots, boolean storeCompressed, boolean automaticRecording) throws PermissionDeniedException;

	/**
	 * Keyed by application name like the application recording pair, and returns live session
	 * references rather than stored ones.
	 */
	public List<LiveSessionReference> getSessionCandidatesForAutoRecording(String appName);

	public abstract PurePathSessionInfo stopApplicationSessionRecording(String appName) throws PermissionDeniedException;

	/**
	 * Unlike stopApplicationSessionRecording, this stop call takes a progress object and is
	 * addressed by SessionReference.
	 */
	public abstract PurePathSessionInfo stopSessionRecording(SessionReference sessionRef, ProgressInfoInterface progressInfo) throws PermissionDeniedException;

	/**
	 * The two storeSession overloads differ only in how the stored range is chosen, by a
	 * DefaultExecPathSelector here or by a LocationIndependentTimeframe below; every other
	 * argument and the checked exception are the same.
	 */
	public abstract PurePathSessionInfo storeSession(SessionReference sessionRef, DefaultExecPathSelector execPathSelector, String sessionName, String description, Set<String> profileNames, ClientServerConstants.SessionRecordingOption recordingOption, ProgressInfoInterface progressInfo, boolean withScreenShots, boolean storeCompressed) throws PermissionDeniedException;

	public abstract PurePathSessionInfo storeSession(SessionReference sessionRef, LocationIndependentTimeframe timeframe, String sessionName, String description, Set<String> profileNames, ClientServerConstants.SessionRecordingOption recordingOption, ProgressInfoInterface progressInfo, boolean withScreenShots, boolean storeCompressed) throws PermissionDeniedException;

	public abstract void clearSession(SessionReference sessionRef) throws PermissionDeniedException;

	/**
	 * Returns a nested reason type from DiskUsagePurgeResult rather than a boolean, so a caller
	 * can tell which disk-space condition applies.
	 */
	public abstract DiskUsagePurgeResult.DiskspaceViolationReason checkFreeSessionDiskspace();

	/**
	 * The per-agent hotUpdate returns nothing and declares no checked exception, while the
	 * per-collector-session overload below returns a boolean and can fail with
	 * PermissionDeniedException.
	 */
	public abstract void hotUpdate(AgentInfo agentInfo);

	public abstract boolean hotUpdate(int collectorSessionId) throws PermissionDeniedException;

	/** Asks the agent to shut down; true if it was shut down and removed. */
	public abstract boolean shutdownAgent(AgentInfo agentInfo);

	/** Gives the agent a licence (true) or takes it back (false). */
	public abstract void toggleLicense(AgentInfo agentInfo, boolean licensed);

	/**
	 * Both the semaphore and the factory are handed out to callers, so any coordination between
	 * analyzers happens through those returned objects.
	 */
	public abstract AnalyzerSemaphore getAnalyzerSemaphore();

	public abstract AnalyzerFactory getAnalyzerFactory();

	public abstract ServerMemoryConfig getServerMemoryConfig();

	/**
	 * Returns void, unlike setServerConfiguration and setUserPermissionConfig, which return a
	 * WriteConfigResult describing the write.
	 */
	public abstract void setServerMemoryConfig(ServerMemoryConfig memoryConfig);

	public abstract WriteConfigResult setServerConfiguration(ServerConfig serverConfig);

	/**
	 * The only configuration setter in this group that neither returns a result nor uses the
	 * abstract modifier; the missing modifier makes no difference in an interface.
	 */
	public void setCollectorConfigurations(CollectorConfigurations collectorConfig);

	public abstract WriteConfigResult setUserPermissionConfig(UserPermissionConfig userConfig);

	/**
	 * Both passwords are byte arrays, which unlike String can be overwritten by the caller after
	 * the call; the int result is an implementation-defined code.
	 */
	public abstract int changeUserPassword(byte[] oldpasswd, byte[] newpasswd);

	public abstract RepositoryConfig getRepositoryConfiguration();

	public abstract void setRepositoryConfiguration(RepositoryConfig repositoryConfig);

	/**
	 * Checks a candidate RepositoryConfig without storing it, returning one PermissionCheckResult
	 * per check in a list.
	 */
	public abstract List<PermissionCheckResult> testRepositoryConnection(
			RepositoryConfig repositoryConfig, ProgressInfoInterface progressInfo);

	/**
	 * The boolean chooses direction, true to connect and false to disconnect, and the result pairs
	 * the resulting RepositoryStateInfo with a String in a single Map.Entry.
	 */
	public abstract Map.Entry<RepositoryStateInfo, String> connectOrDisconnectRepository(
			boolean connect, RepositoryConfig repositoryConfig, ProgressInfoInterface progressInfo);

	/**
	 * Mirrors connectOrDisconnectRepository: the create flag picks between creating and
	 * destroying, and the Map.Entry pairs a Boolean outcome with a String.
	 */
	public abstract Map.Entry<Boolean, String> createOrDestroySchema(
			ProgressInfoInterface progressInfo, boolean create);

	public abstract RepositoryStateInfo getRepositoryState();

	public abstract List<ApplicationInfo> getApplicationInfosFromRepository(ProgressInfoInterface progressInfo);

	public abstract boolean deleteSystemProfilesInRepository(List<String> systemProfileNames);

	/**
	 * Deletion is bounded by a list of measure names and a from/to pair of longs; the declaration
	 * does not fix whether the bounds are inclusive.
	 */
	public abstract boolean deleteMeasurementsAndIncidentsFor(
			List<String> measureNames, long from, long to, ProgressInfoInterface progressInfo);

	/**
	 * The wildcard type accepts a collection of any subtype of CollectorInfoInterface, so callers
	 * need not convert their collections first.
	 */
	public abstract boolean clearCollectorCaches(Collection<? extends CollectorInfoInterface> collectors,
			ProgressInfoInterface progressInfo);

	public abstract void startEmbeddedCollector();

	/**
	 * Takes the same raw bytes as storeLicenseKeyFile and returns the same LicenseResult type, so
	 * a file can be checked before it is stored.
	 */
	public LicenseResult checkLicenseKeyFile(byte[] ligenseKeyFileData) throws PermissionDeniedException, LicensingException;

	public LicenseResult storeLicenseKeyFile(byte[] ligenseKeyFileData) throws PermissionDeniedException, LicensingException;

	/**
	 * @return the licence result the server currently runs with
	 */
	public LicenseResult getLicenseStatus();

	/**
	 * The volume check returns its own LicenseVolumeFileCheckResult, while storeLicenseVolumeFile
	 * returns the general LicenseResult, so the two results are not interchangeable.
	 */
	public LicenseVolumeFileCheckResult checkLicenseVolumeFile(byte[] volumeData) throws PermissionDeniedException, LicensingException;

	public LicenseResult storeLicenseVolumeFile(byte[] volumeData) throws PermissionDeniedException, LicensingException;

	public LicenseResult deactivateLicense() throws PermissionDeniedException, LicensingException;

	/**
	 * The force flag and the collection of volume UUIDs let one call deactivate several volumes at
	 * once.
	 */
	public LicenseResult deactivateVolume(boolean force, Collection<UUID> volumeIds) throws PermissionDeniedException, LicensingException;

	public LicenseResult deleteLicenseKeyFile() throws PermissionDeniedException;

	public LicenseResult activateFreeVolume() throws PermissionDeniedException;

	/**
	 * Answers for many licence numbers in one call, mapping each number to a Boolean; this method
	 * declares no permission exception, unlike most licence changes here.
	 */
	public Map<String, Boolean> areLicenseNrsDeactivated(Collection<String> licenseNrs);

	public OnlineCheckResult checkLicenseOnline(OnlineLicensingConfig config) throws PermissionDeniedException;

	public LicenseResult activateOnlineLicense(String licenseNr, String keyPassword, OnlineLicensingConfig config) throws PermissionDeniedException, LicensingException;

	/**
	 * A getter that still declares PermissionDeniedException, so reading the online licensing
	 * settings can be refused, whereas the matching setter reports through a WriteConfigResult
	 * instead.
	 */
	public OnlineLicensingConfig getOnlineLicensingConfig() throws PermissionDeniedException;

	public WriteConfigResult setOnlineLicensingConfig(OnlineLicensingConfig config);

	/**
	 * Pairs with applyInstrumentationGlobalRulesets, which takes the whole list back, and
	 * addOrUpdateInstrumentationGlobalRuleset, which changes one rule set.
	 */
	public abstract List<Sensor> getInstrumentationGlobalRulesets();

	public abstract File exportSensorPack(String name) throws IOException;

	/**
	 * The nukeRepository flag is passed alongside the pack bytes; export returns a File while
	 * import takes a byte array, so an exported pack must be read into memory before it is
	 * imported.
	 */
	public abstract boolean importSensorPack(byte[] sensorPackData, boolean nukeRepository) throws IOException;

	public abstract boolean deleteSensorPack(String name) throws IOException;

	public abstract boolean applyInstrumentationGlobalRulesets(List<Sensor> globalRulesets) throws IOException;

	public abstract boolean addOrUpdateInstrumentationGlobalRuleset(Sensor globalRuleset) throws IOException;

	/**
	 * Byte code can be fetched either from a MetaMethod here or from a MetaClassKey below; both
	 * return a plain byte array.
	 */
	public abstract byte[] getByteCodeForMetaMethod(MetaMethod method);

	public abstract byte[] getByteCodeForMetaClassKey(MetaClassKey metaClassKey);

	public abstract MetaModule getAssemblyForMetaMethod(MetaMethod method);

	public abstract Collection<MetaClass> getMetaClassesForMetaMethods(Collection<MetaMethod> metaMethods);

	public abstract Collection<MetaClass> getCalleeMetaClassesForMetaMethods(Collection<MetaMethod> metaMethods) throws IOException;

	/**
	 * Takes a set of agents in addition to the methods and maps each MetaClass to a String; this
	 * and the callee lookup declare IOException while the plain class lookup does not.
	 */
	public abstract Map<MetaClass, String> getHierarchyClassesForMetaMethods(Collection<MetaMethod> metaMethods, Set<AgentInfo> agents) throws IOException;

	/**
	 * getSupportedMetrics is overloaded on whether a Record is given; the variant for path infos
	 * below narrows the result by the selected paths instead.
	 */
	public abstract Collection<MetricGroupReferenceInterface> getSupportedMetrics(SessionReference sessionRef, Record record);

	/**
	 * Default measures can be derived from a NodeInfoInterface here or from a Record in
	 * getDefaultMeasures, both within a session.
	 */
	public abstract Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(SessionReference sessionRef, NodeInfoInterface nodeInfo);

	public abstract Collection<MeasureReferenceInterface<?>> getDefaultMeasures(SessionReference sessionRef, Record record);

	public abstract Collection<MetricGroupReferenceInterface> getSupportedMetrics(SessionReference sessionRef);

	public abstract Collection<MetricGroupReferenceInterface> getSupportedMetricsForPathInfos(SessionReference sessionRef, Collection<PathInfoInterface> selectedPaths);

	public abstract Collection<CollectorAgentsInfo> getCollectorAgentsInfos();

	public abstract CollectorHealthMetricsInfo getCollectorHealthMetricsInfo(int collectorId);

	/**
	 * Hot sensor placement can target an explicit agent array or, in the overload below, the
	 * agents of a live session.
	 */
	public abstract HotSensorPlacementResult performHotSensorPlacement(AgentInfo[] agents, ProgressInfoInterface progressInfo);

	public abstract HotSensorPlacementResult performHotSensorPlacement(LiveSessionReference sessionRef, ProgressInfoInterface progressInfo);

	public abstract BrowseResponseInfo browseClasses(ProgressInfoInterface progressInfo, BrowseRequestInfo resultRequest);

	/**
	 * The browse mode is passed as an int whose accepted values are defined outside this
	 * declaration.
	 */
	public abstract MetricBrowseData browseMetrics(ProgressInfoInterface progressInfo, String agent, String uniqueClass, String uniqueMethod, int browseMode);

	public abstract String probeMeasure(ProgressInfoInterface progressInfo, MeasureProbe measureProbeConfig);

	/**
	 * The close timestamp and an int state are supplied by the caller; the IncidentKey names the
	 * incident within the given session.
	 */
	public abstract boolean closeIncident(SessionReference session, IncidentKey key, long timestampCloseIncident, int state);

	public abstract boolean deleteIncidents(Collection<IncidentRecord> incidents);

	/**
	 * Applies one IncidentStateWrapper to every record in the collection in a single call.
	 */
	public abstract boolean setIncidentState(Collection<IncidentRecord> incidents, IncidentStateWrapper state);

	public abstract StoredSessionMetaData convertSession(SessionReference sessionRef, ProgressInfoInterface progressInfo);

	public abstract ReferenceObjectRenameResponse renameReferenceObject(ReferenceObjectRenameRequest req, ProgressInfoInterface progressInfo);

	public abstract boolean isRepositoryInReconnectionMode();

	public abstract boolean uninstallAndDeleteCollectorBundles(BundleDesc[] modifiedBundleAgents);

	public abstract boolean updateCollectorBundles(BundleDesc catAgent);

	/**
	 * Client and collector session managers share the SessionManager type but come from separate
	 * getters, whereas getSessionManager returns the different StoredSessionManagerInterface type.
	 */
	public abstract SessionManager getClientSessionManager();

	public abstract SessionManager getCollectorSessionManager();

	/**
	 * Listeners registered here are removed only by passing the same listener to
	 * removeAgentLifeCycleListener.
	 */
	public abstract void addAgentLifeCycleListener(AgentLifeCycleListener listener);

	public abstract void removeAgentLifeCycleListener(AgentLifeCycleListener listener);

	/**
	 * Takes several sessions plus a from/to range, a maximum record count and a page number, so
	 * large result sets can be fetched in slices.
	 */
	public abstract Collection<IncidentManagementRecord> getIncidentManagementRecords(Collection<SessionReference> sessionReference,
			long from, long to, int maxRecordCount, int pageNumber,
			ProgressInfoInterface progressInfo);

	public abstract Collection<IncidentDowntimeRecord> getIncidentDowntimeRecords(SessionReference sessionReference,
			ProgressInfoInterface progressInfo);

	public abstract ServerIncidentFactory getServerIncidentFactory();

	public abstract AgentIncidentFactory getAgentIncidentFactory();

	public abstract CiIncidentFactory getCiIncidentFactory();

	/**
	 * Each element is a SessionMetaDataInterface, and the whole collection is processed in one
	 * call with progress reporting.
	 */
	public abstract void updateSessionMetaData(Collection<? extends SessionMetaDataInterface> oldNewSessionMetaDataTuple, ProgressInfoInterface progressInfo);

	public abstract MeasureCenterInterface getMeasureCenter();

	public abstract TimeSeriesCenterInterface getTimeSeriesCenter();

	public abstract ServerMemoryStatusAccess getServerMemoryStatusAccess();

	/**
	 * Adds records in bulk; deleteIncidents and setIncidentState take the same
	 * Collection<IncidentRecord> shape.
	 */
	public abstract void addIncidents(Collection<IncidentRecord> incidentRecords);

	/**
	 * The type parameter ties the command's response type to the RequestResponse factory; because
	 * the method returns void, any response is not returned by this call.
	 */
	public abstract <ResType> void executeCommandOnCollector(
			RequestResponse<String, ResType> commandFactory,
			CollectorInfo collectorInfo);

	public abstract File createDashboardReport(DashboardReportData reportData)
			throws PermissionDeniedException, DashboardPermissionDeniedException, ReportException;

	public abstract InfrastructureData getInfrastructureDataContainer();

	/**
	 * Changes are written through a WriteConfigResult, while the current state is read as a whole
	 * through getInfrastructureDataContainer.
	 */
	public abstract WriteConfigResult setInfrastructureChanges(InfrastructureChanges infrastructureChanges);

	public abstract StatusCenterInterface getStatusCenter();

	public abstract DeploymentManagementInterface getDeploymentManager();

	/**
	 * Monitor task records can be listed in full, filtered by trigger in the overload below, or
	 * fetched singly by trigger and task name.
	 */
	public abstract List<MasterMonitorTaskRecord> getMasterMonitorTaskRecords();

	public abstract List<MasterMonitorTaskRecord> getMasterMonitorTaskRecords(String trigger);

	public abstract MasterMonitorTaskRecord getMasterMonitorTaskRecord(String trigger, String taskName);

	/**
	 * Uses the same trigger and task name pair as getMasterMonitorTaskRecord and isTaskDone, so
	 * one pair of strings identifies a task across all three.
	 */
	public abstract boolean runMasterMonitorNow(String trigger, String taskName);

	/**
	 * Like clearCollectorCaches, this accepts a collection of any CollectorInfoInterface subtype.
	 */
	public boolean removeCollectors(Collection<? extends CollectorInfoInterface> collectorsToDelete);

	public String sendEmail(MailserverConfig mailserverConfig, EmailConfig config);

	/**
	 * The result is a long whose meaning is left to the implementation; the boolean selects an SSL
	 * connection for the test.
	 */
	public long testAnalysisServerConnection(String host, int port, boolean pureprofileSslEnabled);

	public ConnectionStatusResponse testDCRumApplianceConnection(DCRumApplianceConf config);

	/**
	 * Takes both the LDAP configuration and a certificate configuration, so a connection test can
	 * use a certificate that has not yet been stored.
	 */
	public LdapConnectionStatusResponse testLdapConnection(LdapConfig config, LdapSSLCertificateConfig certConfig);

	public List<String> getLdapGroupList(LdapConfig config);

	public List<LdapSSLCertificateConfig> getLdapServerSSLCertificates(LdapConfig config);

	/**
	 * Returns a boxed Integer, so a caller that unboxes it must be ready for a null value.
	 */
	public Integer removeCertificate(LdapConfig config, String alias);

	public String getAdminMailAddress();

	public void synchronizeCollectors();

	public CIFrontendProviderInterface getCIFrontendProvider();

	public DbMonitoringCenterInterface getDbMonitoringCenter();

	/**
	 * Takes the same request and progress arguments as collectAndDeployIMaps, which adds
	 * deployment to the collection step.
	 */
	public boolean collectIMaps(IMapCollectRequest imapCollectionRequest, ProgressInfoInterface progressInfo);

	/**
	 * Besides the dashboard name and incident id, two flags choose whether the dashboard is set
	 * for the incident and whether the tracing request is suppressed.
	 */
	public IncidentDashboardMessage getIncidentDashboard(String dashboardName, UUID incidentId,
			boolean setDashboardForIncident, boolean suppressSetTracingRequest);

	public abstract AgentGroupProviderInterface newDefaultMonitorDetailsResolver();

	public abstract RepositoryReaderInterface getRepositoryReaderInterface();

	/**
	 * The facade is injected from outside rather than created here, so it must be supplied before
	 * anything that depends on it.
	 */
	public abstract void injectContinuousIntegrationFacade(CIFacadeInterface facade);

	public abstract byte[] getLiveSessionsRuntimeFlags(List<String> sessionNames);

	/**
	 * Scoped to one agent group, clearing the given measures from both repository and server data.
	 */
	public abstract void clearDataOfMeasuresInRepoAndServer(String agentGroupName, Collection<MeasureReferenceInterface<?>> measureToDelete);

	/**
	 * The final modifier on an interface parameter does not bind implementing methods, which may
	 * reassign their own parameter.
	 */
	public abstract ActionCenterOutput getActionCenterData(final ActionCenterInput input);

	public abstract void storeClientUsageData(File clientDataFile) throws IOException;

	public abstract List<ApplicationMetaData> getApplicationMetaData(SessionReference sessionRef);

	/**
	 * Runs within one session using a SearchVisitsQuery and reports progress through the supplied
	 * object.
	 */
	public abstract SearchVisitsResponse searchVisits(SessionReference sessionRef, SearchVisitsQuery query, ProgressInfoInterface progressInfo);

	public abstract AutoDetectedApplicationCacheInterface getAutoDetectionCache();

	public abstract List<TransactionMetaData> getTransactionMetaData(SessionReference sessionRef);

	public abstract IPMappingConfig getPrivateIpMappings();

	/**
	 * Pairs with getPrivateIpMappings and reports the write through a WriteConfigResult.
	 */
	public abstract WriteConfigResult setPrivateIpMappings(IPMappingConfig privateIpMappings);

	/**
	 * The splitting values are looked up by auto-detected application id within a live session and
	 * a timeframe.
	 */
	public abstract BTSplittingValuesResult getBTSplittingValues(String autoDetectedApplicationID,
			SessionReference liveSessionRef, LocationIndependentTimeframe timeframe);

	/**
	 * The server itself is a SysInfoProvider through its superinterfaces, yet this getter also
	 * returns one; the two need not be the same object.
	 */
	public abstract SysInfoProvider getSysInfoCenter();

	public abstract boolean isTaskDone(String triggerName, String taskName);

	public abstract boolean collectAndDeployIMaps(IMapCollectRequest imapCollectionRequest, ProgressInfoInterface progressInfo);

	public abstract ServerLanguageConfig getServerLanguageConfig();

	public abstract void setServerLanguageConfig(ServerLanguageConfig languageConfig);

	/**
	 * Takes a list of splitting names and an includes list, with useWhiteList deciding how the
	 * includes list is applied.
	 */
	public abstract void resetTransactionSplitter(SessionReference liveSessionRef, List<String> splittingNames,
			List<String> includes, boolean useWhiteList);

	public abstract RealtimeAnalysisMappingProviderInterface getRealtimeAnalysisMappingProvider();

	public abstract ErrorStatusCenterInterface getErrorStatusCenter();

	public abstract HealthStatusCenterInterface getHealthStatusCenter();

	public AvailabilityCenterInterface getAvailabilityCenter();

	/**
	 * Maps a String key to each ApplicationBaseline for the given session and timeframe.
	 */
	public Map<String, ApplicationBaseline> getBaselineDataForApplicationOverview(SessionReference sessionRef, LocationIndependentTimeframe timeframe);

	public ServerCollectorDebugFlagsConfig getServerDebugFlagsConfig();

	public void setServerDebugFlagsConfig(ServerCollectorDebugFlagsConfig debugFlagsConfig);

	/**
	 * Identifies the configuration by two LightweightUniqueMeasureIdentifier values, one for the
	 * application and one for the measure.
	 */
	public BaseliningConfigurationPerSplitting readBaselineConfigurationPerSplitting(LightweightUniqueMeasureIdentifier appIdentifier,
			LightweightUniqueMeasureIdentifier measureKey);

	/**
	 * Stores many per-splitting records at once and returns an int whose values are defined by the
	 * implementation.
	 */
	public int storeBaselineConfigurations(List<SplittingLumiConfigRecord> splittingConfigPerApplicationRecords);

	public Map<String, List<String>> getUserProperties();

	/**
	 * Replaces properties as a whole map, while editUserProperty below changes one name and value
	 * pair according to its EDIT_MODE.
	 */
	public int setUserProperties(Map<String, List<String>> userProperties);

	public int editUserProperty( UserPropertiesConstants.EDIT_MODE editMode, String name, String value);

	/**
	 * Both UEM debugging calls address a live session, one updating the debugging state and the
	 * other replaying a trace.
	 */
	public void updateUemDebuggingState(SessionReference liveSession, UemDebuggingState uemDebuggingState);

	public void replayUemTrace(SessionReference liveSession, UemDebuggingReplayTraceInfo uemDebuggingReplayTraceInfo);

	/**
	 * Narrows visits by application id and user id within the given live session.
	 */
	public List<VisitInterface> getMobileAppVisits(SessionReference liveSession, String applicationId, String userId);

	public HostHealthTickerEventProviderInterface getHostHealthTicker();

	public int testGomezConvergenceServerConnection(String gomezLocation, String gomezUserName, String gomezPassword, String gomezApiKey, int proxyPort );

	public HealthStatusProviderInterface getHealthStatusProvider();

	public void removeMeasures(String agentGroupName, TransactionConfigReference transactionConfig);

	public int getOverallBtSplittingMeasureLimit();

	/**
	 * A two-level map of ints, in contrast to the single overall limit from
	 * getOverallBtSplittingMeasureLimit.
	 */
	public Map<String, Map<String, Integer>> getPerBtSplittingMeasureLimits();

	public Set<String> getOverflownBtNames(SessionReference liveSession);

	public boolean isAdminPasswordChanged();

	public CasUemDataAccess getCasUemDataAccess();

	public FixpackCenter getFixpackCenter();

	/**
	 * Takes the target state and a fix pack version string and reports the outcome as a boolean.
	 */
	public boolean setFixPackState(boolean enabled, String fixPackVersion);

	/**
	 * Pairs with confirmEvalEvents, which takes back the events that are now confirmed.
	 */
	public EvalEvents getUnconfirmedEvalEvents();

	public void confirmEvalEvents(EvalEvents newConfirmedEvalEvents);

	public boolean isLicenseOverbooked();

	public boolean hasUnmappedLicenseReservations();

	public StoredSessionManagerInterface getSessionManager();

	public ResourceDumpSessionManagerFactory getResourceDumpFactory();

	/**
	 * Compares two sessions, a baseline session and a compare session, and returns session info
	 * for the result.
	 */
	public PurePathSessionInfo debugBaselines(SessionReference baselineSession, SessionReference compareSession, ProgressInfoInterface progressInfo);

	/**
	 * Applies one MultiSessionOperation across a collection of live sessions and returns a single
	 * PurePathSessionInfo for all of them.
	 */
	public PurePathSessionInfo multiSessionOperation(Collection<SessionReference> liveSessionRefCollection,
			MultiSessionOperation multiSessionOperation, ProgressInfoInterface progressInfo);

	public FixpackChangeHistory getFixpackChangeHistory();

	public Map<String, Set<String>> getSystemProfileAgentGroupNames();

	public UEMReservationInfo getUemReservationInfo();

	/**
	 * Accepts any Iterable of agents, while toggleCapturing needs a Collection and also reports
	 * progress.
	 */
	public void switchAgentCollector(Iterable<AgentInfo> agentInfos);

	public void toggleCapturing(Collection<AgentInfo> agentInfos, ProgressInfoInterface progressInfo);

	public Collection<UserDataConfig> getUserDataConfigs();

	/**
	 * Pairs with getUserDataConfigs and takes the whole collection back, reporting the write
	 * through a WriteConfigResult.
	 */
	public WriteConfigResult updateUserDataConfigs(Collection<UserDataConfig> userDataConfigs);

	public UEMReservationStatus getUemReservationStatus();

	public List<LicenseTechnologyInfo> getLicenseAgentCounts();

	/**
	 * Each selection is a long bitmask, so each mask can carry up to 64 independent flags.
	 */
	public abstract CIDataContainer getContinuousIntegrationData(SessionReference session, long splittingTypesBitmask, long measureTypesBitmask);

	/**
	 * Takes the request first as a GetExplainPlanRequestInfo after the progress object and returns
	 * a dedicated response type.
	 */
	public abstract GetExplainPlanResponseInfo getExplainPlanForQuery(ProgressInfoInterface progressInfo,
			GetExplainPlanRequestInfo explainPlanInfo);

	public abstract List<String> getDbAgentsNamesList();

	public abstract DbAgentsConfig getDbAgentsConfig();

	public abstract void setDbAgentsConfig(DbAgentsConfig config);

	/**
	 * Validates a DB agent connection from a request object without going through
	 * setDbAgentsConfig.
	 */
	public abstract DbAgentConnectionValidationResponse validateDbAgentConfig(DbAgentConnectionValidationRequest validationRequest);

	/**
	 * The allowCacheUpdate flag is passed with the export request; getCurrentAnalyticsStreamJob
	 * below reports only a boolean rather than the job itself.
	 */
	public OnDemandAnalyticsStreamResponse exportToTarget(ExportToTargetRequestData exportToTargetRequestData, ProgressInfoInterface progressInfo, boolean allowCacheUpdate);

	public boolean getCurrentAnalyticsStreamJob();

	/**
	 * The three JavaScript methods share the session tag and IP address arguments and each return
	 * an array of byte arrays.
	 */
	public abstract byte[][] getJavascriptInitCodeAndAgent(String sessionTag, String ipAddress);

	public abstract byte[][] getJavascriptInitCode(String sessionTag, String ipAddress);

	public abstract byte[][] getJavascriptAgentOnly(String sessionTag, String ipAddress);

	/**
	 * Templates use the same ApplicationConfig type as system profiles, with separate create and
	 * store calls mirroring createSystemProfile and storeSystemProfile.
	 */
	public abstract Collection<ApplicationConfig> getTemplates();

	public abstract int createTemplate(ApplicationConfig applicationConfig);

	public abstract int storeTemplate(ApplicationConfig applicationConfig);

	public abstract boolean deleteTemplate(String name);

	/**
	 * Renames by old and new name and reports the outcome as a boolean, like deleteTemplate.
	 */
	public abstract boolean renameTemplate(String oldName, String newName);

	public abstract List<String> getDynaTraceKeyStoreEntries();

	/**
	 * Declares the three checked exceptions that java.util.concurrent.Future.get with a timeout
	 * throws, so callers handle interruption, a failed task and an expired wait separately.
	 */
	public abstract DynaTraceCertificateEntity getDynaTraceKeyStoreCertificates() throws InterruptedException, ExecutionException, TimeoutException;

	public abstract DynaTracePrivateKeyEntity getDynaTraceKeyStorePrivateKeys(final KeyStoreSearchFilter filter) throws InterruptedException, ExecutionException, TimeoutException;

	public abstract ApplicationUEMExhaustion getApplicationExhaustion();

	/**
	 * Of the four add-private-keys variants, only this one also declares the key store exception;
	 * all four declare PermissionDeniedException.
	 */
	public abstract DynaTraceDeploymentResultEntity addDynaTraceKeyStorePrivateKeys(DynaTracePrivateKeyEntity entity) throws InterruptedException, ExecutionException, TimeoutException, DynaTraceKeyStoreException, PermissionDeniedException;

	public abstract DynaTraceDeploymentResultEntity addOOPAnalyzerDynaTraceKeyStorePrivateKeys(DynaTracePrivateKeyEntity entity) throws InterruptedException, ExecutionException, TimeoutException, PermissionDeniedException;

	/**
	 * Declares the same interruption, execution and timeout exceptions as the key store methods
	 * but no permission exception.
	 */
	public abstract void restartOOPAnalyzerServer() throws InterruptedException, ExecutionException, TimeoutException;

	public abstract DynaTraceDeploymentResultEntity addCollectorDynaTraceKeyStorePrivateKeys(DynaTracePrivateKeyEntity entity) throws InterruptedException, ExecutionException, TimeoutException, PermissionDeniedException;

	public abstract AgentRolloutCfgProvider getAgentRolloutCfgProivder();

	public abstract DynaTraceDeploymentResultEntity addClientDynaTraceKeyStorePrivateKeys(DynaTracePrivateKeyEntity entity) throws InterruptedException, ExecutionException, TimeoutException, PermissionDeniedException;

	/**
	 * The statement arrives as a raw string and no checked exception is declared, so a failure
	 * cannot be reported to callers as a checked exception.
	 */
	public abstract String executeSQL(String sqlStatement);

	/**
	 * The filter is annotated as nullable, so callers may pass null; what a null filter selects is
	 * left to the implementation.
	 */
	public abstract Collection<IncidentRecord> getPendingIncidents(@Nullable Predicate<IncidentRecord> filter) throws PermissionDeniedException;

	/**
	 * NoSuchElementException is unchecked, so listing it in the throws clause documents it without
	 * forcing callers to catch it.
	 */
	public TriggerResponse triggerDebugTrigger(TriggerRequest request) throws PermissionDeniedException, NoSuchElementException;

	/**
	 * The dump, thread dump and sampling methods all address a process through system profile,
	 * agent group, agent and process id and declare the same four checked exceptions.
	 */
	public abstract String createMemoryDump(String sysProfile, String agentGroup, String agent, String processId, MemoryDumpType dumpType, boolean importIntoDashboard,
			boolean saveAsPersistentTask, boolean anonymizeDump, boolean analyze, boolean sendToMS)
			throws PermissionDeniedException, LicenseRestrictionException, MaximumOperationsExeededException, NotFoundException;

	public abstract String createThreadDump(String sysProfile, String agentGroup, String agent, String processId, boolean saveAsPersistentTask)
			throws PermissionDeniedException, LicenseRestrictionException, MaximumOperationsExeededException, NotFoundException;

	/**
	 * Differs from createThreadDump only by the SamplingMode argument, while createMemoryDump adds
	 * a dump type and further flags.
	 */
	public abstract String createSampling(String sysProfile, String agentGroup, String agent, String processId, SamplingMode samplingMode, boolean saveAsPersistentTask)
			throws PermissionDeniedException, LicenseRestrictionException, MaximumOperationsExeededException, NotFoundException;

	public abstract void activateApplicationProfileConfig(String applicationId, String profileId) throws PermissionDeniedException;

	/**
	 * The revealSensitiveData flag is passed by the caller, and the lookup can fail with
	 * IOException.
	 */
	public abstract List<String> getConnectedAgents(String name, String hostname, boolean revealSensitiveData) throws IOException;

}
