/*
 * Wraps a ServerInterface and forwards nearly every call to it unchanged, adding guards in front
 * of a few operations. Memory dumps, thread dumps and samplings are first checked against the job
 * center's unfinished tasks of the same type for the same system profile and agent pattern. They
 * are rejected once that count reaches a per-agent limit, which is read from a system property
 * once when the class loads. Incident creation and template-based system profile creation each
 * pass through a call restriction before they reach the delegate, and instances made with the
 * public constructor share one static pair of restrictions. The analytics stream method turns a
 * REST post body into an export request before delegating.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.ci.CITestRunRESTMetadataFilter;
import com.dynatrace.diagnostics.core.ci.dto.TestRunDTO;
import com.dynatrace.diagnostics.core.datacenter.ImportSessionRequestInfo;
import com.dynatrace.diagnostics.core.datacenter.access.LicenseException;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobExecutor;
import com.dynatrace.diagnostics.core.datacenter.shared.BackendMemoryStatistics;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.incidents.IncidentState;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingMode;
import com.dynatrace.diagnostics.domain.config.CopyAgentGroupDefinition;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.global.ShutdownType;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.global.VirtualFileType;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationConfig;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConfig;
import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.sdk.LicensingException;
import com.dynatrace.diagnostics.sdk.NotFoundException;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportResult;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportSchemaResult;
import com.dynatrace.diagnostics.sdk.scheduling.MaximumOperationsExeededException;
import com.dynatrace.diagnostics.sdk.security.DashboardPermissionDeniedException;
import com.dynatrace.diagnostics.sdk.security.LicenseRestrictionException;
import com.dynatrace.diagnostics.sdk.security.LoginCredentials;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.time.TimeFormatParser;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.deployment.PluginInstallationParameter;
import com.dynatrace.diagnostics.server.deployment.PluginInstallationState;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.service.data.AnalyticsStreamPostDTO;
import com.dynatrace.diagnostics.server.service.data.AnalyticsStreamTargetDTO;
import com.dynatrace.diagnostics.server.service.data.AppAnalyticsDTO;
import com.dynatrace.diagnostics.server.service.data.ElasticsearchDTO;
import com.dynatrace.diagnostics.server.service.data.GenericHttpDTO;
import com.dynatrace.diagnostics.server.service.data.OnDemandAnalyticsStreamResponse;
import com.dynatrace.diagnostics.server.service.data.RESTCallRestriction;
import com.dynatrace.diagnostics.server.service.data.RESTRepositoryConnectionConfig;
import com.dynatrace.diagnostics.server.service.data.RESTRepositoryConnectionStatus;
import com.dynatrace.diagnostics.server.service.data.ci.ExternalTestRestDTO;
import com.dynatrace.diagnostics.server.service.data.ci.TestRunRestDTO;
import com.dynatrace.diagnostics.server.service.data.ci.TestRunsRestDTO;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.FixPackConfirmation;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.LicenseVolumeFileCheckResult;
import com.dynatrace.diagnostics.server.shared.MQMappingConfig;
import com.dynatrace.diagnostics.server.shared.MasterMonitorTaskRecord;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.ServerStatistics;
import com.dynatrace.diagnostics.server.shared.exceptions.RevisionMismatchException;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.ElementDoesNotExistsException;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.NoConnectionException;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.RepositoryException;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.RepositoryRestException;
import com.dynatrace.diagnostics.server.shared.reporting.DashboardReportData;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportException;
import com.dynatrace.diagnostics.server.shared.request.ElasticsearchExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportToTargetRequestData;
import com.dynatrace.diagnostics.server.shared.request.ExportType;
import com.dynatrace.diagnostics.server.shared.sysinfo.SysInfoPackage;
import com.dynatrace.diagnostics.server.shared.util.AgentPatternUtils;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.server.shared.util.FindSessionForPathResult;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decorator for ServerInterface, which cares about things that were configured from outside of the code.
 */
public class IntegrableServer implements IntegrableServerInterface {

	/**
	 * Shared by all instances; it logs the startup property messages and each rejected dump,
	 * sampling or incident request.
	 */
	private static final Logger logger = Logger.getLogger(IntegrableServer.class.getName());
	
	/**
	 * System property read once during class initialization to change the per-agent limit on
	 * unfinished tasks of one type.
	 */
	private static final String concurrentResourceTasksProperty = "com.dynatrace.diagnostics.numConcurrentResourceTasksPerAgent";
	
	/**
	 * Limit used by createMemoryDump, createThreadDump and createSampling. It is static, so it
	 * applies to every instance, and only the static initializer below changes it. With the
	 * default of 1, a second request for the same task type and agent pattern is refused while the
	 * first is still unfinished.
	 */
	private static int maxConcurrentTasksPerAgent = 1;
	
