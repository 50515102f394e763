package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.communication.tcp.CommunicationConstants;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * few server - client protocol specific public static final data
 */
public interface ClientServerConstants {
	public static final long DEFAULT_COMPLETENESS_TIMEOUT = 600; // 10 minutes completeness timeout

	/**
	 * 60 * 60 = 3600, six times DEFAULT_COMPLETENESS_TIMEOUT.
	 */
	public static final long DEFAULT_MAXIMUM_PUREPATH_AGE = 60 * 60;

	/** maximum perm space vm memory size in MB */
	public static final int MAX_PERM_MB = 256;

	/** maximum physical memory in MB on server side */
	public static final int MEM_MAX_PHYSICAL_MB = 1536;

	/** maximum physical memory in MB on client side */
	public static final int MEM_MAX_PHYSICAL_MB_CLIENT = 1024;

	/** maximum physical memory in MB on server side for 64 bit */
	public static final int MEM_MAX_PHYSICAL_MB_64_BIT = 14336;

	/**
	 * Read as megabytes: this is the -Xmx value in WEBSTART_VM_ARGS_32BIT, giving "-Xmx768M".
	 */
	public static final int GREEN_ZONE_START = 768;
	public static final int GREEN_ZONE_START_IBM = 1024;
	/**
	 * Also megabytes; it becomes "-XX:MaxPermSize=128M" in
	 * WEBSTART_DEFAULT_MAX_PERM_SIZE_FLAG_32BIT.
	 */
	public static final int GREEN_ZONE_PERM_START = 128;
	public static final int MEM_TOLERANCE = 50; // 50 MB tolerance

	// file name of dtserver.ini
	public static final String FILENAME_DTDSERVER_INI = "dtserver.ini";

	/** the path of the manifest inside a bundle jar */
	public static final String PATH_MANIFEST_ENTRY = "META-INF/MANIFEST.MF";
	/** The manifest of an unpacked bundle: its folder and its file name. */
	public static final String[] PATH_MANIFEST = { "META-INF", "MANIFEST.MF" };
	// file name of dtfrontendserver.ini
	public static final String FILENAME_DTDFRONTENDSERVER_INI = "dtfrontendserver.ini";

	/** ID/name for transaction counter */
	static final String NAME_PUREPATH = "PurePath";

	static final String XML_ID_DYNATRACE = "dynatrace";

	/**
	 * All of these profile-side extensions end in ".xml". Files are told apart only by the full
	 * compound suffix, such as ".availability.xml" versus ".statuscenter.xml", not by the text
	 * after the last dot.
	 */
	final static String AVAILABILITYCENTER_EXT_PROFILE = ".availability.xml";

	final static String STATUSCENTER_EXT_PROFILE = ".statuscenter.xml";

	final static String REALTIME_ANALYSIS_MAPPING_CENTER_EXT_PROFILE = ".realtimemapping.xml";

	final static String CMDBEXT_PROFILE = ".cmdb.xml";


	final static String FILEEXT_INFRASTRUCTURE_PROFILE = ".infrastructure.config.xml";

	/**
	 * Profile file ext
	 */
	final static String FILEEXT_PROFILE = ".profile.xml";

	/**
	 * Sensor type knowledgebase file extension for export
	 */
	final static String FILEEXT_SENSORTYPE_KNOWLEDGE = ".dtks";

	/**
	 * Sensor type custom knowledgebase file extension for export
	 */
	final static String FILEEXT_SENSORTYPE_CUSTOM = ".dtcs";

	/**
	 * DTServer session export file extensions
	 */
	final static String EXPORT_FILE_FILTER_EXTENSION_DTS = ".dts";
	/**
	 * DTServer Archive session export file extensions
	 */
	final static String EXPORT_FILE_FILTER_EXTENSION_DTSA = ".dtsa";

	/**
	 * Profile backup file extension
	 */
	public final static String FILEEXT_PROFILE_BACKUP = ".bak";

	/** full clear dump ext */
	public final static String RESOURCE_DUMP_FILE_MAIN = "main.dtm";
	/** raw dump extension */
	public final static String RESOURCE_DUMP_RAW_FILE_EXTENSION = ".raw";

	/**
	 * Standard format for timestamp (in logfiles, csv, etc.)
	 */
	public static final String FORMAT_PATTERN_DATE = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Standard format for date (in logfiles, csv, etc.)
	 */
	public static final String FORMAT_PATTERN_DATE_SHORT = "yyyy-MM-dd";

	/**
	 * SystemProperty key for the User Name
	 */
	public static final String PROPERTY_USER_NAME = "user.name"; //$NON-NLS-1$

	/**
	 * SystemProperty key for the OS Name
	 */
	public static final String PROPERTY_OS_NAME = "os.name";

	/**
	 * the service factory for the AgentListenerService
	 */
	String SERVICE_FACTORY_AGENT_LISTENER = "AgentListenerServiceFactory";


	/** system property to set the thread count for the connection pool for agents */
	String PROPERTY_CONNECTIONPOOL_THREAD_COUNT = "com.dynatrace.diagnostics.connectionPoolThreadCount";
	/** System property to set the timeout for disconnected agent shutdown (in s)*/
	String PROPERTY_DISCONNECTED_AGENT_SUTDOWN_TIMEOUT = "com.dynatrace.diagnostics.disconnectedAgentShutdownTimeout";
	/** System property to set the timeout for disconnected browser agent shutdown (in s)*/
	String PROPERTY_DISCONNECTED_BROWSER_AGENT_SUTDOWN_TIMEOUT = "com.dynatrace.diagnostics.disconnectedBrowserAgentShutdownTimeout";
	/** System property to set the timeout for agent startup (in s)*/
	String PROPERTY_MAX_AGENT_STARTUP_TIMEOUT = "com.dynatrace.diagnostics.maxAgentStartupTimeout";
	/** System propery to set the break between two informing about inactive agents */
	final static String PROPERTY_INACTIVE_AGENT_WARNING_INTERVAL = "com.dynatrace.diagnostics.inactiveAgentWarningInterval";
	final static String PROPERTY_STORED_SESSION_CLOSE_TIMEOUT = "com.dynatrace.diagnostics.filestore.closeTimeout";
	final static String PROPERTY_STORED_SESSION_MAX_CHECK_INTERVAL = "com.dynatrace.diagnostics.filestore.maxCloseCheckInterval";

	final static String ID_SESSION_RECORDER_TASK = "SessionRecorderTask"; //$NON-NLS-1$

	final static String ID_SESSION_FILE_ROTATOR_TASK = "SessionFileRotatorTask"; //$NON-NLS-1$

	/**
	 * System Property or Parameter: Upper limit of the corridor
	 */
	final static String CORRIDOR_UPPER_LIMIT = "com.dynatrace.diagnostics.memory.corridorUpperLimit";

	/**
	 * System Property or Parameter: Lower limit of the reduction zone of the corridor
	 */
	final static String CORRIDOR_REDUCTION_AREA_LOWER_LIMIT = "com.dynatrace.diagnostics.memory.corridorReductionArea";

	/**
	 * System Property or Parameter: Lower limit of the neutral zone of the corridor
	 */
	final static String CORRIDOR_NEUTRAL_AREA_LOWER_LIMIT = "com.dynatrace.diagnostics.memory.corridorNeutralArea";

	/**
	 * System Property or Parameter: Lower limit of the expansion zone of the corridor
	 */
	final static String CORRIDOR_EXPANSION_AREA_LOWER_LIMIT = "com.dynatrace.diagnostics.memory.corridorExpansionArea";

	/**
	 * System or IDEProperty: if JRE memory shinking should be preceeded by JRE garbage collection
	 */
	final static String PROPERTY_USE_GC_BEFORE_SHRINKING = "com.dynatrace.diagnostics.memory.useGcBeforeShrinking";

	/**
	 * System or IDEProperty: if JRE memory shinking should be followed by JRE garbage collection
	 */
	final static String PROPERTY_USE_GC_AFTER_SHRINKING = "com.dynatrace.diagnostics.memory.useGcAfterShrinking";

	/**
	 * System or IDEProperty: if the memory monitoring should be done from the outside
	 */
	final static String PROPERTY_USE_MEMORY_MONITORING_TO_AVOID_GC = "com.dynatrace.diagnostics.memory.useExtendedMemoryMonitoring";

	/**
	 * System or IDEProperty: the interval within the memory can be checked in order to avoid recording overhead while
	 * garbage collection interval (in seconds)
	 */
	final static String PROPERTY_MAX_MEMORY_CHECK_BLOCKING_TIME = "com.dynatrace.diagnostics.memory.maxMemoryCheckBlockingTime";

	/**
	 * System or IDE property: The maximum size of the allowed PurePath buffer (0.0..1.0)
	 */
	final static String PROPERTY_MAX_PUREPATH_BUFFER_SIZE = "com.dynatrace.diagnostics.memory.maxPurePathBufferSize";


	/** System or IDE property: The age limit for a transaction for Realtime analysis in ms*/
	final static String MAX_PP_AGE_FOR_RT_ANALYSIS_IN_MS = "com.dynatrace.diagnostics.maxPPAgeForRTAnalysisInMS";

	/** System or IDE property: debug flag for loaded classes recorder */
	public static final String PROPERTY_DEBUG_LOADED_CLASSES = "com.dynatrace.diagnostics.debugLoadedClasses";

	/** System or IDE property: set to true for server startup debugging */
	public static final String PROPERTY_DEBUG_SERVER_STARTUP = "com.dynatrace.diagnostics.server.debugServerStartup";

	/** System or IDE property: debug flag for global Event Buffer */
	public static final String PROPERTY_DEBUG_EVENTS = "com.dynatrace.diagnostics.debugEvents";

	/** System or IDE property: debug flag for global Event Channel Requests */
	public static final String PROPERTY_DEBUG_COLLECTOR_EVENT_CHANNEL_REQUESTS = "com.dynatrace.diagnostics.debugEventChannelRequests";

	/** System or IDE property: debug flag for PurePath events */
	public static final String PROPERTY_DEBUG_PUREPATH_EVENTS = "com.dynatrace.diagnostics.debugPurePathEvents";

	/** System or IDE property: debug events agent filter */
	public static final String PROPERTY_DEBUG_EVENTS_AGENT_FILTER = "com.dynatrace.diagnostics.debugEventsAgentFilter";

	/** System or IDE property: debug events host filter */
	public static final String PROPERTY_DEBUG_EVENTS_HOST_FILTER = "com.dynatrace.diagnostics.debugEventsHostFilter";

	/** System or IDE property: debug  Ping Event */
	public static final String PROPERTY_DEBUG_PING_EVENT = "com.dynatrace.diagnostics.debugPingEvent";

	/** System or IDE property: debug host performance events */
	public static final String PROPERTY_DEBUG_HOSTPERFORMANCE_EVENT = "com.dynatrace.diagnostics.debugHostPerformanceEvents";

	/**
	 * System or IDE property: add to event buffer host performance events first, then make storage and real-time
	 * analysis
	 */
	public static final String PROPERTY_DEBUG_HOSTPERFORMANCE_EVENT_MODE = "com.dynatrace.diagnostics.debugHostPerformanceEventMode";

