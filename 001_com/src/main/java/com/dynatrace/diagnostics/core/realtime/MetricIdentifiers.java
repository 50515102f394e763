/*
 * Declares the string names under which metrics are identified, grouped by identifier prefix into
 * blocks such as server, collector, process, host, web server, request types, end-user and mobile
 * actions, and several database kinds. Nearly every member is a compile-time String constant that
 * callers reference by name. Two members are maps, built when the interface is initialized: the
 * nested Helper turns an agent-hours pattern into one key for each LicenseReservationTechnology
 * constant, unless two constants produce the same key. Many values repeat across blocks, such as
 * "Time" and "Count", so a value alone does not identify which constant produced it.
 */
package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.interfaces.Identifiers;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Interface that provides identifiers for metrics.
 */
public interface MetricIdentifiers extends Identifiers {
    /**
     * Interface fields are implicitly public, static and final, so the written modifiers add
     * nothing, and any class implementing MetricIdentifiers can use these names unqualified. Each
     * String value is a constant expression, so the Java compiler copies the literal into every
     * class that references it. If "Skipped Events" were changed here, classes compiled earlier
     * would keep the old text until they are recompiled.
     */
    public static final String DTD_SERVER_SKIPPED_EVENTS_PER_INTERVAL =
            "Skipped Events";
    /**
     * Differs from the name above only by the " (Server)" suffix. String equality compares the
     * whole text, so the two are unequal and the suffix is the only thing telling them apart.
     */
    public static final String DTD_SERVER_SERVERSIDE_SKIPPED_EVENTS_PER_INTERVAL =
            "Skipped Events (Server)";
    /**
     * Shares its base text with SERVER_PERFORMANCE_PUREPATH_LENGTH, whose value "PurePath Length"
     * lacks the " (Server)" suffix, so the two are different strings and do not compare equal.
     */
    public static final String DTD_SERVER_PUREPATH_LENGTH =
            "PurePath Length (Server)";
    /**
     * The slash with a space on each side is part of the value; this name and the " (RTA)" variant
     * below differ only in that suffix.
     */
    public static final String DTD_SERVER_TRANSACTIONS_PER_SECOND =
            "Transactions / Second";
    public static final String DTD_SERVER_TRANSACTIONS_PER_SECOND_RTA =
            "Transactions / Second (RTA)";
    /**
     * The next labels name share metrics by path length and write their bounds into the text as
     * half-open ranges. By the first three, a length of 9 falls under "< 10", 10 under "10 <=
     * Length < 100", and 999 under "100 <= Length < 1000". Nothing in this interface computes the
     * shares; the values are names only.
     */
    public static final String DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_LESS_THAN_10 =
            "Percentage PurePath Length < 10";
    public static final String DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_10_LESS_THAN_100 =
            "Percentage PurePath 10 <= Length < 100";
    public static final String DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_100_LESS_THAN_1000 =
            "Percentage PurePath 100 <= Length < 1000";
    public static final String DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_1000 =
            "Percentage PurePath 100 <= Length";
    public static final String DTD_SERVER_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL =
            "Early Discarded PurePaths (Server)";
    public static final String DTD_SERVER_NONLINKABLE_ROOTPATHS =
            "Non-linkable PurePaths";
    @Deprecated
    public static final String DTD_SERVER_MPS = "Measurements";
    /**
     * Max and used perm-gen names are independent, and this interface derives no utilization from
     * the pair, unlike the heap block below, which has its own utilization name.
     */
    public static final String DTD_SERVER_PERM_GEN_SPACE_MAX =
            "Perm Gen Space Max";
    public static final String DTD_SERVER_PERM_GEN_SPACE_USED =
            "Perm Gen Space Used";
    /**
     * These two values are identical to METRIC_SUSPENSION_COUNT and METRIC_SUSPENSION_TIME further
     * down, so the server and generic names cannot be told apart by value.
     * METRIC_VM_SUSPENSION_COUNT and METRIC_VM_SUSPENSION_TIME drop the "GC Caused" prefix and
     * stay distinct.
     */
    public static final String DTD_SERVER_SUSPENSION_COUNT =
            "GC Caused Suspension Count";
    public static final String DTD_SERVER_SUSPENSION_TIME =
            "GC Caused Suspension Time";
    /**
     * The combined "(major + minor)" names and the major and minor names that follow are separate
     * strings with no link between them; nothing in this interface adds the split values into the
     * combined one.
     */
    public static final String DTD_SERVER_GC_ACTIVATIONS =
            "GC Activations (major + minor)";
    public static final String DTD_SERVER_GC_TIME =
            "GC Collection Time (major + minor)";
    public static final String DTD_SERVER_GC_ACTIVATIONS_MAJOR =
            "Major GC Activations";
    public static final String DTD_SERVER_GC_TIME_MAJOR =
            "Major GC Collection Time";
    public static final String DTD_SERVER_GC_ACTIVATIONS_MINOR =
            "Minor GC Activations";
    public static final String DTD_SERVER_GC_TIME_MINOR =
            "Minor GC Collection Time";
    /**
     * The two average major-GC names differ in scope only by their text: the first adds ", since
     * start of the VM", and the second has no qualifier although its constant name ends in
     * PER_INTERVAL.
     */
    public static final String DTD_SERVER_AVG_GC_TIME_MAJOR =
            "Average Major GC Collection Time, since start of the VM";
    public static final String DTD_SERVER_AVG_GC_TIME_MAJOR_PER_INTERVAL =
            "Average Major GC Collection Time";
    /**
     * Same values as METRIC_MEMORY_POOL and METRIC_MEMORY_POOL_UTILIZATION further down. Because
     * string literals and constant expressions are interned, each such pair refers to one String
     * instance, so both equals and == report them as the same name.
     */
    public static final String DTD_SERVER_MEMORY_POOL =
            "Memory Pool";
    public static final String DTD_SERVER_MEMORY_POOL_UTILIZATION =
            "Memory Pool Utilization";
    /**
     * Four baseline update-time names follow: one overall, and one each for response, load and
     * error baselines. Each value names its kind in front of "Baseline Update Time", so they
     * differ in the first word only.
     */
    public static final String DTD_SERVER_BASELINE_UPDATE_TIME =
            "Overall Baseline Update Time";
    public static final String DTD_SERVER_RTBASELINE_UPDATE_TIME =
            "Response Baseline Update Time";
    public static final String DTD_SERVER_LOADBASELINE_UPDATE_TIME =
            "Load Baseline Update Time";
    public static final String DTD_SERVER_ERRORBASELINE_UPDATE_TIME =
            "Error Baseline Update Time";
    public static final String DTD_SERVER_BASELINESBUFFER_SIZE =
            "Baselinesbuffer Size";
    /**
     * Here the value itself says "per Interval". Other interval-based names in this block, such as
     * the skipped-events one whose constant ends in PER_INTERVAL, keep that out of the value, so
     * the value text alone does not show whether a metric is per interval.
     */
    public static final String DTD_SERVER_NR_OF_UPDATES_BSUMIS_PER_INTERVAL =
            "Number of updated BS UMIs per Interval";
    public static final String DTD_SERVER_RETEST_MEASUREMENTS_TIME =
            "Retest Measurements Time";
    public static final String DTD_SERVER_NR_IM_PROCESSED_MSMNTS =
            "Number of immediately processed events";
    public static final String DTD_SERVER_PROCESS_DELAYED_TIME =
            "Baselining Process Delayed";
    public static final String DTD_SERVER_BASELINE_DELAYED_QUEUE_STATS =
            "Baselining Delayed Queue Size";

    /**
     * These three values, and the heap names below, are repeated word for word by the COLLECTOR_
     * constants of the same kind, such as COLLECTOR_PROCESS_CPU_UTILIZATION. The name string alone
     * therefore does not say whether a value came from the server or a collector.
     */
    public static final String DTD_SERVER_COMMITTED_VIRTUAL_MEMORY_SIZE =
            "Virtual Memory Committed to the VM";
    public static final String DTD_SERVER_FREE_PHYSICAL_MEMORY_SIZE =
            "Free Physical Memory";
    public static final String DTD_SERVER_PROCESS_CPU_UTILIZATION =
            "Process CPU Utilization";