	static {
		// Runs once when the class loads, so a property set later has no effect on the limit.
		final String value = System.getProperty(concurrentResourceTasksProperty);
		
		// If the property is absent, the default stays in place and nothing is logged.
		if (value != null) {
			try {
				// Integer.parseInt accepts no surrounding whitespace and no decimal point, so
				// values such as " 2" or "2.0" go to the warning branch and the limit stays at 1.
				final int newNumConcurrentTasks = Integer.parseInt(value);
				
				// Zero and negative numbers are dropped without a log line: "0" or "-4" keep the
				// limit at 1. "3" sets it to 3, which lets three unfinished tasks of one type
				// exist together for each agent pattern.
				if (newNumConcurrentTasks > 0) {
					maxConcurrentTasksPerAgent = newNumConcurrentTasks;
					logger.info("Number of Tasks with same type (per agent) set to " + newNumConcurrentTasks + " (by property " + concurrentResourceTasksProperty);
				}
				
			} catch (NumberFormatException nfe) {
				// A value that cannot be parsed only logs a warning. Class loading still succeeds
				// and the current limit is kept.
				logger.warning("Invalid value for " + concurrentResourceTasksProperty + ": " + value);
			}
		}
		
	}

	// Default REST call restrictions
	
	// By default: 60 incidents per minute and 30 system profiles per hour
	private static final RESTCallRestriction incidentCreationRestriction;
	
	/**
	 * Like the incident restriction, it is built once and shared by every instance created through
	 * the public constructor, so all of them draw on the same booking state.
	 */
	private static final RESTCallRestriction systemProfileCreationRestriction;
	
	static {
		// The limit comes from a debug property with 60 as the fallback and is paired with 1 and
		// TimeUnit.MINUTES to build the incident restriction.
		final IntegerDebugProperty incidentCreationCallsPerMinuteValue = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.rest.incidentCreationLimit", 60);
		incidentCreationRestriction = new RESTCallRestriction(incidentCreationCallsPerMinuteValue.getValue(), 1, TimeUnit.MINUTES);

		// Integer.getInteger returns 30 when the property is missing or is not a valid integer. A
		// value such as "abc" therefore still gives 30, paired with 1 and TimeUnit.HOURS.
		final int systemProfileCreationCallsPerHourLimit = Integer.getInteger("com.dynatrace.diagnostics.rest.systemProfilesPerHourCreationLimit", 30);
		systemProfileCreationRestriction = new RESTCallRestriction(systemProfileCreationCallsPerHourLimit, 1, TimeUnit.HOURS);
	}

	
	/**
	 * Receives every forwarded call. It also supplies the job center that the dump and sampling
	 * guards query, so the count and the task creation use the same backend.
	 */
	private final ServerInterface delegate;
	
	/**
	 * Guards createIncident only. Closing an incident or changing its state does not go through
	 * it.
	 */
	private final RESTCallRestriction incidentCallRestriction;
	/**
	 * Guards createSystemProfileUsingTemplate only. Copying agent groups into a profile does not
	 * go through it.
	 */
	private final RESTCallRestriction systemProfileCallRestriction;
	
	/**
	 * Passes the static default restrictions, so calls booked through one instance count for every
	 * other instance built this way.
	 */
	public IntegrableServer(ServerInterface delegate) {
		this(delegate, incidentCreationRestriction, systemProfileCreationRestriction);
	}
	
	/**
	 * Constructor with explicit call restrictions.
	 * @param delegate
	 */
	IntegrableServer(ServerInterface delegate, RESTCallRestriction incidentCallRestriction, RESTCallRestriction systemProfileCallRestriction) {
		// Fails at construction with this message, not later at the first forwarded call.
		this.delegate = Objects.requireNonNull(delegate, "Delegate must not be null");

		// Both restrictions are required because createIncident and
		// createSystemProfileUsingTemplate use them without a null check.
		this.incidentCallRestriction = Objects.requireNonNull(incidentCallRestriction);
		this.systemProfileCallRestriction = Objects.requireNonNull(systemProfileCallRestriction);
	}
	
	// Delegate calls
	
	@Override
	public String login(LoginCredentials credentials) {
		// Like most methods below, this passes the arguments through unchanged and returns the
		// delegate's result. Any permission or license checks for these calls happen in the
		// delegate, not here.
		return delegate.login(credentials);
	}
	
	@Override
	public void checkRequiredPermission(Permission... requiredPermissions) throws PermissionDeniedException {
		// The varargs array is passed on as one array, so an empty call forwards an empty array.
		delegate.checkRequiredPermission(requiredPermissions);
	}
	
	@Override
	public void checkRequiredSystemPermission(SessionReference sysProfile, Permission... requiredPermissions) throws PermissionDeniedException {
		delegate.checkRequiredSystemPermission(sysProfile, requiredPermissions);
	}
	
	@Override
	public void setExceptionHandler(AccessExceptionHandler handler) {
		delegate.setExceptionHandler(handler);
	}
	
	@Override
	public LicenseResult getLicenseResult() {
		return delegate.getLicenseResult();
	}