	/** System or IDE property: debug global String Table */
	public static final String PROPERTY_DEBUG_STRING_TABLE = "com.dynatrace.diagnostics.global.DebugStringTable";

	/** System or IDE property: debug duration calculation */
	public static final String PROPERTY_DEBUG_DURATION_CALCULATION = "com.dynatrace.diagnostics.debugDurationCalculation";

	/** System or IDE property: debug PurePath disposal */
	public static final String PROPERTY_DEBUG_PURE_PATH_DISPOSAL = "com.dynatrace.diagnostics.debugPurePathDisposal";

	/** System or IDE property: debug PurePath disposal before automatic real-time analysis */
	public static final String PROPERTY_DEBUG_PURE_PATH_DISPOSAL_BEFORE_ANALYSIS = "com.dynatrace.diagnostics.debugPurePathDisposalBeforeAnalysis";

	/** System or IDE property: debug PurePath disposal before storage */
	public static final String PROPERTY_DEBUG_PURE_PATH_DISPOSAL_BEFORE_STORAGE = "com.dynatrace.diagnostics.debugPurePathDisposalBeforeStorage";

	/** System or IDE property: debug sensor event collection */
	public static final String PROPERTY_TRACK_SENSOR_EVENTS = "com.dynatrace.diagnostics.trackSensorEvents";

	/** System or IDE property: debug Path Correlation */
	public static final String PROPERTY_DEBUG_PATH_CORRELATION = "com.dynatrace.diagnostics.debugPathCorrelation";

	/** System or IDE property: debug Path Completion */
	public static final String PROPERTY_DEBUG_PATH_COMPLETION = "com.dynatrace.diagnostics.debugPathCompletion";

	/** System or IDE property: Disables custom tagging */
	public static final String PROPERTY_DEBUG_DISABLE_CUSTOMTAGGING = "com.dynatrace.diagnostics.disableCustomTagging";

	/** System or IDE property: debug recovery */
	public static final String PROPERTY_DEBUG_RECOVERY = "com.dynatrace.diagnostics.debugRecovery";

	/**
	 * Message text, not a system property key, despite sharing the PROPERTY_ prefix with its
	 * neighbours.
	 */
	public static final String PROPERTY_STRING_DEBUG_RECOVERY = "Debugging the server recovery process is enabled";

	public static final String PROPERTY_MEASURE_MEMDUMP_WRITER_PERFORMANCE = "com.dynatrace.diagnostics.memorydump.writer.measurePerformance";

	public static final String PROPERTY_MEASURE_MEMDUMP_READER_PERFORMANCE = "com.dynatrace.diagnostics.memorydump.reader.measurePerformance";

	public static final String PROPERTY_REALTIME_OMIT_TIMEDOUT_PUREPATHS = "com.dynatrace.diagnostics.realtime.omitTimedOutPurePaths";

	public static final String PROPERTY_REALTIME_ANALYSIS_QUEUE_CAPACITY = "com.dynatrace.diagnostics.realtime.analysisqueue.capacity";

	public static final String PROPERTY_REALTIME_ANALYZE_SAMPLES = "com.dynatrace.diagnostics.realtime.analysisqueue.analyzeSamples";

	/** debug asynch meta class requests */
	public static final String PROPERTY_DEBUG_ASYNCHRONOUS_META_CLASS_REQUEST = "com.dynatrace.diagnostics.debugAsyncMetaClassRequest";

	/** System or IDE Property: Disable waiting for first agent time for Global Agent Time */
	public static final String PROPERTY_DISABLE_GLOBAL_AGENT_TIME_WAITING_FOR_AGENT_STARTUP = "com.dynatrace.diagnostics.disableGlobalAgentTimeWaitingForAgentStartup";

	/** SystemProperty key for debugging Global Agent Time calculation */
	public static final String PROPERTY_DEBUG_GLOBAL_AGENT_TIME = "com.dynatrace.diagnostics.debugGlobalAgentTime";

	/** SystemProperty key for debugging Drift calculation */
	public static final String PROPERTY_DEBUG_DRIFT_CALCULATION = "com.dynatrace.diagnostics.debugDriftCalculation";

	/** SystemProperty key for debugging EventChannel protocol */
	public static final String PROPERTY_DEBUG_EVENT_CHANNEL_PROTOCOL = "com.dynatrace.diagnostics.debugEventChannelProtocol";

	/** SystemProperty key for debugging Session Management */
	public static final String PROPERTY_DEBUG_SESSION_MANAGEMENT = "com.dynatrace.diagnostics.debugSessionManagement";

	/** SystemProperty key for auto deletion of corrupt sessions */
	public static final String PROPERTY_DELETE_CORRUPT_SESSIONS = "com.dynatrace.diagnostics.autoDeleteCorruptSessions";

	/** System or IDE Property: Maximum depth of Subpaths */
	public static final String PROPERTY_MAX_SUBPATH_DEPTH = "com.dynatrace.diagnostics.maxSubPathDepth";

	/** debug transformation retrieval */
	public static final String PROPERTY_DEBUG_TRANSFORMATION_RETRIEVAL = "com.dynatrace.diagnostics.debugTransformationRetrieval";

	/** debug session storage */
	public static final String PROPERTY_DEBUG_SESSION_STORAGE = "com.dynatrace.diagnostics.debugSessionStorage";

	/** debug PurePath storage */
	public static final String PROPERTY_DEBUG_PURE_PATH_STORAGE = "com.dynatrace.diagnostics.debugPurePathStorage";

	/** debug Global Analysis Time calculation */
	public static final String PROPERTY_DEBUG_GLOBAL_ANALYSIS_TIME = "com.dynatrace.diagnostics.debugGlobalAnalysisTime";

	/** debug ExecPathBuffer calculation */
	public static final String PROPERTY_DEBUG_EXEC_PATH_BUFFER = "com.dynatrace.diagnostics.debugExecPathBuffer";

	/** debug ContinuousSessionRecording */
	public static final String PROPERTY_DEBUG_CONTINUOUS_SESSION_RECORDING = "com.dynatrace.diagnostics.debugContinuousSessionRecording";

	/** debug System Profile Revision checkin problems */
	public static final String PROPERTY_DEBUG_SYSTEMPROFILE_REVISION = "com.dynatrace.diagnostics.debugSystemprofileRevision";

	/** debug Extended Pull Reader problems */
	public static final String PROPERTY_DEBUG_EXTENDED_PULL_READER = "com.dynatrace.diagnostics.debugExtendedPullReader";
	/**
	 * System or IDE Property: Enable Debug Output for the pre-analysis.
	 */
	public static final String PROPERTY_DEBUG_PRE_ANALYSIS = "com.dynatrace.diagnostics.debugPreAnalysis";

	/**
	 * System or IDE Property: Enable Debug Output for the PurePath analysis.
	 */
	public static final String PROPERTY_DEBUG_PUREPATH_ANALYSIS = "com.dynatrace.diagnostics.debugPurePathAnalysis";

	/** always write all session files */
	public static final String PROPERTY_ALWAYS_WRITE_ALL_SESSION_FILES = "com.dynatrace.diagnostics.alwaysWriteAllSessionFiles";

	/** debug dc rum integration */
	public static final String PROPERTY_DEBUG_DCRUM_INTEGRATION = "com.dynatrace.diagnostics.debugDcRumIntegration";

	/** debug frontend server communication */
	public static final String PROPERTY_DEBUG_FRONTEND_SERVER_COMMUNICATION = "com.dynatrace.diagnostics.debugFrontendServerCommunication";

	/** correlation statistics logging interval */
	public static final String PROPERTY_CORRELATION_STATISTICS_INTERVAL = "com.dynatrace.diagnostics.correlationStatisticsInterval";

	/** property defining maximum time the system will wait for a broadcast response */
	public static final String PROPERTY_BROADCAST_RESPONSE_MAX_WAIT_TIME = "com.dynatrace.diagnostics.maxBroadcastResponseWaitTime";

	/** property defining the interval in which the system will remove event channel responses which are received after calculation and the state outdated. */
	public static final String PROPERTY_BROADCAST_RESPONSE_OUTDATED_CHECK_INTERVAL = "com.dynatrace.diagnostics.outdatedBroadcastResponseCheckInterval";

	/** Enable debugging for CA UEM integration */
	public static final String PROPERTY_DEBUG_CAS_UEM_INTEGRATION = "com.dynatrace.diagnostics.debugCasUemIntegration";

	public static final String PROPERTY_CAS_UEM_REQUEST_TIMEOUT_MIN = "com.dynatrace.diagnostics.casUemRequestTimeoutMin";

	public static final String PROPERTY_CAS_UEM_MAX_QUEUE_SIZE = "com.dynatrace.diagnostics.casUemMaxQueueSize";


	/** debug FixPack installation **/
	public static final String PROPERTY_DEBUG_FIXPACK_INSTALLATION = "com.dynatrace.diagnostics.debugFixpackInstallation";
	/** debug Client Update process **/
	public static final String PROPERTY_DEBUG_CLIENT_UPDATE = "com.dynatrace.diagnostics.debugClientUpdate";
	/** Ignore the FixPack Plugin XML file */
	public static final String PROPERTY_IGNORE_FIXPACK_PLUGIN_XML = "com.dynatrace.diagnostics.ignoreFixpackPluginXml";
	public static final String PROPERTY_DEBUG_JVM_ANALYZER = "com.dynatrace.diagnostics.debugRealtimeJvmEventAnalyzer";

	public static final String PROPERTY_DEBUG_AVAILABILITY_CENTER = "com.dynatrace.diagnostics.debugAvailabilityCenter";
	public static final String PROPERTY_DEBUG_STATUS_CENTER = "com.dynatrace.diagnostics.debugStatusCenter";


	public static final String PROPERTY_DEBUG_REALTIME_HEALTH_ANALYZER = "com.dynatrace.diagnostics.debugRealtimeHealthAnalyzer";

	public static final String PROPERTY_DEBUG_REALTIME_HOST_PERFORMANCE_ANALYZER = "com.dynatrace.diagnostics.debugRealtimeHostPerformanceAnalyzer";

	public static final String PROPERTY_DEBUG_REALTIME_JMX_PMI_PERFMON_ANALYZER = "com.dynatrace.diagnostics.debugRealtimePluginAwareJmxPmiPerfMonEventAnalyzer";

	/** debug web start process **/
	public static final String PROPERTY_DEBUG_WEBSTART = "com.dynatrace.diagnostics.debugWebstart";

	public static final String PROPERTY_HEALTH_CONF_WATCH_PERIOD = "com.dynatrace.diagnostics.healthWatchPeriod";
	public static final String PROPERTY_HEALTH_CONF_WATCH_PERIOD_DISK = "com.dynatrace.diagnostics.healthWatchPeriodDisk";
	public static final String PROPERTY_HEALTH_CONF_WATCH_PERIOD_VIOLATION_THRESHOLD = "com.dynatrace.diagnostics.healthWatchPeriodViolationThreshold";
	public static final String PROPERTY_HEALTH_CONF_WATCH_PERIOD_VIOLATION_THRESHOLD_DISK = "com.dynatrace.diagnostics.healthWatchPeriodViolationThresholdDisk";
	public static final String PROPERTY_HEALTH_CONF_WATCH_PERIOD_GC = "com.dynatrace.diagnostics.healthWatchPeriodGc";
	public static final String PROPERTY_HEALTH_CONF_WATCH_PERIOD_VIOLATION_THRESHOLD_GC = "com.dynatrace.diagnostics.healthWatchPeriodViolationThresholdGc";

