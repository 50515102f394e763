/*
 * Gives each metric a display name: every field is a String constant copied from a like-named
 * static field of Messages. No import is declared, so Messages is a type in this same package.
 * Nothing here computes or formats text; the value of each constant is whatever its Messages field
 * holds when this interface is initialized. The constants come in blocks: server self-monitoring,
 * frontend, repository, collector and job center, agent-side performance, process and host
 * figures, per-technology measures, end-user and mobile figures, analysis pipeline and connectors,
 * and database figures. Any class can read them through the interface name or by implementing the
 * interface.
 */
package com.dynatrace.diagnostics.core.realtime;

/**
 * Reading any field that is not a compile-time constant initializes the whole interface, which
 * runs every initializer below in textual order. No initializer reads another field of this
 * interface, so reordering the declarations changes no value. Each field is final, so a value
 * assigned to a Messages field after initialization is never seen here, and a Messages field that
 * is still null at that moment leaves its constant null for good. The public, static and final
 * modifiers are implied for interface fields, so dropping them would change nothing.
 */
public interface MetricDisplayNames {
	/**
	 * Fields prefixed DTD_SERVER read keys that mostly drop that prefix: this one reads
	 * MetricDisplayNames_SERVER_SKIPPED_EVENTS_PER_INTERVAL. When tracing a displayed text back to
	 * its field, search for the Messages key as written on the right-hand side, not for the field
	 * name. A new constant must name an existing Messages field, or the interface fails to
	 * compile.
	 */
	public static final String DTD_SERVER_SKIPPED_EVENTS_PER_INTERVAL = Messages.MetricDisplayNames_SERVER_SKIPPED_EVENTS_PER_INTERVAL;
	public static final String DTD_SERVER_SERVERSIDE_SKIPPED_EVENTS_PER_INTERVAL = Messages.MetricDisplayNames_SERVERSIDE_SKIPPED_EVENTS_PER_INTERVAL;
	/**
	 * Reads the key ending in PUREPATH_LENGTH_SERVER, with SERVER at the end rather than the
	 * front. The key order differs from the field name, so a search for the field's word order
	 * will not find it.
	 */
	public static final String DTD_SERVER_PUREPATH_LENGTH = Messages.MetricDisplayNames_PUREPATH_LENGTH_SERVER;
	/**
	 * Reads a key with no SERVER part, MetricDisplayNames_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL.
	 * This is unlike the skipped-events neighbours, whose keys do contain SERVER.
	 */
	public static final String DTD_SERVER_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL = Messages.MetricDisplayNames_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL;
	public static final String DTD_SERVER_TRANSACTIONS_PER_SECOND = Messages.MetricDisplayNames_SERVER_TRANSACTIONS_PER_SECOND;
	/**
	 * Reads a separate key with the RTA suffix, so this text and the one above can be changed
	 * independently. They hold equal strings only if Messages gives both keys the same value.
	 */
	public static final String DTD_SERVER_TRANSACTIONS_PER_SECOND_RTA = Messages.MetricDisplayNames_SERVER_TRANSACTIONS_PER_SECOND_RTA;
	/**
	 * These four constants are labels for length ranges: below 10, 10 to below 100, 100 to below
	 * 1000, and 1000 and above. They carry only the texts; nothing in this interface decides which
	 * range a given length falls in.
	 */
	public static final String DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_LESS_THAN_10 = Messages.MetricDisplayNames_SERVER_PERCENTAGE_PUREPATH_LENGTH_LESS_THAN_10;
	public static final String DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_10_LESS_THAN_100 = Messages.MetricDisplayNames_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_10_LESS_THAN_100;
	public static final String DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_100_LESS_THAN_1000 = Messages.MetricDisplayNames_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_100_LESS_THAN_1000;
	public static final String DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_1000 = Messages.MetricDisplayNames_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_1000;
	/**
	 * Unlike most server fields, this key keeps the DTD_SERVER part,
	 * MetricDisplayNames_DTD_SERVER_NONLINKABLE_ROOTPATHS. The same holds for the baseline block
	 * further down.
	 */
	public static final String DTD_SERVER_NONLINKABLE_ROOTPATHS = Messages.MetricDisplayNames_DTD_SERVER_NONLINKABLE_ROOTPATHS;
	/**
	 * The annotation makes the compiler warn at every use of DTD_SERVER_MPS. The field is still
	 * initialized from Messages.MetricDisplayNames_SERVER_MPS, so existing readers keep getting a
	 * value.
	 */
	@Deprecated
	public static final String DTD_SERVER_MPS = Messages.MetricDisplayNames_SERVER_MPS;
	/**
	 * The two memory-space fields read keys ending in PERM_GEN_MAX and PERM_GEN_USED, without
	 * SPACE. The field names are longer than the keys they read.
	 */
	public static final String DTD_SERVER_PERM_GEN_SPACE_MAX = Messages.MetricDisplayNames_SERVER_PERM_GEN_MAX;
	public static final String DTD_SERVER_PERM_GEN_SPACE_USED = Messages.MetricDisplayNames_SERVER_PERM_GEN_USED;
	/**
	 * This key is shared with METRIC_SUSPENSION_COUNT further down, so both fields hold the same
	 * String. An equals test cannot tell the two metrics apart by display name.
	 */
	public static final String DTD_SERVER_SUSPENSION_COUNT = Messages.MetricDisplayNames_SERVER_SUSPENSION_COUNT;
	/**
	 * This key is shared with METRIC_SUSPENSION_TIME further down, so the same caveat applies as
	 * for the count above. Changing the Messages value renames both metrics at once.
	 */
	public static final String DTD_SERVER_SUSPENSION_TIME = Messages.MetricDisplayNames_SERVER_SUSPENSION_TIME;
	/**
	 * Garbage-collection constants come in count and time pairs: an overall pair, a major pair and
	 * a minor pair. Each reads its own key, so renaming one label leaves the others unchanged.
	 */
	public static final String DTD_SERVER_GC_ACTIVATIONS = Messages.MetricDisplayNames_SERVER_GC_ACTIVATIONS;
	public static final String DTD_SERVER_GC_TIME = Messages.MetricDisplayNames_SERVER_GC_TIME;
	/**
	 * Reads the key ending GC_ACTIVATION_MAJOR, singular. Its minor counterpart reads
	 * GC_ACTIVATIONS_MINOR, plural, so the two keys must be copied exactly as written.
	 */
	public static final String DTD_SERVER_GC_ACTIVATIONS_MAJOR = Messages.MetricDisplayNames_SERVER_GC_ACTIVATION_MAJOR;
	public static final String DTD_SERVER_GC_TIME_MAJOR = Messages.MetricDisplayNames_SERVER_GC_TIME_MAJOR;
	public static final String DTD_SERVER_GC_ACTIVATIONS_MINOR = Messages.MetricDisplayNames_SERVER_GC_ACTIVATIONS_MINOR;
	public static final String DTD_SERVER_GC_TIME_MINOR = Messages.MetricDisplayNames_SERVER_GC_TIME_MINOR;
	/**
	 * Reads the key ending in AVG_GC_TIME_MAJOR, which holds the average major collection time
	 * label.
	 */
	public static final String DTD_SERVER_AVG_GC_TIME_MAJOR = Messages.MetricDisplayNames_SERVER_AVG_GC_TIME_MAJOR;
	/**
	 * Despite MAJOR in the field name, this reads
	 * MetricDisplayNames_SERVER_AVG_GC_TIME_PER_INTERVAL, whose key has no MAJOR. The field name
	 * is not a reliable guide to the key.
	 */
	public static final String DTD_SERVER_AVG_GC_TIME_MAJOR_PER_INTERVAL = Messages.MetricDisplayNames_SERVER_AVG_GC_TIME_PER_INTERVAL;
	/**
	 * The pool name and pool utilization labels come as a pair of separate keys. A caller needs
	 * both to label the size and the share of a pool.
	 */
	public static final String DTD_SERVER_MEMORY_POOL = Messages.MetricDisplayNames_SERVER_MEMORY_POOL;
	public static final String DTD_SERVER_MEMORY_POOL_UTILIZATION = Messages.MetricDisplayNames_SERVER_MEMORY_POOL_UTILIZATION;
	/**
	 * The baseline block keeps the DTD_SERVER part in its keys, MetricDisplayNames_DTD_SERVER_...,
	 * which differs from the older server keys above. New keys in this block follow the same
	 * pattern only if Messages declares them that way.
	 */
	public static final String DTD_SERVER_BASELINE_UPDATE_TIME = Messages.MetricDisplayNames_DTD_SERVER_BASELINE_UPDATE_TIME;
	public static final String DTD_SERVER_RTBASELINE_UPDATE_TIME = Messages.MetricDisplayNames_DTD_SERVER_RTBASELINE_UPDATE_TIME;
	public static final String DTD_SERVER_LOADBASELINE_UPDATE_TIME = Messages.MetricDisplayNames_DTD_SERVER_LOADBASELINE_UPDATE_TIME;
	public static final String DTD_SERVER_ERRORBASELINE_UPDATE_TIME = Messages.MetricDisplayNames_DTD_SERVER_ERRORBASELINE_UPDATE_TIME;
	/**
	 * The buffer-size and update-count labels sit among the timing labels but read their own keys.
	 * No value depends on its position in the block.
	 */
	public static final String DTD_SERVER_BASELINESBUFFER_SIZE = Messages.MetricDisplayNames_DTD_SERVER_BASELINESBUFFER_SIZE;
	public static final String DTD_SERVER_NR_OF_UPDATES_BSUMIS_PER_INTERVAL = Messages.MetricDisplayNames_DTD_SERVER_NR_OF_UPDATES_BSUMIS_PER_INTERVAL;
	/**
	 * The retest, processed-measurement and delayed-processing labels continue the
	 * DTD_SERVER-prefixed key pattern.
	 */
	public static final String DTD_SERVER_RETEST_MEASUREMENTS_TIME = Messages.MetricDisplayNames_DTD_SERVER_RETEST_MEASUREMENTS_TIME;
	public static final String DTD_SERVER_NR_IM_PROCESSED_MSMNTS = Messages.MetricDisplayNames_DTD_SERVER_NR_IM_PROCESSED_MSMNTS;
	public static final String DTD_SERVER_PROCESS_DELAYED_TIME = Messages.MetricDisplayNames_DTD_SERVER_PROCESS_DELAYED_TIME;
	/**
	 * Reads the key for the delayed-queue statistics label, the last key of the
	 * DTD_SERVER-prefixed run.
	 */
	public static final String DTD_SERVER_BASELINE_DELAYED_QUEUE_STATS = Messages.MetricDisplayNames_DTD_SERVER_BASELINE_DELAYED_QUEUE_STATS;
	/**
	 * The operating-system figures for the server process come next: virtual memory, free physical
	 * memory and process CPU. The keys drop the DTD_ part.
	 */
	public static final String DTD_SERVER_COMMITTED_VIRTUAL_MEMORY_SIZE = Messages.MetricDisplayNames_SERVER_COMMITTED_VIRTUAL_MEMORY_SIZE;
	public static final String DTD_SERVER_FREE_PHYSICAL_MEMORY_SIZE = Messages.MetricDisplayNames_SERVER_FREE_PHYSICAL_MEMORY_SIZE;
	public static final String DTD_SERVER_PROCESS_CPU_UTILIZATION = Messages.MetricDisplayNames_SERVER_PROCESS_CPU_UTILIZATION;
	/**
	 * The three HEAP fields read keys without HEAP, MetricDisplayNames_SERVER_MEMORY_USED,
	 * _COMMITTED and _UTILIZATION. Searching Messages for HEAP will not find them.
	 */
	public static final String DTD_SERVER_HEAP_MEMORY_USED = Messages.MetricDisplayNames_SERVER_MEMORY_USED;
	public static final String DTD_SERVER_HEAP_MEMORY_COMMITTED = Messages.MetricDisplayNames_SERVER_MEMORY_COMMITTED;
	public static final String DTD_SERVER_HEAP_MEMORY_UTILIZATION = Messages.MetricDisplayNames_SERVER_MEMORY_UTILIZATION;
	/**
	 * The exec-path labels read keys spelled EXECPATH as one word, while the field names use
	 * EXEC_PATH.
	 */
	public static final String DTD_SERVER_EXEC_PATH_BUFFER_SIZE = Messages.MetricDisplayNames_SERVER_EXECPATH_BUFFER_SIZE;
	public static final String DTD_SERVER_EXEC_PATH_BUFFER_NODE_COUNT = Messages.MetricDisplayNames_SERVER_EXECPATH_BUFFER_NODE_COUNT;
	/**
	 * The communication labels cover skipped exec paths, transported bytes and the compression
	 * rate, with free disk space placed between them. Each reads a distinct SERVER_ key.
	 */
	public static final String DTD_SERVER_COMMUNICATION_SKIPPED_EXECPATHS = Messages.MetricDisplayNames_SERVER_COMMUNICATION_SKIPPED_EXECPATHS;
	public static final String DTD_SERVER_FREE_DISKSPACE = Messages.MetricDisplayNames_SERVER_FREE_DISKSPACE;
	public static final String DTD_SERVER_COMMUNICATION_BYTES_TRANSPORTED = Messages.MetricDisplayNames_SERVER_COMMUNICATION_BYTES_TRANSPORTED;
	public static final String DTD_SERVER_COMMUNICATION_COMPRESSIONRATE = Messages.MetricDisplayNames_SERVER_COMMUNICATION_COMPRESSIONRATE;
	/**
	 * The counts of collectors, collector requests, clients and client requests each read their
	 * own key. The field NUMBER_COLLECTORS reads the key SERVER_NUMBER_OF_COLLECTORS, with OF
	 * inserted.
	 */
	public static final String DTD_SERVER_NUMBER_COLLECTORS = Messages.MetricDisplayNames_SERVER_NUMBER_OF_COLLECTORS;
	public static final String DTD_SERVER_NUMBER_COLLECTOR_REQUESTS = Messages.MetricDisplayNames_SERVER_NUMBER_COLLECTOR_REQUESTS;
	public static final String DTD_SERVER_NUMBER_CLIENTS = Messages.MetricDisplayNames_SERVER_NUMBER_CLIENTS;
	public static final String DTD_SERVER_NUMBER_CLIENT_REQUESTS = Messages.MetricDisplayNames_SERVER_NUMBER_CLIENT_REQUESTS;
	public static final String DTD_SERVER_CLIENT_NUMBER_BROADCAST_REQUESTS = Messages.MetricDisplayNames_SERVER_CLIENT_NUMBER_BROADCAST_REQUESTS;
	/**
	 * Reads MetricDisplayNames_SERVER_FRONTENDLINK_BROADCASTS, a key far shorter than the field
	 * name. Search Messages for that exact key.
	 */
	public static final String DTD_SERVER_FRONTEND_LINK_NUMBER_BROADCAST_REQUESTS = Messages.MetricDisplayNames_SERVER_FRONTENDLINK_BROADCASTS;
	/**
	 * The counts of connected agents, connected .NET agents and licensed agents are separate keys,
	 * so the three labels can differ freely.
	 */
	public static final String DTD_SERVER_CONNECTED_AGENTS = Messages.MetricDisplayNames_SERVER_CONNECTED_AGENTS;
	public static final String DTD_SERVER_CONNECTED_DOTNET_AGENTS = Messages.MetricDisplayNames_SERVER_CONNECTED_DOTNET_AGENTS;
	public static final String DTD_SERVER_LICENSED_AGENTS = Messages.MetricDisplayNames_SERVER_LICENSED_AGENTS;
	/**
	 * The label for all connections and the label for analysis-server connections read two keys,
	 * each with its own text.
	 */
	public static final String DTD_SERVER_CONNECTIONS = Messages.MetricDisplayNames_SERVER_CONNECTIONS;
	public static final String DTD_SERVER_ANALYSIS_SERVER_CONNECTIONS = Messages.MetricDisplayNames_SERVER_ANALYSIS_SERVER_CONNECTIONS;
	/**
	 * The field is named as a pattern but reads the key
	 * MetricDisplayNames_PREFIX_SERVER_AGENT_HOURS. Its companion METRIC_PATTERN_AGENT_HOURS
	 * further down reads a different key, MetricDisplayNames_AGENT_HOURS.
	 */
	public static final String DTD_PATTERN_SERVER_AGENT_HOURS = Messages.MetricDisplayNames_PREFIX_SERVER_AGENT_HOURS;
	/**
	 * The key order is swapped against the field name: DTD_SERVER_AGENT_HOURS_USED reads
	 * SERVER_USED_AGENT_HOURS, and the next field reads SERVER_AVAILABLE_AGENT_HOURS.
	 */
	public static final String DTD_SERVER_AGENT_HOURS_USED = Messages.MetricDisplayNames_SERVER_USED_AGENT_HOURS;
	public static final String DTD_SERVER_AGENT_HOURS_AVAILABLE = Messages.MetricDisplayNames_SERVER_AVAILABLE_AGENT_HOURS;
	/**
	 * The session labels come in count and size pairs, first for all sessions and then for locked
	 * sessions. That makes four distinct keys.
	 */
	public static final String DTD_SERVER_NUMBER_OF_SESSIONS = Messages.MetricDisplayNames_SERVER_NUMBER_OF_SESSIONS;
	public static final String DTD_SERVER_TOTAL_SESSION_SIZE = Messages.MetricDisplayNames_SERVER_TOTAL_SESSION_SIZE;
	public static final String DTD_SERVER_NUMBER_OF_LOCKED_SESSIONS = Messages.MetricDisplayNames_SERVER_NUMBER_OF_LOCKED_SESSIONS;
	public static final String DTD_SERVER_TOTAL_LOCKED_SESSION_SIZE = Messages.MetricDisplayNames_SERVER_TOTAL_LOCKED_SESSION_SIZE;
	/**
	 * The path-analysis labels follow: analyzed paths, post-processing time, analysis time and
	 * skipped paths. The two time fields read keys shaped as TIME_TO_POST_PROCESS_PURE_PATH and
	 * TIME_TO_ANALYZE_PURE_PATH, with PURE_PATH split into two words.
	 */
	public static final String DTD_SERVER_ANALYZED_PATHS_PER_INTERVAL = Messages.MetricDisplayNames_SERVER_ANALYZED_PATHS_PER_INTERVAL;
	public static final String DTD_SERVER_POST_PROCESS_PATH_TIME = Messages.MetricDisplayNames_TIME_TO_POST_PROCESS_PURE_PATH;
	public static final String DTD_SERVER_ANALYZE_PATH_TIME = Messages.MetricDisplayNames_TIME_TO_ANALYZE_PURE_PATH;
	public static final String DTD_SERVER_SKIPPED_NOT_ANALYZED_PATHS_PER_INTERVAL = Messages.MetricDisplayNames_SERVER_SKIPPED_NOT_ANALYZED_PATHS_PER_INTERVAL;
	/**
	 * Reads the mixed-case key MetricDisplayNames_SkippedAlienPaths, unlike the upper-case keys
	 * around it. A case-sensitive search has to match this spelling.
	 */
	public static final String DTD_SERVER_SKIPPED_ALIEN_PATHS_PER_INTERVAL = Messages.MetricDisplayNames_SkippedAlienPaths;
	/**
	 * The analyzer thread counts and queue figures come in size and saturation pairs for the
	 * real-time analyzer, plus a size label for the cyclic event queue.
	 */
	public static final String DTD_SERVER_NUM_REALTIMEANALYZER_THREADS = Messages.MetricDisplayNames_SERVER_NUM_REALTIME_ANALYZER_THREADS;
	public static final String DTD_SERVER_NUM_CYCLIC_EVENT_ANALYZER_THREADS = Messages.MetricDisplayNames_SERVER_NUM_CYCLIC_EVENT_ANALYZER_THREADS;
	public static final String DTD_SERVER_REALTIMEANALYZER_QUEUE_SIZE = Messages.MetricDisplayNames_SERVER_REALTIMEANALYZER_QUEUE_SIZE;
	public static final String DTD_SERVER_REALTIMEANALYZER_QUEUE_SATURATION = Messages.MetricDisplayNames_SERVER_REALTIMEANALYZER_QUEUE_SATURATION;
	public static final String DTD_SERVER_CYCLIC_EVENT_QUEUE_SIZE = Messages.MetricDisplayNames_SERVER_CYCLIC_EVENT_QUEUE_SIZE;
	/**
	 * The storage labels count stored paths, unstored paths and unstored visits, then give size
	 * and saturation for the storage queue and the visit queue. The visit-queue pair is declared
	 * with saturation before size, the reverse of the path-queue pair; the order does not matter
	 * to any value.
	 */
	public static final String DTD_SERVER_STORED_PATHS_PER_INTERVAL = Messages.MetricDisplayNames_SERVER_STORED_PATHS_PER_INTERVAL;
	public static final String DTD_SERVER_NOT_STORED_PATHS_PER_INTERVAL = Messages.MetricDisplayNames_SERVER_NOT_STORED_PATHS_PER_INTERVAL;
	public static final String DTD_SERVER_NOT_STORED_VISITS_PER_INTERVAL = Messages.MetricDisplayNames_SERVER_NOT_STORED_VISITS_PER_INTERVAL;
	public static final String DTD_SERVER_STORAGE_QUEUE_SIZE = Messages.MetricDisplayNames_SERVER_STORAGE_QUEUE_SIZE;
	public static final String DTD_SERVER_STORAGE_QUEUE_SATURATION = Messages.MetricDisplayNames_SERVER_STORAGE_QUEUE_SATURATION;
	public static final String DTD_SERVER_STORAGE_VISIT_QUEUE_SATURATION = Messages.MetricDisplayNames_SERVER_STORAGE_VISIT_QUEUE_SATURATION;
	public static final String DTD_SERVER_STORAGE_VISIT_QUEUE_SIZE = Messages.MetricDisplayNames_SERVER_STORAGE_VISIT_QUEUE_SIZE;
	/**
	 * The buffer-size labels for time series and percentiles, followed by the path-based and
	 * not-path-based time-series labels.
	 */
	public static final String DTD_SERVER_TIMESERIES_BUFFER_SIZE = Messages.MetricDisplayNames_SERVER_TIMESERIES_BUFFER_SIZE;
	public static final String DTD_SERVER_PERCENTILES_BUFFER_SIZE = Messages.MetricDisplayNames_SERVER_PERCENTILES_BUFFER_SIZE;
	public static final String DTD_SERVER_TIMESERIES_PATH_BASED = Messages.MetricDisplayNames_SERVER_TIMESERIES_PATH_BASED;
	public static final String DTD_SERVER_TIMESERIES_NOT_PATH_BASED = Messages.MetricDisplayNames_SERVER_TIMESERIES_NOT_PATH_BASED;
	/**
	 * Reads the key spelled SERVER_INCIDIENTS_PER_INTERVAL, which differs from the field name.
	 * Search Messages with the key as written.
	 */
	public static final String DTD_SERVER_CREATED_INCIDENTS_PER_INTERVAL = Messages.MetricDisplayNames_SERVER_INCIDIENTS_PER_INTERVAL;
	public static final String DTD_SERVER_GLOBAL_AGENT_TIME = Messages.MetricDisplayNames_SERVER_GLOBAL_AGENT_TIME;
	/**
	 * The UEM server counters follow: enqueued events, active sessions, actions and requests, then
	 * processed and linked or unlinked items. The mobile counterparts of several of these appear
	 * much further down, from DTD_SERVER_UEM_NUM_ENQUEUED_MOBILE_EVENTS on.
	 */
	public static final String DTD_SERVER_UEM_NUM_ENQUEUED_EVENTS = Messages.MetricDisplayNames_SERVER_UEM_NUM_ENQUEUED_EVENTS;
	public static final String DTD_SERVER_UEM_NUM_ACTIVE_SESSIONS = Messages.MetricDisplayNames_SERVER_UEM_NUM_ACTIVE_SESSIONS;
	public static final String DTD_SERVER_UEM_NUM_ACTIVE_ACTIONS = Messages.MetricDisplayNames_SERVER_UEM_NUM_ACTIVE_ACTIONS;
	/**
	 * Named ACTIVE_REQUESTS but reads MetricDisplayNames_SERVER_UEM_NUM_REQUESTS, a key without
	 * ACTIVE.
	 */
	public static final String DTD_SERVER_UEM_NUM_ACTIVE_REQUESTS = Messages.MetricDisplayNames_SERVER_UEM_NUM_REQUESTS;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_ROOT_ACTIONS = Messages.MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_ROOT_ACTIONS;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_ACTIONS = Messages.MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_ACTIONS;
	/**
	 * Reads MetricDisplayNames_NUM_PROCESSED_ACTION_PREVIEWS, with no SERVER_UEM part, unlike the
	 * processed-count keys on either side.
	 */
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_ACTION_PREVIEWS = Messages.MetricDisplayNames_NUM_PROCESSED_ACTION_PREVIEWS;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_REQUESTS = Messages.MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_REQUESTS;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_WEBSOCKET_REQUESTS = Messages.MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_WEBSOCKET_REQUESTS;
	/**
	 * The linked and unlinked request counts are split into web and mobile variants, giving four
	 * keys in all.
	 */
	public static final String DTD_SERVER_UEM_NUM_LINKED_REQUESTS = Messages.MetricDisplayNames_SERVER_UEM_NUM_LINKED_REQUESTS;
	public static final String DTD_SERVER_UEM_NUM_LINKED_MOBILE_REQUESTS = Messages.MetricDisplayNames_SERVER_UEM_NUM_LINKED_MOBILE_REQUESTS;
	public static final String DTD_SERVER_UEM_NUM_UNLINKED_REQUESTS = Messages.MetricDisplayNames_SERVER_UEM_NUM_UNLINKED_REQUESTS;
	public static final String DTD_SERVER_UEM_NUM_UNLINKED_MOBILE_REQUESTS = Messages.MetricDisplayNames_SERVER_UEM_NUM_UNLINKED_MOBILE_REQUESTS;
	/**
	 * The internal-error and streaming-media counters each read a SERVER_UEM key of their own.
	 */
	public static final String DTD_SERVER_UEM_NUM_INTERNAL_ERRORS = Messages.MetricDisplayNames_SERVER_UEM_NUM_INTERNAL_ERRORS;
	public static final String DTD_SERVER_UEM_NUM_STREAMING_MEDIA_INFO_ERRORS = Messages.MetricDisplayNames_SERVER_UEM_NUM_STREAMING_MEDIA_INFO_ERRORS;
	public static final String DTD_SERVER_UEM_NUM_ACTIVE_STREAMING_MEDIA_INFOS = Messages.MetricDisplayNames_SERVER_UEM_NUM_ACTIVE_STREAMING_MEDIA_INFOS;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_STREAMING_MEDIA_INFOS = Messages.MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_STREAMING_MEDIA_INFOS;
	/**
	 * The license volume is given both as an absolute figure and as a percentage, read from two
	 * keys.
	 */
	public static final String DTD_SERVER_UEM_LICENSE_VOLUME = Messages.MetricDisplayNames_SERVER_UEM_LICENSE_VOLUME;
	public static final String DTD_SERVER_UEM_LICENSE_VOLUME_PERCENTAGE = Messages.MetricDisplayNames_SERVER_UEM_LICENSE_VOLUME_PERCENTAGE;
	/**
	 * The per-area CPU labels cover event and UEM correlation, session storage, real-time
	 * analysis, repository, client requests and three JVM garbage-collection parts. Each reads its
	 * own SERVER_CPU key, so the labels can be set separately.
	 */
	public static final String DTD_SERVER_CPU_EVENT_CORRELATION = Messages.MetricDisplayNames_SERVER_CPU_EVENT_CORRELATION;
	public static final String DTD_SERVER_CPU_UEM_CORRELATION = Messages.MetricDisplayNames_SERVER_CPU_UEM_CORRELATION;
	public static final String DTD_SERVER_CPU_SESSION_STORAGE = Messages.MetricDisplayNames_SERVER_CPU_SESSION_STORAGE;
	public static final String DTD_SERVER_CPU_REALTIME_ANALYSIS = Messages.MetricDisplayNames_SERVER_CPU_REALTIME_ANALYSIS;
	public static final String DTD_SERVER_CPU_REPOSITORY = Messages.MetricDisplayNames_SERVER_CPU_REPOSITORY;
	public static final String DTD_SERVER_CPU_CLIENT_REQUESTS = Messages.MetricDisplayNames_SERVER_CPU_CLIENT_REQUESTS;
	public static final String DTD_SERVER_CPU_JVM_GC_YOUNG = Messages.MetricDisplayNames_SERVER_CPU_JVM_GC_YOUNG;
	public static final String DTD_SERVER_CPU_JVM_GC_OLD = Messages.MetricDisplayNames_SERVER_CPU_JVM_GC_OLD;
	public static final String DTD_SERVER_CPU_JVM_GC_INTERNAL = Messages.MetricDisplayNames_SERVER_CPU_JVM_GC_INTERNAL;
	/**
	 * The session-storage block gives write times first, per purepath, timeseries, incident,
	 * update and visit. It ends with a utilization label and share labels for four of those kinds.
	 */
	public static final String DTD_SERVER_SESSION_STORAGE_TIME = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_TIME;
	/**
	 * The SINGLE_ fields read keys for a single write, while the unprefixed fields next to them
	 * read keys for writing in general. A single purepath write and all purepath writing therefore
	 * show different labels.
	 */
	public static final String DTD_SERVER_SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME;
	public static final String DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_TIME = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_PUREPATH_WRITING_TIME;
	public static final String DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_TIME = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_TIME;
	public static final String DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_TIME = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_INCIDENT_WRITING_TIME;
	public static final String DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_TIME = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_UPDATE_WRITING_TIME;
	public static final String DTD_SERVER_SESSION_STORAGE_SINGLE_VISIT_WRITING_TIME = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_SINGLE_VISIT_WRITING_TIME;
	public static final String DTD_SERVER_SESSION_STORAGE_VISIT_WRITING_TIME = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_VISIT_WRITING_TIME;
	public static final String DTD_SERVER_SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME;
	/**
	 * The utilization and four share labels close the session-storage block. There is no share
	 * constant for visit writing, though visit write times are declared above.
	 */
	public static final String DTD_SERVER_SESSION_STORAGE_UTILIZATION = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_UTILIZATION;
	public static final String DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_SHARE = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_PUREPATH_WRITING_SHARE;
	public static final String DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_SHARE = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_SHARE;
	public static final String DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_SHARE = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_INCIDENT_WRITING_SHARE;
	public static final String DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_SHARE = Messages.MetricDisplayNames_SERVER_SESSION_STORAGE_UPDATE_WRITING_SHARE;