    /**
     * The used, committed and utilization names for the heap all equal the COLLECTOR_HEAP_MEMORY_
     * values. A switch over strings cannot list a DTD_SERVER_ constant and a COLLECTOR_ constant
     * of the same kind as separate cases, since duplicate case labels do not compile.
     */
    public static final String DTD_SERVER_HEAP_MEMORY_USED =
            "Total Used Heap Memory";
    public static final String DTD_SERVER_HEAP_MEMORY_COMMITTED =
            "Total Committed Heap Memory";
    public static final String DTD_SERVER_HEAP_MEMORY_UTILIZATION =
            "Total Heap Memory Utilization";
    public static final String DTD_SERVER_EXEC_PATH_BUFFER_SIZE =
            "PurePath Buffer Size";
    public static final String DTD_SERVER_EXEC_PATH_BUFFER_NODE_COUNT =
            "PurePath Buffer Node Count";
    public static final String DTD_SERVER_COMMUNICATION_SKIPPED_EXECPATHS =
            "Skipped PurePaths";
    public static final String DTD_SERVER_FREE_DISKSPACE =
            "Free Disk Space";
    public static final String DTD_SERVER_COMMUNICATION_BYTES_TRANSPORTED =
            "Communication Bytes Transported";
    public static final String DTD_SERVER_COMMUNICATION_COMPRESSIONRATE =
            "Communication Compression Rate";
    /**
     * Collectors and clients each get a count name and a request-count name, and clients also get
     * a broadcast count. The frontend-link broadcast name further down uses the same "Number of
     * Server-... Broadcasts" wording.
     */
    public static final String DTD_SERVER_NUMBER_COLLECTORS =
            "Number of Collectors";
    public static final String DTD_SERVER_NUMBER_COLLECTOR_REQUESTS =
            "Number of Collector Requests";
    public static final String DTD_SERVER_NUMBER_CLIENTS =
            "Number of Clients";
    public static final String DTD_SERVER_NUMBER_CLIENT_REQUESTS =
            "Number of Client Requests";
    public static final String DTD_SERVER_CLIENT_NUMBER_BROADCAST_REQUESTS =
            "Number of Server-Client Broadcasts";
    /**
     * Connected, .net connected and licensed agent counts are separate names.
     * METRIC_AGENT_CONNECTED and METRIC_DOTNET_AGENTS_CONNECTED use the shorter "Connected Agents"
     * and "Connected .net Agents", so they are not equal to these, and a search by value finds
     * only one of each pair.
     */
    public static final String DTD_SERVER_CONNECTED_AGENTS =
            "Number of connected Agents";
    public static final String DTD_SERVER_CONNECTED_DOTNET_AGENTS =
            "Number of connected .net Agents";
    public static final String DTD_SERVER_LICENSED_AGENTS =
            "Number of licensed Agents";
    public static final String DTD_SERVER_CONNECTIONS =
            "Total number of socket connections";
    public static final String DTD_SERVER_ANALYSIS_SERVER_CONNECTIONS =
            "Number of Analysis Server socket connections";
    public static final String DTD_SERVER_FRONTEND_LINK_NUMBER_BROADCAST_REQUESTS =
            "Number of Server-FrontendLink Broadcasts";
    /**
     * Not a metric name itself but a template: its "{0}" placeholder is passed to TextUtils.merge
     * together with an enum constant's name when the map below is built. It must stay declared
     * above that map, because a field initializer that refers by simple name to a field declared
     * later does not compile.
     */
    public static final String DTD_PATTERN_SERVER_AGENT_HOURS =
            "Agent Hours - {0}";
    /**
     * Keys are the strings merge returns for the pattern above and each
     * LicenseReservationTechnology constant's name, and values are the constants, so a caller
     * holding a merged agent-hours name can get its technology back; get returns null for a name
     * no constant produced. Reading this field, unlike reading any String constant here,
     * initializes MetricIdentifiers, which runs both map initializers. If merge throws then,
     * initialization fails with ExceptionInInitializerError and later uses fail with
     * NoClassDefFoundError.
     */
    public static final Map<String, LicenseReservationTechnology> DTD_SERVER_AGENT_HOURS_TECHNOLOGIES =
            Helper.enumsByMergedName(DTD_PATTERN_SERVER_AGENT_HOURS,
                    LicenseReservationTechnology.class);
    /**
     * Unlike the pattern above, used and available agent hours have fixed values, with no
     * placeholder and no split by technology.
     */
    public static final String DTD_SERVER_AGENT_HOURS_USED =
            "Used Agent Hours";
    public static final String DTD_SERVER_AGENT_HOURS_AVAILABLE =
            "Available Agent Hours";
    /**
     * Session count and size come as a plain pair and a locked pair; the locked values add the
     * word "locked" and otherwise repeat the plain wording.
     */
    public static final String DTD_SERVER_NUMBER_OF_SESSIONS =
            "Number of Sessions";
    public static final String DTD_SERVER_TOTAL_SESSION_SIZE =
            "Total Session size";
    public static final String DTD_SERVER_NUMBER_OF_LOCKED_SESSIONS =
            "Number of locked Sessions";
    public static final String DTD_SERVER_TOTAL_LOCKED_SESSION_SIZE =
            "Total locked Session size";
    /**
     * Analyzed, skipped non-analyzed and skipped foreign path counts are separate names, with the
     * two analysis-time names between them. The value for the ALIEN constant says "foreign", so
     * searching the values for the constant's wording finds nothing.
     */
    public static final String DTD_SERVER_ANALYZED_PATHS_PER_INTERVAL =
            "Analyzed PurePaths";
    public static final String DTD_SERVER_POST_PROCESS_PATH_TIME =
            "Time needed to post-process a PurePath";
    public static final String DTD_SERVER_ANALYZE_PATH_TIME =
            "Time needed to analyze a PurePath";
    public static final String DTD_SERVER_SKIPPED_NOT_ANALYZED_PATHS_PER_INTERVAL =
            "Skipped Non-Analyzed PurePaths";
    public static final String DTD_SERVER_SKIPPED_ALIEN_PATHS_PER_INTERVAL =
            "Skipped foreign PurePaths";
    /**
     * Thread-count names for the two analyzers come first, then a size name and a saturation name
     * for the realtime analyzer queue, the same pairing the session storage queues below use.
     */
    public static final String DTD_SERVER_NUM_REALTIMEANALYZER_THREADS =
            "Number of Realtime Path Analyzer Threads";
    public static final String DTD_SERVER_NUM_CYCLIC_EVENT_ANALYZER_THREADS =
            "Number of Cyclic Event Analyzer Threads";
    public static final String DTD_SERVER_REALTIMEANALYZER_QUEUE_SIZE =
            "Size of Realtime Path Analyzer Queue";
    public static final String DTD_SERVER_REALTIMEANALYZER_QUEUE_SATURATION =
            "Saturation of the Realtime Path Analyzer Queue";
    public static final String DTD_SERVER_CYCLIC_EVENT_QUEUE_SIZE =
            "Size of Cyclic Event Queue";
    /**
     * This queue-size value states "(Percent)", while the neighbouring size values state no unit;
     * the unit exists only in the text, not in any type.
     */
    public static final String DTD_SERVER_HOSTMETRICCENTER_QUEUE_SIZE =
            "Size of HostMeasureCenter Queue (Percent)";
    public static final String DTD_SERVER_HOSTMETRICCENTER_WORKERTHREADS_COUNT =
            "Number of HostMeasure Worker Threads";
    /**
     * The values say "Recorded" and "Unrecorded" where the constant names say STORED and
     * NOT_STORED, so tracing a name string back to its constant means searching for the value
     * text.
     */
    public static final String DTD_SERVER_STORED_PATHS_PER_INTERVAL =
            "Recorded PurePaths";
    public static final String DTD_SERVER_NOT_STORED_PATHS_PER_INTERVAL =
            "Unrecorded PurePaths";
    public static final String DTD_SERVER_NOT_STORED_VISITS_PER_INTERVAL =
            "Unrecorded Visits";
    /**
     * Size and saturation pairs for the session storage queue and its visit queue; the visit
     * values insert "Visit" before "Queue" and are otherwise the same.
     */
    public static final String DTD_SERVER_STORAGE_QUEUE_SIZE =
            "Size of Session Storage Queue";
    public static final String DTD_SERVER_STORAGE_QUEUE_SATURATION =
            "Saturation of Session Storage Queue";
    public static final String DTD_SERVER_STORAGE_VISIT_QUEUE_SIZE =
            "Size of Session Storage Visit Queue";
    public static final String DTD_SERVER_STORAGE_VISIT_QUEUE_SATURATION =
            "Saturation of Session Storage Visit Queue";
    /**
     * The two buffer-size values differ only in the parenthesized "(Time Series)" or
     * "(Percentiles)". The path-based and not-path-based names that follow keep "(Time Series)"
     * and word the split as transaction based.
     */
    public static final String DTD_SERVER_TIMESERIES_BUFFER_SIZE =
            "Number of Measures (Time Series)";
    public static final String DTD_SERVER_PERCENTILES_BUFFER_SIZE =
            "Number of Measures (Percentiles)";
    public static final String DTD_SERVER_TIMESERIES_PATH_BASED =
            "Number of Transaction Based Measures (Time Series)";
    public static final String DTD_SERVER_TIMESERIES_NOT_PATH_BASED =
            "Number of Not Transaction Based Measures (Time Series)";
    public static final String DTD_SERVER_CREATED_INCIDENTS_PER_INTERVAL =
            "Number of Created Incidents";
    public static final String DTD_SERVER_GLOBAL_AGENT_TIME =
            "Global Agent Time (Delta)";
    /**
     * Every value in this run starts with "UEM - ", so a startsWith test on that text matches all
     * of them, and also the later DTD_SERVER_UEM_ mobile names, which use the same prefix.
     */
    public static final String DTD_SERVER_UEM_NUM_ENQUEUED_PARTIAL_EVENTS =
            "UEM - Number of enqueued partial events";
    public static final String DTD_SERVER_UEM_NUM_ENQUEUED_EVENTS =
            "UEM - Number of enqueued events";
    public static final String DTD_SERVER_UEM_NUM_ACTIVE_SESSIONS =
            "UEM - Number of active sessions";
    public static final String DTD_SERVER_UEM_NUM_ACTIVE_ACTIONS =
            "UEM - Number of active actions";
    public static final String DTD_SERVER_UEM_NUM_ACTIVE_REQUESTS =
            "UEM - Number of active web requests";
    /**
     * The processed-action pair differs only in "(excl. subactions)" versus "(incl. subactions)";
     * the mobile pair further down repeats this wording with "mobile" inserted.
     */
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_ROOT_ACTIONS =
            "UEM - Number of processed actions (excl. subactions)";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_ACTIONS =
            "UEM - Number of processed actions (incl. subactions)";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_ACTION_PREVIEWS =
            "UEM - Number of processed action previews";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_REQUESTS =
            "UEM - Number of processed web requests";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_WEBSOCKET_REQUESTS =
            "UEM - Number of processed websocket requests";
    /**
     * Linked and unlinked requests each come in a web and a mobile variant, giving four names that
     * differ only by "un" and "mobile" in the text.
     */
    public static final String DTD_SERVER_UEM_NUM_LINKED_REQUESTS =
            "UEM - Number of linked web requests";
    public static final String DTD_SERVER_UEM_NUM_LINKED_MOBILE_REQUESTS =
            "UEM - Number of linked mobile web requests";
    public static final String DTD_SERVER_UEM_NUM_UNLINKED_REQUESTS =
            "UEM - Number of unlinked web requests";
    public static final String DTD_SERVER_UEM_NUM_UNLINKED_MOBILE_REQUESTS =
            "UEM - Number of unlinked mobile web requests";
    public static final String DTD_SERVER_UEM_NUM_INTERNAL_ERRORS =
            "UEM - Number of internal errors";
    public static final String DTD_SERVER_UEM_NUM_ACTIVE_STREAMING_MEDIA_INFOS =
            "UEM - Number of active Streaming Media Events";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_STREAMING_MEDIA_INFOS =
            "UEM - Number of processed Streaming Media Events";
    public static final String DTD_SERVER_UEM_NUM_STREAMING_MEDIA_INFO_ERRORS =
            "UEM - Number of Streaming Media Event Errors";
    /**
     * Available license volume and used percentage are separate names; neither is derived from the
     * other here.
     */
    public static final String DTD_SERVER_UEM_LICENSE_VOLUME =
            "UEM - Available License Volume";
    public static final String DTD_SERVER_UEM_LICENSE_VOLUME_PERCENTAGE =
            "UEM - Used License Volume Percentage";
    /**
     * Every value in this run starts with "CPU Utilization - ". DTD_FRONTEND_CPU_USAGE is the bare
     * "CPU Utilization", so a startsWith test on "CPU Utilization" matches it too, while a test
     * that includes the " - " separator does not.
     */
    public static final String DTD_SERVER_CPU_EVENT_CORRELATION =
            "CPU Utilization - Event Correlation";
    public static final String DTD_SERVER_CPU_UEM_CORRELATION =
            "CPU Utilization - UEM Correlation";
    public static final String DTD_SERVER_CPU_SESSION_STORAGE =
            "CPU Utilization - Session Storage";
    public static final String DTD_SERVER_CPU_REALTIME_ANALYSIS =
            "CPU Utilization - Realtime Analysis";
    public static final String DTD_SERVER_CPU_REPOSITORY =
            "CPU Utilization - Repository";
    public static final String DTD_SERVER_CPU_CLIENT_REQUESTS =
            "CPU Utilization - Client Requests";
    public static final String DTD_SERVER_CPU_JVM_GC_YOUNG =
            "CPU Utilization - JVM - Young Generation Collections";
    public static final String DTD_SERVER_CPU_JVM_GC_OLD =
            "CPU Utilization - JVM - Old Generation Collections";
    public static final String DTD_SERVER_CPU_JVM_GC_INTERNAL =
            "CPU Utilization - JVM - Internal";
    /**
     * Every value in this run starts with "Session storage - ". The time names cover sessions,
     * single and bulk paths, measurements, incidents, updates and visits; the share names that
     * follow cover paths, measurements, incidents and updates.
     */
    public static final String DTD_SERVER_SESSION_STORAGE_TIME =
            "Session storage - Session writing time";
    public static final String DTD_SERVER_SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME =
            "Session storage - Writing time of a single PurePath";
    public static final String DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_TIME =
            "Session storage - PurePath writing time";
    public static final String DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_TIME =
            "Session storage - Measurements writing time";
    public static final String DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_TIME =
            "Session storage - Incident writing time";
    public static final String DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_TIME =
            "Session storage - Update writing time";
    public static final String DTD_SERVER_SESSION_STORAGE_SINGLE_VISIT_WRITING_TIME =
            "Session storage - Writing time of a single vist";
    public static final String DTD_SERVER_SESSION_STORAGE_VISIT_WRITING_TIME =
            "Session storage - Visit writing time";
    public static final String DTD_SERVER_SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME =
            "Session storage - Visit update writing time";
    /**
     * The only percentage name in the session storage run: its text says "Percentage of time spent
     * writing sessions", while the share names below give no unit.
     */
    public static final String DTD_SERVER_SESSION_STORAGE_UTILIZATION =
            "Session storage - Percentage of time spent writing sessions";
    public static final String DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_SHARE =
            "Session storage - Share of writing PurePaths";
    public static final String DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_SHARE =
            "Session storage - Share of writing measurements";
    public static final String DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_SHARE =
            "Session storage - Share of writing incidents";
    public static final String DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_SHARE =
            "Session storage - Share of writing updates";
    /**
     * The first frontend values are short and unqualified, such as "CPU Utilization" and "Total
     * Used Memory". Only the later link, client, backend and analyzer names mention the frontend
     * or a session in their text.
     */
    public static final String DTD_FRONTEND_CPU_USAGE =
            "CPU Utilization";
    public static final String DTD_FRONTEND_MEM_USAGE =
            "Total Used Memory";
    public static final String DTD_FRONTEND_GC_ACTIVATIONS =
            "Garbage Collection Activations";
    public static final String DTD_FRONTEND_GC_TIME =
            "Garbage Collection Time";
    public static final String DTD_FRONTEND_ANALYZER_ACTIVITY =
            "Frontend Analyzer Activity";
    public static final String DTD_FRONTEND_LINK_BYTES_TRANSPORTED =
            "Frontend Link Bytes Transported";
    public static final String DTD_FRONTEND_CLIENT_BYTES_TRANSPORTED =
            "Frontend-Client Bytes Transported";
    public static final String DTD_FRONTEND_BACKEND_BYTES_TRANSPORTED =
            "Frontend-Backend Bytes Transported";
    public static final String DTD_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER =
            "Session Bytes Read by Analyzer";
    /**
     * Every value here starts with "Performance Warehouse - ". Measurements, baseline
     * measurements, dynamic measures and temporary measurements each get a time name and a
     * percentage name; percentiles get only the time name.
     */
    public static final String DTD_REPOSITORY_WRITING_MEASUREMENTS_TIME =
            "Performance Warehouse - Writing Measurements Time";
    public static final String DTD_REPOSITORY_WRITING_MEASUREMENTS_PERC =
            "Performance Warehouse - Percentage of time spent writing measurements";
    public static final String DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_TIME =
            "Performance Warehouse - Writing Baseline Measurements Time";
    public static final String DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_PERC =
            "Performance Warehouse - Percentage of time spent writing baseline measurements";
    public static final String DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_TIME =
            "Performance Warehouse - Writing Dynamic Measures Time";
    public static final String DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_PERC =
            "Performance Warehouse - Percentage of time spent writing dynamic measures";
    public static final String DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_TIME =
            "Performance Warehouse - Writing Temporary Measurements Time";
    public static final String DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_PERC =
            "Performance Warehouse - Percentage of time spent writing temporary measurements";
    public static final String DTD_REPOSITORY_WRITING_PERCENTILES_TIME =
            "Performance Warehouse - Writing Percentiles Time";