	/**
	 * Counts unfinished MemoryDumpTask records for this profile and agent pattern before
	 * delegating; the dump type and the boolean flags take no part in the check. For example, with
	 * the default limit of 1 and one unfinished memory dump for the pattern, this request throws
	 * MaximumOperationsExeededException and the delegate is never called.
	 */
	public String createMemoryDump(String sysProfile, String agentGroup, String agent, String processId, MemoryDumpType dumpType, boolean importIntoDashboard,
			boolean saveAsPersistentTask, boolean anonymizeDump, boolean analyze, boolean sendToMS)
			throws PermissionDeniedException, LicenseRestrictionException, MaximumOperationsExeededException, NotFoundException {

		
		// Group, agent and process id are combined into one pattern string, which is then used as
		// the agentPattern task detail when filtering. Requests that produce the same pattern are
		// therefore counted together.
		final String agentPattern = AgentPatternUtils.createAgentPattern(agentGroup, agent, processId);
		
		// The job center is fetched from the delegate on every call. A null job center gives a
		// count of zero, so the request is allowed.
		final int currentMemoryDumpCount = getScheduledResourceDumpCount(delegate.getJobCenter(), sysProfile, "MemoryDumpTask", agentPattern);
		
		// Rejects once the count equals the limit. With a limit of 2, two unfinished memory dumps
		// for the pattern give a count of 2, so a third request is the first one refused.
		if (currentMemoryDumpCount >= maxConcurrentTasksPerAgent) {
			logger.warning(TextUtils.merge("Unable to create Memory Dump for {0} since a corresponding non-persistent Task already exists", agentPattern));
			// The exception carries two texts built from the agent pattern: a fixed English
			// message and a second one formatted from the Messages resource.
			throw new MaximumOperationsExeededException(
					TextUtils.merge("Maximum number of memory dumps for agent ''{0}'' exceeded", agentPattern), 
					
					TextUtils.merge(Messages.IntegrableServer_EXCEPTION_MESSAGE_MAX_NUMBER_OF_MEMORY_DUMPS_FOR_AGENT_EXCEEDED, agentPattern));
		}
		
		// Reached only when the count is below the limit. All ten arguments go to the delegate as
		// given, and its task id string is returned.
		return delegate.createMemoryDump(sysProfile, agentGroup, agent, processId, dumpType, importIntoDashboard, saveAsPersistentTask, anonymizeDump, analyze, sendToMS);
	}

	/**
	 * Uses the same guard as createMemoryDump but counts ThreadDumpTask records. An unfinished
	 * memory dump or sampling for the same agent does not block a thread dump.
	 */
	public String createThreadDump(String sysProfile, String agentGroup, String agent, String processId, boolean saveAsPersistentTask)
			throws PermissionDeniedException, LicenseRestrictionException, MaximumOperationsExeededException, NotFoundException {
		
		final String agentPattern = AgentPatternUtils.createAgentPattern(agentGroup, agent, processId);

		final int currentThreadDumpCount = getScheduledResourceDumpCount(delegate.getJobCenter(), sysProfile, "ThreadDumpTask", agentPattern);
		
		// With limit 1 and one unfinished thread dump for the pattern, the count is 1, which is
		// not below 1, so this request is refused before the delegate is called.
		if (currentThreadDumpCount >= maxConcurrentTasksPerAgent) {
			logger.warning(TextUtils.merge("Unable to create ThreadDump for {0} since a corresponding non-persistent Task already exists", agentPattern));
			throw new MaximumOperationsExeededException(
					TextUtils.merge("Maximum number of thread dumps for agent ''{0}'' exceeded", agentPattern),
					TextUtils.merge(Messages.IntegrableServer_EXCEPTION_MESSAGE_MAX_NUMBER_OF_THREAD_DUMPS_FOR_AGENT_EXCEEDED, agentPattern));
		}

		return delegate.createThreadDump(sysProfile, agentGroup, agent, processId, saveAsPersistentTask);
	}

	/**
	 * Uses the same guard again, this time counting SamplingTask records. The sampling mode and
	 * persistence flag do not affect the count.
	 */
	public String createSampling(String sysProfile, String agentGroup, String agent, String processId, SamplingMode samplingMode, boolean saveAsPersistentTask)
			throws PermissionDeniedException, LicenseRestrictionException, MaximumOperationsExeededException, NotFoundException {
		
		final String agentPattern = AgentPatternUtils.createAgentPattern(agentGroup, agent, processId);

		final int currentSamplingCount = getScheduledResourceDumpCount(delegate.getJobCenter(), sysProfile, "SamplingTask", agentPattern);
		
		if (currentSamplingCount >= maxConcurrentTasksPerAgent) {
			logger.warning(TextUtils.merge("Unable to create SamplingDump for {0} since a corresponding non-persistent Task already exists", agentPattern));
			throw new MaximumOperationsExeededException(
					TextUtils.merge("Maximum number of samplings for agent ''{0}'' exceeded", agentPattern),
					TextUtils.merge(Messages.IntegrableServer_EXCEPTION_MESSAGE_MAX_NUMBER_OF_SAMPLINGS_FOR_AGENT_EXCEEDED, agentPattern));
		}
		
		// Reached only when fewer unfinished samplings than the limit exist for the pattern.
		return delegate.createSampling(sysProfile, agentGroup, agent, processId, samplingMode, saveAsPersistentTask);
	}

	public boolean isTaskDone(String sysProfile, String taskId) {
		return delegate.isTaskDone(sysProfile, taskId);
	}

	public void activateApplicationProfileConfig(String applicationId, String profileId) throws PermissionDeniedException {
		delegate.activateApplicationProfileConfig(applicationId, profileId);
	}

	@Override
	public List<DashboardConfig> getAvailableDashboardConfigurations() {
		return delegate.getAvailableDashboardConfigurations();
	}

	@Override
	public XMLReportResult createDashboardReport(String dashboardId, String reportName, String reportFormat, List<String> parameters)
			throws PermissionDeniedException, DashboardPermissionDeniedException, ReportException {
		return delegate.createDashboardReport(dashboardId, reportName, reportFormat, parameters);
	}

	@Override
	public XMLReportSchemaResult createDashboardReportSchema(String dashboardId) throws ReportException {
		return delegate.createDashboardReportSchema(dashboardId);
	}