	/**
	 * The frontend block reads FRONTEND keys. CPU_USAGE reads FRONTEND_CPU_UTILIZATION and
	 * MEM_USAGE reads FRONTEND_MEMORY_USAGE, so the field names and keys use different words.
	 */
	public static final String DTD_FRONTEND_CPU_USAGE = Messages.MetricDisplayNames_FRONTEND_CPU_UTILIZATION;
	public static final String DTD_FRONTEND_MEM_USAGE = Messages.MetricDisplayNames_FRONTEND_MEMORY_USAGE;
	public static final String DTD_FRONTEND_GC_ACTIVATIONS = Messages.MetricDisplayNames_FRONTEND_GC_ACTIVATIONS;
	public static final String DTD_FRONTEND_GC_TIME = Messages.MetricDisplayNames_FRONTEND_GC_TIME;
	public static final String DTD_FRONTEND_ANALYZER_ACTIVITY = Messages.MetricDisplayNames_FRONTEND_ANALYZER_ACTIVITY;
	/**
	 * The byte counts are kept apart for the link, client and backend traffic, and for session
	 * bytes read by the analyzer.
	 */
	public static final String DTD_FRONTEND_LINK_BYTES_TRANSPORTED = Messages.MetricDisplayNames_FRONTEND_LINK_BYTES_TRANSPORTED;
	public static final String DTD_FRONTEND_CLIENT_BYTES_TRANSPORTED = Messages.MetricDisplayNames_FRONTEND_CLIENT_BYTES_TRANSPORTED;
	public static final String DTD_FRONTEND_BACKEND_BYTES_TRANSPORTED = Messages.MetricDisplayNames_FRONTEND_BACKEND_BYTES_TRANSPORTED;
	public static final String DTD_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER = Messages.MetricDisplayNames_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER;