	public static final String PROPERTY_HEALTH_CONF_RELATIVE_GC_ACTIVITY = "com.dynatrace.diagnostics.maxRelativeGCActivity";

	public static final String PROPERTY_HEALTH_CONF_CPU_IDLE_THRESHOLD = "com.dynatrace.diagnostics.healthCPUIdleThreshold";
	public static final String PROPERTY_HEALTH_CONF_CPU_SYSTEM_THESHOLD = "com.dynatrace.diagnostics.healthCPUSystemThreshold";
	public static final String PROPERTY_HEALTH_CONF_CPU_LOAD_THRESHOLD = "com.dynatrace.diagnostics.healthCPULoadThreshold";
	public static final String PROPERTY_HEALTH_CONF_MEM_AVAILABLE = "com.dynatrace.diagnostics.healthMemAvailableThreshold";
	public static final String PROPERTY_HEALTH_CONF_MEM_PERCENTAGE_AVAILABLE = "com.dynatrace.diagnostics.healthMemPercentageAvailableThreshold";
	public static final String PROPERTY_HEALTH_CONF_MEM_PAGEFAULTS_PER_SECOND = "com.dynatrace.diagnostics.healthMemPagefaultsPerSecond";

	public static final String PROPERTY_HEALTH_CONF_NET_MAX_BANDWITH_UTILIZATION = "com.dynatrace.diagnostics.healthNetMaxBandwidthUtilizationThreshold";

	public static final String PROPERTY_HEALTH_CONF_DISK_MIN_FREE_SPACE = "com.dynatrace.diagnostics.healthDiskMinFreeSpaceThreshold";
	/**
	 * Same as the key above but with "Threashold" in place of "Threshold". These are two distinct
	 * keys, so a value set under one is seen only where that exact spelling is read.
	 */
	public static final String PROPERTY_HEALTH_CONF_DISK_MIN_FREE_SPACE_WITH_TYPO = "com.dynatrace.diagnostics.healthDiskMinFreeSpaceThreashold";
	public static final String PROPERTY_HEALTH_CONF_DISK_MIN_FREE_PERCENTAGE = "com.dynatrace.diagnostics.healthDiskMinFreePercentageThreshold";
	/**
	 * Pairs with the key above in the same way: only "Threashold" versus "Threshold" differs.
	 */
	public static final String PROPERTY_HEALTH_CONF_DISK_MIN_FREE_PERCENTAGE_WITH_TYPO = "com.dynatrace.diagnostics.healthDiskMinFreePercentageThreashold";

	public static final String PROPERTY_DEBUG_REALTIME_ANALYSIS_MAPPING_CENTER = "com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenter";

	/** Enable support for Zero Configuration Dashboard via this Property */
	public static final String PROPERTY_DEBUG_ZERO_DASHBOARD_SUPPORT = "com.dynatrace.diagnostics.server.autoDashboardSupport";

	/** Property to debug licensing */
	public static final String PROPERTY_DEBUG_LICENSING = "com.dynatrace.diagnostics.debugLicensing";

	public static final String PROPERTY_DEPLOYMENTMANAGER_DISABLE_PLUGIN_VERSION_VALIDATION = "com.dynatrace.diagnostics.deploymentmanager.disableVersionValidation";

	public static final String PROPERTY_HOST_EXPIRATION_DURATION = "com.dynatrace.diagnostics.server.shared.availability.host.expirationtimeout";

	public static final String PROPERTY_SUD_EXPIRATION_DURATION = "com.dynatrace.diagnostics.server.shared.availability.sud.expirationtimeout";

	/** Property to enable replaying collected information */
	public static final String PROPERTY_DEBUG_UEM_CORRELATION_ENABLEREPLAYING = "com.dynatrace.uem.correlation.enablereplaying";

	public static final String PROPERTY_SUBAGENT_CONFIG_ENABLE = "com.dynatrace.diagnostics.enableSubAgentConfiguration";


	public static final String PROPERTY_DEBUG_GOMEZ_CONVERGENCE = "com.dynatrace.diagnostics.server.convergence.enableMessageLogging";
	public static final String PROPERTY_DEBUG_AGENT_REGISTRATION = "com.dynatrace.diagnostics.debugAgentRegistration";

	public static final String PROPERTY_COLLECTOR_GROUP_TIMEOUT = "com.dynatrace.diagnostics.collectorGroupTimeout";

	public static final String PROPERTY_DEBUG_SERVER_INCIDENTS = "com.dynatrace.diagnostics.debugServerIncidents";
	public static final String PROPERTY_DEBUG_SERVER_INFRASTRUCTURE_ALERT = "com.dynatrace.diagnostics.debugServerInfrastructureAlerts";

	/** Enables a debug dump if alerting is activated */
	public static final String PROPERTY_DEBUG_INCIDENTS = "com.dynatrace.diagnostics.debugIncidents";
	/** Enables a debug dump if smart alerting is activated */
	public static final String PROPERTY_DEBUG_INCIDENTS_SMART = "com.dynatrace.diagnostics.debugIncidents.smartAlert.addOrRemove";
	/** Dumps all recent smart alert incidents */
	public static final String PROPERTY_DEBUG_INCIDENTS_SMART_DUMP = "com.dynatrace.diagnostics.debugIncidents.smartAlert.dump";
	/** Configure the size of the smart alert */
	public static final String PROPERTY_DEBUG_INCIDENTS_SMART_MAX_SIZE = "com.dynatrace.diagnostics.debugIncidents.smartAlert.maxIncidents";

	/** Enable incident debug output on the frontend */
	public static final String PROPERTY_DEBUG_FRONTEND_INCIDENTS = "com.dynatrace.diagnostics.debugFrontendIncidents";

	/** Enable debug output for fixpack / hotfix processing */
	public static final String PROPERTY_DEBUG_FIXPACK_CHECK = "com.dynatrace.diagnostics.debugFixPackCheck";

	/** Allow non leaf methods to be used as external call for the End User */
	public static final String PROPERTY_ALLOW_NON_LEAF_NODES_AS_CUSTOM_EXTERNAL_CALL = "com.dynatrace.diagnostics.allowNonLeafNodesAsExternalAPIService";

	/** Enable debug output from the frontend client when accessing time series */
	public static final String PROPERTY_DEBUG_TIMESERIES_FRONTEND = "com.dynatrace.diagnostics.frontend.debugTimeseries";

	/** UMI demons groupsize for session export */
	public static final String PROPERTY_DEBUG_UMI_GROUPSIZE_FOR_SESSION_EXPORT = "com.dynatrace.diagnostics.server.umiGroupsizeForSessionExport";

	/**
	 * stops the hostmetric group analyzer
	 */
	public static final String PROPERTY_DEBUG_SERVER_STOP_HOSTMETRICGROUP = "com.dynatrace.diagnostics.server.stophostanalyzer";

	/** enables the asynchronous collector update for usage in the monitor tab in the dashboard */
	public static final String PROPERTY_DEBUG_SERVER_MONITOR_ASYNC_COLLECTORUPDATE = "com.dynatrace.diagnostics.server.monitor.async.collectorupdate";

	/** Enables timings for the creation of the charts */
	public static final String PROPERTY_DEBUG_FRONTEND_CHARTING = "com.dynatrace.diagnostics.frontend.charting";

	/** Mapping functionality in an agent group which allows to send an pp with the same agent group */
	public static final String PROPERTY_AUTOMATIC_AGENT_MAPPING = "com.dynatrace.diagnostics.automaticAgentMapping";

	/**
	 * Starts the RX Adapter
	 */
	public static final String PROPERTY_START_RX_ADAPTER = "com.dynatrace.diagnostics.startDtangAdapter";

	/** debug RX path correlation **/
	public static final String PROPERTY_DEBUG_RX_PATH_CORRELATION = "com.dynatrace.diagnostics.debugDtangPathCorrelation";

	/** defines the threads used to collect metrics from DCRUM */
	public static final String PROPERTY_DCRUM_MAX_POLLER_THREADS = "com.dynatrace.diagnostics.dcrum.maxPollerThreads";

	/** defines the minimum allowed AMD version to use */
	public static final String PROPERTY_DCRUM_MIN_AMD_VERSION = "com.dynatrace.diagnostics.dcrum.minAmdVersion";

	/** Disables CA UEM Integration completely */
	public static final String PROPERTY_CAS_UEM_DISABLE_INTEGRATION = "com.dynatrace.diagnostics.cas.uem.disableCasUemIntegration";

	/** Skips repository check needed on upgrade which will be done in server initialization */
	public static final String PROPERTY_PWH_SKIP_DB_CHECK = "com.dynatrace.diagnostics.repository.skipPWHDatabaseCheck";

	/** IDE property to control timer task: send queue flusher thread size */
	public static final String PROPERTY_SEND_QUEUE_BUFFER_SIZE = "com.dynatrace.diagnostics.collector.sendqueue.bufferSize";

	/** IDE property to control timer task: send queue flusher thread count */
	public static final String PROPERTY_SEND_QUEUE_BUFFER_COUNT = "com.dynatrace.diagnostics.collector.sendqueue.bufferCount";

	/** IDE property to configure logical group name for collector */
	public static final String PROPERTY_COLLECTOR_GROUPNAME = "com.dynatrace.diagnostics.collector.groupname";

	/** IDE property to configure timeout of PurePath state incidents */
	public static final String PROPERTY_PUREPATH_STATE_INCIDENT_TIMEOUT = "com.dynatrace.diagnostics.incidents.pathstateTimeout";

	/** IDE property to configure recursion depth check of PurePath state incidents */
	public static final String PROPERTY_PUREPATH_STATE_INCIDENT_MAX_PATH_REFERENCES = "com.dynatrace.diagnostics.incidents.pathstateMaxReferences";

	/** Defines the amount of nodes that get stored with a Pure Path */
	public static final String PROPERTY_MAX_NODES_PER_PUREPATH = "com.dynatrace.diagnostics.maxNodesPerPurePath";

	/** Defines the amount of nodes that get stored with a Browser Pure Path */
	public static final String PROPERTY_MAX_NODES_PER_BROWSERPUREPATH = "com.dynatrace.diagnostics.maxNodesPerBrowserPurePath";

	/** Enable / disable the automatic continuous session recording feature */
	public static final String PROPERTY_USE_AUTOMATIC_CONTINUOUS_RECORDING = "com.dynatrace.diagnostics.continuousSessionRecording.enable";

	/** Defines the interval for which the current local session size will be checked */
	public static final String PROPERTY_CONTINUOUS_RECORDING_SESSION_CHECK_INTERVAL_IN_SECS = "com.dynatrace.diagnostics.continuousSessionRecording.sizeCheckInterval";

	/** Defines the amount of (uncompressed) megabytes in the current local session which will trigger the next session to be created */
	public static final String PROPERTY_CONTINUOUS_RECORDING_SESSION_THRESHOLD_IN_MB = "com.dynatrace.diagnostics.continuousSessionRecording.sessionThreshold";