	@Override
	public void cleanupReportFiles(File reportFile, ReportType type, String reportName) throws PermissionDeniedException, DashboardPermissionDeniedException {
		delegate.cleanupReportFiles(reportFile, type, reportName);
	}
	
	@Override
	public List<ApplicationConfig> getSystemProfiles() {
		return delegate.getSystemProfiles();
	}

	@Override
	public List<ApplicationConfig> getNonServerSystemProfiles() {
		return delegate.getNonServerSystemProfiles();
	}

	@Override
	public List<ApplicationConfig> getSystemProfiles(List<SessionReference> references) {
		return delegate.getSystemProfiles(references);
	}
	
	@Override
	public boolean shutdownServer(ShutdownType shutdownType) throws PermissionDeniedException {
		// The shutdown request is forwarded without any restriction or logging in this wrapper.
		return delegate.shutdownServer(shutdownType);
	}

	@Override
	public ServerStatistics getStatistics() {
		return delegate.getStatistics();
	}
	
	@Override
	public BackendMemoryStatistics getMemorySessionStatistics() {
		return delegate.getMemorySessionStatistics();
	}


	@Override
	public boolean setProfileDisabled(String profileId, boolean bool) throws PermissionDeniedException {
		// The boolean argument is forwarded unchanged as the disabled state for the given profile
		// id.
		return delegate.setProfileDisabled(profileId, bool);
	}

	@Override
	public FindSessionForPathResult getSessionReferenceForPath(String sysProfile, int day, int minute) {
		return delegate.getSessionReferenceForPath(sysProfile, day, minute);
	}

	@Override
	public SessionReference startApplicationSessionRecording(String sysProfile, String agentGroup, String sessionName, Set<String> sysProfiles, ClientServerConstants.SessionRecordingOption analyzeSessions,
			boolean allowStored, boolean allowUnscheduled) throws PermissionDeniedException {
		return delegate.startApplicationSessionRecording(sysProfile, agentGroup, sessionName, sysProfiles, analyzeSessions, allowStored, allowUnscheduled);
	}
	
	@Override
	public List<LiveSessionReference> getSessionsForAutoStopRecording(String sysProfile) {
		return delegate.getSessionsForAutoStopRecording(sysProfile);
	}

	@Override
	public PurePathSessionInfo stopApplicationSessionRecording(String sysProfile) throws PermissionDeniedException {
		return delegate.stopApplicationSessionRecording(sysProfile);
	}

	@Override
	public PurePathSessionInfo storeSession(SessionReference rec, DefaultExecPathSelector execpathsel, String sysProfileToStore, String sessionName, Set<String> session, ClientServerConstants.SessionRecordingOption samplingOptions,
			ProgressInfoInterface progInfo, boolean anonymize, boolean isCancled) throws PermissionDeniedException {
		return delegate.storeSession(rec, execpathsel, sysProfileToStore, sessionName, session, samplingOptions, progInfo, anonymize, isCancled);
	}
	
	public PurePathSessionInfo storeSession(SessionReference rec, LocationIndependentTimeframe timeFrame, String sysProfileToStore, String sessionName, Set<String> session, ClientServerConstants.SessionRecordingOption samplingOptions,
			ProgressInfoInterface progInfo, boolean anonymize, boolean isCancled) throws PermissionDeniedException {
		return delegate.storeSession(rec, timeFrame, sysProfileToStore, sessionName, session, samplingOptions, progInfo, anonymize, isCancled);
	}

	@Override
	public void clearSession(SessionReference sessionRef) throws PermissionDeniedException {
		delegate.clearSession(sessionRef);
	}

	@Override
	public ExportSessionsResult exportSessionToStream(Collection<SessionReference> sessionReference, DefaultExecPathSelector execPathSelector, OutputStream exportStream, String timeFrameStart,
			String timeFrameEnd, ProgressInfoInterface progInfo) throws PermissionDeniedException {
		return delegate.exportSessionToStream(sessionReference, execPathSelector, exportStream, timeFrameStart, timeFrameEnd, progInfo);
	}

	@Override
	public List<? extends StoredSessionMetaData> getAvailableSessions(SessionMetaDataInterface.StoredSessionType sessionType) throws PermissionDeniedException {
		return delegate.getAvailableSessions(sessionType);
	}

	@Override
	public boolean hotUpdate(int requiredRevision) throws PermissionDeniedException {
		// The required revision is passed on as given; this wrapper does no revision comparison.
		return delegate.hotUpdate(requiredRevision);
	}