	/**
	 * The repository write labels come in TIME and PERC pairs for measurements, baseline
	 * measurements, dynamic measures and temporary measurements. An inserts-per-second label and a
	 * percentiles write-time label sit between them.
	 */
	public static final String DTD_REPOSITORY_WRITING_MEASUREMENTS_TIME = Messages.MetricDisplayNames_REPOSITORY_WRITING_MEASUREMENTS_TIME;
	public static final String DTD_REPOSITORY_WRITING_MEASUREMENTS_PERC = Messages.MetricDisplayNames_REPOSITORY_WRITING_MEASUREMENTS_PERC;
	/**
	 * This key and the next, and the dynamic-measures percentage key below, are spelled with
	 * WRITING twice, REPOSITORY_WRITING_WRITING_. Copy them exactly when searching.
	 */
	public static final String DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_TIME = Messages.MetricDisplayNames_REPOSITORY_WRITING_WRITING_BASELINE_MEASUREMENTS_TIME;
	public static final String DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_PERC = Messages.MetricDisplayNames_REPOSITORY_WRITING_WRITING_BASELINE_MEASUREMENTS_PERC;
	/**
	 * The time key for dynamic measures has WRITING once, while its percentage partner below has
	 * it twice.
	 */
	public static final String DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_TIME = Messages.MetricDisplayNames_REPOSITORY_WRITING_DYNAMIC_MEASURES_TIME;
	public static final String DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_PERC = Messages.MetricDisplayNames_REPOSITORY_WRITING_WRITING_DYNAMIC_MEASURES_PERC;
	public static final String DTD_REPOSITORY_WRITING_INSERTS_PER_SECOND = Messages.MetricDisplayNames_REPOSITORY_WRITING_INSERTS_PER_SECOND;
	public static final String DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_TIME = Messages.MetricDisplayNames_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_TIME;
	public static final String DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_PERC = Messages.MetricDisplayNames_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_PERC;
	public static final String DTD_REPOSITORY_WRITING_PERCENTILES_TIME = Messages.MetricDisplayNames_REPOSITORY_WRITING_PERCENTILES_TIME;
	/**
	 * Reads MetricDisplayNames_REPOSITORY_NR_WRITTEN_MEASUREMENTS, with a word order that differs
	 * from the field name.
	 */
	public static final String DTD_REPOSITORY_NR_OF_MEASUREMENTS_WRITTEN = Messages.MetricDisplayNames_REPOSITORY_NR_WRITTEN_MEASUREMENTS;
	/**
	 * The last repository labels cover temp-table switching, reads of percentiles, measurements
	 * and incidents, incident writes and the aging task.
	 */
	public static final String DTD_REPOSITORY_SWITCH_TEMP_TABLES_TIME = Messages.MetricDisplayNames_REPOSITORY_SWITCH_TEMP_TABLES_TIME;
	public static final String DTD_REPOSITORY_READING_PERCENTILES_TIME = Messages.MetricDisplayNames_REPOSITORY_READING_PERCENTILES_TIME;
	public static final String DTD_REPOSITORY_READING_MEASUREMENTS_TIME = Messages.MetricDisplayNames_REPOSITORY_READING_MEASUREMENTS_TIME;
	public static final String DTD_REPOSITORY_WRITING_INCIDENTS_TIME = Messages.MetricDisplayNames_REPOSITORY_WRITING_INCIDENTS_TIME;
	public static final String DTD_REPOSITORY_READING_INCIDENTS_TIME = Messages.MetricDisplayNames_REPOSITORY_READING_INCIDENTS_TIME;
	public static final String DTD_REPOSITORY_AGINGTASK_TIME = Messages.MetricDisplayNames_REPOSITORY_AGINGTASK_TIME;
	/**
	 * The field names say BASELININGSETTINGS, while the keys say BASELINESETTINGS. Search with the
	 * key spelling.
	 */
	public static final String DTD_READ_BASELININGSETTINGS_TIME = Messages.MetricDisplayNames_READ_BASELINESETTINGS_TIME;
	public static final String DTD_SAVE_BASELININGSETTINGS_TIME = Messages.MetricDisplayNames_SAVE_BASELINESETTINGS_TIME;


	/**
	 * The collector block reads numbered keys rising by one, from MetricDisplayNames_96 here to
	 * MetricDisplayNames_120 at COMMUNICATION_CONNECTION_THREADS. The number in a key says nothing
	 * about the metric; the field name is the only label in this file.
	 */
	public static final String COLLECTOR_INSTRUMENTOR_TIME = Messages.MetricDisplayNames_96;
	public static final String COLLECTOR_TRANSFORMATION_COUNT = Messages.MetricDisplayNames_97;
	public static final String COLLECTOR_LOADED_CLASSES_COUNT = Messages.MetricDisplayNames_98;
	public static final String COLLECTOR_CLASS_CACHE_SIZE = Messages.MetricDisplayNames_99;
	public static final String COLLECTOR_CLASS_CACHE_ACCESSES = Messages.MetricDisplayNames_100;
	public static final String COLLECTOR_CLASS_CACHE_FILE_ADD_COUNT = Messages.MetricDisplayNames_101;
	public static final String COLLECTOR_PROCESS_CPU_UTILIZATION = Messages.MetricDisplayNames_102;
	public static final String COLLECTOR_FREE_PHYSICAL_MEMORY_SIZE = Messages.MetricDisplayNames_103;
	public static final String COLLECTOR_COMMITTED_VIRTUAL_MEMORY_SIZE = Messages.MetricDisplayNames_104;
	public static final String COLLECTOR_HEAP_MEMORY_USED = Messages.MetricDisplayNames_105;
	public static final String COLLECTOR_HEAP_MEMORY_COMMITTED = Messages.MetricDisplayNames_106;
	public static final String COLLECTOR_HEAP_MEMORY_UTILIZATION = Messages.MetricDisplayNames_107;
	public static final String COLLECTOR_MAJOR_GC_ACTIVATIONS = Messages.MetricDisplayNames_108;
	public static final String COLLECTOR_MAJOR_GC_TIME = Messages.MetricDisplayNames_109;
	public static final String COLLECTOR_MINOR_GC_ACTIVATIONS = Messages.MetricDisplayNames_110;
	public static final String COLLECTOR_MINOR_GC_TIME = Messages.MetricDisplayNames_111;
	/**
	 * The send-queue labels cover committed and used size and saturation; the used and committed
	 * pair comes before the saturation label.
	 */
	public static final String COLLECTOR_SEND_QUEUE_COMMITTED = Messages.MetricDisplayNames_112;
	public static final String COLLECTOR_SEND_QUEUE_USED = Messages.MetricDisplayNames_113;
	public static final String COLLECTOR_CONNECTED_AGENTS = Messages.MetricDisplayNames_114;
	public static final String COLLECTOR_SERVERSIDE_RECEIVE_BUFFER_SATURATION = Messages.MetricDisplayNames_115;
	public static final String COLLECTOR_SEND_QUEUE_SATURATION = Messages.MetricDisplayNames_116;
	public static final String COLLECTOR_NETWORK_SLOW = Messages.MetricDisplayNames_117;
	public static final String COLLECTOR_SOCKET_CONNECTIONS = Messages.MetricDisplayNames_118;
	public static final String COLLECTOR_COMMUNICATION_THREADS = Messages.MetricDisplayNames_119;
	/**
	 * This is the last of the numbered collector keys. Unlike its neighbours, the field name has
	 * no COLLECTOR_ prefix.
	 */
	public static final String COMMUNICATION_CONNECTION_THREADS = Messages.MetricDisplayNames_120;