	/** Debug for SessionReader, buffered Reading of sessions */
	public static final String PROPERTY_DEBUG_SESSION_READER = "com.dynatrace.diagnostics.debugSessionReader";

	/** property to switch off purepath cleanup after tiered storage */
	public static final String PROPERTY_CLEANUP_PUREPATHS_AFTER_STORAGE = "com.dynatrace.diagnostics.filestore.cleanupPurePaths";

	/** Debug Property for Table Framework */
	public static final String PROPERTY_DEBUG_TABLE_FRAMEWORK = "com.dynatrace.diagnostics.debugTableFramework";

	/** Enables disposal of columns within the Table Framework */
	public static final String PROPERTY_TABLE_FRAMEWORK_DISPOSAL = "com.dynatrace.diagnostics.tableFrameworkDisposeColumns";

	/** Enables proprietary file reference compression when writing sessions */
	public static final String PROPERTY_USE_FILE_REFERENCE_COMPRESSION = "com.dynatrace.diagnostics.filestore.useFileReferenceCompression";

	/** Disables file reference delta compression */
	public static final String PROPERTY_DISABLE_DELTA_COMPRESSION = "com.dynatrace.diagnostics.filestore.disableDeltaCompression";

	/**
	 * graceful timeout for server, on undeploy, on shutdown, between shutting off watchdog and webcontainer
	 */
	public static final long GRACEFUL_SERVER_SHUTDOWN_TIMEOUT_MS = 1000;
	/**
	 * timeout for the WebContainer to wait for the actual server shutdown process on client side
	 */
	public static final long GRACEFUL_WAIT_FOR_SERVER_SHUTDOWN_TIMEOUT_MS = 5000;

	public static final String NUMBER_OF_FLUSHES = "com.dynatrace.diagnostics.numberOfFlushes";

	/**
	 * the offset for the client port of the frontend server to separate the application/webserver running in the application server with the backend http port
	 */
	public static final int FRONTEND_SERVER_CLIENT_PORT_OFFSET = 10;

	/** integrated server registry (http part) port */
	public static final int HTTP_PORT = 8020;
	/** integrated server registry (https part) port */
	public static final int HTTPS_PORT = 8021;

	/**
	 * Building block for the two perm size flags below. With the current numbers the webstart
	 * strings evaluate to "-Xmx768M -XX:MaxPermSize=128M" for 32 bit and "-Xmx1024M
	 * -XX:MaxPermSize=256M" for 64 bit. Changing GREEN_ZONE_START, GREEN_ZONE_PERM_START,
	 * MAX_PERM_MB or MEM_MAX_PHYSICAL_MB_CLIENT therefore changes those client arguments too.
	 */
	public static final String MAX_PERM_SIZE_FLAG = "-XX:MaxPermSize";
	/** the default maximum size of the perm generation if not set - 32 bit default */
	public static final String WEBSTART_DEFAULT_MAX_PERM_SIZE_FLAG_32BIT = MAX_PERM_SIZE_FLAG + "=" + GREEN_ZONE_PERM_START + "M";
	/** the default maximum size of the perm generation if not set - 64 bit default */
	public static final String WEBSTART_DEFAULT_MAX_PERM_SIZE_FLAG_64BIT = MAX_PERM_SIZE_FLAG + "=" + MAX_PERM_MB + "M";
	/** the default client vm args - 32 bit value */
	public static final String WEBSTART_VM_ARGS_32BIT = "-Xmx" + GREEN_ZONE_START + "M " + WEBSTART_DEFAULT_MAX_PERM_SIZE_FLAG_32BIT;
	/** the default client vm args - 64 bit value */
	public static final String WEBSTART_VM_ARGS_64BIT = "-Xmx" + MEM_MAX_PHYSICAL_MB_CLIENT + "M " + WEBSTART_DEFAULT_MAX_PERM_SIZE_FLAG_64BIT;
	/**
	 * Plain and SSL ports come in pairs one apart: 2020/2021 here, 6698/6699 for collectors,
	 * 8020/8021 for the registry.
	 */
	public static final int CLIENT_PORT = 2020;
	// HttpTunnel (serialization over http) port for client access
	public static final int CLIENT_TUNNEL_PORT = 8023;
	// port (ssl) for client access
	public static final int CLIENT_SSL_PORT = 2021;
	public static final int COLLECTOR_PORT = 6698;
	public static final int COLLECTOR_SSL_PORT = 6699;
	public static final String RMI_VERSION = "com.dynatrace.diagnostics.version";
	public static final String RMI_NAME = "com.dynatrace.diagnostics.server.20";
	public static final String RMI_JMX_ENDPOINT = "/com.dynatrace.diagnostics.management.30";
	public static final String RMI_JMX_NAME = "service:jmx:rmi://";
	public static final String RMI_JNDI_NAME = "/jndi/rmi://";
	/** the http tunnel path in the client server architecture */
	public static final String TUNNEL_PATH = "/tunnel";

	public static final String COLLECTOR_NAME_STORED = "stored";

	public static final boolean READY_FOR_BETA = true;

	/**
	 * time series data is sampled in that interval (seconds).
	 */
	public static final int TIME_SERIES_SAMPLE_INTERVAL_SIZE = 10; // take a new snapshot of the timeseries data each 10 seconds

	// codes for system profile upload response
	public static final int SYSTEM_PROFILE_SAVE_STATE_OK = 0;
	public static final int SYSTEM_PROFILE_SAVE_STATE_REVISION = 1;
	public static final int SYSTEM_PROFILE_SAVE_STATE_ERROR = 2;
	public static final int SYSTEM_PROFILE_SAVE_STATE_FAILED_INTEGRITY_CHECK = 3;
	/**
	 * Value 4 stays taken. A new state needs a number not already listed here.
	 */
	@Deprecated
	public static final int SYSTEM_PROFILE_SAVE_STATE_FAILED_LICENSE = 4;
	/** there is already a profile with this name, registered in the internal database */
	public static final int SYSTEM_PROFILE_SAVE_STATE_ALREADY_EXISTS = 5;

	/**
	 * A range of codes rather than a single code, placed well above the single states 0..5. The
	 * windows range below is chained to its end.
	 */
	public static final int SYSTEM_PROFILE_SAVE_STATE_TOO_MANY_LICENSES_FOR_TECH_TYPE_START = 100;
	public static final int SYSTEM_PROFILE_SAVE_STATE_TOO_MANY_LICENSES_FOR_TECH_TYPE_END = 120;

	/**
	 * Starts one past the tech-type range, at 120 + 1 = 121, and runs to 141. Moving TECH_TYPE_END
	 * moves this start but not WINDOWS_END, so an END above 140 would put the start past the end.
	 */
	public static final int SYSTEM_PROFILE_SAVE_STATE_TOO_MANY_LICENSES_FOR_WINDOWS_START = SYSTEM_PROFILE_SAVE_STATE_TOO_MANY_LICENSES_FOR_TECH_TYPE_END + 1;
	public static final int SYSTEM_PROFILE_SAVE_STATE_TOO_MANY_LICENSES_FOR_WINDOWS_END = 141;

	/**
	 * These codes belong to a separate reply. Their values 0..2 overlap the profile save codes, so
	 * compare them only within this group.
	 */
	public static final int CHANGE_PASSWORD_SUCCESS = 0;
	public static final int CHANGE_PASSWORD_AUTHENTICATION_FAILURE = 1;
	public static final int CHANGE_PASSWORD_INSUFFICIENT_PERMISSION = 2;
	/**
	 * the time in ms at which time series data is sampled.
	 */
	public static final long TIME_SERIES_SAMPLE_INTERVAL_MS = TIME_SERIES_SAMPLE_INTERVAL_SIZE * 1000; // take a new snapshot of the timeseries data each 10 seconds
	/** the time in ms at which the queue writing for writeQueues starts (flush session info) */
	public static final long REPOSITORY_QUEUEWRITER_INTERVAL_MS = 60 * 1000; // queue writing for repository each minute
	/** the time in ms at which the queue writing for session recording starts (flush session files to the last file in the queue) */
	public static final long SESSION_RECORDING_QUEUEWRITER_INTERVAL_MS = TIME_SERIES_SAMPLE_INTERVAL_MS;

	/**
	 * The system property for configuring the {@link #DEV_TEAM_EDITION_MAX_PUREPATH_AGE} value. The property can be used to adjust
	 * the interval for limiting the pure paths in memory for the development team edition. The value is in milliseconds.
	 */
	public static final String DEV_TEAM_EDITION_MAX_PUREPATH_AGE_PROPERTY = "com.dynatrace.diganostics.devTeamEditionMaxPurePathAge";
	/**
	 * The system property for configuring the {@link #RING_BUFFER_LIMIT_TIMER_INTERVAL} value. The property can be used to adjust
	 * the interval for limiting the pure paths in memory for the development team edition. The value is in milliseconds.
	 */
	public static final String DEV_TEAM_EDITION_PUREPATH_BUFFER_LIMIT_TASK_INTERVAL_PROPERTY = "com.dynatrace.diganostics.devTeamEditionPurePathBufferLimitTaskInterval";
	/**
	 * interval (in ms) for which pure paths are available for real-time analysis in the development team edition.<br/>
	 * 30 mins (30 * 60 * 1000 = 1800000)
	 */
	public static final long DEV_TEAM_EDITION_MAX_PUREPATH_AGE = 1800000L;
	/** the time (in ms) at which the ring buffer size will be limited for the development team edition */
	public static final long RING_BUFFER_LIMIT_TIMER_INTERVAL = 60 * 1000;
	/**
	 * the time in ms at which the correlation engine starts.
	 */
	public static final long CORRELATION_ENGINE_TIMER_INTERVAL = 10000;
	/**
	 * the time in ms at which the realtime analysis on path level starts (default 1000 ms)
	 */
	public static final long REALTIME_PATH_ANALYSIS_INTERVAL_SIZE_MILLIS = Long.parseLong(System.getProperty("com.dynatrace.diagnostics.integrationtest.server.realTimePathAnalyzeInterval",
			"1000")); // take a new data of the real time path statistics each second
	/**
	 * the time in ms at which the realtime analysis on GAT calculations is done (default 30000 ms)
	 */
	public static final long REALTIME_QUEUE_GAT_ANALYSIS_INTERVAL_SIZE_MILLIS = Long.parseLong(System.getProperty(
			"com.dynatrace.diagnostics.server.realTimeQueueGATAnalysisInterval", "30000"));
	/** the time in ms at which the incident engine instance sends current live incidents to the listeners */
	public static final long INCIDENT_ENGINE_TIMER_INTERVAL = 10000;
	/**
	 * Defines the time interval in milli seconds the baseline chart measurement cache will be updated by the repository engine. It is cached for value conversion for
	 * baseline charts for the monitor tab.
	 */
	public static final long BASELINE_CHARTING_MEASUREMENT_CACHE_UPDATE_INTERVAL = 60 * 1000 * 1; // 60000 ms identical to REPOSITORY_QUEUEWRITER_INTERVAL_MS