    /**
     * The throughput name carries its unit, inserts per second, inside the value.
     */
    public static final String DTD_REPOSITORY_WRITING_INSERTS_PER_SECOND =
            "Performance Warehouse - Writing Measurements Throughput (Inserts per Second)";
    public static final String DTD_REPOSITORY_NR_OF_MEASUREMENTS_WRITTEN =
            "Performance Warehouse - Number of Measurements Written ";
    public static final String DTD_REPOSITORY_SWITCH_TEMP_TABLES_TIME =
            "Performance Warehouse - Switching Temp Tables Time";
    public static final String DTD_REPOSITORY_READING_PERCENTILES_TIME =
            "Performance Warehouse - Reading Charting data (Percentiles)";
    public static final String DTD_REPOSITORY_READING_MEASUREMENTS_TIME =
            "Performance Warehouse - Reading Charting data (Measurements)";
    public static final String DTD_REPOSITORY_WRITING_INCIDENTS_TIME =
            "Performance Warehouse - Writing Incidents Time";
    public static final String DTD_REPOSITORY_READING_INCIDENTS_TIME =
            "Performance Warehouse - Reading Incidents";
    public static final String DTD_REPOSITORY_AGINGTASK_TIME =
            "Performance Warehouse - Time elapsed by the Clean Up Task";
    /**
     * These two constants start with DTD_ rather than DTD_REPOSITORY_, yet their values share the
     * "Performance Warehouse - " prefix, so grouping by value prefix and grouping by constant
     * prefix give different sets.
     */
    public static final String DTD_SAVE_BASELININGSETTINGS_TIME =
            "Performance Warehouse - Saving Baselining Settings Time";
    public static final String DTD_READ_BASELININGSETTINGS_TIME =
            "Performance Warehouse - Reading Baselining Settings Time";

    /**
     * The COLLECTOR_ values carry no collector prefix in their text; "Instrumentor Response Time"
     * and the class-cache names identify their subject only by wording.
     */
    public static final String COLLECTOR_INSTRUMENTOR_TIME =
            "Instrumentor Response Time";
    public static final String COLLECTOR_TRANSFORMATION_COUNT =
            "Transformation Count";
    public static final String COLLECTOR_LOADED_CLASSES_COUNT =
            "Loaded Classes Count";
    public static final String COLLECTOR_CLASS_CACHE_SIZE =
            "Class Cache Size";
    public static final String COLLECTOR_CLASS_CACHE_ACCESSES =
            "Class Cache Accesses";
    public static final String COLLECTOR_CLASS_CACHE_FILE_ADD_COUNT =
            "Class Cache File Add Count";
    /**
     * Identical to the DTD_SERVER_ values for process CPU, free physical memory and committed
     * virtual memory; being interned constants, each such pair is one String instance.
     */
    public static final String COLLECTOR_PROCESS_CPU_UTILIZATION =
            "Process CPU Utilization";
    public static final String COLLECTOR_FREE_PHYSICAL_MEMORY_SIZE =
            "Free Physical Memory";
    public static final String COLLECTOR_COMMITTED_VIRTUAL_MEMORY_SIZE =
            "Virtual Memory Committed to the VM";

    public static final String COLLECTOR_HEAP_MEMORY_USED =
            "Total Used Heap Memory";
    public static final String COLLECTOR_HEAP_MEMORY_COMMITTED =
            "Total Committed Heap Memory";
    public static final String COLLECTOR_HEAP_MEMORY_UTILIZATION =
            "Total Heap Memory Utilization";

    /**
     * Major and minor collections each get an activation count and a time name; unlike the server
     * block, this block has no combined "(major + minor)" name.
     */
    public static final String COLLECTOR_MAJOR_GC_ACTIVATIONS =
            "Major Garbage Collection Activations";
    public static final String COLLECTOR_MAJOR_GC_TIME =
            "Major Garbage Collection Activations Time";
    public static final String COLLECTOR_MINOR_GC_ACTIVATIONS =
            "Minor Garbage Collection Activations";
    public static final String COLLECTOR_MINOR_GC_TIME =
            "Minor Garbage Collection Activations Time";

    /**
     * The committed and used sizes and the saturation name describe the same send queue; the
     * SERVER_PERFORMANCE_AGENT_ buffer names further down use "EventSender" instead.
     */
    public static final String COLLECTOR_SEND_QUEUE_COMMITTED =
            "Send Queue Committed Size";
    public static final String COLLECTOR_SEND_QUEUE_USED =
            "Send Queue Used Size";
    public static final String COLLECTOR_CONNECTED_AGENTS =
            "Number of Agents";
    public static final String COLLECTOR_SERVERSIDE_RECEIVE_BUFFER_SATURATION =
            "Serverside Receive Buffer Saturation";
    public static final String COLLECTOR_SEND_QUEUE_SATURATION =
            "Send Queue Saturation";
    /**
     * Mirrors SERVER_PERFORMANCE_AGENT_COLLECTOR_NETWORK_SLOW, whose value reads "Agent-Collector
     * Network Slow"; the hyphenated pair at the start is the only difference.
     */
    public static final String COLLECTOR_NETWORK_SLOW =
            "Collector-Server Network Slow";
    public static final String COLLECTOR_SOCKET_CONNECTIONS =
            "Collector socket connections";
    public static final String COLLECTOR_COMMUNICATION_THREADS =
            "Collector communication threads";
    public static final String COMMUNICATION_CONNECTION_THREADS =
            "Connection listeners";

    // job center
    public static final String COLLECTOR_JOB_CENTER_MAX_CONCURRENT_TREADS = "Peak Concurrent Threads";
    /**
     * The job-center values have no group prefix, so "Job Executions" alone does not say which
     * component reports it. Blocked and waited states each get an accumulated time and an
     * accumulated count, while execution and CPU time are accumulated without a count partner.
     */
    public static final String COLLECTOR_JOB_CENTER_JOB_NEXT_TRIGGERS = "Nr of Next Triggers";
    public static final String COLLECTOR_JOB_CENTER_JOB_JOB_CANCELLATIONS = "Cancelled Executions due to running Job";
    public static final String COLLECTOR_JOB_CENTER_JOB_EXECUTIONS = "Job Executions";
    public static final String COLLECTOR_JOB_CENTER_JOB_EXEC_TIME = "Accumulated Job Execution Time";
    public static final String COLLECTOR_JOB_CENTER_JOB_CPU_TIME = "Accumulated Job CPU Time";
    public static final String COLLECTOR_JOB_CENTER_JOB_BLOCKED_TIME = "Accumulated Job Blocked Time";
    public static final String COLLECTOR_JOB_CENTER_JOB_BLOCKED_COUNT = "Accumulated Job Blocked Count";
    public static final String COLLECTOR_JOB_CENTER_JOB_WAITED_TIME = "Accumulated Job Waited Time";
    public static final String COLLECTOR_JOB_CENTER_JOB_WAITED_COUNT = "Accumulated Job Waited Count";
    /**
     * Thread pool load and thread utilization are separate names; the waits-for-thread count and
     * the average wait time that follow form a count and time pair.
     */
    public static final String COLLECTOR_JOB_CENTER_THREAD_POOL_LOAD = "Thread Pool Load";
    public static final String COLLECTOR_JOB_CENTER_THREAD_THREAD_TIME_UTILITZATION = "Thread Utilization";
    public static final String COLLECTOR_JOB_CENTER_WAITS_FOR_THREAD = "Nr of waits for Thread";
    public static final String COLLECTOR_JOB_CENTER_AVERAGE_WAIT_TIME_FOR_THREAD = "Average waiting time for a Thread";
    /**
     * The scheduler thread gets wait, exec and block times, which match the waited, execution and
     * blocked job names but lack the "Accumulated" prefix.
     */
    public static final String COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_WAIT_TIME = "Scheduler Thread Wait Time";
    public static final String COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_EXEC_TIME = "Scheduler Thread Exec Time";
    public static final String COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_BLOCK_TIME = "Scheduler Thread Block Time";
    public static final String COLLECTOR_JOB_CENTER_MISSED_TRIGGERS = "Missed Triggers";

    /**
     * Same wording as COLLECTOR_SOCKET_CONNECTIONS and COLLECTOR_COMMUNICATION_THREADS with
     * "Client" in place of "Collector", so each client value differs from its collector
     * counterpart in the first word only.
     */
    public static final String CLIENT_SOCKET_CONNECTIONS =
            "Client socket connections";
    public static final String CLIENT_COMMUNICATION_THREADS =
            "Client communication threads";