	/**
	 * The job-center block continues the numbered keys from MetricDisplayNames_121 to
	 * MetricDisplayNames_138 in declaration order. Field names such as MAX_CONCURRENT_TREADS and
	 * THREAD_THREAD_TIME_UTILITZATION are used by callers exactly as spelled, so renaming them
	 * breaks every caller.
	 */
	public static final String COLLECTOR_JOB_CENTER_MAX_CONCURRENT_TREADS = Messages.MetricDisplayNames_121;
	public static final String COLLECTOR_JOB_CENTER_JOB_NEXT_TRIGGERS = Messages.MetricDisplayNames_122;
	public static final String COLLECTOR_JOB_CENTER_JOB_JOB_CANCELLATIONS = Messages.MetricDisplayNames_123;
	public static final String COLLECTOR_JOB_CENTER_JOB_EXECUTIONS = Messages.MetricDisplayNames_124;
	public static final String COLLECTOR_JOB_CENTER_JOB_EXEC_TIME = Messages.MetricDisplayNames_125;
	public static final String COLLECTOR_JOB_CENTER_JOB_CPU_TIME = Messages.MetricDisplayNames_126;
	public static final String COLLECTOR_JOB_CENTER_JOB_BLOCKED_TIME = Messages.MetricDisplayNames_127;
	public static final String COLLECTOR_JOB_CENTER_JOB_BLOCKED_COUNT = Messages.MetricDisplayNames_128;
	public static final String COLLECTOR_JOB_CENTER_JOB_WAITED_TIME = Messages.MetricDisplayNames_129;
	public static final String COLLECTOR_JOB_CENTER_JOB_WAITED_COUNT = Messages.MetricDisplayNames_130;
	public static final String COLLECTOR_JOB_CENTER_THREAD_POOL_LOAD = Messages.MetricDisplayNames_131;
	public static final String COLLECTOR_JOB_CENTER_THREAD_THREAD_TIME_UTILITZATION = Messages.MetricDisplayNames_132;
	public static final String COLLECTOR_JOB_CENTER_WAITS_FOR_THREAD = Messages.MetricDisplayNames_133;
	public static final String COLLECTOR_JOB_CENTER_AVERAGE_WAIT_TIME_FOR_THREAD = Messages.MetricDisplayNames_134;
	public static final String COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_WAIT_TIME = Messages.MetricDisplayNames_135;
	public static final String COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_EXEC_TIME = Messages.MetricDisplayNames_136;
	public static final String COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_BLOCK_TIME = Messages.MetricDisplayNames_137;
	public static final String COLLECTOR_JOB_CENTER_MISSED_TRIGGERS = Messages.MetricDisplayNames_138;

	/**
	 * The two client connection labels read MetricDisplayNames_139 and MetricDisplayNames_140,
	 * continuing the numbered run.
	 */
	public static final String CLIENT_SOCKET_CONNECTIONS = Messages.MetricDisplayNames_139;
	public static final String CLIENT_COMMUNICATION_THREADS = Messages.MetricDisplayNames_140;