	/** interval in millis to write the file with class names */
	public static final long CLASS_CACHE_WRITE_INTERVAL = 60 * 1000;
	public static final String EMPTY_STRING = "";
	/**
	 * The same empty string as EMPTY_STRING, so a value written as NULL_VALUE cannot later be told
	 * apart from a real empty one. PERFORMANCE_WAREHOUSE_NULL and
	 * PERFORMANCE_WAREHOUSE_EMPTY_VALUE are separate strings that keep the two apart.
	 */
	public static final String NULL_VALUE = EMPTY_STRING;
	/**
	 * UNIQUE ID IDENTIFICATION <br>
	 * used to identify certain random objects i.e. rows in the repository <br>
	 * the undefined id has all bits set
	 */
	public static final UUID UNDEFINED_UUID = new UUID(-1L, -1L);
	/**
	 * The UUID for all agents, used to indicate that no value is specified for the agent uuid parameter.
	 */
	public static final UUID ALL_AGENTS_UUID = UNDEFINED_UUID;
	/** undefined (new) UUID as a String */
	public static final String UNDEFINED_UUID_STR = "ffffffff-ffff-ffff-ffff-ffffffffffff";

	/**
	 * undefined node id to be used whenever the id of a particular node is not present
	 */
	public static final String UNDEFINED_NODE_ID = "XUNDEFINED_NODE_IDX";
	/** name of the default application group */
	public static final String DEFAULT_APPLICATION = "Default Application";
	public static final String ALL_APPLICATIONS = "<all-applications>";
	/**
	 * @see #ALL_AGENTS_UUID
	 */
	public static final String ALL_AGENTNAMES = "<all-agents>";
	public static final String ALL_HOSTNAMES = "<all-hosts>";

	/**
	 * agent name reserved for the host process agent
	 */
	public final static String HOST_MONITORING_AGENT = "Host-Agent";

	/**
	 * host server side name of all specific markers
	 */
	public final static String HOST_PROFILE_ALIAS = "Infrastructure";
	/**
	 * host server side name of all specific markers
	 */
	public final static String HOST_PROFILE_NAME = ".*" + HOST_PROFILE_ALIAS;

	/**
	 * 60000 ms = 1 minute.
	 */
	public static final long HOST_HEALTH_REFRESH_INTERVAL_MS = 60000;


	/** default size of the loaded classes cache - tune down to improve memory usage - tune up to improve Classloading performance */
	public static final int LOADED_CLASSES_DEFAULT_SIZE = 10000;

	/** default size of a transformed classes cache - tune down to improve memory usage - tune up to improve Classloading performance */
	public static final int TRANSFORMED_CLASSES_DEFAULT_CACHE = 10000;

	/** API ID FOR XA */
	public static final long API_XA = 1L << 62;
	/** API ID FOR JTA */
	public static final long API_JTA = 1L << 61;
	/** API ID FOR HIBERNATE */
	public static final long API_HIBERNATE = 1L << 60;
	/** API ID FOR AMQP */
	public static final long API_AMQP = 0x80000L;
	/** API ID FOR DYNATRACE REMOTING */
	public static final long API_DYNATRACE_REMOTING = 0x40000L;
	/** API ID FOR First Custom API */
	public static final long API_FIRSTCUSTOM = 1L << 17;
	/** API ID FOR PMI */
	public static final long API_PMI = 1L << 16;
	/** API ID FOR URL */
	public static final long API_URL = 1L << 15;
	/** API ID FOR SERIALIZABLE */
	public static final long API_SERIALIZABLE = 1L << 14;
	/** API ID FOR THREAD */
	public static final long API_THREAD = 1L << 13;
	/** API ID FOR APP API (e.g. Struts) */
	public static final long API_APP = 1L << 12;
	/** API ID FOR RMI Unique TAG */
	public final static long API_RMITAGGING = 1L << 10;
	/** API ID FOR RMI */
	public static final long API_RMI = 1L << 9;
	/** API ID FOR JNDI */
	public static final long API_JNDI = 1L << 8;
	/** API ID FOR JDBC */
	public static final long API_JDBC = 1L << 7;
	/** API ID FOR EJB */
	public static final long API_EJB = 1L << 6;
	/** API ID FOR LOG4J */
	public static final long API_LOG4J = 1L << 5;
	/** API ID FOR LOG */
	public static final long API_LOG = 1L << 4;
	/** API ID FOR EXCEPTION */
	public static final long API_EXCEPTION = 1L << 3;
	/** API ID FOR JMS */
	public static final long API_JMS = 1L << 2;
	/** API ID FOR WEBSERVICE */
	public static final long API_WEB_SERVICE = 1L << 1;
	/** API ID FOR SERVLET */
	public static final long API_SERVLET = 1L << 0;

	/** String for UNDEFINED API */
	public static final String API_STRING_UNDEFINED = "-";
	/** String for PMI API */
	public static final String API_STRING_PMI = "PMI";
	/** String for URL API */
	public static final String API_STRING_URL = "URL";
	/** String for SERIALIZABLE API */
	public static final String API_STRING_SERIALIZABLE = "Serialize";
	/** String for THREAD API */
	public static final String API_STRING_THREAD = "Thread";
	/**
	 * A separate string from API_STRING_THREAD ("Thread"); the two compare unequal.
	 */
	public static final String API_STRING_THREADING = "Threading";
	/** String for APP API (e.g. Struts) */
	public static final String API_STRING_APP = "App";
	/** String for RMI API Unique tagging */
	public static final String API_STRING_RMITAGGING = "RMITAGGING";
	/** String for RMI API */
	public static final String API_STRING_RMI = "RMI";
	/** String for JNDI API */
	public static final String API_STRING_JNDI = "JNDI";
	/** String for HEAP API */
	public static final String API_STRING_HEAP = "Memory";
	/** String for MAP API */
	public static final String API_STRING_MAP = "Map";
	/** String for COLLECTION API */
	public static final String API_STRING_COLLECTION = "Collection";
	/** String for JDBC API */
	public static final String API_STRING_JDBC = "JDBC";
	/** String for Cassandra API */
	public static final String API_STRING_CASSANDRA = "Cassandra";
	/** String for MongoDB API */
	public static final String API_STRING_MONGODB = "MongoDB";
	/**
	 * String for Database API.
	 */
	public static final String API_STRING_DATABASE = "Database";
	/** String for ADO.NET API */
	public static final String API_STRING_ADO = "ADO.NET";
	/** String for ASP.NET API */
	public static final String API_STRING_ASP = "ASP.NET";
	/** String for ASP.NET MVC API */
	public static final String API_STRING_ASP_MCV = "ASP.NET MVC";
	/** String for EJB API */
	public static final String API_STRING_EJB = "EJB";
	/** String for LOG4J API */
	public static final String API_STRING_LOG4J = "Log4J";
	/** String for LOG4J2 API */
	public static final String API_STRING_LOG4J2 = "Log4J2";
	/** String for LOG API */
	public static final String API_STRING_LOG = "Log";
	/** String for Logback API */
	public static final String API_STRING_LOGBACK = "Logback";
	/** String for EXCEPTION API */
	public static final String API_STRING_EXCEPTION = "Exception";
	/** String for JMS API */
	public static final String API_STRING_JMS = "JMS";
	/** String for MQSeries API */
	public static final String API_STRING_MQSERIES = "MQSeries";
	/** String for Java WEB SERVICES API */
	public static final String API_STRING_JAVA_WEBSERVICES = "Java Web Services";
	/** String for SERVLET API */
	public static final String API_STRING_SERVLET = "Servlet";
	/** String for HIBERNATE API */
	public static final String API_STRING_HIBERNATE = "Hibernate";
	/** String for STRUTS API */
	public static final String API_STRING_STRUTS = "Struts";
	/** String for XA API */
	public static final String API_STRING_XA = "XA";
	/** String for JTA API */
	public static final String API_STRING_JTA = "JTA";
	/** String for DYNATRACE REMOTING */
	public static final String API_STRING_DYNATRACE_REMOTING = "dynaTrace Remoting";
	/** String for .NET REMOTING API */
	public static final String API_STRING_REMOTING = ".NET Remoting";
	/** String for Tagging */
	public static final String API_STRING_TAGGING = "Tagging";
	/** String for .NET Web Service Tagging API */
	public static final String API_STRING_WEBSERVICE_TAGGING = ".NET Web Service Tagging";
	/** String for .NET Logging API */
	public static final String API_STRING_NET_LOGGING = ".NET Logging";
	/** String for .NET Web Services API */
	public static final String API_STRING_NET_WEBSERVICES = ".NET Web Services";
	/** String for .NET Exception API */
	public static final String API_STRING_NET_EXCEPTION = ".NET Exception";
	/** String for Generic Tibco Messaging API */
	public static final String API_STRING_TIBCO = "Tibco Messaging";
	/** String for .NET Component API */
	public static final String API_STRING_NET_COMPONENT = ".NET Components";
	/** String for .NET Microsoft Message Queue API */
	public static final String API_STRING_NET_MSMQ = "MSMQ";
	/** String for .NET HEAP API (represents managed heap API)*/
	public static final String API_STRING_NET_HEAP = ".NET Memory";
	public static final String API_STRING_NET_COLLECTION = ".NET Collection";
	public static final String API_STRING_WINFORMS = ".NET WinForms";
	public static final String API_STRING_WPF = ".NET WPF";
	public static final String API_STRING_WCF = ".NET WCF";
	public static final String API_STRING_EU_ACTION = "End User Action";
	public static final String API_STRING_JS_ERROR = "Browser Error";
	public static final String API_STRING_JS_WARNING = "Browser Warning";
	public static final String API_STRING_JS_INFO = "Browser Info";
	public static final String API_STRING_THIRD_PARTY = "UEM Third Party Content";
	public static final String API_STRING_THIRD_PARTY_RESOURCE = "UEM Third Party Resource";

	/** String for Web server API (used as WebTier value) */
	public static final String API_STRING_WEBSERVER = "Web server";
	/** String for Web (Server) Requests */
	public static final String API_STRING_HTTP = "Web Request";

	/** String for PHP monitoring support */
	public static final String API_STRING_PHP = "PHP";
	/** String for PHP monitoring support function instrumentation */
	public static final String API_STRING_PHP_EXECUTION = "PHP Execution";
	/** String for PHP exception monitoring */
	public static final String API_STRING_PHP_EXCEPTION = "PHP Exception";
	/** String for PHP compilation monitoring */
	public static final String API_STRING_PHP_COMPILATION = "PHP Compilation";
	/** String for PHP internal function monitoring */
	public static final String API_STRING_PHP_INTERNAL = "PHP internal";

	/** String for PHP include monitoring */
	public static final String API_STRING_PHP_INCLUDE = "PHP include";

	/** String for PHP include_once monitoring */
	public static final String API_STRING_PHP_INCLUDE_ONCE = "PHP include_once";

	/** String for PHP require monitoring */
	public static final String API_STRING_PHP_REQUIRE = "PHP require";

	/** String for PHP require_once monitoring */
	public static final String API_STRING_PHP_REQUICE_ONCE = "PHP require_once";

	/** String for PHP cURL monitoring */
	public static final String API_STRING_PHP_CURL = "PHP Web Requests";

	/** String for PHP Webservice monitoring */
	public static final String API_STRING_PHP_WEBSERVICES = "PHP Web Services";

