package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.ci.CITestRunRESTMetadataFilter;
import com.dynatrace.diagnostics.core.ci.dto.TestRunDTO;
import com.dynatrace.diagnostics.core.datacenter.ImportSessionRequestInfo;
import com.dynatrace.diagnostics.core.datacenter.access.LicenseException;
import com.dynatrace.diagnostics.core.datacenter.shared.BackendMemoryStatistics;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.incidents.IncidentState;
import com.dynatrace.diagnostics.core.license.shared.LicenseResultProvider;
import com.dynatrace.diagnostics.domain.config.CopyAgentGroupDefinition;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.global.ShutdownType;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.global.VirtualFileType;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationConfig;
import com.dynatrace.diagnostics.global.dbagent.ConnectionValidationResult;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConfig;
import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.sdk.LicensingException;
import com.dynatrace.diagnostics.sdk.ServerAccessWarrant;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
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
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.deployment.PluginInstallationParameter;
import com.dynatrace.diagnostics.server.deployment.PluginInstallationState;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.service.data.AnalyticsStreamPostDTO;
import com.dynatrace.diagnostics.server.service.data.OnDemandAnalyticsStreamResponse;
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
import com.dynatrace.diagnostics.server.shared.sysinfo.SysInfoPackage;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.server.shared.util.FindSessionForPathResult;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Server operations offered for integration purposes.
 */