	/**
	 * The agent-side performance block starts at MetricDisplayNames_141, but its keys stop running
	 * in order. MetricDisplayNames_155 and MetricDisplayNames_171 are not read anywhere in this
	 * interface, and 427, 425 and 369 appear in the middle. A new entry cannot take its key number
	 * from its position here.
	 */
	public static final String SERVER_PERFORMANCE_BYTES_SENT_INTERVAL = Messages.MetricDisplayNames_141;
	public static final String SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL = Messages.MetricDisplayNames_142;
	public static final String SERVER_PERFORMANCE_MPS = Messages.MetricDisplayNames_143;
	public static final String SERVER_PERFORMANCE_TPS = Messages.MetricDisplayNames_144;
	public static final String SERVER_PERFORMANCE_TMPS = Messages.MetricDisplayNames_145;
	public static final String SERVER_PERFORMANCE_TSC_SKIPPED_MEASUREMENTS_PER_SEC = Messages.MetricDisplayNames_146;
	public static final String SERVER_PERFORMANCE_PUREPATH_LENGTH = Messages.MetricDisplayNames_147;
	public static final String SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL = Messages.MetricDisplayNames_148;
	public static final String SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL = Messages.MetricDisplayNames_149;
	public static final String SERVER_PERFORMANCE_SKIPPED_PATHS_INTERVAL = Messages.MetricDisplayNames_150;
	public static final String SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE = Messages.MetricDisplayNames_151;
	public static final String SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE = Messages.MetricDisplayNames_152;
	public static final String SERVER_PERFORMANCE_INSTRUMENTATION_OVERHEAD = Messages.MetricDisplayNames_153;
	public static final String SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT = Messages.MetricDisplayNames_154;
	public static final String SERVER_PERFORMANCE_TRANSACTION_SAMPLING_TIME = Messages.MetricDisplayNames_156;
	public static final String SERVER_PERFORMANCE_AMBIENT_SAMPLING_TIME = Messages.MetricDisplayNames_157;
	public static final String SERVER_PERFORMANCE_TRANSACTION_SAMPLING_THREADS = Messages.MetricDisplayNames_158;
	public static final String SERVER_PERFORMANCE_SAMPLING_THREAD_CPU_TIME = Messages.MetricDisplayNames_159;
	public static final String SERVER_PERFORMANCE_SAMPLING_THREAD_SUSPENSION_TIME = Messages.MetricDisplayNames_160;
	/**
	 * The purepath lifetime and concurrency labels read 161 and 162, and the linked-rootpath pair
	 * after them reads 427 and 425, in that order.
	 */
	public static final String SERVER_PERFORMANCE_PUREPATH_LIFETIME = Messages.MetricDisplayNames_161;
	public static final String SERVER_PERFORMANCE_CONCURRENT_PUREPATHS = Messages.MetricDisplayNames_162;
	public static final String SERVER_PERFORMANCE_CONCURRENT_LINKED_ROOTPATHS = Messages.MetricDisplayNames_427;
	public static final String SERVER_PERFORMANCE_PENDING_LINKED_ROOTPATHS = Messages.MetricDisplayNames_425;
	public static final String SERVER_PERFORMANCE_AGENT_BUFFERS_USED = Messages.MetricDisplayNames_163;
	public static final String SERVER_PERFORMANCE_AGENT_BUFFER_SATURATION = Messages.MetricDisplayNames_164;
	public static final String SERVER_PERFORMANCE_AGENT_COLLECTOR_NETWORK_SLOW = Messages.MetricDisplayNames_165;
	/**
	 * Reads MetricDisplayNames_369 among keys numbered in the 160s, so the number does not follow
	 * its position in the block.
	 */
	public static final String SERVER_PERFORMANCE_AGENT_ZDC_BUFFER_SATURATION = Messages.MetricDisplayNames_369;
	public static final String SERVER_PERFORMANCE_COLLECTORSIDE_RECEIVE_BUFFER_SATURATION = Messages.MetricDisplayNames_166;
	public static final String SERVER_PERFORMANCE_AGENT_WAIT_TIME = Messages.MetricDisplayNames_167;
	public static final String SERVER_PERFORMANCE_SUD_WAIT_TIME = Messages.MetricDisplayNames_168;
	public static final String SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_DELTA = Messages.MetricDisplayNames_169;
	public static final String SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_ABS = Messages.MetricDisplayNames_170;
	public static final String SERVER_PERFORMANCE_TRANSACTION_METHOD_RECORDS = Messages.MetricDisplayNames_172;
	/**
	 * The instrumentation-cache hit and miss labels read named keys, not numbered ones, unlike the
	 * rest of this block.
	 */
	public static final String SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_HITS = Messages.MetricDisplayNames_SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_HITS;
	public static final String SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_MISSES = Messages.MetricDisplayNames_SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_MISSES;
	/**
	 * The process block reads MetricDisplayNames_173 to MetricDisplayNames_188 in order, then
	 * MetricDisplayNames_435 for the total CPU label.
	 */
	public static final String PROCPERF_CPULOAD = Messages.MetricDisplayNames_173;
	public static final String PROCPERF_MEMORY_CONSUMPTION = Messages.MetricDisplayNames_174;
	public static final String PROCPERF_THREAD_COUNT = Messages.MetricDisplayNames_175;
	public static final String PROCPERF_IO_BYTES_READ = Messages.MetricDisplayNames_176;
	public static final String PROCPERF_IO_BYTES_WRITTEN = Messages.MetricDisplayNames_177;
	public static final String PROCPERF_IO_READS = Messages.MetricDisplayNames_178;
	public static final String PROCPERF_IO_WRITES = Messages.MetricDisplayNames_179;
	public static final String PROCPERF_PAGE_FAULTS = Messages.MetricDisplayNames_180;
	public static final String PROCPERF_HANDLE_COUNT = Messages.MetricDisplayNames_181;
	/**
	 * The GUI, GDI and user-object labels each read their own numbered key; nothing here limits
	 * them to one platform.
	 */
	public static final String PROCPERF_GUI_RESOURCES = Messages.MetricDisplayNames_182;
	public static final String PROCPERF_GDI_OBJECTS = Messages.MetricDisplayNames_183;
	public static final String PROCPERF_USER_OBJECTS = Messages.MetricDisplayNames_184;
	public static final String PROCPERF_CPU_REAL = Messages.MetricDisplayNames_185;
	public static final String PROCPERF_CPU_USER = Messages.MetricDisplayNames_186;
	public static final String PROCPERF_CPU_SYSTEM = Messages.MetricDisplayNames_187;
	public static final String PROCPERF_CPUS_ONLINE = Messages.MetricDisplayNames_188;
	public static final String PROCPERF_CPU_TOTAL = Messages.MetricDisplayNames_435;
	/**
	 * The host block uses named HOSTPERF keys that match their field names word for word. A field
	 * here can be found by its key without any translation.
	 */
	public static final String HOSTPERF_DISK_AVAILABLE = Messages.MetricDisplayNames_HOSTPERF_DISK_AVAILABLE;
	public static final String HOSTPERF_DISK_UTILIZATION = Messages.MetricDisplayNames_HOSTPERF_DISK_UTILIZATION;
	public static final String HOSTPERF_DISK_USED = Messages.MetricDisplayNames_HOSTPERF_DISK_USED;
	public static final String HOSTPERF_DISK_USABLE = Messages.MetricDisplayNames_HOSTPERF_DISK_USABLE;
	public static final String HOSTPERF_CPU_IDLE = Messages.MetricDisplayNames_HOSTPERF_CPU_IDLE;
	public static final String HOSTPERF_CPU_TOTAL = Messages.MetricDisplayNames_HOSTPERF_CPU_TOTAL;
	public static final String HOSTPERF_LOAD = Messages.MetricDisplayNames_HOSTPERF_LOAD;
	public static final String HOSTPERF_CPU_OTHER = Messages.MetricDisplayNames_HOSTPERF_CPU_OTHER;
	public static final String HOSTPERF_CPU_SYSTEM = Messages.MetricDisplayNames_HOSTPERF_CPU_SYSTEM;
	public static final String HOSTPERF_CPU_USER = Messages.MetricDisplayNames_HOSTPERF_CPU_USER;
	public static final String HOSTPERF_CPU_IO_WAIT = Messages.MetricDisplayNames_HOSTPERF_CPU_IO_WAIT;
	/**
	 * The network labels cover bandwidth, bytes received and bytes sent, followed by the memory,
	 * page-fault and swap labels.
	 */
	public static final String HOSTPERF_NETWORK_BANDWIDTH = Messages.MetricDisplayNames_HOSTPERF_NETWORK_BANDWIDTH;
	public static final String HOSTPERF_NETWORK_BYTES_RECEIVED = Messages.MetricDisplayNames_HOSTPERF_NETWORK_BYTES_RECEIVED;
	public static final String HOSTPERF_NETWORK_BYTES_SENT = Messages.MetricDisplayNames_HOSTPERF_NETWORK_BYTES_SENT;
	public static final String HOSTPERF_MEMORY_USED = Messages.MetricDisplayNames_HOSTPERF_MEMORY_USED;
	public static final String HOSTPERF_MEMORY_USABLE = Messages.MetricDisplayNames_HOSTPERF_MEMORY_USABLE;
	public static final String HOSTPERF_MEMORY_AVAILABLE = Messages.MetricDisplayNames_HOSTPERF_MEMORY_AVAILABLE;
	public static final String HOSTPERF_MEMORY_UTILIZATION = Messages.MetricDisplayNames_HOSTPERF_MEMORY_UTILIZATION;
	public static final String HOSTPERF_PAGE_FAULTS = Messages.MetricDisplayNames_HOSTPERF_PAGE_FAULTS;
	public static final String HOSTPERF_SWAP_USED = Messages.MetricDisplayNames_HOSTPERF_SWAP_USED;
	public static final String HOSTPERF_SWAP_FREE = Messages.MetricDisplayNames_HOSTPERF_SWAP_FREE;
	/**
	 * The disk I/O labels come in byte and operation counts, each split into read and write.
	 */
	public static final String HOSTPERF_DISKIO_BYTES_WRITE = Messages.MetricDisplayNames_HOSTPERF_DISKIO_BYTES_WRITE;
	public static final String HOSTPERF_DISKIO_BYTES_READ = Messages.MetricDisplayNames_HOSTPERF_DISKIO_BYTES_READ;
	public static final String HOSTPERF_DISKIO_WRITES = Messages.MetricDisplayNames_HOSTPERF_DISKIO_WRITES;
	public static final String HOSTPERF_DISKIO_READS = Messages.MetricDisplayNames_HOSTPERF_DISKIO_READS;
	/**
	 * The remoting labels read MetricDisplayNames_189 to MetricDisplayNames_198 in declaration
	 * order.
	 */
	public static final String REMOTING_METRIC_BYTES_SENT = Messages.MetricDisplayNames_189;
	public static final String REMOTING_METRIC_BYTES_RECEIVED = Messages.MetricDisplayNames_190;
	public static final String REMOTING_METRIC_OBJECTS_SENT = Messages.MetricDisplayNames_191;
	public static final String REMOTING_METRIC_OBJECTS_RECEIVED = Messages.MetricDisplayNames_192;
	public static final String REMOTING_METRIC_SERIALIZED_OBJECTS = Messages.MetricDisplayNames_193;
	public static final String REMOTING_METRIC_DESERIALIZED_OBJECTS = Messages.MetricDisplayNames_194;
	public static final String REMOTING_METRIC_SERIALIZATION_TIME = Messages.MetricDisplayNames_195;
	public static final String REMOTING_METRIC_DESERIALIZATION_TIME = Messages.MetricDisplayNames_196;
	public static final String REMOTING_METRIC_TIME = Messages.MetricDisplayNames_197;
	public static final String REMOTING_METRIC_COUNT = Messages.MetricDisplayNames_198;
	/**
	 * The JDBC labels read 199, 201, 202, 204, 205 and 206, skipping 200 and 203. Key 200 is read
	 * further down by ENDUSER_BT_PAGEACTION_METRIC_THIRD_PARTY_HOTSPOT, so the keys are not
	 * grouped by topic.
	 */
	public static final String JDBC_METRIC_EXEC_COUNT = Messages.MetricDisplayNames_199;
	public static final String JDBC_METRIC_PREPARE_COUNT = Messages.MetricDisplayNames_201;
	public static final String JDBC_METRIC_TIME = Messages.MetricDisplayNames_202;
	public static final String JDBC_METRIC_CPU_TIME = Messages.MetricDisplayNames_204;
	public static final String JDBC_METRIC_PREPARE_TIME = Messages.MetricDisplayNames_205;
	public static final String JDBC_METRIC_PREPARE_CPU_TIME = Messages.MetricDisplayNames_206;
	/**
	 * The web-request labels read 207 to 226, with three named keys mixed in: the method label
	 * here, and the response-time and all-cookies labels at the end.
	 */
	public static final String WEBREQUEST_METRIC_TIME = Messages.MetricDisplayNames_207;
	public static final String WEBREQUEST_METRIC_COUNT = Messages.MetricDisplayNames_208;
	/**
	 * The header, cookie, parameter and attribute labels each read their own key, so each kind of
	 * request value can carry a distinct label.
	 */
	public static final String WEBREQUEST_METRIC_HEADER_VALUE = Messages.MetricDisplayNames_209;
	public static final String WEBREQUEST_METRIC_RESPONSE_HEADER_VALUE = Messages.MetricDisplayNames_210;
	public static final String WEBREQUEST_METRIC_RESPONSE_STATUS_CODE = Messages.MetricDisplayNames_211;
	public static final String WEBREQUEST_METRIC_METHOD = Messages.MetricDisplayNames_WEBREQUEST_METRIC_METHOD;
	public static final String WEBREQUEST_METRIC_USER_AGENT = Messages.MetricDisplayNames_212;
	public static final String WEBREQUEST_METRIC_CLIENT_IP = Messages.MetricDisplayNames_213;
	public static final String WEBREQUEST_METRIC_TAGGED_HEADER_VALUE = Messages.MetricDisplayNames_214;
	public static final String WEBREQUEST_METRIC_PARAMETER_VALUE = Messages.MetricDisplayNames_215;
	public static final String WEBREQUEST_METRIC_REQUEST_ATTRIBUTE_VALUE = Messages.MetricDisplayNames_216;
	public static final String WEBREQUEST_METRIC_CONTEXT_ATTRIBUTE_VALUE = Messages.MetricDisplayNames_217;
	public static final String WEBREQUEST_METRIC_SERVER_VAR_VALUE = Messages.MetricDisplayNames_218;
	public static final String WEBREQUEST_METRIC_COOKIE_VALUE = Messages.MetricDisplayNames_219;
	public static final String WEBREQUEST_METRIC_SESSION_ATTRIBUTE_VALUE = Messages.MetricDisplayNames_220;
	public static final String WEBREQUEST_METRIC_URI_PATTERN_VALUE = Messages.MetricDisplayNames_221;
	public static final String WEBREQUEST_METRIC_BYTES_RECEIVED = Messages.MetricDisplayNames_222;
	public static final String WEBREQUEST_METRIC_BYTES_SENT = Messages.MetricDisplayNames_223;
	public static final String WEBREQUEST_METRIC_GEO_INFO = Messages.MetricDisplayNames_224;
	public static final String WEBREQUEST_METRIC_WEBAPPLICATION_ID = Messages.MetricDisplayNames_225;
	public static final String WEBREQUEST_METRIC_SERVLETNAME = Messages.MetricDisplayNames_226;
	/**
	 * These two read named keys, WEBREQUEST_RESPONSE_TIME and WEBREQUEST_COOKIE_ALL_VALUES, whose
	 * wording differs from the field names.
	 */
	public static final String WEBREQUEST_METRIC_RESPONSE_TIME = Messages.MetricDisplayNames_WEBREQUEST_RESPONSE_TIME;
	public static final String WEBREQUEST_METRIC_COOKIE_ALL_VALUE = Messages.MetricDisplayNames_WEBREQUEST_COOKIE_ALL_VALUES;
	/**
	 * The JVM labels read numbered keys from 227 to 238, then two server keys, then 277 and 278,
	 * then 241 to 246, with named keys in between. Key numbers are not sequential across this
	 * block.
	 */
	public static final String METRIC_THREAD_COUNT = Messages.MetricDisplayNames_227;
	public static final String METRIC_COMMITTED_MEMORY = Messages.MetricDisplayNames_228;
	public static final String METRIC_USED_MEMORY = Messages.MetricDisplayNames_229;
	public static final String METRIC_FREE_MEMORY = Messages.MetricDisplayNames_230;
	public static final String METRIC_MAX_MEMORY = Messages.MetricDisplayNames_231;
	public static final String METRIC_MEMORY_UTILIZATION = Messages.MetricDisplayNames_232;
	public static final String METRIC_LOADED_CLASSES = Messages.MetricDisplayNames_233;
	public static final String METRIC_UNLOADED_CLASSES = Messages.MetricDisplayNames_234;
	public static final String METRIC_CPU_PROCESS_TIME = Messages.MetricDisplayNames_235;
	public static final String METRIC_CPU_PROCESS_UTILIZATION = Messages.MetricDisplayNames_236;
	public static final String METRIC_TOTAL_GC_COLLECTION_TIME = Messages.MetricDisplayNames_237;
	public static final String METRIC_TOTAL_GC_ACTIVATIONS = Messages.MetricDisplayNames_238;
	/**
	 * This reads the same key as DTD_SERVER_SUSPENSION_COUNT, and the next line does the same for
	 * DTD_SERVER_SUSPENSION_TIME. Each pair holds one shared String, so any change to those
	 * Messages fields renames both the server and the generic metric.
	 */
	public static final String METRIC_SUSPENSION_COUNT = Messages.MetricDisplayNames_SERVER_SUSPENSION_COUNT;
	public static final String METRIC_SUSPENSION_TIME = Messages.MetricDisplayNames_SERVER_SUSPENSION_TIME;
	/**
	 * The VM suspension pair reads the separate keys 277 and 278. Its labels can therefore differ
	 * from those of the suspension pair just above.
	 */
	public static final String METRIC_VM_SUSPENSION_COUNT = Messages.MetricDisplayNames_277;
	public static final String METRIC_VM_SUSPENSION_TIME = Messages.MetricDisplayNames_278;
	/**
	 * The connected-agent label reads 241, while the .NET-agent and availability labels read named
	 * keys. The availability key is MetricDisplayNames_METRIC_NAME_AGENT_AVAILABILITY.
	 */
	public static final String METRIC_AGENT_CONNECTED = Messages.MetricDisplayNames_241;
	public static final String METRIC_DOTNET_AGENTS_CONNECTED = Messages.MetricDisplayNames_METRIC_CONNECTED_DOTNET_AGENTS;
	public static final String METRIC_AGENT_AVAILABLE = Messages.MetricDisplayNames_METRIC_NAME_AGENT_AVAILABILITY;
	public static final String METRIC_SPECIFIC_GARBAGE_COLLECTION_TIME = Messages.MetricDisplayNames_242;
	public static final String METRIC_SPECIFIC_GARBAGE_COLLECTION_ACTIVATIONS = Messages.MetricDisplayNames_243;
	public static final String METRIC_MEMORY_POOL = Messages.MetricDisplayNames_244;
	public static final String METRIC_MEMORY_POOL_UTILIZATION = Messages.MetricDisplayNames_245;
	public static final String METRIC_TOTAL_GC_UTILIZATION = Messages.MetricDisplayNames_246;
	/**
	 * The used-size label reads the numbered key 325, and the committed-size label right after it
	 * reads a named key. The two members of this pair are found in different ways.
	 */
	public static final String METRIC_MEMORY_POOL_USAGE_USED = Messages.MetricDisplayNames_325;
	public static final String METRIC_MEMORY_POOL_USAGE_COMMITTED = Messages.MetricDisplayNames_METRIC_MEMORY_POOL_USAGE_COMMITTED;
	public static final String METRIC_GARBAGE_COLLECTION_YOUNG_GEN_TIME = Messages.MetricDisplayNames_METRIC_GARBAGE_COLLECTION_YOUNG_GEN_TIME;
	public static final String METRIC_GARBAGE_COLLECTION_OLD_GEN_TIME = Messages.MetricDisplayNames_METRIC_GARBAGE_COLLECTION_OLD_GEN_TIME;
	/**
	 * Reads MetricDisplayNames_AGENT_HOURS. The like-named server field
	 * DTD_PATTERN_SERVER_AGENT_HOURS reads a different key, so the two texts are independent.
	 */
	public static final String METRIC_PATTERN_AGENT_HOURS = Messages.MetricDisplayNames_AGENT_HOURS;
	/**
	 * The web-service labels read 247 to 252, and the JMS labels after them read 253 to 256, each
	 * in declaration order.
	 */
	public static final String WEBSERVICE_METRIC_TIME = Messages.MetricDisplayNames_247;
	public static final String WEBSERVICE_METRIC_BYTES_RECEIVED = Messages.MetricDisplayNames_248;
	public static final String WEBSERVICE_METRIC_BYTES_SENT = Messages.MetricDisplayNames_249;
	public static final String WEBSERVICE_METRIC_COUNT = Messages.MetricDisplayNames_250;
	public static final String WEBSERVICE_METRIC_ENDPOINT_VALUE = Messages.MetricDisplayNames_251;
	public static final String WEBSERVICE_METRIC_METHOD_VALUE = Messages.MetricDisplayNames_252;
	public static final String JMS_METRIC_TIME = Messages.MetricDisplayNames_253;
	public static final String JMS_METRIC_MESSAGE_SIZE = Messages.MetricDisplayNames_254;
	public static final String JMS_METRIC_COUNT = Messages.MetricDisplayNames_255;
	public static final String JMS_METRIC_DESTINATION = Messages.MetricDisplayNames_256;
	/**
	 * The logging and exception counts read the single keys 257 and 258.
	 */
	public static final String LOGGING_METRIC_COUNT = Messages.MetricDisplayNames_257;
	public static final String EXCEPTION_METRIC_COUNT = Messages.MetricDisplayNames_258;
	/**
	 * The method labels read 259 to 275, with one named key, CustomExternalCallPatternValue,
	 * inserted before the invocation label. The time, CPU, sync and wait figures each come in
	 * absolute and percentage forms, read from separate keys.
	 */
	public static final String METHOD_METRIC_TIME = Messages.MetricDisplayNames_259;
	public static final String METHOD_METRIC_CPU_TIME = Messages.MetricDisplayNames_260;
	public static final String METHOD_METRIC_EXEC_TIME = Messages.MetricDisplayNames_261;
	/**
	 * The execution-time labels split into total, without suspension, suspension only and CPU.
	 * Each reads its own key, so a caller can show all four side by side.
	 */
	public static final String METHOD_METRIC_EXEC_TIME_WITHOUT_SUSPENSION = Messages.MetricDisplayNames_262;
	public static final String METHOD_METRIC_EXEC_SUSPENSION_TIME = Messages.MetricDisplayNames_263;
	public static final String METHOD_METRIC_EXEC_CPU_TIME = Messages.MetricDisplayNames_264;
	public static final String METHOD_METRIC_SYNC_TIME = Messages.MetricDisplayNames_265;
	public static final String METHOD_METRIC_WAIT_TIME = Messages.MetricDisplayNames_266;
	public static final String METHOD_METRIC_ARGVALUE = Messages.MetricDisplayNames_267;
	public static final String METHOD_METRIC_RETVALUE = Messages.MetricDisplayNames_268;
	public static final String METHOD_METRIC_CUSTOM_EXTERNAL_CALL_PATTERN_VALUE = Messages.MetricDisplayNames_CustomExternalCallPatternValue;
	public static final String METHOD_METRIC_INVOCATION  = Messages.MetricDisplayNames_269;
	public static final String METHOD_METRIC_SYNC_TIME_PERCENTAGE = Messages.MetricDisplayNames_270;
	public static final String METHOD_METRIC_WAIT_TIME_PERCENTAGE = Messages.MetricDisplayNames_271;
	public static final String METHOD_METRIC_TIME_PERCENTAGE = Messages.MetricDisplayNames_272;
	public static final String METHOD_METRIC_CPU_TIME_PERCENTAGE = Messages.MetricDisplayNames_273;
	public static final String METHOD_METRIC_CLASSNAME_VALUE = Messages.MetricDisplayNames_274;
	public static final String METHOD_METRIC_METHODNAME_VALUE = Messages.MetricDisplayNames_275;
	/**
	 * The error-detection labels read 276, 279, 280 and 283, in failed-transaction and
	 * failed-UEM-action pairs. Key 277 and key 278 in between belong to the VM suspension labels
	 * above.
	 */
	public static final String ERROR_DETECTION_METRIC_FAILED_TRANSACTION_PERCENTAGE = Messages.MetricDisplayNames_276;
	public static final String ERROR_DETECTION_METRIC_FAILED_TRANSACTION_COUNT = Messages.MetricDisplayNames_279;
	public static final String ERROR_DETECTION_METRIC_FAILED_UEM_ACTION_PERCENTAGE = Messages.MetricDisplayNames_280;
	public static final String ERROR_DETECTION_METRIC_FAILED_UEM_ACTION_COUNT = Messages.MetricDisplayNames_283;
	/**
	 * The violation count reads 284, and the JNDI count, time and CPU labels read 285 to 287.
	 */
	public static final String VIOLATION_METRIC_COUNT = Messages.MetricDisplayNames_284;
	public static final String JNDI_METRIC_COUNT = Messages.MetricDisplayNames_285;
	public static final String JNDI_METRIC_TIME = Messages.MetricDisplayNames_286;
	public static final String JNDI_METRIC_CPU_TIME = Messages.MetricDisplayNames_287;
	/**
	 * The API breakdown labels read 288 to 291 for time, CPU, sync and wait.
	 */
	public static final String API_BREAKDOWN_METRIC_TIME = Messages.MetricDisplayNames_288;
	public static final String API_BREAKDOWN_METRIC_CPU_TIME = Messages.MetricDisplayNames_289;
	public static final String API_BREAKDOWN_METRIC_SYNC_TIME = Messages.MetricDisplayNames_290;
	public static final String API_BREAKDOWN_METRIC_WAIT_TIME = Messages.MetricDisplayNames_291;
	/**
	 * The business-transaction value and duration labels read 292 to 294; the memory-dump label
	 * reads 295.
	 */
	public static final String BTT_METRIC_VALUE = Messages.MetricDisplayNames_292;
	public static final String BTT_METRIC_DURATION = Messages.MetricDisplayNames_293;
	public static final String BTT_METRIC_CPU_DURATION = Messages.MetricDisplayNames_294;
	public static final String MEMORYDUMP_METRIC = Messages.MetricDisplayNames_295;
	/**
	 * The purepath labels read 296 to 300, with the node-count label on a named key inserted
	 * before the response-time label.
	 */
	public static final String PUREPATH_METRIC_DURATION = Messages.MetricDisplayNames_296;
	public static final String PUREPATH_METRIC_DURATION_WITHOUT_SUSPENSION = Messages.MetricDisplayNames_297;
	public static final String PUREPATH_METRIC_SUSPENSION_DURATION = Messages.MetricDisplayNames_298;
	public static final String PUREPATH_METRIC_CPU_DURATION = Messages.MetricDisplayNames_299;
	public static final String PUREPATH_METRIC_NODE_COUNT = Messages.MetricDisplayNames_PUREPATH_NODE_COUNT;
	public static final String PUREPATH_METRIC_RESPONSE_TIME = Messages.MetricDisplayNames_300;
	/**
	 * The web-server labels read 301, 371 and 372, then 409 to 422 with gaps. The connection-state
	 * labels read 469, 464, 468, 465, 466 and 467, an order that differs from the declaration
	 * order.
	 */
	public static final String WEBSERVER_METRIC_STATUS = Messages.MetricDisplayNames_301;
	public static final String WEBSERVER_REQUESTS = Messages.MetricDisplayNames_371;
	public static final String WEBSERVER_TRAFFIC = Messages.MetricDisplayNames_372;
	public static final String WEBSERVER_ACTIVE_THREADS = Messages.MetricDisplayNames_409;
	public static final String WEBSERVER_IDLE_THREADS = Messages.MetricDisplayNames_413;
	public static final String WEBSERVER_MAX_THREADS = Messages.MetricDisplayNames_419;
	public static final String WEBSERVER_TRAFFIC_PER_REQUEST = Messages.MetricDisplayNames_420;
	public static final String WEBSERVER_TRAFFIC_PER_SECOND = Messages.MetricDisplayNames_421;
	public static final String WEBSERVER_REQUESTS_PER_SECOND = Messages.MetricDisplayNames_422;
	public static final String WEBSERVER_ACTIVE_CONNECTION = Messages.MetricDisplayNames_469;
	public static final String WEBSERVER_HANDLE_CONNECTION = Messages.MetricDisplayNames_464;
	public static final String WEBSERVER_DROPPED_CONNECTION = Messages.MetricDisplayNames_468;
	public static final String WEBSERVER_READ_CONNECTION = Messages.MetricDisplayNames_465;
	public static final String WEBSERVER_WRITE_CONNECTION = Messages.MetricDisplayNames_466;
	public static final String WEBSERVER_WAIT_CONNECTION = Messages.MetricDisplayNames_467;
	/**
	 * The tier sub-path time and count labels read 302 and 303.
	 */
	public static final String TIER_SUBPATH_TIME_METRIC = Messages.MetricDisplayNames_302;
	public static final String TIER_SUBPATH_COUNT_METRIC = Messages.MetricDisplayNames_303;
	/**
	 * The page-action labels read 304 to 314 in order, except that USER_ACTION_METRIC_COUNT,
	 * placed among them, reads 428. The APDEX and network-latency labels follow it with 312 and
	 * 313.
	 */
	public static final String ENDUSER_PAGEACTION_METRIC_FULLY_LOADED = Messages.MetricDisplayNames_304;
	public static final String ENDUSER_PAGEACTION_METRIC_DOM_READY = Messages.MetricDisplayNames_305;
	public static final String ENDUSER_PAGEACTION_METRIC_TTFB = Messages.MetricDisplayNames_306;
	public static final String ENDUSER_PAGEACTION_METRIC_CLIENT_TIME = Messages.MetricDisplayNames_307;
	public static final String ENDUSER_PAGEACTION_METRIC_SERVER_TIME = Messages.MetricDisplayNames_308;
	public static final String ENDUSER_PAGEACTION_METRIC_NETWORK_TIME = Messages.MetricDisplayNames_309;
	public static final String ENDUSER_PAGEACTION_METRIC_SUBACTION_DURATION = Messages.MetricDisplayNames_310;
	public static final String ENDUSER_PAGEACTION_METRIC_COUNT = Messages.MetricDisplayNames_311;
	public static final String USER_ACTION_METRIC_COUNT = Messages.MetricDisplayNames_428;
	public static final String ENDUSER_PAGEACTION_METRIC_APDEX = Messages.MetricDisplayNames_312;
	public static final String ENDUSER_PAGEACTION_METRIC_NETWORK_LATENCY = Messages.MetricDisplayNames_313;
	public static final String ENDUSER_PAGEACTION_METRIC_SEQUENTIAL_COUNT = Messages.MetricDisplayNames_314;
	/**
	 * The third-party labels read numbered keys 359 and 360, while their CDN counterparts read
	 * named CDN keys. The same pattern recurs for slow counts and hotspots further down.
	 */
	public static final String ENDUSER_PAGEACTION_METRIC_THIRD_PARTY_DURATION = Messages.MetricDisplayNames_359;
	public static final String ENDUSER_PAGEACTION_METRIC_THIRD_PARTY_COUNT = Messages.MetricDisplayNames_360;
	public static final String ENDUSER_PAGEACTION_METRIC_CDN_DURATION = Messages.MetricDisplayNames_CDN_CONTENT_LOAD_TIME;
	public static final String ENDUSER_PAGEACTION_METRIC_CDN_COUNT = Messages.MetricDisplayNames_CDN_CONTENT_COUNT;
	public static final String ENDUSER_PAGEACTION_METRIC_RESPONSE_TIME = Messages.MetricDisplayNames_415;
	public static final String ENDUSER_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME = Messages.MetricDisplayNames_416;
	/**
	 * The action-data labels read MetricDisplayNames_ADK_VALUE and MetricDisplayNames_ADK_STRING;
	 * the second field sits under the BT prefix, though it is declared here.
	 */
	public static final String ENDUSER_PAGEACTION_METRIC_ADK_VALUE = Messages.MetricDisplayNames_ADK_VALUE;
	public static final String ENDUSER_BT_PAGEACTION_METRIC_ADK_STRING = Messages.MetricDisplayNames_ADK_STRING;
	/**
	 * The navigation-timing labels read 394 to 403, one key per timing phase, in declaration
	 * order.
	 */
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REDIRECTION = Messages.MetricDisplayNames_394;
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DNS = Messages.MetricDisplayNames_395;
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_CONNECT = Messages.MetricDisplayNames_396;
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_SSL = Messages.MetricDisplayNames_397;
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST = Messages.MetricDisplayNames_398;
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_RESPONSE = Messages.MetricDisplayNames_399;
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_PROCESSING = Messages.MetricDisplayNames_400;
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST_START = Messages.MetricDisplayNames_401;
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_DONE = Messages.MetricDisplayNames_402;
	public static final String ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_INTERACTIVE = Messages.MetricDisplayNames_403;
	/**
	 * The W3C resource count and timing labels read named keys that mirror the field names.
	 */
	public static final String ENDUSER_PAGEACTION_METRIC_W3C_RESOURCE_COUNT = Messages.MetricDisplayNames_ENDUSER_PAGEACTION_W3C_RESOURCE_COUNT;
	public static final String ENDUSER_PAGEACTION_METRIC_W3C_RESOURCE_TIMING = Messages.MetricDisplayNames_ENDUSER_PAGEACTION_W3C_RESOURCE_TIMING;
	/**
	 * The visit labels read 315 to 324, including CALCULATION_RATE at 321, which sits among the
	 * visit fields. Crash count, conversion measure and license count read named keys, and
	 * bandwidth and conversion count read 326 and 327.
	 */
	public static final String ENDUSER_VISITS_CONCURRENT = Messages.MetricDisplayNames_315;
	public static final String ENDUSER_VISIT_DURATION = Messages.MetricDisplayNames_316;
	public static final String ENDUSER_VISIT_COUNT = Messages.MetricDisplayNames_317;
	public static final String ENDUSER_VISIT_USER_EXPERIENCE = Messages.MetricDisplayNames_318;
	public static final String ENDUSER_VISIT_ACTION_COUNT = Messages.MetricDisplayNames_319;
	public static final String ENDUSER_VISIT_ACTION_DURATION = Messages.MetricDisplayNames_320;
	public static final String CALCULATION_RATE = Messages.MetricDisplayNames_321;
	public static final String ENDUSER_VISIT_ACTIONS_FAILED_COUNT = Messages.MetricDisplayNames_322;
	public static final String ENDUSER_VISIT_FAILED_RATE = Messages.MetricDisplayNames_323;
	public static final String ENDUSER_VISIT_BOUNCE_COUNT = Messages.MetricDisplayNames_324;
	public static final String ENDUSER_VISIT_CRASH_COUNT = Messages.MetricDisplayNames_ENDUSER_VISIT_CRASH_COUNT;
	public static final String ENDUSER_VISIT_BANDWIDTH = Messages.MetricDisplayNames_326;
	public static final String ENDUSER_VISIT_CONVERSION_COUNT = Messages.MetricDisplayNames_327;
	public static final String ENDUSER_VISIT_CONVERSION_MEASURE = Messages.MetricDisplayNames_ENDUSER_VISIT_CONVERSION_MEASURE;
	public static final String ENDUSER_VISIT_LICENSE_COUNT = Messages.MetricDisplayNames_ENDUSER_VISIT_LICENSE_COUNT;
	/**
	 * The end-user error label reads 329. The streaming-media labels after it read named
	 * STREAMING_MEDIA keys, one per figure, from count to URI.
	 */
	public static final String ENDUSER_ERRORS = Messages.MetricDisplayNames_329;
	public static final String ENDUSER_STREAMING_MEDIA_METRIC_COUNT = Messages.MetricDisplayNames_STREAMING_MEDIA_COUNT;
	public static final String ENDUSER_STREAMING_MEDIA_METRIC_DURATION = Messages.MetricDisplayNames_STREAMING_MEDIA_METRIC_DURATION;
	public static final String ENDUSER_STREAMING_MEDIA_METRIC_PLAYTIME = Messages.MetricDisplayNames_STREAMING_MEDIA_METRIC_PLAYTIME;
	public static final String ENDUSER_STREAMING_MEDIA_METRIC_VIEWED_PERCENTAGE = Messages.MetricDisplayNames_STREAMING_MEDIA_METRIC_VIEWED_PERCENTAGE;
	public static final String ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_TIME = Messages.MetricDisplayNames_STREAMING_MEDIA_METRIC_BUFFER_TIME;
	public static final String ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_EVENTS = Messages.MetricDisplayNames_STREAMING_MEDIA_METRIC_BUFFER_EVENTS;
	public static final String ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_RATIO = Messages.MetricDisplayNames_STREAMING_MEDIA_METRIC_BUFFER_RATIO;
	public static final String ENDUSER_STREAMING_MEDIA_METRIC_PLAY_RATIO = Messages.MetricDisplayNames_STREAMING_MEDIA_METRIC_PLAY_RATIO;
	public static final String ENDUSER_STREAMING_MEDIA_METRIC_URI = Messages.MetricDisplayNames_STREAMING_MEDIA_METRIC_URI;
	/**
	 * The page-action labels for business transactions read 330, 331 and 200, then named keys for
	 * the action group, CDN hotspot, slowest image and metadata, and 417 for the browser window
	 * size.
	 */
	public static final String ENDUSER_BT_PAGEACTION_METRIC_NAME = Messages.MetricDisplayNames_330;
	public static final String ENDUSER_BT_PAGEACTION_METRIC_ACTION_GROUP = Messages.MetricDisplayNames_ACTION_GROUP;
	public static final String ENDUSER_BT_PAGEACTION_METRIC_APDEX_ZONE = Messages.MetricDisplayNames_331;
	public static final String ENDUSER_BT_PAGEACTION_METRIC_THIRD_PARTY_HOTSPOT = Messages.MetricDisplayNames_200;
	public static final String ENDUSER_BT_PAGEACTION_METRIC_CDN_HOTSPOT = Messages.MetricDisplayNames_CDN_HOT_SPOT;
	public static final String ENDUSER_BT_PAGEACTION_METRIC_BROWSER_WINDOW_SIZE = Messages.MetricDisplayNames_417;
	public static final String ENDUSER_BT_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME_SLOWEST_IMAGE = Messages.MetricDisplayNames_ENDUSER_BT_PAGEACTION_PERCEIVED_RENDER_TIME_SLOWEST_IMAGE;
	public static final String ENDUSER_BT_PAGEACTION_METRIC_META_DATA = Messages.MetricDisplayNames_ENDUSER_BT_PAGEACTION_META_DATA;
	/**
	 * The visit attribute labels read 434, then 332, then a named key for the zone reason, then
	 * 333 to 340 in order, and 451 for the app version. Key numbers again do not follow
	 * declaration order.
	 */
	public static final String ENDUSER_VISIT_METRIC_CARRIER = Messages.MetricDisplayNames_434;
	public static final String ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE = Messages.MetricDisplayNames_332;
	public static final String ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE_REASON = Messages.MetricDisplayNames_ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE_REASON;
	public static final String ENDUSER_VISIT_METRIC_GEO_INFO = Messages.MetricDisplayNames_333;
	public static final String ENDUSER_VISIT_METRIC_BROWSER = Messages.MetricDisplayNames_334;
	public static final String ENDUSER_VISIT_METRIC_OPERATING_SYSTEM = Messages.MetricDisplayNames_335;
	public static final String ENDUSER_VISIT_METRIC_CLIENT_TYPE = Messages.MetricDisplayNames_336;
	public static final String ENDUSER_VISIT_METRIC_CONNECTION_TYPE = Messages.MetricDisplayNames_337;
	public static final String ENDUSER_VISIT_METRIC_LANDINGPAGE = Messages.MetricDisplayNames_338;
	public static final String ENDUSER_VISIT_METRIC_EXITPAGE = Messages.MetricDisplayNames_339;
	public static final String ENDUSER_VISIT_METRIC_IP = Messages.MetricDisplayNames_340;
	public static final String ENDUSER_VISIT_METRIC_APP_VERSION = Messages.MetricDisplayNames_451;
	/**
	 * The browser labels read 341 to 356 in declaration order, covering JavaScript, network,
	 * rendering and server-side counts.
	 */
	public static final String BROWSER_METRIC_DURATION = Messages.MetricDisplayNames_341;
	public static final String BROWSER_METRIC_JAVASCRIPT_TIME = Messages.MetricDisplayNames_342;
	public static final String BROWSER_METRIC_JAVASCRIPT_ERROR_COUNT = Messages.MetricDisplayNames_343;
	public static final String BROWSER_METRIC_JAVASCRIPT_COUNT = Messages.MetricDisplayNames_344;
	public static final String BROWSER_METRIC_JAVASCRIPT_FUNCTION_COUNT = Messages.MetricDisplayNames_345;
	public static final String BROWSER_METRIC_NETWORK_TIME = Messages.MetricDisplayNames_346;
	public static final String BROWSER_METRIC_NETWORK_COUNT = Messages.MetricDisplayNames_347;
	public static final String BROWSER_METRIC_NETWORK_SIZE = Messages.MetricDisplayNames_348;
	public static final String BROWSER_METRIC_NETWORK_DOMAINS_COUNT = Messages.MetricDisplayNames_349;
	public static final String BROWSER_METRIC_RENDERING_TIME = Messages.MetricDisplayNames_350;
	public static final String BROWSER_METRIC_RENDERING_COUNT = Messages.MetricDisplayNames_351;
	public static final String BROWSER_METRIC_SERVER = Messages.MetricDisplayNames_352;
	public static final String BROWSER_METRIC_SERVER_DB_COUNT = Messages.MetricDisplayNames_353;
	public static final String BROWSER_METRIC_SERVER_EXCEPTIONS = Messages.MetricDisplayNames_354;
	public static final String BROWSER_METRIC_SERVER_REMOTING_COUNT = Messages.MetricDisplayNames_355;
	public static final String BROWSER_METRIC_SERVER_METHOD_COUNT = Messages.MetricDisplayNames_356;
	/**
	 * The percentile queue labels read 357 and 358; they are declared here, apart from the other
	 * percentile labels in the server block.
	 */
	public static final String DTD_SERVER_PERCENTILES_HIGH_QUEUE_SIZE = Messages.MetricDisplayNames_357;
	public static final String DTD_SERVER_PERCENTILES_LOW_QUEUE_SIZE = Messages.MetricDisplayNames_358;
	/**
	 * The mobile action labels read 362, 364, 366, 368, 328, 361, 365 and 367 in that order, then
	 * a named key for web-request response time. The numbers here are not a contiguous run.
	 */
	public static final String MOBILE_ACTION_INTERVAL_EVENT_COUNT = Messages.MetricDisplayNames_362;
	public static final String MOBILE_ACTION_NAMED_EVENT_COUNT = Messages.MetricDisplayNames_364;
	public static final String MOBILE_ACTION_INTERVAL_EVENT_DURATION = Messages.MetricDisplayNames_366;
	public static final String MOBILE_ACTION_INTEGER_VALUE = Messages.MetricDisplayNames_368;
	public static final String MOBILE_ACTION_DOUBLE_VALUE = Messages.MetricDisplayNames_328;
	public static final String MOBILE_ACTION_STRING_VALUE_COUNT = Messages.MetricDisplayNames_361;
	public static final String MOBILE_ACTION_ERROR_CODE = Messages.MetricDisplayNames_365;
	public static final String MOBILE_ACTION_ERROR_EVENT_COUNT = Messages.MetricDisplayNames_367;
	public static final String MOBILE_ACTION_WEB_REQUEST_RESPONSE_TIME = Messages.MetricDisplayNames_WEB_REQUEST_RESPONSE_TIME;
	/**
	 * The business-transaction labels for mobile actions read 370 and a named custom-value key.
	 * The mobile and PHP error labels read 424 and 432, and the PHP compilation-time label reads
	 * 433.
	 */
	public static final String BT_MOBILEACTION_METRIC_NAME = Messages.MetricDisplayNames_370;
	public static final String BT_MOBILEACTION_CUSTOM_VALUE_METRIC_NAME = Messages.MetricDisplayNames_BT_MOBILE_ACTION_CUSTOM_VALUE;
	public static final String MOBILE_ERRORS = Messages.MetricDisplayNames_424;
	public static final String PHP_ERRORS = Messages.MetricDisplayNames_432;
	public static final String PHP_METRIC_COMPILATION_TIME = Messages.MetricDisplayNames_433;
	/**
	 * The string-cache hit-ratio labels read 373 to 375, and a named key for the web-request
	 * cache.
	 */
	public static final String SERVER_PERFORMANCE_JDBCADO_STRINGCACHE_HITRATIO = Messages.MetricDisplayNames_373;
	public static final String SERVER_PERFORMANCE_LOGGERNAME_STRINGCACHE_HITRATIO = Messages.MetricDisplayNames_374;
	public static final String SERVER_PERFORMANCE_LOGMESSAGE_STRINGCACHE_HITRATIO = Messages.MetricDisplayNames_375;
	public static final String SERVER_PERFORMANCE_WEBREQUEST_STRINGCACHE_HITRATIO = Messages.MetricDisplayNames_WEBREQUEST_STRING_CACHE_HITRATIO;
	/**
	 * The measure-quantity labels read 376, 386, 377 and 387. The per-BT and per-topic figures
	 * each pair with a total.
	 */
	public static final String DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_BT = Messages.MetricDisplayNames_376;
	public static final String DTD_SERVER_TOTAL_MEASURE_QUANTITIES_BT = Messages.MetricDisplayNames_386;
	public static final String DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_TOPIC = Messages.MetricDisplayNames_377;
	public static final String DTD_SERVER_TOTAL_MEASURE_QUANTITIES_TOPIC = Messages.MetricDisplayNames_387;
	/**
	 * The UEM counters for partial and dropped events read 378 and 379. The slow third-party count
	 * reads 380, and its CDN counterpart reads a named key.
	 */
	public static final String DTD_SERVER_UEM_NUM_ENQUEUED_PARTIAL_EVENTS = Messages.MetricDisplayNames_378;
	public static final String DTD_SERVER_UEM_NUM_DROPPED_EVENTS = Messages.MetricDisplayNames_379;
	public static final String ENDUSER_PAGEACTION_METRIC_SLOW_THIRD_PARTY_COUNT = Messages.MetricDisplayNames_380;
	public static final String ENDUSER_PAGEACTION_METRIC_SLOW_CDN_COUNT = Messages.MetricDisplayNames_CDN_SLOW_RESOURCE_COUNT;
	/**
	 * The mobile UEM counters read 391, 392, 381 to 383, 423, 384, 385, 281 and 282, in
	 * declaration order. They mirror part of the web counters at
	 * DTD_SERVER_UEM_NUM_ENQUEUED_EVENTS and after.
	 */
	public static final String DTD_SERVER_UEM_NUM_ENQUEUED_MOBILE_EVENTS = Messages.MetricDisplayNames_391;
	public static final String DTD_SERVER_UEM_NUM_ACTIVE_MOBILE_REQUESTS = Messages.MetricDisplayNames_392;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ROOT_ACTIONS = Messages.MetricDisplayNames_381;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ACTIONS = Messages.MetricDisplayNames_382;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_LIFECYCLE_ACTIONS = Messages.MetricDisplayNames_423;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_REQUESTS = Messages.MetricDisplayNames_383;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_CUSTOM_VALUES = Messages.MetricDisplayNames_384;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_NAMED_EVENTS = Messages.MetricDisplayNames_385;
	public static final String DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ERRORS = Messages.MetricDisplayNames_281;
	public static final String DTD_SERVER_UEM_NUM_SKIPPED_MOBILE_EVENTS = Messages.MetricDisplayNames_282;
	/**
	 * Named ACTIVE_VISITS-free as NUM_VISITS, this reads
	 * MetricDisplayNames_SERVER_UEM_NUM_VISITS_LICENSE. The next labels read named keys for split
	 * visits, bounces, synthetic visits, lock and analysis time, and 436 for active visits.
	 */
	public static final String DTD_SERVER_UEM_NUM_VISITS = Messages.MetricDisplayNames_SERVER_UEM_NUM_VISITS_LICENSE;
	public static final String DTD_SERVER_UEM_NUM_SPLIT_VISITS = Messages.MetricDisplayNames_SERVER_UEM_NUM_SPLIT_VISITS;
	public static final String DTD_SERVER_UEM_NUM_BOUNCES = Messages.MetricDisplayNames_SERVER_UEM_NUM_BOUNCES;
	public static final String DTD_SERVER_UEM_NUM_DYNATRACE_SYNTHETIC = Messages.MetricDisplayNames_UEM_VISITS_DYNATRACE_SYNTHETIC;
	public static final String DTD_SERVER_UEM_VISIT_STORE_AGING_LOCK_TIME = Messages.MetricDisplayNames_UEM_VISIT_STORE_AGING_LOCK_TIME;
	public static final String DTD_SERVER_UEM_VISIT_ANALYSIS_TIME = Messages.MetricDisplayNames_UEM_VISIT_ANALYSIS_TIME;
	public static final String DTD_SERVER_UEM_NUM_ACTIVE_VISITS = Messages.MetricDisplayNames_436;
	/**
	 * The correlation-time, dropped-action and beacon labels read named UEM_ keys that carry no
	 * SERVER part.
	 */
	public static final String DTD_SERVER_UEM_ACTION_CORRELATION_TIME = Messages.MetricDisplayNames_UEM_ACTION_CORRELATION_TIME;
	public static final String DTD_SERVER_UEM_DROPPED_ACTIONS = Messages.MetricDisplayNames_UEM_DROPPED_ACTIONS;
	public static final String DTD_SERVER_UEM_BEACONS_SERVER = Messages.MetricDisplayNames_UEM_BEACONS_SERVER;
	/**
	 * These data-record labels read 407, 408 and 410 to 412, and the recent-PP cache size reads
	 * 414.
	 */
	public static final String DCRUM_DATA_RECORDS = Messages.MetricDisplayNames_407;
	public static final String DCRUM_DATA_RECORDS_LIVE_PP = Messages.MetricDisplayNames_408;
	public static final String DCRUM_DATA_RECORDS_STORED_PP = Messages.MetricDisplayNames_410;
	public static final String DCRUM_DATA_RECORDS_WITHOUT_PP = Messages.MetricDisplayNames_411;
	public static final String DCRUM_DATA_STORED_PP_LOOKUP_FAILED = Messages.MetricDisplayNames_412;
	public static final String SERVER_RECENT_PP_CACHE_SIZE = Messages.MetricDisplayNames_414;
	/**
	 * The mainframe transaction labels read 26, 449 and 450; the BT value label reads 418. Key 26
	 * sits far from the other numbered keys, which again shows that key numbers are not grouped by
	 * topic.
	 */
	public static final String CICS_METRIC_TRANSACTION = Messages.MetricDisplayNames_26;
	public static final String IMS_METRIC_TRANSACTION = Messages.MetricDisplayNames_449;
	public static final String IMS_METRIC_APPLICATION = Messages.MetricDisplayNames_450;
	public static final String BT_VALUE_METRIC = Messages.MetricDisplayNames_418;
	/**
	 * The correlation queue labels read the mixed-case key CorrelationQueueSizes and the
	 * upper-case CORRELATION_QUEUE_SATURATION.
	 */
	public static final String DTD_SERVER_CORRELATION_QUEUESIZES = Messages.MetricDisplayNames_CorrelationQueueSizes;
	public static final String DTD_SERVER_CORRELATION_QUEUESATURATION = Messages.MetricDisplayNames_CORRELATION_QUEUE_SATURATION;
	/**
	 * The analysis-cache labels read 456 to 459 and 461, then named keys for size by analyzer
	 * configuration and session read and skip times by system profile.
	 */
	public static final String DTD_SERVER_ANALYSISCACHE_SIZE = Messages.MetricDisplayNames_456;
	public static final String DTD_SERVER_ANALYSISCACHE_OLDEST_ENTRY_AGE = Messages.MetricDisplayNames_457;
	public static final String DTD_SERVER_ANALYSISCACHE_HITS = Messages.MetricDisplayNames_458;
	public static final String DTD_SERVER_ANALYSISCACHE_MISSES = Messages.MetricDisplayNames_459;
	public static final String DTD_SERVER_ANALYSISCACHE_ACCESS_TIME = Messages.MetricDisplayNames_461;
	public static final String DTD_SERVER_ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION = Messages.MetricDisplayNames_ANALYSISCACHE_SIZE_BY_ANALYZER_CONFIGURATION;
	public static final String DTD_SERVER_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE = Messages.MetricDisplayNames_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE;
	public static final String DTD_SERVER_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE = Messages.MetricDisplayNames_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE;
	/**
	 * The frontend and backend cache-queue labels come in saturation, weight and
	 * executor-queue-size triples. The saturation keys are spelled ANALYSIS_CACHE, while the
	 * weight and size keys are spelled ANALYSISCACHE.
	 */
	public static final String DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_SATURATION = Messages.MetricDisplayNames_ANALYSIS_CACHE_FRONTEND_QUEUE_SATURATION;
	public static final String DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_WEIGHT = Messages.MetricDisplayNames_ANALYSISCACHE_FRONTEND_QUEUE_WEIGHT;
	public static final String DTD_SERVER_ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE = Messages.MetricDisplayNames_ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE;
	public static final String DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_SATURATION = Messages.MetricDisplayNames_ANALYSIS_CACHE_BACKEND_QUEUE_SATURATION;
	public static final String DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_WEIGHT = Messages.MetricDisplayNames_ANALYSISCACHE_BACKEND_CACHE_QUEUE_WEIGHT;
	public static final String DTD_SERVER_ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE = Messages.MetricDisplayNames_ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE;
	/**
	 * The stream-queue labels come in saturation, weight and skipped-items triples for frontend
	 * and backend, each read from an ANALYSISSTREAM key.
	 */
	public static final String DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SATURATION = Messages.MetricDisplayNames_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SATURATION;
	public static final String DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_WEIGHT = Messages.MetricDisplayNames_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_WEIGHT;
	public static final String DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SKIPPED_ITEMS = Messages.MetricDisplayNames_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SKIPPED_ITEMS;
	public static final String DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SATURATION = Messages.MetricDisplayNames_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SATURATION;
	public static final String DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_WEIGHT = Messages.MetricDisplayNames_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_WEIGHT;
	public static final String DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SKIPPED_ITEMS = Messages.MetricDisplayNames_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SKIPPED_ITEMS;
	/**
	 * The connector labels repeat six figures, request count, maximum request size, maximum
	 * duration, errors, queue size and skipped items, first for the backend and then for the
	 * frontend. That gives twelve distinct keys.
	 */
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_BACKEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_BACKEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_BACKEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_BACKEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_BACKEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_BACKEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_ERRORS_BACKEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_ERRORS_BACKEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_BACKEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_BACKEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_BACKEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_BACKEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_FRONTEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_FRONTEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_FRONTEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_FRONTEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_FRONTEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_FRONTEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_ERRORS_FRONTEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_ERRORS_FRONTEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_FRONTEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_FRONTEND;
	public static final String DTD_SERVER_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_FRONTEND = Messages.MetricDisplayNames_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_FRONTEND;
	/**
	 * The host-metric queue size reads 462, and the worker-thread count reads the mixed-case key
	 * HostMetric_WorkerThreads.
	 */
	public static final String DTD_SERVER_HOSTMETRICCENTER_QUEUE_SIZE = Messages.MetricDisplayNames_462;
	public static final String DTD_SERVER_HOSTMETRICCENTER_WORKERTHREADS_COUNT = Messages.MetricDisplayNames_HostMetric_WorkerThreads;