	public static final String API_STRING_CICS = "CICS";
	public static final String API_STRING_IMS = "IMS";
	public static final String API_STRING_CTG = "CTG";
	public static final String API_STRING_DB2 = "DB2";
	public static final String API_STRING_DLI = "DL/I";
	public static final String API_STRING_WEBSERVICES = "Web Services";
	public static final String API_STRING_HTTPCLIENT = "HttpClient";
	public static final String API_STRING_VIDEO_STREAM = "Video Stream";
	public static final String API_STRING_AUDIO_STREAM = "Audio Stream";

	public static final String API_STRING_HBASE = "HBase";
	public static final String API_STRING_MOBILE_WEBREQUEST = "Mobile WebRequest";

	/** String for AMQP monitoring */
	public static final String API_STRING_AMQP = "AMQP";
	/** String for nodejs monitoring */
	public static final String API_STRING_NODEJS_EXECUTION = "Node.js Execution";
	/**
	 * Same text as API_STRING_HTTPCLIENT, so a lookup by this string cannot tell Node.js HTTP
	 * requests from other HttpClient calls.
	 */
	public static final String API_STRING_NODEJS_HTTP_REQUEST = "HttpClient";

	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_INT = "int";
	public static final String TYPE_LONG = "long";
	public static final String TYPE_FLOAT = "float";
	public static final String TYPE_DOUBLE = "double";
	public static final String TYPE_BYTE = "byte";
	public static final String TYPE_SHORT = "short";
	public static final String TYPE_CHAR = "char";
	public static final String TYPE_UBYTE = "ubyte";
	public static final String TYPE_USHORT = "ushort";
	public static final String TYPE_UINT = "uint";
	public static final String TYPE_ULONG = "ulong";
	public static final String TYPE_DECIMAL = "decimal";

	public static final String TYPE_STRING = "java.lang.String";
	public static final String TYPE_OBJECT = "java.lang.Object";
	public static final String TYPE_VOID = "void";
	public static final String TYPE_ARRAY = "array";

	/** this is a wildcard which can be used in all signatures arguments or return types to indicate any type */
	public static final String TYPE_ANY = "<any type>";

	/** .NET object equivalent */
	public static final String TYPE_OBJECT_DOTNET = "System.Object";

	/** .NET specific constructor naming for regular expression matching of sensor methods */
	public static final String METHOD_PATTERN_DOTNET_CTOR = ".ctor";
	/** java specific constructor naming (JAVA only) for regular expression matching of sensor methods */
	public static final String METHOD_PATTERN_INIT = "<init>";

	/**
	 * readObject method in Serializable Interface to be ignored by auto sensors
	 */
	public static final String METHOD_PATTERN_READOBJECT = "readObject";

	/**
	 * readSerialData method in Serializable .NET Interface to be ignored by auto sensors
	 */
	public static final String METHOD_PATTERN_READSERIALDATA = "readSerialData";

	public static final String USER_ADMIN = "admin";
	public static final String USER_BUSINESS = "business";
	/** User group name used to identify all users which are responsible for creating a system profile configuration */
	public static final String USER_GROUP_USER_SYSTEM_PROFILE = "User System Profile";
	/**
	 * Same empty string as EMPTY_STRING, so equals cannot tell a default user from an unset one.
	 */
	public static final String USER_DEFAULT = EMPTY_STRING;
	public static final String AGENTNAME_UNKNOWN = "<unknown>";

	/**
	 * Login module ID used if user does not belong to any RoleMappings. (module belongs to supported LoginModuleType)
	 */
	public static final String LOGIN_MODULE_ID_UNKNOWN = "<unknown>";
	public static final String LOGIN_MODULE_ID_LDAP = "ldap";
	public static final String LOGIN_MODULE_ID_LOCAL = "local";
	public static final String LOGIN_MODULE_ID_CMDTOOL = "cmd";

	public static final String SYSTEM_ID_SERVER = "dynaTrace Self-Monitoring";
	public static final String SYSTEM_ID_SERVER_OLD = "dynaTrace Server";

	public static final String MESSAGE_AGENT_UPDATE_NEEDED = "agent update needed";
	public static final String MESSAGE_AGENT_UNINSTRUMENTED_LICENSE = "agent not instrumented";

	public static final int LDAP_CONNECT_FAILED = 0;
	public static final int LDAP_CONNECT_SUCCEEDED = 1;
	public static final int LDAP_CONNECT_SSL_CERT_REQUIRES_ACCEPT = 2;

	// for message tunneling
	String MESSAGE_AGENT_SHUTDOWN = "Agent Shutdown";
	String MESSAGE_AGENT_CONNECT = "Agent Connect";

	// in the PurePathNode - suspension reasons
	public static final String SUSPENSION_REASON_TEXT_UNKNOWN = "unknown";
	public static final String SUSPENSION_REASON_TEXT_OTHER = "Other";
	public static final String SUSPENSION_REASON_TEXT_GC = "Garbage Collection";
	public static final String SUSPENSION_REASON_TEXT_APPDOMAIN_SHUTDOWN = "AppDomain Shutdown";
	public static final String SUSPENSION_REASON_TEXT_CODE_PITCHING = "Code Pitching";
	public static final String SUSPENSION_REASON_TEXT_SHUTDOWN = "Shutdown";
	public static final String SUSPENSION_REASON_TEXT_INPROC_DEBUGGER = "InProc Debugger";
	public static final String SUSPENSION_REASON_TEXT_GC_PREP = "Garbage Collection Preparation";
	public static final String SUSPENSION_REASON_TEXT_PHP_COMPILATION_TIME = "PHP File Compilation";

	public final static String SESSION_EXPORT_TEMP_DIRECTORY_NAME = "sessionexport";
	/** allow the connection pooling */
	public static final String API_STRING_CONNECTION_POOLING = "Connection Pooling";

	public static final String ENDUSER_AGENT_NAME = "Browser (JavaScript)";
	/**
	 * Same text as ENDUSER_AGENT_NAME, so the agent and its group share one name.
	 */
	public static final String ENDUSER_GROUP_NAME = "Browser (JavaScript)";
	public static final String ENDUSER_AGENT_HOST = "cloud";
	public static final String ENDUSER_BROWSER_NAME = "JavaScript";

	public static final String ENDUSER_MOBILE_AGENT_NAME = "Mobile Application";
	/**
	 * Same text as ENDUSER_MOBILE_AGENT_NAME, mirroring the browser pair above.
	 */
	public static final String ENDUSER_MOBILE_GROUP_NAME = "Mobile Application";
	public static final String ENDUSER_MOBILE_AGENT_HOST = "mobile";
	public static final String ENDUSER_MOBILE_DEVICE_NAME = "Mobile Device";
	public static final String ENDUSER_DESKTOP_BROWSER_NAME = "Desktop Browser";
	public static final String ENDUSER_MOBILE_BROWSER_NAME = "Mobile Browser";
	public static final String ENDUSER_SYNTHETIC_NAME = "Synthetic";
	public static final String ENDUSER_ROBOT_NAME = "Robot";
	public static final String ENDUSER_MOBILE_APP_NAME = "Mobile App";
	public static final String ENDUSER_GENERIC_JAVA_SCRIPT_NAME = "Unknown Browser";

	public static final String AUDIT_LOG_FILENAME_PREFIX = "Audit";
	public static final String SQLSPY_LOG_FILENAME_PREFIX = "SqlSpy";

	/**
	 * Type codes for tag values: -1 marks a null value, and the real types use 0..2.
	 */
	public final static byte TAG_TYPE_NULL = -1;
	public final static byte TAG_TYPE_STRING = 0;
	public final static byte TAG_TYPE_DOUBLE = 1;
	public final static byte TAG_TYPE_LONG = 2;


	/**
	 * Ends in a dot, so appending a name gives a full key. PROPERTY_SEVERITY below is
	 * "com.dynatrace.diagnostics.sdk.property.severity".
	 */
	public final static String SDK_PROPERTY_PREFIX = "com.dynatrace.diagnostics.sdk.property.";

	public final static String PROPERTY_SEVERITY = SDK_PROPERTY_PREFIX + "severity";

	public final static String ID_REPO_MIGRATION_TASK = "RepoMigrationTask"; //$NON-NLS-1$

	public final static String ID_REPO_AGING_TASK = "RepoAgingTask"; //$NON-NLS-1$

	public final static String ID_REPO_DELETION_TASK = "RepoDeletionTask"; //$NON-NLS-1$

	public final static String ID_PWH_CLEANUP_TASK = "PwhCleanupTask"; //$NON-NLS-1$

	public final static String ID_REPO_CONNECTION_CHECKER_TASK = "Repository Connection Checker";

	/** unique system identifier within a SystemProfile, for stored session entries that are not yet persisted */
	public final static String UNDEFINED_STORED_SESSION_ID = "UNDEFINED_STORED_SESSION_ID";

	public final static String ID_MEMORY_DUMP_TASK = "MemoryDumpTask"; //$NON-NLS-1$

	public static final String ID_MEMORY_DUMP_POSTPROCESSING_TASK = "MemoryDumpPostProcessingTask";

	public final static String ID_THREAD_DUMP_TASK = "ThreadDumpTask"; //$NON-NLS-1$

	public final static String ID_SAMPLING_TASK = "SamplingTask"; //$NON-NLS-1$

	public static final String DESCR_THREAD_DUMP_TASK = "Performs a Thread dump for the agent specified when scheduled.";

	public static final String LABEL_THREAD_DUMP_TASK = "Thread Dump";

	public static final String DESCR_SAMPLING_TASK = "Performs Sampling for the agent specified when scheduled.";

	public static final String LABEL_SAMPLING_TASK = "Sampling";

	public static final String DESCR_MEM_DUMP_TASK = "Performs a Memory Snapshot for the agent specified when scheduled.";

	public static final String LABEL_MEM_DUMP_TASK = "Memory Snapshot";

	public final static String ID_TASK_PLUGIN_EXECUTOR = "TaskPluginExecutor"; //$NON-NLS-1$

	public final static String ID_MONITOR_PLUGIN_EXECUTOR = "MonitorPluginExecutor"; //$NON-NLS-1$

	public final static String ID_ACTION_PLUGIN_EXECUTOR = "ActionPluginExecutor"; //$NON-NLS-1$

	public final static String ID_INCIDENT_DOWNTIME_TASK = "IncidentDowntimeTask"; //$NON-NLS-1$

	public final static String ID_PERIODICALLY_INCIDENT_DOWNTIME_TASK = "PeriodicallyIncidentDowntimeTask"; //$NON-NLS-1$

	public final static String ID_REPORTING_TASK = "ReportingTask"; //$NON-NLS-1$

	public static final String DESCR_REPORTING_TASK = "Generates a Report with the defined parameters and provides it to the user.";

	public static final String LABEL_REPORTING_TASK = "Reporting";

	public final static String DUMP_TASK_KEY_TYPE = "type";

	public final static String DUMP_TASK_KEY_AGENT_PATTERN = "agentPattern";

	public final static int MAX_SCALE = 7;

	/**
	 * The largest finite double, about 1.8e308. It is not infinity; arithmetic that goes beyond it
	 * yields Infinity.
	 */
	public final static double MAX_DOUBLE_VALUE = Double.MAX_VALUE;