public interface IntegrableServerInterface extends LicenseResultProvider,
		ServerAccessWarrant, ExtendedSystemProfileProvider, SessionProvider,
		SessionReferenceManager {

	/**
	 * Logs in the user and provides a session id for future authentication purposes.
	 * 
	 * @param credentials - The login credentials that are used for the login procedure.
	 * @return returns a session id if the login has been successful
	 */
	String login(LoginCredentials credentials);

	/**
	 * Varargs: calling with no arguments passes an empty array. Failure is signalled only by
	 * PermissionDeniedException, and there is no return value to check.
	 */
	void checkRequiredPermission(Permission... requiredPermission) throws PermissionDeniedException;

	/**
	 * Like checkRequiredPermission, but additionally given the session reference to check against.
	 */
	void checkRequiredSystemPermission(SessionReference sessionReference, Permission... requiredPermission) throws PermissionDeniedException;

	void setExceptionHandler(AccessExceptionHandler exceptionHandler);

	/**
	 * Stops the server.
	 * 
	 * @param shutdownType - the kind of shutdown.
	 * @return whether the shutdown was performed.
	 * @throws PermissionDeniedException is thrown, if the user has not the necessary permission. 
	 */
	boolean shutdownServer(ShutdownType shutdownType) throws PermissionDeniedException;

	/**
	 * Can be used to retrieve general health information of the server.
	 * 
	 * @return The server statistics.
	 */
	ServerStatistics getStatistics();

	/**
	 * Retrieves the configuration for all dashboards that exist on the server.
	 * 
	 * @return The list of available dashboards
	 */
	List<DashboardConfig> getAvailableDashboardConfigurations();

	/**
	 * Creates an XML-based report for the given dashboard.<br>
	 * <b>Please clean temporary files which are referenced in the XMLReportResult with 
	 * {@link IntegrableServerInterface#cleanupReportFiles(File, ReportType, String) cleanupReportFiles}.</b>
	 * 
	 * @param dashboardName - The name of the dashboard, which will be exported to an XML structure.
	 * @param sessionId - The session id, e.g. retrieved by a previous call of {@link #login(LoginCredentials)}.
	 * @param processGroup - The agent group whose data is queried.
	 * @param timeframes - The timeframe names to limit the report to.
	 * @return The generated dashboard information as an XML-based report.
	 * @throws PermissionDeniedException Exception is thrown, if the user has not the necessary permission.
	 * @throws DashboardPermissionDeniedException Exception is thrown, if the user has not the necessary permission for the dashboard.
	 * @throws ReportException Exception while creating the report.
	 */
	XMLReportResult createDashboardReport(String dashboardName, String sessionId,
			String processGroup, List<String> timeframes)
			throws PermissionDeniedException, DashboardPermissionDeniedException, ReportException;

	/**
	 * Creates an XML schema for the given <i>dashboard</i>.<br>
	 * <b>Please clean temporary files which are referenced in the XMLReportSchemaResult with 
	 * {@link IntegrableServerInterface#cleanupReportFiles(File, ReportType, String) cleanupReportFiles}.</b>
	 * 
	 * @param dashboardName - The name of the dashboard, for which the schema will be created.
	 * @return The result including the XML schema of the given dashboard.
	 * @throws ReportException Exception while creating the report.
	 */
	XMLReportSchemaResult createDashboardReportSchema(String dashboardName) throws ReportException;

	/**
	 * Cleanup any temporary files related to the previously created report.
	 * 
	 * @param dir Directory the report file was created in.
	 * @param reportType Type of the generated report.
	 * @param fileName Same file name, which has been returned as part of the XMLReportResult or XMLReportSchemaResult.
	 * @throws PermissionDeniedException Exception is thrown, if the user has not the necessary permission.
	 * @throws DashboardPermissionDeniedException Exception is thrown, if the user has not the necessary permission for the dashboard.
	 */
	void cleanupReportFiles(File dir, ReportType reportType, String fileName)
			throws PermissionDeniedException, DashboardPermissionDeniedException;

	List<ApplicationConfig> getSystemProfiles();

	/**
	 * @return A list of the configured system profiles, excluding server profiles.
	 */
	List<ApplicationConfig> getNonServerSystemProfiles();

	/**
	 * Overload of getSystemProfiles that takes the session references whose profiles are looked
	 * up.
	 */
	List<ApplicationConfig> getSystemProfiles(List<SessionReference> sessionRefs);

	ApplicationConfig createApplicationConfigClone(SessionReference sessionReference);

	/**
	 * Retrieves information about the current memory consumption of the backend server.
	 * 
	 * @return The statistics of the backend server memory consumption.
	 */
	BackendMemoryStatistics getMemorySessionStatistics();

	/**
	 * Disables or enables a system profile.
	 * 
	 * @param systemProfileName - The system profile to disable or enable.
	 * @param disabled - <code>true</code> for disable, <code>false</code> for enable the system profile.
	 * @return If the operation succeeds, this method returns <code>true</code>, otherwise <code>false</code>.
	 */
	boolean setProfileDisabled(String systemProfileName, boolean disabled) throws PermissionDeniedException;

	/**
	 * Returns a SessionReference, but stopApplicationSessionRecording below takes the session
	 * reference as a String, so callers convert between the two.
	 */
	SessionReference startApplicationSessionRecording(String sessionJobName, String systemProfileName, String customDescription, 
			Set<String> customPropertiesCollected, ClientServerConstants.SessionRecordingOption option, boolean relocate, boolean allowOverwrite) throws PermissionDeniedException;

	List<LiveSessionReference> getSessionsForAutoStopRecording(String systemProfileName);

	FindSessionForPathResult getSessionReferenceForPath(String path, int startSessionRange, int endSessionRange);

	/**
	 * Takes the reference as a String, unlike the other session methods here, which take
	 * SessionReference.
	 */
	PurePathSessionInfo stopApplicationSessionRecording(
			String sessionReference) throws PermissionDeniedException;

	/**
	 * allowOverwrite and truncateScopeNames are adjacent booleans passed by position, so argument
	 * order matters at every call site. storeMode uses the same SessionRecordingOption type as
	 * startApplicationSessionRecording.
	 */
	PurePathSessionInfo storeSession(SessionReference sessionReference,
			DefaultExecPathSelector analysisScope, String customDescription,
			String passPhrase, Set<String> resources,
			ClientServerConstants.SessionRecordingOption storeMode, ProgressInfoInterface progressInfo,
			boolean allowOverwrite, boolean truncateScopeNames) throws PermissionDeniedException;

	void clearSession(SessionReference sessionReference)  throws PermissionDeniedException;
	
	/**
	 * Same signature as exportSessionToStream in FrontendServerInterface. One implementation
	 * serves both interfaces, so a change to the parameters here must be made there too.
	 */
	ExportSessionsResult exportSessionToStream(Collection<SessionReference> sessionRef, DefaultExecPathSelector execPathSelector, OutputStream stream,  String downloadFileName,  String passPhrase, ProgressInfoInterface progressReporter) throws PermissionDeniedException;

	/**
	 * Because of the wildcard return type, callers can read elements as StoredSessionMetaData but
	 * cannot add anything to the list except null.
	 */
	List<? extends StoredSessionMetaData> getAvailableSessions(SessionMetaDataInterface.StoredSessionType storedSessionType) throws PermissionDeniedException;

	boolean hotUpdate(int updateNumber) throws PermissionDeniedException;

	Collection<AgentInfo> getAgentInfos();

	ServerInformation getServerInformation();

	/**
	 * Checked exception that carries the WriteConfigResult of a failed configuration write. No
	 * message is passed to the superclass, so getMessage() returns null and the details are only
	 * available through getWriteConfigResult().
	 */
	public class ConfigWriteException extends Exception {
		private final WriteConfigResult writeConfigResult;

		public ConfigWriteException(WriteConfigResult writeConfigResult) {
			this.writeConfigResult = writeConfigResult;
		}

		public WriteConfigResult getWriteConfigResult() {
			return writeConfigResult;
		}
	}
	/**
	 * This exception is thrown while creating a DbAgent, if the agent name is not unique.
	 */
	public class ExceptionAgentNameNotUniqueException extends DbAgentException {
		private final String agentName;

		/**
		 * The name is kept only in the field. The private no-argument superclass constructor sets
		 * no message, so getMessage() is null and handlers have to use getAgentName().
		 */
		public ExceptionAgentNameNotUniqueException(String agentName){
			this.agentName=agentName;
		}

		public String getAgentName() {
			return agentName;
		}
	}

	/**
	 * This exception is thrown while creating a DbAgent, if the connection validation failed.
	 */
	public class DbAgentConnectionValidationException extends DbAgentException {
		private final ConnectionValidationResult validationResult;

		/**
		 * As with the name exception, the detail lives only in the field and getMessage() stays
		 * null.
		 */
		public DbAgentConnectionValidationException(ConnectionValidationResult validationResult){
			this.validationResult=validationResult;
		}

		public ConnectionValidationResult getValidationResult(){
			return validationResult;
		}

	}

	/**
	 * This exception is thrown if no DbAgent could be found.
	 */
	public class ExceptionNoDbAgentFound extends DbAgentException {
		/**
		 * Both constructors exist so the exception can be thrown with or without a message.
		 */
		public ExceptionNoDbAgentFound(){
			super();
		}

		public ExceptionNoDbAgentFound(String s){
			super(s);
		}
	}

	/**
	 * This exception is thrown if the given agent was no DbAgent.
	 */
	public class ExceptionNonDbAgentType extends DbAgentException {
		/**
		 * agentInfo must not be null, because getAgentType() is called while the message is built
		 * in the superclass call. The message records only the agent type, not the agent name.
		 */
		public ExceptionNonDbAgentType(AgentInfo agentInfo){
			super("Expected a dbAgent, got [agentType:"+agentInfo.getAgentType()+"]");
		}
	}

	/**
	 * Abstract base for the db agent exceptions above. Its constructors are private. The member
	 * classes of this interface can still call them, but no class declared outside this interface
	 * can extend it, so a new db agent exception has to be declared here. Member classes of an
	 * interface are implicitly public and static.
	 */
	public abstract class DbAgentException extends Exception{
		private DbAgentException(){
			super();
		}
		private DbAgentException(String s){
			super(s);
		}
	}

	List<DbAgentInfoBean> getAllDbAgentInfos();

	/**
	 * Declares two separate failures: no agent with that name exists (ExceptionNoDbAgentFound), or
	 * the agent exists but is not a db agent (ExceptionNonDbAgentType).
	 */
	DbAgentInfoBean getDbAgentInfoByName(String nonDbAgentName) throws ExceptionNonDbAgentType, ExceptionNoDbAgentFound;

	/**
	 * Unlike getDbAgentInfoByName, declares neither ExceptionNonDbAgentType nor
	 * PermissionDeniedException.
	 */
	void removeDbAgentInfoByName(String dbAgentName) throws ExceptionNoDbAgentFound;

	/**
	 * Each checked exception is its own failure path. These are a missing permission, a failed
	 * configuration write carrying a WriteConfigResult, a failed connection check carrying a
	 * ConnectionValidationResult, a duplicate agent name, and a missing agent. Callers have to
	 * handle each one.
	 */
	void createDbAgent(DbAgentConfig request) throws
			PermissionDeniedException,
			ConfigWriteException, DbAgentConnectionValidationException, ExceptionAgentNameNotUniqueException, ExceptionNoDbAgentFound;

	/**
	 * Gets the current server configuration.
	 * @return The current server configuration.
	 */
	ServerConfig getServerConfiguration();

	/**
	 * Updates the server configuration to the new provided value.
	 * @param serverConfig - The new server configuration used by the server.
	 * @return informs about the result of the operation.
	 */
	WriteConfigResult writeServerConfiguration(ServerConfig serverConfig) throws PermissionDeniedException;

	CollectorConfigurations getCollectorConfigurations(boolean includeHidden, boolean includeDeleted);

	/**
	 * Retrieves the collector configurations used by the server.
	 * 
	 * @param all Flag if all collectors should be returned.
	 * @return The list of collector configurations
	 */
	CollectorConfigurations getCollectorConfigurations(boolean all);

	Collection<TransformationInfo> getTransformationInfos(

			AgentInfo agentInfo) throws PermissionDeniedException;

	JobCenterInterface getJobCenter();

	void restartAgents(Collection<AgentInfo> request) throws PermissionDeniedException;

	/**
	 * The wildcard parameter accepts a collection of any CollectorInfoInterface subtype.
	 * restartCollectors below takes the same type.
	 */
	void stopCollectors(

			Collection<? extends CollectorInfoInterface> collectors) throws PermissionDeniedException;

	void restartCollectors(

			Collection<? extends CollectorInfoInterface> collectors) throws PermissionDeniedException;

	StoredSessionMetaData getSessionMetaData(SessionReference sessionRef);

	/**
	 * Creates the report for a dashboard.<br>
	 * <b>Please clean temporary files which are used for the report creation with 
	 * {@link IntegrableServerInterface#cleanupReportFiles(File, ReportType, String) cleanupReportFiles}.</b>
	 * 
	 * @param reportData {@link DashboardReportData} required to create the report
	 * @return The generated report file.
	 * @throws PermissionDeniedException Exception is thrown, if the user has not the necessary permission.
	 * @throws DashboardPermissionDeniedException Exception is thrown, if the user has not the necessary permission for the dashboard.
	 * @throws ReportException Is thrown on error creating a report for the given dashboard.
	 */
	File createDashboardReport(DashboardReportData reportData)
			throws PermissionDeniedException, DashboardPermissionDeniedException, ReportException;

	/**
	 * Creates the report for a certain dashlet in a dashboard.<br>
	 * <b>Please clean temporary files which are used for the report creation with 
	 * {@link IntegrableServerInterface#cleanupReportFiles(File, ReportType, String) cleanupReportFiles}.</b>
	 * 
	 * @param reportData {@link DashboardReportData} required to create the report
	 * @return The generated report file.
	 * @throws PermissionDeniedException Exception is thrown, if the user has not the necessary permission.
	 * @throws DashboardPermissionDeniedException Exception is thrown, if the user has not the necessary permission for the dashboard.
	 * @throws ReportException Is thrown on error creating a report for the given dashlet in the given dashboard.
	 */
	File createDashletReport(DashboardReportData reportData)
			throws PermissionDeniedException, DashboardPermissionDeniedException, ReportException;

	/**
	 * Provides the available report formats for the given dashboard.
	 * 
	 * @param dashboardName - Name of the dashboard
	 * @return a {@link Map} with the report format and its description.
	 * @throws PermissionDeniedException 
	 */
	Map<String, String> getReportFormats(String dashboardName) throws PermissionDeniedException;

	List<String> getDashboardNames();

	List<DashboardConfig> getDashboardConfigs();

	/**
	 * see {@link IntegrableServerInterface#getAvailableDashboardConfigurations()} with a singular dashboard name
	 * 
	 * @param dashboardName name of a dashboard 
	 * @return {@link DashboardConfig} of the dashboard.
	 */
	DashboardConfig getDashboardConfiguration(String dashboardName);

	MasterMonitorTaskRecord getMasterMonitorTaskRecord(

			String taskName, String monitorName);

	boolean runMasterMonitorNow(String taskName, String monitorName);

	/**
	 * Starts a test run with the given parameters
	 * 
	 * @param testRun - The Test run information that shall be saved
	 * @return returns if the Test run could be set up successfully.
	 * @throws LicenseException 
	 * @throws NoConnectionException 
	 * @throws RepositoryException 
	 */
	boolean startTest(TestRunDTO testRun) throws LicenseException, NoConnectionException, RepositoryException;

	/**
	 * Creates a system information package.
	 * 
	 * @param serverList - files to query data from
	 * @param threadDumpServerList - files to create a thread dump from
	 * @param timeframeLengthSysInfo - length of the timeframe used for system information
	 * @param timeframeLengthLogFiles - length of the timeframe used for log files
	 * @param timeframeLengthJavacoreFiles - length of the timeframe used for javacore files
	 * @return {@link SysInfoPackage}
	 */
	SysInfoPackage createSysInfoPackage(Set<VirtualFileType> serverList, Set<VirtualFileType> threadDumpServerList,
			int timeframeLengthSysInfo, int timeframeLengthLogFiles, int timeframeLengthJavacoreFiles);

	/**
	 * Initiates a re-analysis of session data.
	 * 
	 * @param sessionReference - The reference of the session to re-analyze. 
	 * @param analysisScope - The analysis scope to define which paths will be used in re-analysis.
	 * @param withRevisit - whether the re-analysis revisits the data.
	 * @return {@link PurePathSessionInfo} of the re-analyzed session.
	 */
	PurePathSessionInfo reAnalyzeSession(SessionReference sessionReference,
			DefaultExecPathSelector analysisScope, ProgressInfoInterface progressInfo, boolean withRevisit);

	/**
	 * Converts the provided session data into the current storage format.
	 * 
	 * @param sessionRef - The session reference to convert.
	 * @return the {@link StoredSessionMetaData} for the converted session data.
	 */
	StoredSessionMetaData convertSession(SessionReference sessionRef,
			ProgressInfoInterface progressInfo);

	MQMappingConfig getMqMappings();

	/**
	 * Reports the outcome as a WriteConfigResult rather than as an exception, and unlike
	 * writeServerConfiguration it declares no PermissionDeniedException.
	 */
	WriteConfigResult setMqMappings(MQMappingConfig request);

	/**
	 * Takes the configuration as a plain String. getCasUemDataNormalizerCfg returns it in the same
	 * form.
	 */
	WriteConfigResult setCasUemDataNormalizerCfg(String casCfg);

	/**
	 * Sets the provided configuration for the given system profile.
	 * @param sessionRef - The reference for the system profile. 
	 * @param applicationConfig - The provided application configuration.
	 * @return returns <code>true</code> if the operation was executed successfully and <code>false</code> if the operation failed.
	 */
	boolean updateApplicationConfig(SessionReference sessionRef,
			ApplicationConfig applicationConfig) throws PermissionDeniedException,
			RevisionMismatchException, LicenseRestrictionException, IOException;

	String getCasUemDataNormalizerCfg();

	String postProcessMemoryDump(StoredSessionReference ref);

	List<SessionReference> deleteSessions(
			List<SessionReference> storedSessions, ProgressInfoInterface progressInfo) throws PermissionDeniedException;

	List<DumpClassInfo> getMemoryDumpContent(DumpMainIdRecord dumpMain) throws PermissionDeniedException;

	TemporaryFileManager getTemporaryFileManager();

	/**
	 * The returned state belongs to a job whose progress is read later, by UUID, through
	 * getPluginInstallationState.
	 */
	PluginInstallationState startPluginInstallJob(PluginInstallationParameter request)
			throws PermissionDeniedException;

	PluginInstallationState getPluginInstallationState(UUID request)
			throws PermissionDeniedException;

	/**
	 * The same confirmationId string links this lookup to confirmFixPack below.
	 */
	FixPackConfirmation getFixPackConfirmation(String confirmationId);

	boolean confirmFixPack(String confirmationId)
			throws PermissionDeniedException, IOException, RevisionMismatchException;

	/**
	 * Retrieves the test result for an existing test.
	 * 
	 * @param testingName
	 *            - name of the session profile to be used for retrieving test results.
	 * @param uuid
	 *            - Test run of which the test result shall be retrieved.
	 * @return test results of the given test.
	 * @throws IllegalArgumentException
	 *             If either the testingName or uuid is an invalid value.
	 * @throws LicenseException
	 * @throws NoConnectionException
	 *             If the server is not connected to any repository.
	 * @throws ElementDoesNotExistsException 
	 */
	TestRunRestDTO getTestResultsForTestRunUUID(String testingName, String uuid)
			throws IllegalArgumentException, LicenseException, NoConnectionException, ElementDoesNotExistsException;

	/**
	 * Saves external test data to the server.
	 * 
	 * @param testingName
	 *            - name of the session profile to be used for saving the data.
	 * @param testrunId
	 *            - Test Run for which to save the data. 
	 * @return <code>true</code> if the data could be saved.
	 * @throws IllegalArgumentException
	 *             If either the testingName or testrunId is an invalid value.
	 * @throws LicenseException
	 * @throws NoConnectionException
	 *             If the server is not connected to any repository.
	 * @throws ElementDoesNotExistsException 
	 * @throws RepositoryException 
	 */
	boolean saveExternalTestData(String testingName, String testrunId,
			ExternalTestRestDTO testData) throws IllegalArgumentException, LicenseException, NoConnectionException, ElementDoesNotExistsException, RepositoryException;

	/**
	 * @param sessionReference a stored or live session
	 */
	Collection<IncidentRecord> getIncidentRecords(SessionReference sessionReference, long start, long end,
			Predicate<IncidentRecord> filter) throws PermissionDeniedException;

	/**
	 * Two-argument form. FrontendServerInterface has a three-argument variant with a withDetails
	 * flag.
	 */
	IncidentRecord getIncidentRecord(UUID incidentId, SessionReference sessionReference)
			throws PermissionDeniedException;
	
	boolean deleteIncidentRecord(IncidentRecord incidentRecord)
			throws PermissionDeniedException;
	
	/**
	 * The creation time is supplied by the caller as a long, as is the close time in
	 * closeIncident. Besides a missing permission, the call can fail with
	 * MaximumOperationsExeededException.
	 */
	IncidentRecord createIncident(IncidentKey key, IncidentRecordDescriptor descriptor, long when)
			throws PermissionDeniedException, MaximumOperationsExeededException;

	void closeIncident(IncidentKey key, long timestamp) throws PermissionDeniedException;
	
	void setIncidentState(IncidentRecord incidentRecord, IncidentState newState) throws PermissionDeniedException;

	LicenseReservationConfig getLicenseReservations();

	/**
	 * Like setMqMappings, reports the outcome through WriteConfigResult and declares no
	 * PermissionDeniedException.
	 */
	WriteConfigResult setLicenseReservations(LicenseReservationConfig request);

	/**
	 * @param systemProfileName Session Profile name for that test runs shall be retrieved.
	 * @param metadataFilter Filter for metadata fields.
	 * @return The test runs that have the passed metadata.
	 * @throws LicenseException
	 * @throws NoConnectionException If the server is not connected to any repository.
	 */
	TestRunsRestDTO getTestruns(String systemProfileName, CITestRunRESTMetadataFilter metadataFilter)
			throws LicenseException, NoConnectionException;

	/**
	 * Get and update of the repository connection config both declare RepositoryRestException, but
	 * getRepositoryConnectionStatus below does not.
	 */
	void updateRepositoryConnectionConfig(RESTRepositoryConnectionConfig connectionConfig) throws PermissionDeniedException, RepositoryRestException;

	RESTRepositoryConnectionConfig getRepositoryConnectionConfig() throws PermissionDeniedException, RepositoryRestException;

	RESTRepositoryConnectionStatus getRepositoryConnectionStatus() throws PermissionDeniedException;

	void setRepositoryConnectionStatus(RESTRepositoryConnectionStatus status) throws PermissionDeniedException, RepositoryRestException;

	Collection<StoredSessionMetaData> importSession(ProgressInfoInterface progressReporter, ImportSessionRequestInfo requestInfo);

	/**
	 * Create a system profile using a template.
	 *
	 * @param templateName The name of the template to use
	 * @param sysProfName The name for the new system profile
	 * @throws MaximumOperationsExeededException When too many operations are running at the moment.
	 * @throws PermissionDeniedException When the user does not have enough permissions to create system profiles.
	 */
	void createSystemProfileUsingTemplate(String templateName, String sysProfName) throws MaximumOperationsExeededException, PermissionDeniedException;

	/**
	 * Copy an agent configuration of a template to an already existing system profile.
	 *
	 * @param agDef The agent group definition for the copy, see {@link CopyAgentGroupDefinition} for details.
	 * @throws PermissionDeniedException When the user does not have enough permissions.
	 */
	void copyAgentGroupOfTemplateToSystemProfile(CopyAgentGroupDefinition agDef) throws PermissionDeniedException;

	/**
	 * The whole key file is passed as one byte array, so it is held in memory in full.
	 */
	LicenseResult checkLicenseKeyFile(byte[] keyFile)
			throws PermissionDeniedException, LicensingException;

	LicenseResult storeLicenseKeyFile(byte[] fileContent)
			throws PermissionDeniedException, LicensingException;

	/**
	 * Returns LicenseVolumeFileCheckResult, a different type from the LicenseResult returned by
	 * the other three license file methods.
	 */
	LicenseVolumeFileCheckResult checkLicenseVolumeFile(byte[] licenseVolumeFileContent)
			throws PermissionDeniedException, LicensingException;

	LicenseResult storeLicenseVolumeFile(byte[] fileContent)
			throws PermissionDeniedException, LicensingException;

	/**
	 * The job is looked up later by a String task UUID in getAnalyticsStreamJob, not by a UUID
	 * object as in getPluginInstallationState.
	 */
	OnDemandAnalyticsStreamResponse startAnalyticsStreamJob(SessionReference sessionRef, AnalyticsStreamPostDTO task, ProgressInfoInterface progressInfo);

	OnDemandAnalyticsStreamResponse getAnalyticsStreamJob(String taskUUID);

	/**
	 * Enter the migration mode.
	 *
	 * @return identifier of the migration process.
	 * @throws PermissionDeniedException
	 *             If the user has not the necessary permission.
	 */
	String configureMigrationMode() throws PermissionDeniedException;

	/**
	 * Exit the migration mode.
	 *
	 * @param uuid
	 *            identifier of the migration procedure
	 * @return <code>true</code> if the migration mode was exited,
	 *         <code>false</code> otherwise.
	 */
	boolean exitMigrationMode(String uuid);

	/**
	 * All three script methods take the same two String arguments and return byte[][], so a change
	 * to the parameters applies to all three alike.
	 */
	byte[][] getJavascriptInitCodeAndAgent(String clientName, String server);

	byte[][] getJavascriptInitCode(String clientName, String server);

	byte[][] getJavascriptAgentOnly(String clientName, String server);
}