    /**
     * The sampling names use "Ambient Sampling" and "Auto Sensor" in their text; the auto-sensor
     * run duration is declared separately further down as
     * SERVER_PERFORMANCE_TRANSACTION_SAMPLING_TIME.
     */
    public static final String SERVER_PERFORMANCE_AMBIENT_SAMPLING_TIME =
            "Ambient Sampling Run Duration";
    public static final String SERVER_PERFORMANCE_TRANSACTION_SAMPLING_THREADS =
            "Transactions per Auto Sensor Run";
    public static final String SERVER_PERFORMANCE_SAMPLING_THREAD_CPU_TIME =
            "Auto Sensor CPU Time";
    public static final String SERVER_PERFORMANCE_SAMPLING_THREAD_SUSPENSION_TIME =
            "Auto Sensor Suspension Duration";

    /**
     * The buffer duration and concurrent-path names come first, then concurrent and pending linked
     * root paths, which differ only in "Concurrent" versus "Pending".
     */
    public static final String SERVER_PERFORMANCE_PUREPATH_LIFETIME =
            "PurePath Buffer Duration";
    public static final String SERVER_PERFORMANCE_CONCURRENT_PUREPATHS =
            "Number of Concurrent PurePaths";
    public static final String SERVER_PERFORMANCE_CONCURRENT_LINKED_ROOTPATHS =
            "Number of Concurrent Linked RootPaths";
    public static final String SERVER_PERFORMANCE_PENDING_LINKED_ROOTPATHS =
            "Number of Pending Linked RootPaths";

    /**
     * The buffers-used count and the two saturation names are separate; the ZDC value adds "Event"
     * before "Buffer".
     */
    public static final String SERVER_PERFORMANCE_AGENT_BUFFERS_USED =
            "EventSender Buffers Used";
    public static final String SERVER_PERFORMANCE_AGENT_BUFFER_SATURATION =
            "EventSender Buffer Saturation";
    public static final String SERVER_PERFORMANCE_AGENT_COLLECTOR_NETWORK_SLOW =
            "Agent-Collector Network Slow";
    public static final String SERVER_PERFORMANCE_AGENT_ZDC_BUFFER_SATURATION =
            "ZDC Event Buffer Saturation";

    /**
     * Counterpart of COLLECTOR_SERVERSIDE_RECEIVE_BUFFER_SATURATION: "Collectorside" versus
     * "Serverside" is the only difference in the text.
     */
    public static final String SERVER_PERFORMANCE_COLLECTORSIDE_RECEIVE_BUFFER_SATURATION =
            "Collectorside Receive Buffer Saturation";

    /**
     * Both names end in "Wait Time During Class Transformation" and differ only in "Agent" versus
     * "SUD" at the start.
     */
    public static final String SERVER_PERFORMANCE_AGENT_WAIT_TIME =
            "Agent Wait Time During Class Transformation";
    public static final String SERVER_PERFORMANCE_SUD_WAIT_TIME =
            "SUD Wait Time During Class Transformation";

    /**
     * The delta and absolute forms of virtual agent time are two names; only the delta one says
     * "(Delta)", as DTD_SERVER_GLOBAL_AGENT_TIME does.
     */
    public static final String SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_DELTA =
            "Virtual Agent Time (Delta)";
    public static final String SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_ABS =
            "Virtual Agent Time";
    public static final String SERVER_PERFORMANCE_TRANSACTION_METHOD_RECORDS =
            "Number of Method Records (Auto Sensor)";

    /**
     * Hits and misses are separate counts, and this interface has no ratio name for this cache,
     * whereas the string-cache names further down are ratios themselves.
     */
    public static final String SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_HITS =
            "Instrumentation Cache Hits";
    public static final String SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_MISSES =
            "Instrumentation Cache Misses";


    /**
     * PROCPERF values are plain phrases without a prefix. "Page faults" here differs from
     * HOSTPERF_PAGE_FAULTS, "Page Faults per Second", in both case and length, so the two never
     * compare equal, even with equalsIgnoreCase.
     */
    public static final String PROCPERF_CPULOAD = "Current CPU load";
    public static final String PROCPERF_MEMORY_CONSUMPTION = "Current Overall Memory Consumption";
    public static final String PROCPERF_THREAD_COUNT = "Current Thread count";
    public static final String PROCPERF_IO_BYTES_READ = "I/O bytes read";
    public static final String PROCPERF_IO_BYTES_WRITTEN = "I/O bytes written";
    public static final String PROCPERF_IO_READS = "I/O reads";
    public static final String PROCPERF_IO_WRITES = "I/O writes";
    public static final String PROCPERF_PAGE_FAULTS = "Page faults";
    public static final String PROCPERF_HANDLE_COUNT = "Handle count";
    public static final String PROCPERF_GUI_RESOURCES = "GUI resources";
    public static final String PROCPERF_GDI_OBJECTS = "GDI objects";
    public static final String PROCPERF_USER_OBJECTS = "User objects";
    /**
     * Process execution time is a separate name from the user, system and total CPU times that
     * follow; this interface does not relate the total to its parts.
     */
    public static final String PROCPERF_CPU_REAL = "Process execution time";
    public static final String PROCPERF_CPU_USER = "CPU time user";
    public static final String PROCPERF_CPU_SYSTEM = "CPU time system";
    public static final String PROCPERF_CPU_TOTAL = "CPU time total";
    public static final String PROCPERF_CPUS_ONLINE = "Online CPUs";

    /**
     * HOSTPERF values are also unprefixed. "Memory Utilization" equals METRIC_MEMORY_UTILIZATION,
     * while the disk and network names carry "Disk" or "Network" in their text and have no
     * duplicates.
     */
    public static final String HOSTPERF_LOAD = "System Load";
    public static final String HOSTPERF_CPU_OTHER = "CPU Other Time";
    public static final String HOSTPERF_CPU_SYSTEM = "CPU System Time";
    public static final String HOSTPERF_CPU_USER = "CPU User Time";
    public static final String HOSTPERF_CPU_IDLE = "CPU Idle Time";
    public static final String HOSTPERF_CPU_TOTAL = "CPU Total Time";
    public static final String HOSTPERF_CPU_IO_WAIT = "CPU I/O Wait Time";
    public static final String HOSTPERF_MEMORY_USED = "Memory Used";
    public static final String HOSTPERF_MEMORY_USABLE = "Memory Usable";
    public static final String HOSTPERF_MEMORY_AVAILABLE = "Memory Available";
    public static final String HOSTPERF_MEMORY_UTILIZATION = "Memory Utilization";
    public static final String HOSTPERF_PAGE_FAULTS = "Page Faults per Second";
    public static final String HOSTPERF_SWAP_FREE = "Swap Free";
    public static final String HOSTPERF_SWAP_USED = "Swap Used";
    /**
     * The network interface has a bandwidth name plus received and sent byte rates, each with "per
     * Second" in the value.
     */
    public static final String HOSTPERF_NETWORK_BANDWIDTH = "Network Interface Bandwidth";
    public static final String HOSTPERF_NETWORK_BYTES_RECEIVED = "Network Bytes Received per Second";
    public static final String HOSTPERF_NETWORK_BYTES_SENT = "Network Bytes Sent per Second";
    /**
     * Disk storage has available, used, usable and utilization names, as memory does above; the
     * disk I/O names are rates in bytes or operations per second.
     */
    public static final String HOSTPERF_DISK_AVAILABLE = "Disk Storage Available";
    public static final String HOSTPERF_DISK_USED = "Disk Storage Used";
    public static final String HOSTPERF_DISK_USABLE = "Disk Storage Usable";
    public static final String HOSTPERF_DISK_UTILIZATION = "Disk Storage Utilization";
    public static final String HOSTPERF_DISKIO_BYTES_WRITE = "Disk I/O Bytes Written per Second";
    public static final String HOSTPERF_DISKIO_BYTES_READ = "Disk I/O Bytes Read per Second";
    public static final String HOSTPERF_DISKIO_WRITES = "Disk I/O Write Operations per Second";
    public static final String HOSTPERF_DISKIO_READS = "Disk I/O Read Operations per Second";

    /**
     * Every webserver value except the last is lower case, and String.equals is case-sensitive:
     * "Webserver requests" would not match WEBSERVER_REQUESTS, while equalsIgnoreCase would.
     */
    public static final String WEBSERVER_REQUESTS = "webserver requests";
    public static final String WEBSERVER_TRAFFIC = "webserver bytes sent";
    public static final String WEBSERVER_ACTIVE_THREADS = "webserver busy threads";
    public static final String WEBSERVER_IDLE_THREADS = "webserver idle threads";
    public static final String WEBSERVER_MAX_THREADS = "webserver max threads";
    public static final String WEBSERVER_ACTIVE_CONNECTION = "webserver active connections";
    /**
     * The handled and dropped connection names carry "rate per second", and the traffic names
     * further on carry "per request" and "per second"; by their wording, the others are plain
     * counts.
     */
    public static final String WEBSERVER_HANDLE_CONNECTION = "webserver handled connections rate per second";
    public static final String WEBSERVER_DROPPED_CONNECTION = "webserver dropped connections rate per second";
    public static final String WEBSERVER_READ_CONNECTION = "webserver read connections";
    public static final String WEBSERVER_WRITE_CONNECTION = "webserver write connections";
    public static final String WEBSERVER_WAIT_CONNECTION = "webserver wait connections";
    public static final String WEBSERVER_TRAFFIC_PER_REQUEST = "webserver transfer rate per request";
    public static final String WEBSERVER_TRAFFIC_PER_SECOND = "webserver transfer rate per second";
    public static final String WEBSERVER_REQUESTS_PER_SECOND = "webserver request rate";
    /**
     * The only value in the webserver run with capitals and without the "webserver" prefix.
     */
    public static final String WEBSERVER_METRIC_STATUS = "HTTP Response Status Code";

    /**
     * From here on, many groups reuse the same short values. "Time" appears in the remoting, JDBC,
     * web request, web service, JMS, method, JNDI and tier groups, and "Bytes Sent" and "Bytes
     * Received" appear in remoting, web request and web service. A switch cannot hold two case
     * labels with equal constant values, so such constants from different groups cannot share one
     * switch over strings.
     */
    public static final String REMOTING_METRIC_BYTES_SENT = "Bytes Sent";
    public static final String REMOTING_METRIC_BYTES_RECEIVED = "Bytes Received";
    public static final String REMOTING_METRIC_OBJECTS_SENT = "Objects Sent";
    public static final String REMOTING_METRIC_OBJECTS_RECEIVED = "Objects Received";
    public static final String REMOTING_METRIC_SERIALIZED_OBJECTS = "Serialized Objects";
    public static final String REMOTING_METRIC_DESERIALIZED_OBJECTS = "Deserialized Objects";
    public static final String REMOTING_METRIC_SERIALIZATION_TIME = "Serialization Time";
    public static final String REMOTING_METRIC_DESERIALIZATION_TIME = "Deserialization Time";
    public static final String REMOTING_METRIC_TIME = "Time";
    /**
     * "Count" is even more widespread: the remoting, web request, web service, JMS, logging,
     * exception, violation, JNDI, tier and end-user page action groups, and ENDUSER_ERRORS, all
     * use it.
     */
    public static final String REMOTING_METRIC_COUNT = "Count";

    /**
     * The preparation count and time names pair with the execution count and time names; "Time"
     * and "CPU Time" here equal the method and JNDI values.
     */
    public static final String JDBC_METRIC_EXEC_COUNT = "Execution Count";
    public static final String JDBC_METRIC_PREPARE_COUNT = "Preparation Count";
    public static final String JDBC_METRIC_TIME = "Time";
    public static final String JDBC_METRIC_CPU_TIME = "CPU Time";
    public static final String JDBC_METRIC_PREPARE_TIME = "Preparation Time";
    public static final String JDBC_METRIC_PREPARE_CPU_TIME = "Preparation CPU Time";