	public final static int MAX_MEASURE_KEY_ID_LENGTH = 500;

	/**
	 * Taken from CommunicationConstants so both names hold the same key; change the value there.
	 */
	public final static String ATTRIBUTE_CONNECTION_GLOBAL_CACHES = CommunicationConstants.ATTRIBUTE_CONNECTION_GLOBAL_CACHES;

	public final static String ATTRIBUTE_CONNECTION_CACHED_SERIALIZERS = CommunicationConstants.ATTRIBUTE_CONNECTION_CACHED_SERIALIZERS;

	/** max # of characters in system profile names */
	public static final int MAX_NR_OF_SYSTEM_PROFILE_NAME_CHARACTERS = 50;

	/** reference to the virtual all agents group */
	public static final AgentGroupReference ALL_AGENT_GROUPS = new AgentGroupReference(ALL_AGENTNAMES, new AgentGroupConfig());

	/** contains the auto generated sensors created from subscription */
	public final static String LEGACY_AUTOSUBSCRIPTION_SENSOR = "Auto Sensors";

	/**
	 * containter for the generated pseudo rules when using the created sensor edit dialog from the browse sensor page
	 */
	public final static String GENERATED_RULES = "Generated Rules";

	/** for disabling splitting */
	public final static String NO_SPLITTING = "NoSplitting";

	/** for measure splitting */
	public final static String ALL_MEASURES = "AllMeasures";

	/** special splitting tag for agent / monitor */
	public final static String TAG_AGENT_MONITOR_SPLITTING = "AgentOrMonitor";
	/** special splitting tag for agent name */
	public final static String TAG_AGENT_NAME_SPLITTING = "AgentName";
	/** special splitting tag for agent host */
	public final static String TAG_AGENT_HOST_SPLITTING = "AgentHost";
	/** special splitting tag for application */
	public final static String TAG_APPLICATION_SPLITTING = "Application";
	/** special splitting tag for agent group */
	public final static String TAG_AGENTGROUP_SPLITTING = "AgentGroup";
	/**
	 * special splitting tag for others (Splitting Tags which are no provided by the dashboard definition but by the required splitting information during the optimization
	 */
	public final static String TAG_OTHERS = "Others";
	/** tag splitting option for hadoop job id */
	public final static String TAG_HADOOP_JOB_ID = "HadoopJobId";
	/** tag splitting option for hadoop job name */
	public final static String TAG_HADOOP_JOB_NAME = "HadoopJobName";
	/** tag splitting option for hadoop phase */
	public final static String TAG_HADOOP_PHASE = "HadoopPhase";
	/** tag splitting option for hadoop pool */
	public final static String TAG_HADOOP_POOL = "HadoopPool";
	/** tag splitting option for hadoop user */
	public final static String TAG_HADOOP_USER = "HadoopUser";
	/** tag splitting option for hadoop queue */
	public final static String TAG_HADOOP_QUEUE = "HadoopQueue";
	/** tag splitting option for Pig script id */
	public final static String TAG_PIG_SCRIPT_ID = "PigScriptId";


	/** This tag is required for splitting the analyzer activity by the execution from which the analyze was processed */
	public final static String TAG_FRONTEND_SELFMONITORING_ANALYZERACTIVITY_SPLITTING_BY_ANALYZERTYPE = "AnalyzerType";
	/** This tag is required for splitting the Session Bytes Read by the execution in which the analyze was processed */
	public final static String TAG_FRONTEND_SELFMONITORING_SESSION_BYTES_READ_SPLITTING_BY_ANALYZERTYPE = "AnalyzerType";

	/** This tag is required for splitting the Session Reads by System Profile */
	public static final String TAG_FRONTEND_SELFMONITORING_SESSION_READ_SPLITTING_BY_SYSTEMPROFILE = "SystemProfile";


	/** This tag is required for splitting the Session Skip Time by System Profile */
	public static final String TAG_FRONTEND_SELFMONITORING_SESSION_SKIP_TIME_SPLITTING_BY_SYSTEMPROFILE = "SystemProfile";

	/** Splitting tag to identify the marker-node id of a schedulable measure (BT) */
	public static final String BT_SPLITTING_TAG = "BTSP";



	/** Exchange value for null to store it in repository */
	public static final String PERFORMANCE_WAREHOUSE_NULL = "-N-U-L-L";

	/** Exchange value for empty values to store it in repository */
	public static final String PERFORMANCE_WAREHOUSE_EMPTY_VALUE = "-E-M-P-T-Y";

	/** String to be used as host name for transaction groups */
	public static final String TRANSACTION_GROUP_HOST_NAME = "-";
	/** String to be used as agent name for transaction groups */
	public static final String TRANSACTION_GROUP_AGENT_NAME = "-";
	/** String to be used as application name for transaction groups */
	public static final String TRANSACTION_GROUP_APPLICATION = "-";
	/** String to be used as agent instance name for transaction groups */
	public static final String TRANSACTION_GROUP_AGENT_INSTANCE_NAME = TRANSACTION_GROUP_HOST_NAME + "@" + TRANSACTION_GROUP_AGENT_NAME;

	/** ID for the 10 second resolution. */
	public static final String ID_CHART_RESOLUTION_10S = "10s";
	/** ID for the 30 second resolution. */
	public static final String ID_CHART_RESOLUTION_30S = "30s";
	/** ID for the 1 minute resolution. */
	public static final String ID_CHART_RESOLUTION_1MIN = "1min";
	/** ID for the 5 minute resolution. */
	public static final String ID_CHART_RESOLUTION_5MIN = "5min";
	/** ID for the 15 minute resolution. */
	public static final String ID_CHART_RESOLUTION_15MIN = "15min";
	/** ID for the 1 hour resolution. */
	public static final String ID_CHART_RESOLUTION_1H = "1h";
	/** ID for the 6 hour resolution. */
	public static final String ID_CHART_RESOLUTION_6H = "6h";
	/** ID for the 1 day resolution. */
	public static final String ID_CHART_RESOLUTION_1D = "1d";
	/** ID for the 1 week resolution. */
	public static final String ID_CHART_RESOLUTION_1W = "1w";
	/** ID for the 1 months resolution. */
	public static final String ID_CHART_RESOLUTION_1M = "1m";
	/** ID for the 6 months resolution. */
	public static final String ID_CHART_RESOLUTION_6M = "6m";
	/** ID for the 1 year resolution. */
	public static final String ID_CHART_RESOLUTION_1Y = "1y";
	/** ID for the 1 value resolution. This is already handled as single values on the backend side. */
	public static final String ID_CHART_RESOLUTION_ONE_POINT = "One Value";
	/** ID for the auto resolution. This resolution will be calculated on the backend side. */
	public static final String ID_CHART_RESOLUTION_AUTO = "Auto";

	/**
	 * Differs from API_STRING_HTTP ("Web Request") only in case, so equals treats them as
	 * different values.
	 */
	public static final String METHOD_WEB_REQUEST = "Web request";

	public static final String PROPERTY_TEST_ONLY_AGENT_MAPPING = "com.dynatrace.diagnostics.testonly.agentmapping";
	public static final String PROPERTY_TEST_ONLY_LICENSE_VOLUME_CHECK_MILLIS = "com.dynatrace.diagnostics.testonly.licenseVolumeCheck";
	public static final String PROPERTY_TEST_ONLY_LICENSE_VOLUME_LOG_MILLIS = "com.dynatrace.diagnostics.testonly.licenseVolumeLog";

	/** maximum length of a dashboard description */
	public static final int DASHBOARD_DESCRIPTION_MAXLENGHT = 32768;

	/**
	 * Has no trailing dot. A startsWith test against it matches any key beginning with these
	 * letters, not only dotted sub-keys.
	 */
	public static final String DEBUG_FLAG_PREFIX = "com.dynatrace";

	public static final String SYSTEM_PROPERTY_DEBUG_CLASS_CACHE_CLEANUP = "com.dynatrace.diagnostics.classcache.debugClassCacheCleanup";
	public static final String SYSTEM_PROPERTY_CLASS_CACHE_LAST_USED_MIN_WAITTIME = "com.dynatrace.diagnostics.classcache.lruUpdateMinWaittime";

	public static final String PROPERTY_DEBUG_AGENT_PROBLEM_DETECTION = "com.dynatrace.diagnostics.debugAgentProblemReports";
	public static final String PROPERTY_DEBUG_AGENT_PROBLEM_REPORT_TIMEOUT = "com.dynatrace.diagnostics.agentProblemReportTimeout";

	public static final String SYSTEM_PROPERTY_REPOSITORY_AUTO_PURGE_TIME = "com.dynatrace.diagnostics.repository.autoPurgeTime";

	/**
	 * Read through DEBUG_PROPERTY_IMAP_CLEANUP_ITEM_AGE below. Its default is 604800000 ms = 7 *
	 * 24 * 3600 * 1000, i.e. 7 days.
	 */
	public static final String SYSTEM_PROPERTY_CLASS_INHERITANCE_MAXIMUM_UNUSED_TIMEOUT = "com.dynatrace.diagnostics.imap.cleanupItemAge";
	/**
	 * Read through DEBUG_PROPERTY_MAXIMUM_CLASS_INHERITANCE_USAGE_UPDATE_INTERVAL below. Its
	 * default is 3600000 ms = 60 * 60 * 1000, i.e. 1 hour.
	 */
	public static final String SYSTEM_PROPERTY_MAXIMUM_CLASS_INHERITANCE_USAGE_UPDATE_INTERVAL = "com.dynatrace.diagnostics.imap.maxClassInheritanceUsageUpdateInterval";

	/** age (in ms) after which unused class inheritance items are cleaned up, default 7 days */
	public static final DebugFlagUtils.LongDebugProperty DEBUG_PROPERTY_IMAP_CLEANUP_ITEM_AGE = DebugFlagUtils.getLongProperty(SYSTEM_PROPERTY_CLASS_INHERITANCE_MAXIMUM_UNUSED_TIMEOUT,
			604800000L);
	/** maximum interval (in ms) between class inheritance usage updates, default 1 hour */
	public static final DebugFlagUtils.LongDebugProperty DEBUG_PROPERTY_MAXIMUM_CLASS_INHERITANCE_USAGE_UPDATE_INTERVAL = DebugFlagUtils.getLongProperty(SYSTEM_PROPERTY_MAXIMUM_CLASS_INHERITANCE_USAGE_UPDATE_INTERVAL,
			3600000L);

	public static final String PROPERTY_DEBUG_ATTACK_DETECTOR = "com.dynatrace.diagnostics.debugAttackDetector";
	public static final String PROPERTY_ATTACK_DETECTOR_ENABLED = "com.dynatrace.diagnostics.attackdetector.enabled";
	public static final String PROPERTY_ATTACK_DETECTOR_MIN_SMPLE_SIZE = "com.dynatrace.diagnostics.attackdetector.minSampleSize";
	public static final String PROPERTY_ATTACK_DETECTOR_SAMPLE_DURATION_MS = "com.dynatrace.diagnostics.attackdetector.sampleDurationMs";
	public static final String PROPERTY_ATTACK_DETECTOR_MAX_SAMPLE_COUNT = "com.dynatrace.diagnostics.attackdetector.maxSampleCount";
	public static final String PROPERTY_ATTACK_DETECTOR_CLASSIFIER_FAILEDLOGINCOUNT = "com.dynatrace.diagnostics.attackdetector.classifier.failedLoginCount.enabled";
	public static final String PROPERTY_ATTACK_DETECTOR_CLASSIFIER_IPSPERUSER = "com.dynatrace.diagnostics.attackdetector.classifier.ipsPerUser.enabled";
	public static final String PROPERTY_ATTACK_DETECTOR_CLASSIFIER_USERPERIP = "com.dynatrace.diagnostics.attackdetector.classifier.userPerIp.enabled";