	//oracle metrics
	public static final String DB_ORACLE_USER_CALLS_COUNT = Messages.MetricDisplayNames_DB_ORACLE_USER_CALLS_COUNT;
	/**
	 * These database labels read DB_ORACLE_ keys that match the field names. The physical read and
	 * write fields below are the exception, since their keys are spelled PHISICAL.
	 */
	public static final String DB_ORACLE_FOREGROUND_CPU_USAGE = Messages.MetricDisplayNames_DB_ORACLE_FOREGROUND_CPU_USAGE;
	public static final String DB_ORACLE_BACKGROUND_CPU_USAGE = Messages.MetricDisplayNames_DB_ORACLE_BACKGROUND_CPU_USAGE;
	public static final String DB_ORACLE_CPU_IDLE = Messages.MetricDisplayNames_DB_ORACLE_CPU_IDLE;
	public static final String DB_ORACLE_CPU_OTHER_PROCESSES = Messages.MetricDisplayNames_DB_ORACLE_CPU_OTHER_PROCESSES;
	/**
	 * The time-spent labels split database time into SQL execution, PL/SQL execution, connection
	 * management, SQL parsing and other. Each share reads its own key.
	 */
	public static final String DB_ORACLE_TIMESPENT_SQL_EXEC_TIME = Messages.MetricDisplayNames_DB_ORACLE_TIMESPENT_SQL_EXEC_TIME;
	public static final String DB_ORACLE_TIMESPENT_PLSQL_EXEC_TIME = Messages.MetricDisplayNames_DB_ORACLE_TIMESPENT_PLSQL_EXEC_TIME;
	public static final String DB_ORACLE_TIMESPENT_CONNECTION_MANAGEMENT_TIME = Messages.MetricDisplayNames_DB_ORACLE_TIMESPENT_CONNECTION_MANAGEMENT_TIME;
	public static final String DB_ORACLE_TIMESPENT_SQL_PARSE_TIME = Messages.MetricDisplayNames_DB_ORACLE_TIMESPENT_SQL_PARSE_TIME;
	public static final String DB_ORACLE_TIMESPENT_OTHER = Messages.MetricDisplayNames_DB_ORACLE_TIMESPENT_OTHER;
	public static final String DB_ORACLE_PHYSICAL_READ_BYTES = Messages.MetricDisplayNames_DB_ORACLE_PHISICAL_READ_BYTES;
	public static final String DB_ORACLE_PHYSICAL_WRITE_BYTES = Messages.MetricDisplayNames_DB_ORACLE_PHISICAL_WRITE_BYTES;
	/**
	 * The session labels give active and all sessions, followed by the total wait time per second
	 * and the connected and configured cluster node counts.
	 */
	public static final String DB_ORACLE_SESSION_COUNT_ACTIVE = Messages.MetricDisplayNames_DB_ORACLE_SESSION_COUNT_ACTIVE;
	public static final String DB_ORACLE_SESSION_COUNT_ALL = Messages.MetricDisplayNames_DB_ORACLE_SESSION_COUNT_ALL;
	public static final String DB_ORACLE_TOTAL_WAIT_TIME_PER_SEC = Messages.MetricDisplayNames_DB_ORACLE_TOTAL_WAIT_TIME_PER_SEC;
	public static final String DB_ORACLE_CLUSTER_CONNECTED_NODES = Messages.MetricDisplayNames_DB_ORACLE_CLUSTER_CONNECTED_NODES;
	public static final String DB_ORACLE_CLUSTER_CONFIGURED_NODES = Messages.MetricDisplayNames_DB_ORACLE_CLUSTER_CONFIGURED_NODES;