    /**
     * The web request names mix generic values, such as "Time" and "Count", with values prefixed
     * "Web Requests - "; only the prefixed ones name their group in the text.
     */
    public static final String WEBREQUEST_METRIC_TIME = "Time";
    public static final String WEBREQUEST_METRIC_COUNT = "Count";
    public static final String WEBREQUEST_METRIC_HEADER_VALUE = "Header Value";
    public static final String WEBREQUEST_METRIC_RESPONSE_HEADER_VALUE = "Web Requests - Response Header";
    public static final String WEBREQUEST_METRIC_RESPONSE_STATUS_CODE = "Web Requests - Response Status Code";
    public static final String WEBREQUEST_METRIC_METHOD = "Web Requests - Method";
    public static final String WEBREQUEST_METRIC_USER_AGENT = "Web Requests - Browser";
    public static final String WEBREQUEST_METRIC_CLIENT_IP = "Web Requests - Client IP";
    public static final String WEBREQUEST_METRIC_TAGGED_HEADER_VALUE = "Tagged Header Value";
    public static final String WEBREQUEST_METRIC_PARAMETER_VALUE = "Parameter Value";
    public static final String WEBREQUEST_METRIC_REQUEST_ATTRIBUTE_VALUE = "Request Attribute Value (Servlet)";
    public static final String WEBREQUEST_METRIC_CONTEXT_ATTRIBUTE_VALUE = "Context Attribute Value (Servlet)";
    /**
     * The "(.Net)" and "(Servlet)" markers belong to the values: COOKIE_VALUE is "Cookie Value
     * (.Net)", while COOKIE_ALL_VALUE is the plain "Cookie Value".
     */
    public static final String WEBREQUEST_METRIC_SERVER_VAR_VALUE = "Server Variable Value (.Net)";
    public static final String WEBREQUEST_METRIC_COOKIE_VALUE = "Cookie Value (.Net)";
    public static final String WEBREQUEST_METRIC_COOKIE_ALL_VALUE = "Cookie Value";
    public static final String WEBREQUEST_METRIC_SESSION_ATTRIBUTE_VALUE = "Session Attribute Value";
    public static final String WEBREQUEST_METRIC_URI_PATTERN_VALUE = "URI Pattern Value";
    public static final String WEBREQUEST_METRIC_BYTES_RECEIVED = "Bytes Received";
    public static final String WEBREQUEST_METRIC_BYTES_SENT = "Bytes Sent";
    public static final String WEBREQUEST_METRIC_GEO_INFO = "Geo Information";
    public static final String WEBREQUEST_METRIC_WEBAPPLICATION_ID = "Webapplication Id";
    public static final String WEBREQUEST_METRIC_SERVLETNAME = "Servlet/Page Name";
    public static final String WEBREQUEST_METRIC_RESPONSE_TIME = "Web Requests - Response Time";

    /**
     * METRIC_ names cover threads, memory, classes, CPU and GC with plain values; several equal
     * names in other blocks, such as "Memory Utilization" and the "GC Caused Suspension" pair.
     */
    public static final String METRIC_THREAD_COUNT = "Thread Count";
    public static final String METRIC_COMMITTED_MEMORY = "Committed Memory";
    public static final String METRIC_USED_MEMORY = "Used Memory";
    public static final String METRIC_FREE_MEMORY = "Free Memory";
    public static final String METRIC_MAX_MEMORY = "Max Memory";
    public static final String METRIC_MEMORY_UTILIZATION = "Memory Utilization";
    public static final String METRIC_LOADED_CLASSES = "Loaded Classes";
    public static final String METRIC_UNLOADED_CLASSES = "Unloaded Classes";
    public static final String METRIC_CPU_PROCESS_TIME = "CPU Process Time";
    public static final String METRIC_CPU_PROCESS_UTILIZATION = "CPU Process Utilization";
    public static final String METRIC_TOTAL_GC_COLLECTION_TIME = "Total GC Collection Time";
    public static final String METRIC_TOTAL_GC_ACTIVATIONS = "Total GC Activations";
    public static final String METRIC_TOTAL_GC_UTILIZATION = "Total GC Utilization";
    public static final String METRIC_SUSPENSION_COUNT = "GC Caused Suspension Count";
    public static final String METRIC_SUSPENSION_TIME = "GC Caused Suspension Time";
    public static final String METRIC_VM_SUSPENSION_COUNT = "Suspension Count";
    public static final String METRIC_VM_SUSPENSION_TIME = "Suspension Time";
    public static final String METRIC_AGENT_CONNECTED = "Connected Agents";
    public static final String METRIC_DOTNET_AGENTS_CONNECTED = "Connected .net Agents";
    public static final String METRIC_AGENT_AVAILABLE = "Agent Available";
    public static final String METRIC_SPECIFIC_GARBAGE_COLLECTION_TIME = "Specific GC Collection Time";
    public static final String METRIC_SPECIFIC_GARBAGE_COLLECTION_ACTIVATIONS = "Specific GC Activations";
    public static final String METRIC_GARBAGE_COLLECTION_YOUNG_GEN_TIME = "GC Collection Young Gen Time";
    public static final String METRIC_GARBAGE_COLLECTION_OLD_GEN_TIME = "GC Collection Old Gen Time";
    /**
     * The pool and pool-utilization names equal their DTD_SERVER_ counterparts; the usage-used and
     * usage-committed names exist only in this block.
     */
    public static final String METRIC_MEMORY_POOL =
            "Memory Pool";
    public static final String METRIC_MEMORY_POOL_UTILIZATION =
            "Memory Pool Utilization";
    public static final String METRIC_MEMORY_POOL_USAGE_USED =
            "Memory Pool Usage Used";
    public static final String METRIC_MEMORY_POOL_USAGE_COMMITTED =
            "Memory Pool Usage Committed";

    /**
     * Identical text to DTD_PATTERN_SERVER_AGENT_HOURS, so as long as merge returns the same text
     * for the same input, the map below has the same entries as the server one. It is still built
     * separately and is a different Map object, so compare the two maps with equals, not ==.
     */
    public static final String METRIC_PATTERN_AGENT_HOURS =
            "Agent Hours - {0}";
    /**
     * Built by the same Helper call as the server map, and placed after the pattern above so the
     * simple-name reference is not a forward reference; both maps are created during the one
     * initialization of MetricIdentifiers.
     */
    public static final Map<String, LicenseReservationTechnology> METRIC_AGENT_HOURS_TECHNOLOGIES =
            Helper.enumsByMergedName(METRIC_PATTERN_AGENT_HOURS,
                    LicenseReservationTechnology.class);
    /**
     * The web service values reuse "Time", "Count", "Bytes Sent" and "Bytes Received"; only the
     * end point and method names carry the "Web Services - " prefix.
     */
    public static final String WEBSERVICE_METRIC_TIME = "Time";
    public static final String WEBSERVICE_METRIC_BYTES_RECEIVED = "Bytes Received";
    public static final String WEBSERVICE_METRIC_BYTES_SENT = "Bytes Sent";
    public static final String WEBSERVICE_METRIC_COUNT = "Count";
    public static final String WEBSERVICE_METRIC_ENDPOINT_VALUE = "Web Services - End Point Value";
    public static final String WEBSERVICE_METRIC_METHOD_VALUE = "Web Services - Method Value";

    /**
     * JMS uses "Time" and "Count" like the other groups; its own names are the message size and
     * the "Messaging - Destination" value.
     */
    public static final String JMS_METRIC_TIME = "Time";
    public static final String JMS_METRIC_MESSAGE_SIZE = "Message Size";
    public static final String JMS_METRIC_COUNT = "Count";
    public static final String JMS_METRIC_DESTINATION = "Messaging - Destination";

    /**
     * LOGGING_METRIC_COUNT and EXCEPTION_METRIC_COUNT are both "Count" and, as interned constants,
     * the same String instance; code that receives the value cannot tell which constant supplied
     * it.
     */
    public static final String LOGGING_METRIC_COUNT = "Count";
    public static final String EXCEPTION_METRIC_COUNT = "Count";

    /**
     * The method names split time into CPU, exec, exec without suspension, exec suspension, sync
     * and wait. The percentage names further on repeat four of these (sync, wait, plain time and
     * CPU time) with "Percentage" appended.
     */
    public static final String METHOD_METRIC_TIME = "Time";
    public static final String METHOD_METRIC_CPU_TIME = "CPU Time";
    public static final String METHOD_METRIC_EXEC_TIME = "Exec Time";
    public static final String METHOD_METRIC_EXEC_TIME_WITHOUT_SUSPENSION = "Exec Time w/o Suspension";
    public static final String METHOD_METRIC_EXEC_SUSPENSION_TIME = "Exec Suspension Time";
    public static final String METHOD_METRIC_EXEC_CPU_TIME = "Exec CPU Time";
    public static final String METHOD_METRIC_SYNC_TIME = "Sync Time";
    public static final String METHOD_METRIC_WAIT_TIME = "Wait Time";
    /**
     * The argument and return values, like the pattern, class-name and method-name values below,
     * name captured values rather than timings.
     */
    public static final String METHOD_METRIC_ARGVALUE = "Argument Value";
    public static final String METHOD_METRIC_RETVALUE = "Return Value";
    public static final String METHOD_METRIC_CUSTOM_EXTERNAL_CALL_PATTERN_VALUE = "External API Service Pattern Value";
    public static final String METHOD_METRIC_INVOCATION = "Invocation";
    public static final String METHOD_METRIC_SYNC_TIME_PERCENTAGE = "Sync Time Percentage";
    public static final String METHOD_METRIC_WAIT_TIME_PERCENTAGE = "Wait Time Percentage";
    public static final String METHOD_METRIC_TIME_PERCENTAGE = "Time Percentage";
    public static final String METHOD_METRIC_CPU_TIME_PERCENTAGE = "CPU Time Percentage";
    public static final String METHOD_METRIC_CLASSNAME_VALUE = "Classname Value";
    public static final String METHOD_METRIC_METHODNAME_VALUE = "Methodname Value";

    /**
     * Transactions and page actions each get a percentage name and a count name; the UEM_ACTION
     * constants use "Page Action" in their values.
     */
    public static final String ERROR_DETECTION_METRIC_FAILED_TRANSACTION_PERCENTAGE = "Failed Transaction Percentage";
    public static final String ERROR_DETECTION_METRIC_FAILED_TRANSACTION_COUNT = "Failed Transaction Count";
    public static final String ERROR_DETECTION_METRIC_FAILED_UEM_ACTION_PERCENTAGE = "Failed Page Action Percentage";
    public static final String ERROR_DETECTION_METRIC_FAILED_UEM_ACTION_COUNT = "Failed Page Action Count";

    public static final String VIOLATION_METRIC_COUNT = "Count";

    /**
     * JNDI repeats the count, time and CPU time trio found in the JDBC and method groups.
     */
    public static final String JNDI_METRIC_COUNT = "Count";
    public static final String JNDI_METRIC_TIME = "Time";
    public static final String JNDI_METRIC_CPU_TIME = "CPU Time";