	public static final String PROPERTY_REST_RESTRICTION_INCIDENT_CREATION = "com.dynatrace.diagnostics.rest.incidentCreationLimit";
	public static final int DEFAULT_REST_RESTRICTION_INCIDENT_CREATION = 60;

	public static final String PROPERTY_KEY_NODE_LIMIT = "NodeLimit";
	public static final int PROPERTY_NODE_LIMIT_DEFAULT = 500;
	/**
	 * 0 is the "none" value, so a limit of 0 cannot be used as an actual limit. The default is
	 * 500.
	 */
	public static final int PROPERTY_NODE_LIMIT_NONE = 0;

	public static final int WEBUI_HTTPS_PORT = 9911;

	public static final String PROPERTY_REPOSITORY_QUEUEWRITER_INTERVAL = "com.dynatrace.diagnostics.ci.repositoryQueueWriterInterval";
	public static final String PROPERTY_ENABLE_NEW_CI_IMPLEMENTATION = "com.dynatrace.diagnostics.ci.enableNewImplementationOfCI";
	public static final boolean DEFAULT_ENABLE_NEW_CI_IMPLEMENTATION = false;

	public static final String PREFERENCE_STORE_INFRASTRUCTURE_MODE = "pref_infrastructureOverviewMode";

	/** serial numbers of the built-in collectors */
	public static final int EMBEDDED_COLLECTOR_SN = 0;
	public static final int RX_COLLECTOR_SN = 1;

	public interface HasTechnologyType {
		byte getTechnologyType();
	}

	/**
	 * Recording mode, read back either by ordinal (fromOrd) or by its short id string (fromId).
	 */
	public static enum SessionRecordingOption {

		/**
		 * The order fixes the ordinals used by fromOrd, and the ids are what fromId matches.
		 * Changing either changes how existing stored values are read back.
		 */
		PATHS_TIMESERIES("all"), VIOLATEDPATHS_TIMESERIES("violations"), TIMESERIESONLY("timeseries");

		private final String id;

		private SessionRecordingOption(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}

		/**
		 * The valid range is 0 to values().length - 1, here 0..2. Any other value throws instead
		 * of returning a default.
		 */
		public static SessionRecordingOption fromOrd(final int ord) {
			if (ord < 0 || ord >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ord];
		}

		/**
		 * Returns null both for a null id and for an unknown one, so callers must treat null as
		 * "no match". Matching is exact and case-sensitive: "All" does not match "all".
		 */
		public static SessionRecordingOption fromId(final String id) {
			if (id == null) {
				return null;
			}
			// A constant added to the enum also needs a branch here, or fromId returns null for
			// its id.
			if (PATHS_TIMESERIES.id.equals(id)) {
				return PATHS_TIMESERIES;
			} else if (VIOLATEDPATHS_TIMESERIES.id.equals(id)) {
				return VIOLATEDPATHS_TIMESERIES;
			} else if (TIMESERIESONLY.id.equals(id)) {
				return TIMESERIESONLY;
			}

			return null;
		}
	}

	/** Defines Measurement and Incident Severity */
	public static enum Severity {
		/**
		 * Declaration order gives the ordinals read by fromOrdinal and the natural compareTo
		 * order, informational < warning < severe. The first argument is the display text from
		 * Messages; the second is the fixed external id matched by fromExternalId.
		 */
		informational(Messages.ClientServerConstants_SEVERITY_INFORMATIONAL, "informational"),
		warning(Messages.ClientServerConstants_SEVERITY_WARNING, "warning"),
		severe(Messages.ClientServerConstants_SEVERITY_SEVERE, "severe");

		private final String displayName;
		private final String externalId;

		private Severity(final String displayName, final String externalId) {
			this.displayName = displayName;
			this.externalId = externalId;
		}

		public String getDisplayName() {
			return this.displayName;
		}

		public String getExternalId() {
			return this.externalId;
		}

		/**
		 * Null, empty or whitespace-only input returns null without searching. Matching ignores
		 * case, so "SEVERE" gives severe. It does not trim: " severe" is not blank but matches
		 * nothing, so it also returns null.
		 */
		public static Severity fromExternalId(final String externalId) {
			if (StringUtils.isBlank(externalId)) {
				return null;
			}
			for (final Severity severity : Severity.values()) {
				// case insensitive match
				if (severity.externalId.equalsIgnoreCase(externalId)) {
					return severity;
				}
			}
			return null;
		}

		/**
		 * Throws IndexOutOfBoundsException for anything outside 0..2.
		 */
		public static Severity fromOrdinal(final int ordinal) {
			if (ordinal < 0 || ordinal >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ordinal];
		}
	}

	/** enum for identifying the capture state of an instrumented method */
	public static enum Capture {
		/** instrumented and the method will be recorded */
		active, /** placed but not recorded at the moment */
		inactive,
		/** method marks the beginning of the path */
		startPP
	}

	/** enum for identifying the placement state of an auto generated sensor */
	public static enum Placement {
		include,
		exclude,
		globalexclude, /** not placed */
		inactive
	}

	/**
	 * technology type of a system profile or an analysis record: java, .NET, or both
	 */
	public static enum TechnologyType {
		unknown, java, dotnet, javadotnet;

		/**
		 * Maps an agent's numeric technology code (the bits of {@link ClassTechnologyType#getAgentTechType()})
		 * to a type; codes of other technologies give unknown.
		 */
		public static TechnologyType fromAgentTechType(final int agentTechType) {
			switch (agentTechType & 3) {
			case 1:
				return java;
			case 2:
				return dotnet;
			case 3:
				return javadotnet;
			default:
				return unknown;
			}
		}

		/**
		 * @return whether the technology bits (of a sensor group) share a technology with this
		 *         type; the ordinals of java, dotnet and javadotnet are the bits 1, 2 and 3
		 */
		public boolean matchesTechType(final byte technologyTypes) {
			return (ordinal() & fromAgentTechType(technologyTypes).ordinal()) != 0;
		}
	}

	/**
	 * defines the technology type to assign the instrumentation code depending on class to
	 */
	@SerializedBy("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
	public static enum ClassTechnologyType {
		/**
		 * Declaration order sets the ordinals that fromOrd maps back. Add new types at the end so
		 * stored ordinals keep their meaning.
		 */
		java, dotnet, sdk, ria, webserver, php, nodejs;

		/**
		 * Cached once because each values() call returns a fresh array copy. The array is shared,
		 * so it must never be written to or handed out.
		 */
		private static final ClassTechnologyType[] allValues = values();

		/**
		 * There is no bounds check. A negative or too large ord ends in
		 * ArrayIndexOutOfBoundsException from the array access, not the explicit
		 * IndexOutOfBoundsException the other enums here throw.
		 */
		public static ClassTechnologyType fromOrd(final int ord) {
			return allValues[ord];
		}

		/**
		 * Maps an agent's numeric technology code to a type. The codes are single bits (1, 2, 4,
		 * 8, 16, 32) plus -128, which is the byte 0x80 sign-extended to int. Any code not listed
		 * throws IllegalArgumentException.
		 */
		public static ClassTechnologyType fromAgentTechType(final int agentTechType) {
			switch (agentTechType) {
			case 1:
				return java;
			// 17 is 1 | 16, yet it maps to java, not webserver. getAgentTechType never returns 17,
			// so this code does not survive a round trip.
			case 17:
				return java;
			case 2:
				return dotnet;
			case 4:
				return sdk;
			case 8:
				return ria;
			case 16:
				return webserver;
			// Only the sign-extended form matches. A caller that widened the byte with & 0xFF
			// passes 128, which falls into the default branch and throws.
			case -128:
				return php;
			case 32:
				return nodejs;
			default:
				throw new IllegalArgumentException(agentTechType + " is not a valid Class Technology Type!");
			}
		}

		/**
		 * Inverse of fromAgentTechType for every constant: fromAgentTechType(t.getAgentTechType())
		 * returns t. The result is a byte, so php's 0x80 comes back as -128.
		 */
		public byte getAgentTechType() {
			switch (this) {
			case java:
				return 1;
			case dotnet:
				return 2;
			case sdk:
				return 4;
			case ria:
				return 8;
			case webserver:
				return 16;
			case php:
				return -128;
			case nodejs:
				return 32;
			default:
			}
			// Reached only by a constant that has no case above. fromAgentTechType rejects 0, so a
			// new type needs a case in both methods.
			return 0;
		}
	};

	public static enum SensorGroupType {
		method, memory, php;

		/**
		 * The valid range is 0..2. The exception message carries the rejected value.
		 */
		public static SensorGroupType fromOrd(final int ord) {
			if (ord < 0 || ord >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal: " + ord);
			}
			return values()[ord];
		}
	};

	/**
	 * Ordinals are read back through fromOrd, so the declaration order is part of the stored form.
	 */
	static public enum WorkflowStep {
		profileChanged,

		// prerequisites for testing
		integrateAgents, runTest,

		// diagnostic view steps
		discoverPackages, placeSensors, optimzeRules,

		// definition view work
		configureMeasures, integrateJMX, configureCharts,

		// realtime workflow
		startSession, realtimeDiagnose, stopSession, breakdown, diagnosticsView,

		// diagnostics over time step
		purePath, summaryReport,

		// offline workflow
		makeOffline, exportSession,

		/**
		 * undefined is last. A step inserted above it shifts its ordinal and that of every later
		 * step; a step appended after it keeps all existing ordinals.
		 */
		undefined;

		public static WorkflowStep fromOrd(final int ord) {
			if (ord < 0 || ord >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ord];
		}
	};

	/**
	 * enum for the source of the jar bundle
	 */
	public static enum BundleSource {

		/** there is no bundle */
		NONE,

		/** bundle was created by the webstart client */
		WEBSTART_CLIENT,

		/** bundle was built by the server */
		SERVER;

		/**
		 * NONE is ordinal 0. Out-of-range values, negatives included, throw with the ordinal in
		 * the message. The throws clause names an unchecked exception, so callers are not forced
		 * to catch it.
		 */
		public static BundleSource fromOrdinal(final int ordinal) throws IndexOutOfBoundsException {
			if (ordinal >= 0 && ordinal < values().length)
				return values()[ordinal];
			throw new IndexOutOfBoundsException("Invalid bundle source ordinal: " + ordinal);
		}
	}

	public static enum MetricBrowseMode {
		jmx, pmi, perfmon, monitor;

		/**
		 * The valid range is 0..3; other values throw IndexOutOfBoundsException.
		 */
		public static MetricBrowseMode fromOrd(final int ord) {
			if (ord < 0 || ord >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ord];
		}
	}
}