	//sqlserver metrics

	public static final String DB_SQLSERVER_USER_CALLS_COUNT = Messages.MetricDisplayNames_DB_SQLSERVER_USER_CALLS_COUNT;
	/**
	 * These database labels read DB_SQLSERVER_ keys that match the field names word for word,
	 * covering user calls, CPU, disk bytes, sessions, compilations, waits, blocked processes, lock
	 * waits and deadlocks.
	 */
	public static final String DB_SQLSERVER_CPU_USAGE = Messages.MetricDisplayNames_DB_SQLSERVER_CPU_USAGE;
	public static final String DB_SQLSERVER_CPU_IDLE = Messages.MetricDisplayNames_DB_SQLSERVER_CPU_IDLE;
	public static final String DB_SQLSERVER_CPU_OTHER_PROCESSES = Messages.MetricDisplayNames_DB_SQLSERVER_CPU_OTHER_PROCESSES;
	public static final String DB_SQLSERVER_DISK_BYTES_READ = Messages.MetricDisplayNames_DB_SQLSERVER_DISK_BYTES_READ;
	public static final String DB_SQLSERVER_DISK_BYTES_WRITTEN = Messages.MetricDisplayNames_DB_SQLSERVER_DISK_BYTES_WRITTEN;
	public static final String DB_SQLSERVER_SESSION_COUNT_RUNNING = Messages.MetricDisplayNames_DB_SQLSERVER_SESSION_COUNT_RUNNING;
	public static final String DB_SQLSERVER_SESSION_COUNT_ALL = Messages.MetricDisplayNames_DB_SQLSERVER_SESSION_COUNT_ALL;
	public static final String DB_SQLSERVER_SQL_COMPILATIONS_PER_SEC = Messages.MetricDisplayNames_DB_SQLSERVER_SQL_COMPILATIONS_PER_SEC;
	public static final String DB_SQLSERVER_SQL_RECOMPILATIONS_PER_SEC = Messages.MetricDisplayNames_DB_SQLSERVER_SQL_RECOMPILATIONS_PER_SEC;
	public static final String DB_SQLSERVER_TOTAL_WAIT_TIME_PER_SEC = Messages.MetricDisplayNames_DB_SQLSERVER_TOTAL_WAIT_TIME_PER_SEC;
	public static final String DB_SQLSERVER_GENERAL_STATS_PROCESSES_BLOCKED = Messages.MetricDisplayNames_DB_SQLSERVER_GENERAL_STATS_PROCESSES_BLOCKED;
	public static final String DB_SQLSERVER_LOCKS_LOCK_WAIT_TIME = Messages.MetricDisplayNames_DB_SQLSERVER_LOCKS_LOCK_WAIT_TIME;
	public static final String DB_SQLSERVER_LOCKS_DEADLOCKS_PER_SEC = Messages.MetricDisplayNames_DB_SQLSERVER_LOCKS_DEADLOCKS_PER_SEC;