    /**
     * The API_BREAKDOWN time names say "Execution Time" and "Execution CPU Time", but the sync and
     * wait names equal METHOD_METRIC_SYNC_TIME and METHOD_METRIC_WAIT_TIME.
     */
    public static final String API_BREAKDOWN_METRIC_TIME = "Execution Time";
    public static final String API_BREAKDOWN_METRIC_CPU_TIME = "Execution CPU Time";
    public static final String API_BREAKDOWN_METRIC_SYNC_TIME = "Sync Time";
    public static final String API_BREAKDOWN_METRIC_WAIT_TIME = "Wait Time";

    /**
     * The three values are generic words ("Value", "Duration", "CPU Duration"); no other constant
     * in this interface uses "Value".
     */
    public static final String BTT_METRIC_VALUE = "Value";
    public static final String BTT_METRIC_DURATION = "Duration";
    public static final String BTT_METRIC_CPU_DURATION = "CPU Duration";

    public static final String MEMORYDUMP_METRIC = "Memory Dump";

    /**
     * Duration, duration without suspension and suspension duration form a trio like the method
     * exec names; CPU duration, response time and node count follow.
     */
    public static final String PUREPATH_METRIC_DURATION = "PurePath Duration";
    public static final String PUREPATH_METRIC_DURATION_WITHOUT_SUSPENSION = "PurePath Duration w/o Suspension";
    public static final String PUREPATH_METRIC_SUSPENSION_DURATION = "PurePath Suspension Duration";
    public static final String PUREPATH_METRIC_CPU_DURATION = "PurePath CPU Duration";
    public static final String PUREPATH_METRIC_RESPONSE_TIME = "PurePath Response Time";
    public static final String PUREPATH_METRIC_NODE_COUNT = "PurePath Node Count";

    /**
     * The same "Time" and "Count" values as the request groups above.
     */
    public static final String TIER_SUBPATH_TIME_METRIC = "Time";
    public static final String TIER_SUBPATH_COUNT_METRIC = "Count";

    /**
     * FULLY_LOADED is "Total Time" and DOM_READY is "DOM Load Time". Where the constant name and
     * the value differ like this, search by the value to find where a name string comes from.
     */
    public static final String ENDUSER_PAGEACTION_METRIC_FULLY_LOADED = "Total Time";
    public static final String ENDUSER_PAGEACTION_METRIC_DOM_READY = "DOM Load Time";
    public static final String ENDUSER_PAGEACTION_METRIC_TTFB = "Time To First Byte";
    public static final String ENDUSER_PAGEACTION_METRIC_CLIENT_TIME = "Client Time";
    public static final String ENDUSER_PAGEACTION_METRIC_SERVER_TIME = "Server Time";
    public static final String ENDUSER_PAGEACTION_METRIC_NETWORK_TIME = "Network Time";
    public static final String ENDUSER_PAGEACTION_METRIC_SUBACTION_DURATION = "Sub-action Duration";
    /**
     * ENDUSER_PAGEACTION_METRIC_COUNT is the generic "Count", while USER_ACTION_METRIC_COUNT
     * spells out "User Action Count"; only the latter is unique in this interface.
     */
    public static final String ENDUSER_PAGEACTION_METRIC_COUNT = "Count";
    public static final String USER_ACTION_METRIC_COUNT = "User Action Count";
    public static final String ENDUSER_PAGEACTION_METRIC_APDEX = "Apdex";
    public static final String ENDUSER_PAGEACTION_METRIC_NETWORK_LATENCY = "Network Latency";
    public static final String ENDUSER_PAGEACTION_METRIC_SEQUENTIAL_COUNT = "Sequential Page Action Count of Visit";
    /**
     * Third-party and CDN content each get a load time, a count and a slow-resource count, with
     * the values worded in parallel.
     */
    public static final String ENDUSER_PAGEACTION_METRIC_THIRD_PARTY_DURATION = "Third party content load time";
    public static final String ENDUSER_PAGEACTION_METRIC_THIRD_PARTY_COUNT = "Third party content count";
    public static final String ENDUSER_PAGEACTION_METRIC_SLOW_THIRD_PARTY_COUNT = "Third party slow resource count";
    public static final String ENDUSER_PAGEACTION_METRIC_CDN_DURATION = "CDN content load time";
    public static final String ENDUSER_PAGEACTION_METRIC_CDN_COUNT = "CDN content count";
    public static final String ENDUSER_PAGEACTION_METRIC_SLOW_CDN_COUNT = "CDN slow resource count";
    /**
     * "Page Action PurePath Response Time" adds "Page Action" to the text of
     * PUREPATH_METRIC_RESPONSE_TIME, so the two stay distinct.
     */
    public static final String ENDUSER_PAGEACTION_METRIC_RESPONSE_TIME = "Page Action PurePath Response Time";
    public static final String ENDUSER_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME = "Perceived Render Time";
    public static final String ENDUSER_PAGEACTION_METRIC_ADK_VALUE = "JavaScript ADK value";
    public static final String ENDUSER_BT_PAGEACTION_METRIC_ADK_STRING = "JavaScript ADK String value";
    /**
     * The navigation-timing names are short labels such as "DNS", "Connect" and "SSL", with no
     * group prefix; "Request Start", "Document Fetch Done" and "Document Interactive" are worded
     * as points in time rather than spans.
     */
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REDIRECTION = "URL redirection";
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DNS = "DNS";
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_CONNECT = "Connect";
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_SSL = "SSL";
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST = "Document request";
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_RESPONSE = "Document response";
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_PROCESSING = "Processing";
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST_START = "Request Start";
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_DONE = "Document Fetch Done";
    public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_INTERACTIVE = "Document Interactive";
    public static final String ENDUSER_PAGEACTION_METRIC_W3C_RESOURCE_COUNT = "W3C Resource Count";
    public static final String ENDUSER_PAGEACTION_METRIC_W3C_RESOURCE_TIMING = "W3C Resource Timing";

    public static final String ENDUSER_VISITS_CONCURRENT = "Concurrent Visits";
    public static final String ENDUSER_VISIT_DURATION = "Visit Duration";
    public static final String ENDUSER_VISIT_COUNT = "Visit Count";
    public static final String ENDUSER_VISIT_USER_EXPERIENCE = "User Experience";
    public static final String ENDUSER_VISIT_ACTION_COUNT = "Action Count";
    public static final String ENDUSER_VISIT_ACTION_DURATION = "Action Duration";

    /**
     * CALCULATION_RATE, "Rate", sits among the visit names but carries neither visit wording nor a
     * group prefix.
     */
    public static final String CALCULATION_RATE = "Rate";

    /**
     * Failed actions and failed visit rate are separate names; the failed rate's value includes
     * the word "Rate" itself rather than reusing CALCULATION_RATE.
     */
    public static final String ENDUSER_VISIT_ACTIONS_FAILED_COUNT = "Failed Actions Count";
    public static final String ENDUSER_VISIT_FAILED_RATE = "Failed Visit Rate";
    public static final String ENDUSER_VISIT_BOUNCE_COUNT = "Bounce Count";
    public static final String ENDUSER_VISIT_CRASH_COUNT = "Crash Count";
    public static final String ENDUSER_VISIT_BANDWIDTH = "Bandwidth";
    public static final String ENDUSER_VISIT_CONVERSION_COUNT = "Conversion Count";
    public static final String ENDUSER_VISIT_CONVERSION_MEASURE = "Conversion Goal";
    public static final String ENDUSER_VISIT_LICENSE_COUNT = "License Visit Count";
    /**
     * ENDUSER_ERRORS is the generic "Count", equal to the many other count values.
     */
    public static final String ENDUSER_ERRORS = "Count";

    /**
     * Every streaming-media value starts with "Media Stream - "; the BUFFER constants read
     * "Rebuffer" in their values.
     */
    public static final String ENDUSER_STREAMING_MEDIA_METRIC_COUNT = "Media Stream - Count";
    public static final String ENDUSER_STREAMING_MEDIA_METRIC_DURATION = "Media Stream - Length";
    public static final String ENDUSER_STREAMING_MEDIA_METRIC_PLAYTIME = "Media Stream - Play Time";
    public static final String ENDUSER_STREAMING_MEDIA_METRIC_VIEWED_PERCENTAGE = "Media Stream - Viewed Percentage";
    public static final String ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_TIME = "Media Stream - Rebuffer Time";
    public static final String ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_EVENTS = "Media Stream - Rebuffer Events";
    public static final String ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_RATIO = "Media Stream - Rebuffer Ratio";
    public static final String ENDUSER_STREAMING_MEDIA_METRIC_PLAY_RATIO = "Media Stream - Play Ratio";
    public static final String ENDUSER_STREAMING_MEDIA_METRIC_URI = "Media Stream - URI";

    /**
     * Every page-action value starts with "Page Actions - ", except
     * PERCEIVED_RENDER_TIME_SLOWEST_IMAGE, whose value is just "Slowest Image".
     */
    public static final String ENDUSER_BT_PAGEACTION_METRIC_NAME = "Page Actions - Name";
    public static final String ENDUSER_BT_PAGEACTION_METRIC_ACTION_GROUP = "Page Actions - Action Group";
    public static final String ENDUSER_BT_PAGEACTION_METRIC_APDEX_ZONE = "Page Actions - Apdex Performance Zone";
    public static final String ENDUSER_BT_PAGEACTION_METRIC_THIRD_PARTY_HOTSPOT =
            "Page Actions - Third party hot spot";
    public static final String ENDUSER_BT_PAGEACTION_METRIC_CDN_HOTSPOT = "Page Actions - CDN hot spot";
    public static final String ENDUSER_BT_PAGEACTION_METRIC_BROWSER_WINDOW_SIZE = "Page Actions - Browser window size";
    public static final String ENDUSER_BT_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME_SLOWEST_IMAGE = "Slowest Image";
    public static final String ENDUSER_BT_PAGEACTION_METRIC_META_DATA = "Page Actions - Metadata";

    /**
     * Every visit value here starts with "Visits - "; CLIENT_TYPE reads "Operating System Type" in
     * its value.
     */
    public static final String ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE = "Visits - User Experience";
    public static final String ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE_REASON = "Visits - User Experience Reason";
    public static final String ENDUSER_VISIT_METRIC_GEO_INFO = "Visits - Geo Information";
    public static final String ENDUSER_VISIT_METRIC_BROWSER = "Visits - Browser";
    public static final String ENDUSER_VISIT_METRIC_OPERATING_SYSTEM = "Visits - Operating System";
    public static final String ENDUSER_VISIT_METRIC_CLIENT_TYPE = "Visits - Operating System Type";
    public static final String ENDUSER_VISIT_METRIC_CONNECTION_TYPE = "Visits - Connection Type";
    public static final String ENDUSER_VISIT_METRIC_LANDINGPAGE = "Visits - Landing Page";
    public static final String ENDUSER_VISIT_METRIC_EXITPAGE = "Visits - Exit Page";
    public static final String ENDUSER_VISIT_METRIC_IP = "Visits - IP Address";
    public static final String ENDUSER_VISIT_METRIC_CARRIER = "Visits - Carrier";
    public static final String ENDUSER_VISIT_METRIC_APP_VERSION = "Visits - App Version";

    /**
     * The PHP error count has a unique value, unlike the generic "Count" used by ENDUSER_ERRORS.
     */
    public static final String PHP_ERRORS = "Php Error Count";
    public static final String PHP_METRIC_COMPILATION_TIME = "PHP Compilation Time";