	@Override
	public Collection<AgentInfo> getAgentInfos() {
		return delegate.getAgentInfos();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface#createDbAgent(com.dynatrace.diagnostics.global.dbagent.DbAgentConfig)
	 */
	@Override
	public void createDbAgent(DbAgentConfig dbAgentConfig)
			throws PermissionDeniedException, ConfigWriteException,
			DbAgentConnectionValidationException, ExceptionAgentNameNotUniqueException, ExceptionNoDbAgentFound {
		// All declared exceptions, including the DbAgent-specific ones, come from the delegate and
		// propagate unchanged.
		delegate.createDbAgent(dbAgentConfig);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface#getAllDbAgentInfos()
	 */
	@Override
	public List<DbAgentInfoBean> getAllDbAgentInfos() {
		return delegate.getAllDbAgentInfos();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface#getDbAgentInfoByName(java.lang.String)
	 */
	@Override
	public DbAgentInfoBean getDbAgentInfoByName(String name)
			throws ExceptionNonDbAgentType, ExceptionNoDbAgentFound {
		return delegate.getDbAgentInfoByName(name);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface#removeDbAgentInfoByName(java.lang.String)
	 */
	@Override
	public void removeDbAgentInfoByName(String name)
			throws ExceptionNoDbAgentFound {
		delegate.removeDbAgentInfoByName(name);
	}

	@Override
	public ServerInformation getServerInformation() {
		return delegate.getServerInformation();
	}

	@Override
	public ServerConfig getServerConfiguration() {
		// Goes through an IntegrableServerInterface view of the delegate, so the delegate must
		// also implement that interface. Otherwise this call throws ClassCastException.
		return ((IntegrableServerInterface) delegate).getServerConfiguration();
	}
	
	@Override
	public CollectorConfigurations getCollectorConfigurations(boolean particularConfig, boolean androidOnly) {
		return delegate.getCollectorConfigurations(particularConfig, androidOnly);
	}

	@Override
	public CollectorConfigurations getCollectorConfigurations(boolean particularConfig) {
		return delegate.getCollectorConfigurations(particularConfig);
	}

	@Override
	public Collection<TransformationInfo> getTransformationInfos(AgentInfo info) throws PermissionDeniedException {
		return delegate.getTransformationInfos(info);
	}

	@Override
	public JobCenterInterface getJobCenter() {
		// Returns the same job center that the dump and sampling guards query through
		// getScheduledResourceDumpCount.
		return delegate.getJobCenter();
	}

	@Override
	public void stopCollectors(Collection<? extends CollectorInfoInterface> collectors) throws PermissionDeniedException {
		delegate.stopCollectors(collectors);
	}

	@Override
	public void restartCollectors(Collection<? extends CollectorInfoInterface> collectors) throws PermissionDeniedException {
		delegate.restartCollectors(collectors);
	}

	@Override
	public StoredSessionMetaData getSessionMetaData(SessionReference sessionRef) {
		return delegate.getSessionMetaData(sessionRef);
	}

	@Override
	public File createDashboardReport(DashboardReportData reportData) throws PermissionDeniedException, DashboardPermissionDeniedException, ReportException {
		return delegate.createDashboardReport(reportData);
	}

	@Override
	public File createDashletReport(DashboardReportData reportData) throws PermissionDeniedException, DashboardPermissionDeniedException, ReportException {
		return delegate.createDashletReport(reportData);
	}

	@Override
	public Map<String, String> getReportFormats(String dashboardId) throws PermissionDeniedException {
		return delegate.getReportFormats(dashboardId);
	}

	@Override
	public List<String> getDashboardNames() {
		return delegate.getDashboardNames();
	}

	@Override
	public List<DashboardConfig> getDashboardConfigs() {
		return delegate.getDashboardConfigs();
	}

	@Override
	public DashboardConfig getDashboardConfiguration(String dashboardName) {
		return delegate.getDashboardConfiguration(dashboardName);
	}

	@Override
	public MasterMonitorTaskRecord getMasterMonitorTaskRecord(String scheduleName, String agentName) {
		return delegate.getMasterMonitorTaskRecord(scheduleName, agentName);
	}

	@Override
	public boolean runMasterMonitorNow(String scheduleName, String agentName) {
		return delegate.runMasterMonitorNow(scheduleName, agentName);
	}

	@Override
	public SysInfoPackage createSysInfoPackage(Set<VirtualFileType> serverFileTypes, Set<VirtualFileType> agentFileTypes, int agentsOfflineTimeout, int sysInfoTimeout, int retryCount) {
		return delegate.createSysInfoPackage(serverFileTypes, agentFileTypes, agentsOfflineTimeout, sysInfoTimeout, retryCount);
	}

	@Override
	public List<SessionReference> getSessionReferences(SessionType sessionType) {
		return delegate.getSessionReferences(sessionType);
	}
	
	public List<String> getConnectedAgents(String name, String hostname, boolean revealSensitiveData) throws IOException {
		// The IOException comes from the delegate; the revealSensitiveData flag is passed through
		// without interpretation.
		return delegate.getConnectedAgents(name, hostname, revealSensitiveData);
	}

	@Override
	public List<SessionReference> getSessionReferences(SessionType sessionType,	SessionMetaDataInterface.StoredSessionType sessionTypeRequest) {
		return delegate.getSessionReferences(sessionType, sessionTypeRequest);
	}

	@Override
	public ApplicationConfig getSystemProfile(SessionReference sessionRef) {
		return delegate.getSystemProfile(sessionRef);
	}

	@Override
	public PurePathSessionInfo reAnalyzeSession(SessionReference sessionRef, DefaultExecPathSelector execPathSel, ProgressInfoInterface progressInfo, boolean canceled) {
		return delegate.reAnalyzeSession(sessionRef, execPathSel, progressInfo, canceled);
	}

	@Override
	public StoredSessionMetaData convertSession(SessionReference session, ProgressInfoInterface zipProgressInfo) {
		return delegate.convertSession(session, zipProgressInfo);
	}
	
	/**
	 * Counts the unfinished tasks of the given type for the given system profile and agent pattern.
	 */
	public int getScheduledResourceDumpCount(JobCenterInterface jci, String sysProfile, String taskType, String agentPattern) {
		
		// With no job center, no tasks can be looked up, so the result is zero and the caller's
		// limit check passes.
		if (jci == null) {
			return 0;
		}

		// The filter limits the query to the live session of the given system profile and, when
		// given, to the agent pattern. The task type is not part of the filter and is checked in
		// the loop below.
		final TaskRecordFilter filter = new TaskRecordFilter();
		
		filter.setSessionReference(new LiveSessionReference(sysProfile));

		// When the pattern is null, no detail filter is set, so unfinished tasks of the type for
		// every agent in the profile are counted.
		if (agentPattern != null) {
			filter.setTaskDetails(Collections.singletonMap("agentPattern", agentPattern));
		}
		
		final Collection<TaskRecord> records = jci.getCurrentTaskRecords(filter);
		
		// A null result is treated like an empty collection.
		if (records == null) {
			return 0;
		}
		
		int resourceDumpCount = 0;
		
		// Example: with taskType "MemoryDumpTask" and records {unfinished MemoryDumpTask, finished
		// MemoryDumpTask, unfinished ThreadDumpTask, unfinished record with null details}, only
		// the first passes every check, so the method returns 1.
		for (TaskRecord record : records) {

			// A finished task no longer uses a slot, so it never counts toward the limit.
			if (record.isDone()) {
				// Skip done tasks - no additional parameters to check
				continue;
			}

			final Map<?, ?> taskDetails = record.getTaskDetails();
			
			if (taskDetails == null) {
				// Skip tasks without details - no type known yet
				continue;
			}
			
			// The stored type is compared to the caller's task type by exact, case-sensitive
			// string equality.
			final String type = (String) taskDetails.get("type");
			
			// A record whose details have no type entry is treated as a different type and is
			// skipped.
			if (type == null || !type.equals(taskType)) {
				continue;
			}
			
			resourceDumpCount++;
		}

		// Only the count is returned; the three create methods compare it against
		// maxConcurrentTasksPerAgent.
		return resourceDumpCount;
	}
	
	@Override
	public MQMappingConfig getMqMappings() {
		return delegate.getMqMappings();
	}

	@Override
	public WriteConfigResult setMqMappings(MQMappingConfig mqConfig) {
		return delegate.setMqMappings(mqConfig);
	}

	@Override
	public WriteConfigResult setCasUemDataNormalizerCfg(String string) {
		return delegate.setCasUemDataNormalizerCfg(string);
	}

	@Override
	public void restartAgents(Collection<AgentInfo> agentInfos) throws PermissionDeniedException {
		delegate.restartAgents(agentInfos);
	}

	@Override
	public boolean updateApplicationConfig(SessionReference sr, ApplicationConfig applicationConfig) throws PermissionDeniedException, RevisionMismatchException, LicenseRestrictionException, IOException {
		// Any RevisionMismatchException or LicenseRestrictionException raised by the delegate
		// reaches the caller unchanged.
		return delegate.updateApplicationConfig(sr, applicationConfig);
	}

	@Override
	public String getCasUemDataNormalizerCfg() {
		return delegate.getCasUemDataNormalizerCfg();
	}

	@Override
	public String postProcessMemoryDump(StoredSessionReference dumpSessionReference) {
		return delegate.postProcessMemoryDump(dumpSessionReference);
	}

	@Override
	public List<SessionReference> deleteSessions(List<SessionReference> sessionList, ProgressInfoInterface deletionProgressInfo) throws PermissionDeniedException {
		return delegate.deleteSessions(sessionList, deletionProgressInfo);
	}

	@Override
	public List<DumpClassInfo> getMemoryDumpContent(DumpMainIdRecord id) throws PermissionDeniedException {
		return delegate.getMemoryDumpContent(id);
	}

	@Override
	public PurePathSessionInterface getPurePathSession(SessionReference sr) {
		return delegate.getPurePathSession(sr);
	}
	
	@Override
	public PurePathSessionJobExecutor getPurePathSessionJobExecutor(SessionReference sr) {
		return delegate.getPurePathSessionJobExecutor(sr);
	}

	@Override
	public WriteConfigResult writeServerConfiguration(ServerConfig config)
			throws PermissionDeniedException {
		return delegate.writeServerConfiguration(config);
	}

	@Override
	public TemporaryFileManager getTemporaryFileManager() {
		return delegate.getTemporaryFileManager();
	}

	@Override
	public PluginInstallationState startPluginInstallJob(PluginInstallationParameter parameter) throws PermissionDeniedException {
		return delegate.startPluginInstallJob(parameter);
	}

	@Override
	public PluginInstallationState getPluginInstallationState(UUID jobId) throws PermissionDeniedException {
		return delegate.getPluginInstallationState(jobId);
	}


	@Override
	public FixPackConfirmation getFixPackConfirmation(String confirmationId) {
		return delegate.getFixPackConfirmation(confirmationId);
	}

	@Override
	public boolean confirmFixPack(String confirmationId) throws PermissionDeniedException, IOException, RevisionMismatchException {
		return delegate.confirmFixPack(confirmationId);
	}

	@Override
	public TestRunRestDTO getTestResultsForTestRunUUID(String testRunUuid, String sysProfile) throws IllegalArgumentException, LicenseException, NoConnectionException, ElementDoesNotExistsException {
		return delegate.getTestResultsForTestRunUUID(testRunUuid, sysProfile);
	}

	@Override
	public boolean saveExternalTestData(String testRunUuid, String sysProfile, ExternalTestRestDTO dtoRest) throws IllegalArgumentException, LicenseException, NoConnectionException, ElementDoesNotExistsException, RepositoryException {
		return delegate.saveExternalTestData(testRunUuid, sysProfile, dtoRest);
	}

	@Override
	public Collection<IncidentRecord> getIncidentRecords(SessionReference sr, long from, long to, Predicate<IncidentRecord> predicates) throws PermissionDeniedException {
		return delegate.getIncidentRecords(sr, from, to, predicates);
	}

	@Override
	public IncidentRecord getIncidentRecord(UUID incidentId, SessionReference sr) throws PermissionDeniedException {
		return delegate.getIncidentRecord(incidentId, sr);
	}

	@Override
	public boolean deleteIncidentRecord(IncidentRecord incidentRecord) throws PermissionDeniedException {
		return delegate.deleteIncidentRecord(incidentRecord);
	}

	@Override
	public IncidentRecord createIncident(IncidentKey key, IncidentRecordDescriptor incidentDescriptor, long timestamp) throws PermissionDeniedException, MaximumOperationsExeededException {
		
		try {
			// The restriction is checked before the delegate, so a refused call never reaches the
			// delegate or its permission check.
			incidentCallRestriction.verifyAndBookCall();
		} catch (MaximumOperationsExeededException momex) {
			// Logged at WARNING with the stack trace, then the same exception instance is
			// rethrown, so the caller sees exactly what the restriction raised.
			logger.log(Level.WARNING, "Create Incident Call Restriction", momex);
			throw momex;
		}
		
		// Runs only when the restriction accepts the call. Any PermissionDeniedException from the
		// delegate propagates unchanged.
		return delegate.createIncident(key, incidentDescriptor, timestamp);
	}

	@Override
	public void closeIncident(IncidentKey key, long timestamp) throws PermissionDeniedException {
		// Closing an incident is not rate limited, so it still works after the creation limit has
		// been reached.
		delegate.closeIncident(key, timestamp);
	}

	@Override
	public void setIncidentState(IncidentRecord incidentRecord, IncidentState state) throws PermissionDeniedException {
		delegate.setIncidentState(incidentRecord, state);
	}

	@Override
	public LicenseReservationConfig getLicenseReservations() {
		return delegate.getLicenseReservations();
	}

	@Override
	public WriteConfigResult setLicenseReservations(LicenseReservationConfig config) {
		return delegate.setLicenseReservations(config);
	}

	@Override
	public TestRunsRestDTO getTestruns(String sysProfile, CITestRunRESTMetadataFilter filterValue) throws LicenseException, NoConnectionException {
		return delegate.getTestruns(sysProfile, filterValue);
	}

	@Override
	public void updateRepositoryConnectionConfig(RESTRepositoryConnectionConfig config) throws PermissionDeniedException, RepositoryRestException {
		delegate.updateRepositoryConnectionConfig(config);
	}

	@Override
	public RESTRepositoryConnectionConfig getRepositoryConnectionConfig() throws PermissionDeniedException, RepositoryRestException {
		return delegate.getRepositoryConnectionConfig();
	}

	@Override
	public RESTRepositoryConnectionStatus getRepositoryConnectionStatus() throws PermissionDeniedException {
		return delegate.getRepositoryConnectionStatus();
	}

	@Override
	public void setRepositoryConnectionStatus(RESTRepositoryConnectionStatus status) throws PermissionDeniedException, RepositoryRestException {
		delegate.setRepositoryConnectionStatus(status);
	}

	@Override
	public Collection<StoredSessionMetaData> importSession(ProgressInfoInterface progressInfo, ImportSessionRequestInfo importInfo) {
		return delegate.importSession(progressInfo, importInfo);
	}

	@Override
	public boolean startTest(TestRunDTO testRunDTO) throws LicenseException, NoConnectionException, RepositoryException {
		return delegate.startTest(testRunDTO);
	}

	@Override
	public ApplicationConfig createApplicationConfigClone(SessionReference sr) {
		return delegate.createApplicationConfigClone(sr);
	}

	@Override
	public void createSystemProfileUsingTemplate(String sysProfile, String templateName) throws MaximumOperationsExeededException, PermissionDeniedException {
		
		// Unlike createIncident, a MaximumOperationsExeededException from this restriction
		// propagates without being logged.
		systemProfileCallRestriction.verifyAndBookCall();
		
		// Runs only after the restriction has accepted the call.
		delegate.createSystemProfileUsingTemplate(sysProfile, templateName);
	}

	@Override
	public void copyAgentGroupOfTemplateToSystemProfile(CopyAgentGroupDefinition copyAgentGroupDefinition) throws PermissionDeniedException {
		// Copying an agent group is not counted by either restriction.
		delegate.copyAgentGroupOfTemplateToSystemProfile(copyAgentGroupDefinition);
	}

	@Override
	public LicenseResult checkLicenseKeyFile(byte[] licenseKeyFileContents) throws PermissionDeniedException, LicensingException {
		// The license file bytes are passed on as given; this wrapper does no validation of its
		// own.
		return delegate.checkLicenseKeyFile(licenseKeyFileContents);
	}

	@Override
	public LicenseResult storeLicenseKeyFile(byte[] licenseKeyFileContents) throws PermissionDeniedException, LicensingException {
		return delegate.storeLicenseKeyFile(licenseKeyFileContents);
	}

	@Override
	public LicenseVolumeFileCheckResult checkLicenseVolumeFile(byte[] licenseVolumeFileContents) throws PermissionDeniedException, LicensingException {
		return delegate.checkLicenseVolumeFile(licenseVolumeFileContents);
	}

	@Override
	public LicenseResult storeLicenseVolumeFile(byte[] licenseVolumeFileContents) throws PermissionDeniedException, LicensingException {
		return delegate.storeLicenseVolumeFile(licenseVolumeFileContents);
	}

	@Override
	public OnDemandAnalyticsStreamResponse startAnalyticsStreamJob(SessionReference sr, AnalyticsStreamPostDTO postData, ProgressInfoInterface progressInfo) throws IllegalArgumentException {
		
		// The timeframe and export type are parsed before the target is examined, so a bad value
		// fails here before any export request is built.
		final LocationIndependentTimeframe timeframe = TimeFormatParser.parseTimeframeISO8601(postData.getTimeframeStart(), postData.getTimeframeEnd());
		// Enum valueOf needs the exact constant name. Any other string throws
		// IllegalArgumentException, and a null string throws NullPointerException.
		final ExportType exportType = ExportType.valueOf(postData.getExportType());
		final AnalyticsStreamTargetDTO targetDto = postData.getTarget();
		
		// Stays null when the target is none of the three DTO types handled below; the request is
		// then built with null target details.
		ElasticsearchExportTargetDetails targetDetails = null;
		
		// Elasticsearch and generic HTTP targets fill the same details type from the same getters
		// and the same fixed 5. They differ only in the last flag, which is false here and true
		// for generic HTTP.
		if (targetDto instanceof ElasticsearchDTO) {
			final ElasticsearchDTO elasticSearchTarget = (ElasticsearchDTO) targetDto;

			targetDetails = new ElasticsearchExportTargetDetails(elasticSearchTarget.getUrl(),
																 elasticSearchTarget.getUsername(),
																 elasticSearchTarget.getPassword(),
																 elasticSearchTarget.getMaxQueueSize(),
																 5,
																 elasticSearchTarget.allowUntrustedSSL(),
																 elasticSearchTarget.useBasicHttpAuthentication(),
																 elasticSearchTarget.getIndex(),
																 false);
		} else if (targetDto instanceof GenericHttpDTO) {
			final GenericHttpDTO genericHttpTarget = (GenericHttpDTO) targetDto;
			
			targetDetails = new ElasticsearchExportTargetDetails(genericHttpTarget.getUrl(),
																 genericHttpTarget.getUsername(),
																 genericHttpTarget.getPassword(),
																 genericHttpTarget.getMaxQueueSize(),
																 5,
																 genericHttpTarget.allowUntrustedSSL(),
																 genericHttpTarget.useBasicHttpAuthentication(),
																 genericHttpTarget.getIndex(),
																 true);
		} else if (targetDto instanceof AppAnalyticsDTO) {
			final AppAnalyticsDTO appAnalyticsTarget = (AppAnalyticsDTO) targetDto;

			// App analytics targets use the constructor with an explicit target type. The user key
			// goes in the username position, password and index are null, the numeric argument is
			// 0 instead of 5, and all three boolean options are false.
			targetDetails = new ElasticsearchExportTargetDetails(ExportTargetDetails.TargetType.APP_ANALYTICS,
																 appAnalyticsTarget.getUrl(),
																 appAnalyticsTarget.getUserKey(),
																 null,
																 appAnalyticsTarget.getMaxQueueSize(),
																 0,
																 false,
																 false,
																 null,
																 false);
		}
		
		// Combines the session reference, parsed timeframe, export type and target details into
		// one request for the delegate.
		final ExportToTargetRequestData requestData = new ExportToTargetRequestData(sr, timeframe, exportType, targetDetails);
		
		// Always passes false as the third argument.
		return delegate.exportToTarget(requestData, progressInfo, false);
	}

	@Override
	public OnDemandAnalyticsStreamResponse getAnalyticsStreamJob(String jobId) {
		// Looks up the job by its id string only; no conversion happens on this path.
		return delegate.getAnalyticsStreamJob(jobId);
	}

	@Override
	public String configureMigrationMode() throws PermissionDeniedException {
		// The returned string comes from the delegate, and exitMigrationMode takes a migration id
		// string.
		return delegate.configureMigrationMode();
	}

	@Override
	public boolean exitMigrationMode(String migrationId) {
		return delegate.exitMigrationMode(migrationId);
	}

	@Override
	public byte[][] getJavascriptInitCodeAndAgent(String appId, String agent) {
		// The byte arrays are returned exactly as the delegate builds them; this wrapper does not
		// copy them.
		return delegate.getJavascriptInitCodeAndAgent(appId, agent);
	}

	@Override
	public byte[][] getJavascriptInitCode(String appId, String snippetVersion) {
		// The snippet version is forwarded unchanged together with the application id.
		return delegate.getJavascriptInitCode(appId, snippetVersion);
	}

	@Override
	public byte[][] getJavascriptAgentOnly(String appId, String agent) {
		// Forwarded like the two methods above; the byte arrays reach the caller unchanged.
		return delegate.getJavascriptAgentOnly(appId, agent);
	}
}