	//mysql metrics

	public static final String DB_MYSQL_SESSION_COUNT_ACTIVE = Messages.MetricDisplayNames_DB_MYSQL_SESSION_COUNT_ACTIVE;
	/**
	 * These database labels read DB_MYSQL_ keys for sessions, file bytes, wait time, query counts
	 * by statement kind and the table-cache hit rate.
	 */
	public static final String DB_MYSQL_SESSION_COUNT_ALL = Messages.MetricDisplayNames_DB_MYSQL_SESSION_COUNT_ALL;
	public static final String DB_MYSQL_FILES_READ_BYTES = Messages.MetricDisplayNames_DB_MYSQL_FILES_READ_BYTES;
	public static final String DB_MYSQL_FILES_WRITE_BYTES = Messages.MetricDisplayNames_DB_MYSQL_FILES_WRITE_BYTES;
	public static final String DB_MYSQL_TOTAL_WAIT_TIME_PER_SEC = Messages.MetricDisplayNames_DB_MYSQL_TOTAL_WAIT_TIME_PER_SEC;
	public static final String DB_MYSQL_EXECUTED_QUERIES = Messages.MetricDisplayNames_DB_MYSQL_EXECUTED_QUERIES;
	public static final String DB_MYSQL_EXECUTED_SELECTS = Messages.MetricDisplayNames_DB_MYSQL_EXECUTED_SELECTS;
	public static final String DB_MYSQL_EXECUTED_INSERTS = Messages.MetricDisplayNames_DB_MYSQL_EXECUTED_INSERTS;
	public static final String DB_MYSQL_EXECUTED_UPDATES = Messages.MetricDisplayNames_DB_MYSQL_EXECUTED_UPDATES;
	public static final String DB_MYSQL_EXECUTED_DELETES = Messages.MetricDisplayNames_DB_MYSQL_EXECUTED_DELETES;
	public static final String DB_MYSQL_TABLE_CACHE_HIT_RATE = Messages.MetricDisplayNames_DB_MYSQL_TABLE_CACHE_HIT_RATE;

	// query cache
	public static final String DB_MYSQL_QCACHE_HITS = Messages.MetricDisplayNames_DB_MYSQL_QCACHE_HITS;
	/**
	 * Named QUERIES_IN_CACHE but reads MetricDisplayNames_DB_MYSQL_QCACHE_NUM_OF_QUERIES. The hits
	 * and low-memory prune labels around it read keys that match their field names.
	 */
	public static final String DB_MYSQL_QCACHE_QUERIES_IN_CACHE = Messages.MetricDisplayNames_DB_MYSQL_QCACHE_NUM_OF_QUERIES;
	public static final String DB_MYSQL_QCACHE_LOW_MEM_PRUNES = Messages.MetricDisplayNames_DB_MYSQL_QCACHE_LOW_MEM_PRUNES;
}