    /**
     * Several browser values repeat inside this one block: JAVASCRIPT_TIME and RENDERING_TIME are
     * both "Total execution time", JAVASCRIPT_COUNT and RENDERING_COUNT are both "Number of
     * activities", and NETWORK_TIME and SERVER are both "Total active time". Each such pair is one
     * interned String, so a value read back cannot be mapped to a single constant.
     */
    public static final String BROWSER_METRIC_DURATION = "Timer duration";
    public static final String BROWSER_METRIC_JAVASCRIPT_TIME = "Total execution time";
    public static final String BROWSER_METRIC_JAVASCRIPT_ERROR_COUNT = "Number of errors";
    public static final String BROWSER_METRIC_JAVASCRIPT_COUNT = "Number of activities";
    public static final String BROWSER_METRIC_JAVASCRIPT_FUNCTION_COUNT = "Number of function calls";
    public static final String BROWSER_METRIC_NETWORK_TIME = "Total active time";
    public static final String BROWSER_METRIC_NETWORK_COUNT = "Number of resources";
    public static final String BROWSER_METRIC_NETWORK_SIZE = "Total resource size";
    public static final String BROWSER_METRIC_NETWORK_DOMAINS_COUNT = "Number of domains";
    public static final String BROWSER_METRIC_RENDERING_TIME = "Total execution time";
    public static final String BROWSER_METRIC_RENDERING_COUNT = "Number of activities";
    public static final String BROWSER_METRIC_SERVER = "Total active time";
    public static final String BROWSER_METRIC_SERVER_DB_COUNT = "Number of database operations";
    public static final String BROWSER_METRIC_SERVER_EXCEPTIONS = "Number of exceptions";
    public static final String BROWSER_METRIC_SERVER_REMOTING_COUNT = "Number of remote service calls";
    public static final String BROWSER_METRIC_SERVER_METHOD_COUNT = "Number of method calls";

    /**
     * The mobile action names cover interval and named event counts, interval duration, custom,
     * double and string values, and error codes and counts; MOBILE_ACTION_INTEGER_VALUE reads
     * "Custom Value".
     */
    public static final String MOBILE_ACTION_INTERVAL_EVENT_COUNT = "Interval Event Count";
    public static final String MOBILE_ACTION_NAMED_EVENT_COUNT = "Named Event Count";
    public static final String MOBILE_ACTION_INTERVAL_EVENT_DURATION = "Interval Event Duration";
    public static final String MOBILE_ACTION_INTEGER_VALUE = "Custom Value";
    public static final String MOBILE_ACTION_DOUBLE_VALUE = "Double Value";
    public static final String MOBILE_ACTION_STRING_VALUE_COUNT = "String Value Count";
    public static final String MOBILE_ACTION_ERROR_CODE = "Error Code";
    public static final String MOBILE_ACTION_ERROR_EVENT_COUNT = "Error Event Count";
    public static final String MOBILE_ACTION_WEB_REQUEST_RESPONSE_TIME = "Web Request Response Time";
    public static final String MOBILE_ERRORS = "Mobile Error Count";

    /**
     * Both values start with "Mobile Actions - ", matching the "Page Actions - " style used for
     * page actions above.
     */
    public static final String BT_MOBILEACTION_METRIC_NAME = "Mobile Actions - Name";
    public static final String BT_MOBILEACTION_CUSTOM_VALUE_METRIC_NAME = "Mobile Actions - Value";

    /**
     * Declared apart from the earlier UEM run but with the same value prefix. The mobile names add
     * "mobile" after "Number of ...", while the visit, bounce and timing names after them have no
     * mobile wording.
     */
    public static final String DTD_SERVER_UEM_NUM_ENQUEUED_MOBILE_EVENTS = "UEM - Number of enqueued mobile events";
    public static final String DTD_SERVER_UEM_NUM_ACTIVE_MOBILE_REQUESTS = "UEM - Number of active mobile web requests";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ROOT_ACTIONS = "UEM - Number of processed mobile actions (excl. subactions)";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ACTIONS = "UEM - Number of processed mobile actions (incl. subactions)";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_LIFECYCLE_ACTIONS = "UEM - Number of processed mobile lifecycle actions";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_REQUESTS = "UEM - Number of processed mobile requests";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_CUSTOM_VALUES = "UEM - Number of processed mobile custom values";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_NAMED_EVENTS = "UEM - Number of processed mobile named events";
    public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ERRORS = "UEM - Number of processed mobile errors";
    public static final String DTD_SERVER_UEM_NUM_SKIPPED_MOBILE_EVENTS = "UEM - Number of skipped mobile events";
    public static final String DTD_SERVER_UEM_NUM_DROPPED_EVENTS = "UEM - Number of dropped events";
    public static final String DTD_SERVER_UEM_NUM_VISITS = "UEM - Number of visits";
    public static final String DTD_SERVER_UEM_NUM_SPLIT_VISITS = "UEM - Number of long lasting visits";
    public static final String DTD_SERVER_UEM_NUM_BOUNCES = "UEM - Number of bounce visits";
    public static final String DTD_SERVER_UEM_NUM_DYNATRACE_SYNTHETIC = "UEM - Number of Gomez visits";
    public static final String DTD_SERVER_UEM_VISIT_STORE_AGING_LOCK_TIME = "UEM - VisitStore aging lock time";
    public static final String DTD_SERVER_UEM_VISIT_ANALYSIS_TIME = "UEM - Visit analysis time";
    public static final String DTD_SERVER_UEM_NUM_ACTIVE_VISITS = "UEM - Number of active visits";
    public static final String DTD_SERVER_UEM_ACTION_CORRELATION_TIME = "UEM - action correlation time";
    public static final String DTD_SERVER_UEM_DROPPED_ACTIONS = "UEM - dropped actions";
    public static final String DTD_SERVER_UEM_BEACONS_SERVER = "UEM - Beacons (server)";

    /**
     * The per-business-transaction and per-topic measure counts each have a total name; the topic
     * values say "Non Business Transaction" rather than "topic".
     */
    public static final String DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_BT =
            "Business Transaction Measure Count";
    public static final String DTD_SERVER_TOTAL_MEASURE_QUANTITIES_BT =
            "Total Business Transaction Measure Count";
    public static final String DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_TOPIC =
            "Non Business Transaction Measure Count";
    public static final String DTD_SERVER_TOTAL_MEASURE_QUANTITIES_TOPIC =
            "Total Non Business Transaction Measure Count";
    /**
     * High and low percentile queue sizes are separate names; only the low one is deprecated.
     */
    public static final String DTD_SERVER_PERCENTILES_HIGH_QUEUE_SIZE =
            "Percentiles High Queue Size";
    @Deprecated
    public static final String DTD_SERVER_PERCENTILES_LOW_QUEUE_SIZE =
            "Percentiles Low Queue Size";

    /**
     * A second SERVER_PERFORMANCE_ run, whose values state intervals or per-second rates in the
     * text, such as "per Interval" and "per Second".
     */
    public static final String SERVER_PERFORMANCE_BYTES_SENT_INTERVAL =
            "Bytes Sent per Interval";
    public static final String SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL =
            "Bytes Received per Interval";
    /**
     * Each value puts an abbreviation and its explanation in parentheses into one string; the
     * whole text, parentheses included, is the identifier.
     */
    public static final String SERVER_PERFORMANCE_MPS =
            "MPS (Nodes per Second)";
    public static final String SERVER_PERFORMANCE_TPS =
            "TPS (Timeseries per Second)";
    public static final String SERVER_PERFORMANCE_TMPS =
            "TMPS (Timeseries Measurements per Second)";
    public static final String SERVER_PERFORMANCE_TSC_SKIPPED_MEASUREMENTS_PER_SEC =
            "Skipped outdated Timeseries Measurements per Second";
    public static final String SERVER_PERFORMANCE_PUREPATH_LENGTH =
            "PurePath Length";
    public static final String SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL =
            "Completed PurePaths per Interval";
    /**
     * Unlike DTD_SERVER_SKIPPED_EVENTS_PER_INTERVAL, whose value is just "Skipped Events", these
     * two state "per Interval" in the value.
     */
    public static final String SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL =
            "Skipped Events per Interval";
    public static final String SERVER_PERFORMANCE_SKIPPED_PATHS_INTERVAL =
            "Skipped PurePaths per Interval";
    public static final String SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE =
            "Send Buffer Queue Used Size";
    public static final String SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE =
            "Send Buffer Queue Committed Size";

    /**
     * Deprecated, like the two others in this interface; the compiler warns on use, but the value
     * is unchanged.
     */
    @Deprecated
    public static final String SERVER_PERFORMANCE_INSTRUMENTATION_OVERHEAD =
            "Estimated CPU-Overhead";

    public static final String SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT =
            "Bytes Read from Agent";

    /**
     * The run duration for the auto sensor is declared apart from the other auto-sensor names
     * above; it is a plain constant like them.
     */
    public static final String SERVER_PERFORMANCE_TRANSACTION_SAMPLING_TIME =
            "Auto Sensor Run Duration";

    /**
     * Hit ratios for four string caches; each value names its cache kind in parentheses after the
     * shared "String Cache Hit Ratio" text.
     */
    public static final String SERVER_PERFORMANCE_JDBCADO_STRINGCACHE_HITRATIO =
            "String Cache Hit Ratio (JDBC/ADO.NET SQL Statements)";
    public static final String SERVER_PERFORMANCE_LOGMESSAGE_STRINGCACHE_HITRATIO =
            "String Cache Hit Ratio (Log Messages)";
    public static final String SERVER_PERFORMANCE_LOGGERNAME_STRINGCACHE_HITRATIO =
            "String Cache Hit Ratio (Logger Names)";
    public static final String SERVER_PERFORMANCE_WEBREQUEST_STRINGCACHE_HITRATIO =
            "String Cache Hit Ratio (Web Request)";

    /**
     * These record names split records into those for a live path, a stored path and no path, plus
     * one name for failed lookups in a stored session; all five values share the same prefix.
     */
    public static final String DCRUM_DATA_RECORDS =
            "DC-RUM Records";
    public static final String DCRUM_DATA_RECORDS_LIVE_PP =
            "DC-RUM Records for live PurePath";
    public static final String DCRUM_DATA_RECORDS_STORED_PP =
            "DC-RUM Records for stored PurePath";
    public static final String DCRUM_DATA_RECORDS_WITHOUT_PP =
            "DC-RUM Records without PurePath";
    public static final String DCRUM_DATA_STORED_PP_LOOKUP_FAILED =
            "DC-RUM Failed PurePath lookup in Stored Session";

    public static final String SERVER_RECENT_PP_CACHE_SIZE =
            "Recently stored PurePath cache size";

    /**
     * Three values starting with "Mainframe - ": a transaction name for the CICS_ constant, and a
     * transaction name and an application name for the IMS_ constants.
     */
    public static final String CICS_METRIC_TRANSACTION = "Mainframe - CICS Transaction";
    public static final String IMS_METRIC_TRANSACTION = "Mainframe - IMS Transaction";
    public static final String IMS_METRIC_APPLICATION = "Mainframe - IMS Application";

    /**
     * "Custom Business Transaction Value" is distinct from BTT_METRIC_VALUE's bare "Value".
     */
    public static final String BT_VALUE_METRIC = "Custom Business Transaction Value";

	/**
	 * Tab indentation has no effect on the constants. Correlation queues get a size name and a
	 * saturation name, the same pairing used for the analyzer and storage queues above.
	 */
	public static final String DTD_SERVER_CORRELATION_QUEUESIZES =
			"Size of Correlation-Queues";
	public static final String DTD_SERVER_CORRELATION_QUEUESATURATION =
			"Saturation of Correlation-Queues";

	/**
	 * The AnalysisCache names cover size, oldest-entry age, hits, misses and access time, then
	 * size per analyzer configuration and read and skip times per profile; OLDEST_ENTRY_AGE reads
	 * only "AnalysisCache Age".
	 */
	public static final String DTD_SERVER_ANALYSISCACHE_SIZE =
			"AnalysisCache Size";

	public static final String DTD_SERVER_ANALYSISCACHE_OLDEST_ENTRY_AGE =
			"AnalysisCache Age";

	public static final String DTD_SERVER_ANALYSISCACHE_HITS =
			"AnalysisCache Hits";

	public static final String DTD_SERVER_ANALYSISCACHE_MISSES =
			"AnalysisCache Misses";

	public static final String DTD_SERVER_ANALYSISCACHE_ACCESS_TIME =
			"AnalysisCache Access Time";

	public static final String DTD_SERVER_ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION =
			"AnalysisCache Size by Analyzer Configuration";

	public static final String DTD_SERVER_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE =
			"AnalysisCache session read time by SystemProfile";

	public static final String DTD_SERVER_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE =
			"AnalysisCache session skip time by SystemProfile";

	/**
	 * Frontend and backend each get queue saturation, queue weight and executor queue size, with
	 * the side given in parentheses at the end of the value.
	 */
	public static final String DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_SATURATION =
			"AnalysisCache Queue Saturation (Frontend)";

	public static final String DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_WEIGHT =
			"AnalysisCache Queue Weight (Frontend)";

	public static final String DTD_SERVER_ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE =
			"AnalysisCache Executor Queue Size (Frontend)";

	public static final String DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_SATURATION =
			"AnalysisCache Queue Saturation (Backend)";

	public static final String DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_WEIGHT =
			"AnalysisCache Queue Weight (Backend)";

	public static final String DTD_SERVER_ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE =
			"AnalysisCache Executor Queue Size (Backend)";

	/**
	 * The stream-queue names mirror the cache-queue ones, with a different subject word in the
	 * text and "Skipped Items" in place of the executor queue size.
	 */
	public static final String DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SATURATION =
			"PureLytics Stream Queue Saturation (Frontend)";

	public static final String DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_WEIGHT =
			"PureLytics Stream Queue Weight (Frontend)";

	public static final String DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SKIPPED_ITEMS =
			"PureLytics Stream Queue Skipped Items (Frontend)";

	public static final String DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SATURATION =
			"PureLytics Stream Queue Saturation (Backend)";

	public static final String DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_WEIGHT =
			"PureLytics Stream Queue Weight (Backend)";

	public static final String DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SKIPPED_ITEMS =
			"PureLytics Stream Queue Skipped Items (Backend)";

	/**
	 * Unlike the rest of the interface, these values are single camel-case words without spaces,
	 * so a spaced spelling of the same words is a different string and fails an equality test.
	 */
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_BACKEND =
			"ElasticsearchConnectorNumberOfRequestsBackend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_BACKEND =
			"ElasticsearchConnectorMaxRequestSizeBackend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_BACKEND =
			"ElasticsearchConnectorMaxRequestDurationBackend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_ERRORS_BACKEND =
			"ElasticsearchConnectorErrorsBackend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_BACKEND =
			"ElasticsearchConnectorQueueSizeBackend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_BACKEND =
			"ElasticsearchConnectorSkippedItemsBackend";

	/**
	 * Frontend versions of the six backend names above, differing only in the final word.
	 */
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_FRONTEND =
			"ElasticsearchConnectorNumberOfRequestsFrontend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_FRONTEND =
			"ElasticsearchConnectorMaxRequestSizeFrontend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_FRONTEND =
			"ElasticsearchConnectorMaxRequestDurationFrontend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_ERRORS_FRONTEND =
			"ElasticsearchConnectorErrorsFrontend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_FRONTEND =
			"ElasticsearchConnectorQueueSizeFrontend";

	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_FRONTEND =
			"ElasticsearchConnectorSkippedItemsFrontend";

    /**
     * The DB_ORACLE_ values are plain, partly lower-case phrases; "physical read total bytes" and
     * the session counts begin in lower case, which a case-sensitive comparison must match.
     */
    public static final String DB_ORACLE_USER_CALLS_COUNT =
            "User calls count";
    public static final String DB_ORACLE_FOREGROUND_CPU_USAGE =
            "Foreground CPU usage";
    public static final String DB_ORACLE_BACKGROUND_CPU_USAGE =
            "Background CPU usage";
    public static final String DB_ORACLE_CPU_IDLE =
            "CPU idle";
    /**
     * "Non DB CPU usage" is also the value of DB_SQLSERVER_CPU_OTHER_PROCESSES, and the two are
     * the same interned String.
     */
    public static final String DB_ORACLE_CPU_OTHER_PROCESSES =
            "Non DB CPU usage";
    public static final String DB_ORACLE_TIMESPENT_SQL_EXEC_TIME =
            "Sql execute time";
    public static final String DB_ORACLE_TIMESPENT_PLSQL_EXEC_TIME =
            "PL/SQL execute elapsed time";
    public static final String DB_ORACLE_TIMESPENT_CONNECTION_MANAGEMENT_TIME =
            "Connection management";
    public static final String DB_ORACLE_TIMESPENT_SQL_PARSE_TIME =
            "SQL parse time";
    public static final String DB_ORACLE_TIMESPENT_OTHER =
            "Time spent on other activities";
    public static final String DB_ORACLE_PHYSICAL_READ_BYTES =
            "physical read total bytes";
    public static final String DB_ORACLE_PHYSICAL_WRITE_BYTES =
            "physical write total bytes";
    public static final String DB_ORACLE_SESSION_COUNT_ACTIVE =
            "active session count";
    public static final String DB_ORACLE_SESSION_COUNT_ALL =
            "all sessions count";
    /**
     * "Total wait time per sec" is shared by the DB_ORACLE_, DB_SQLSERVER_ and DB_MYSQL_ wait-time
     * constants, so the value does not carry the database kind.
     */
    public static final String DB_ORACLE_TOTAL_WAIT_TIME_PER_SEC =
            "Total wait time per sec";
    /**
     * Connected and configured node counts are two names; nothing here compares them.
     */
    public static final String DB_ORACLE_CLUSTER_CONNECTED_NODES =
            "Connected Nodes";
    public static final String DB_ORACLE_CLUSTER_CONFIGURED_NODES =
            "Configured Nodes";
    /**
     * DB_SQLSERVER_USER_CALLS_COUNT reads "Batch requests per second", so its value does not
     * follow the constant name, unlike the DB_ORACLE_ user-calls name.
     */
    public static final String DB_SQLSERVER_USER_CALLS_COUNT =
            "Batch requests per second";
    public static final String DB_SQLSERVER_CPU_USAGE =
            "Db CPU usage";
    public static final String DB_SQLSERVER_CPU_IDLE =
            "Db CPU idle";
    public static final String DB_SQLSERVER_CPU_OTHER_PROCESSES =
            "Non DB CPU usage";
    public static final String DB_SQLSERVER_DISK_BYTES_READ =
            "Number of bytes read issued per second  on the files";
    public static final String DB_SQLSERVER_DISK_BYTES_WRITTEN =
            "Number of bytes written per second issued on the files";
    /**
     * "running session count" differs from the DB_ORACLE_ "active session count", while the
     * all-sessions value equals DB_ORACLE_SESSION_COUNT_ALL.
     */
    public static final String DB_SQLSERVER_SESSION_COUNT_RUNNING =
            "running session count";
    public static final String DB_SQLSERVER_SESSION_COUNT_ALL =
            "all sessions count";
    public static final String DB_SQLSERVER_SQL_COMPILATIONS_PER_SEC =
            "SQL Compilations per sec";
    public static final String DB_SQLSERVER_SQL_RECOMPILATIONS_PER_SEC =
            "SQL Re-Compilations per sec";
    public static final String DB_SQLSERVER_TOTAL_WAIT_TIME_PER_SEC =
            "Total wait time per sec";
    /**
     * The blocked-process, lock-wait and deadlock names carry "General Statistics - " or "Locks -
     * " prefixes, and the units "(ms)" and "/sec" are written into the text.
     */
    public static final String DB_SQLSERVER_GENERAL_STATS_PROCESSES_BLOCKED =
            "General Statistics - Processes Blocked";
    public static final String DB_SQLSERVER_LOCKS_LOCK_WAIT_TIME =
            "Locks - Lock Wait Time (ms)";
    public static final String DB_SQLSERVER_LOCKS_DEADLOCKS_PER_SEC =
            "Locks - Number of Deadlocks/sec";
    /**
     * The capitalized "Active session count" and "All session count" differ from the lower-case
     * DB_ORACLE_ values, and "All session count" also drops the plural "sessions", so none of
     * these equal each other.
     */
    public static final String DB_MYSQL_SESSION_COUNT_ACTIVE =
            "Active session count";
    public static final String DB_MYSQL_SESSION_COUNT_ALL =
            "All session count";
    public static final String DB_MYSQL_FILES_READ_BYTES =
            "Bytes read from files";
    public static final String DB_MYSQL_FILES_WRITE_BYTES =
            "Bytes written to files";
    public static final String DB_MYSQL_TOTAL_WAIT_TIME_PER_SEC =
            "Total wait time per sec";
    /**
     * The query throughput names are all per second, split into total queries, selects, inserts,
     * updates and deletes.
     */
    public static final String DB_MYSQL_EXECUTED_QUERIES =
            "Executed queries per second";
    public static final String DB_MYSQL_EXECUTED_SELECTS =
            "Selects per second";
    public static final String DB_MYSQL_EXECUTED_INSERTS =
            "Inserts per second";
    public static final String DB_MYSQL_EXECUTED_UPDATES =
            "Updates per second";
    public static final String DB_MYSQL_EXECUTED_DELETES =
            "Deletes per second";
    public static final String DB_MYSQL_TABLE_CACHE_HIT_RATE =
            "Table cache hit rate";
    /**
     * Each query-cache value begins with "QCache".
     */
    public static final String DB_MYSQL_QCACHE_HITS =
            "QCache hits";
    public static final String DB_MYSQL_QCACHE_QUERIES_IN_CACHE =
            "QCache queries in cache";
    public static final String DB_MYSQL_QCACHE_LOW_MEM_PRUNES =
            "QCache low memory prunes";

    /**
     * Builds lookup maps from merged pattern names to enum constants.
     */
    class Helper {
        /**
         * Builds a read-only map from a key, made by TextUtils.merge from pattern and a constant's
         * name(), to each constant of enumClass. The method is private, yet the field initializers
         * of MetricIdentifiers can call it, because private members of a nested class are
         * accessible anywhere inside the top-level type; code outside this interface can reach
         * Helper, which is implicitly public and static, but not this method. For an enum with
         * three constants, it makes three merge calls and returns three entries, or fewer if two
         * keys coincide.
         */
        private static <E extends Enum<E>> Map<String, E> enumsByMergedName(
                String pattern, Class<E> enumClass) {
            // A fresh local HashMap; only the returned unmodifiable view refers to it after
            // return, so no caller can add to it.
            Map<String, E> map = new HashMap<String, E>();

            // EnumSet.allOf visits constants in declaration order. If two constants produce the
            // same key, put replaces the earlier value, so the map keeps the later-declared
            // constant. An enum with no constants yields an empty map.
            for (E e : EnumSet.allOf(enumClass)) {
                // The name() string is wrapped in a one-element Object array and passed to merge;
                // at both call sites, the pattern's "{0}" is its only placeholder.
                map.put(TextUtils.merge(pattern, new Object[]{e.name()}), e);
            }

            // Wrapping in Collections.unmodifiableMap makes put, remove or clear on the result
            // throw UnsupportedOperationException, while get on a missing key returns null.
            return Collections.unmodifiableMap(map);
        }
    }
}
