/*
 * Holds the localized texts for metric groups and metrics (display names and descriptions) as
 * public static String fields that other code reads directly by name. The static initializer
 * passes the bundle name and this class to NLS.initializeMessages, which loads the messages
 * properties for the current locale and writes each entry into the field whose name equals its
 * key. Loading happens once, when the class is first initialized, so the first read of any field
 * triggers it and every later read sees the same loaded text. The private constructor keeps the
 * type a holder of static fields only; nothing here formats or changes the strings after loading.
 */
package com.dynatrace.diagnostics.core.realtime;

import org.eclipse.osgi.util.NLS;

/**
 * Messages initialization
 * source file for messages.properties data
 */
public class Messages extends NLS {
	
	/**
	 * bundle name (messages.properties) for this component
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.realtime.messages"; //$NON-NLS-1$

	//Metric groups
	public static String MetricGroupDisplayNames_ADO;
	/**
	 * Like every field in this class, this one gets its value from NLS.initializeMessages, which
	 * looks up the properties key spelled exactly like the field name, for example the key
	 * MetricGroupDisplayNames_AMQP, and assigns the text reflectively. The field must stay public,
	 * static and non-final; NLS only writes fields of that form, so adding final would leave it
	 * unfilled.
	 */
	public static String MetricGroupDisplayNames_AMQP;
	/**
	 * The _COMPATIBLE fields are separate keys from their plain counterparts. NLS fills each one
	 * on its own, so the bundle can supply MetricGroupDisplayNames_AMQP while
	 * MetricGroupDisplayNames_AMQP_COMPATIBLE falls back to the text NLS writes for a key it could
	 * not find, and the reverse.
	 */
	public static String MetricGroupDisplayNames_AMQP_COMPATIBLE;
	/**
	 * A key with no entry in the bundle does not leave the field null after loading: NLS writes a
	 * text that names the key and the bundle and logs a warning, so a user interface shows that
	 * text instead of failing with a NullPointerException.
	 */
	public static String MetricGroupDisplayNames_API_BREAKDOWN;
	public static String MetricGroupDisplayNames_API_COMPATIBLE;
	public static String MetricGroupDisplayNames_ASP;
	public static String MetricGroupDisplayNames_AVAILABILITY;
	/**
	 * The BROWSER_PERF_ group fields differ only in their last word; each is matched by its full
	 * name, and the shared prefix has no meaning to NLS, which treats all keys as flat strings.
	 */
	public static String MetricGroupDisplayNames_BROWSER_PERF_GENERAL;
	public static String MetricGroupDisplayNames_BROWSER_PERF_JAVASCRIPT;
	public static String MetricGroupDisplayNames_BROWSER_PERF_NETWORK;
	public static String MetricGroupDisplayNames_BROWSER_PERF_RENDERING;
	public static String MetricGroupDisplayNames_BROWSER_PERF_SERVER;
	public static String MetricGroupDisplayNames_BTM_COMPATIBLE;
	/**
	 * Fields whose names share the BTM_GROUP stem are still four unrelated keys to NLS; renaming
	 * one requires the same rename of its key in messages.properties and in every locale variant
	 * of that file, or the renamed field gets the not-found text while the old entry is ignored.
	 */
	public static String MetricGroupDisplayNames_BTM_GROUP;
	public static String MetricGroupDisplayNames_BTM_GROUP_COMPATIBLE;
	public static String MetricGroupDisplayNames_BTM_GROUP_DISPLAY;
	public static String MetricGroupDisplayNames_BTM_GROUP_METHODCALL;
	public static String MetricGroupDisplayNames_BTM_GROUP_WEBREQUESTS;
	/**
	 * Values are read from the locale-specific property variants first and from the base file
	 * last, so a translation only needs to contain the keys it changes; any key absent from a
	 * variant takes the base text.
	 */
	public static String MetricGroupDisplayNames_BUSINESS_TRANSACTION;
	public static String MetricGroupDisplayNames_CALCULATION;
	public static String MetricGroupDisplayNames_DOTNET_LOGGING;
	public static String MetricGroupDisplayNames_DOTNET_NETWORKING;
	/**
	 * Pairs such as DOTNET_PERFMON and DOTNET_PERFMON_COMPATIBLE compile as distinct constants, so
	 * a caller that refers to the wrong one of the two gets no compiler error, only a different
	 * text at run time.
	 */
	public static String MetricGroupDisplayNames_DOTNET_PERFMON;
	public static String MetricGroupDisplayNames_DOTNET_PERFMON_COMPATIBLE;
	public static String MetricGroupDisplayNames_DOTNET_REMOTING;
	public static String MetricGroupDisplayNames_DOTNET_WEBSERVICES;
	/**
	 * Field order inside the class has no effect on loading: NLS walks the declared fields by
	 * reflection and matches each by name, so new fields can be inserted anywhere among these.
	 */
	public static String MetricGroupDisplayNames_DYNATRACE_CLIENT_STATISTICS;
	public static String MetricGroupDisplayNames_DYNATRACE_COLLECTOR_JOB_CENTER_STATISTICS;
	public static String MetricGroupDisplayNames_DYNATRACE_COLLECTOR_STATISTICS;
	public static String MetricGroupDisplayNames_DYNATRACE_FRONTEND_STATISTICS;
	public static String MetricGroupDisplayNames_DYNATRACE_SERVER_PERFORMANCE;
	public static String MetricGroupDisplayNames_DYNATRACE_SERVER_STATISTICS;
	/**
	 * The key lookup is case-sensitive, so MetricGroupDisplayNames_EJB and a key written with a
	 * different case in the properties would not match, and the field would receive the not-found
	 * text.
	 */
	public static String MetricGroupDisplayNames_EJB;
	public static String MetricGroupDisplayNames_EJB_COMPATIBLE;
	/**
	 * The ENDUSER_ group fields hold display texts only; any behavior tied to these groups lives
	 * in the code that reads them, not here.
	 */
	public static String MetricGroupDisplayNames_ENDUSER_ERRORS;
	public static String MetricGroupDisplayNames_ENDUSER_PAGEACTION;
	public static String MetricGroupDisplayNames_ENDUSER_SESSIONS;
	public static String MetricGroupDisplayNames_ENDUSER_STREAMING_MEDIA;
	public static String MetricGroupDisplayNames_ENDUSER_VISITS;
	public static String MetricGroupDisplayNames_ERROR_DETECTION;
	/**
	 * MetricGroupDisplayNames_EXCEPTION and MetricGroupDisplayNames_EXCEPTIONS on the next line
	 * differ by one letter and are two keys, each loaded independently; choosing between them is
	 * up to the caller.
	 */
	public static String MetricGroupDisplayNames_EXCEPTION;
	public static String MetricGroupDisplayNames_EXCEPTIONS;
	public static String MetricGroupDisplayNames_HEAP;
	public static String MetricGroupDisplayNames_HOST_PERFORMANCE;
	public static String MetricGroupDisplayNames_JAVA_VIRTUAL_MACHINE;
	/**
	 * Names that carry platform words, here and in the neighboring JMX and PMI fields, are used as
	 * plain keys; NLS attaches no meaning to them beyond exact string matching.
	 */
	public static String MetricGroupDisplayNames_JBOSS_JMX;
	public static String MetricGroupDisplayNames_JDBC;
	public static String MetricGroupDisplayNames_JDBC_COMPATIBLE;
	public static String MetricGroupDisplayNames_JMS;
	public static String MetricGroupDisplayNames_JMS_COMPATIBLE;
	public static String MetricGroupDisplayNames_JNDI;
	public static String MetricGroupDisplayNames_JNDI_COMPATIBLE;
	/**
	 * Since the strings are assigned during class initialization, any code that copies a value
	 * into its own field keeps the text of the locale that was active when this class was first
	 * loaded, even if the default locale changes later.
	 */
	public static String MetricGroupDisplayNames_LICENSE;
	public static String MetricGroupDisplayNames_LOGGING;
	public static String MetricGroupDisplayNames_MEMORY;
	/**
	 * MetricGroupDisplayNames_METHOD and MetricGroupDisplayNames_METHODS on the next line are
	 * another singular-and-plural pair of separate keys.
	 */
	public static String MetricGroupDisplayNames_METHOD;
	public static String MetricGroupDisplayNames_METHODS;
	/**
	 * The MOBILE_ group keys follow the same one-field-per-key rule; a properties entry with a key
	 * that has no field of the same name is not assigned anywhere and is ignored by NLS.
	 */
	public static String MetricGroupDisplayNames_MOBILE_ACTION;
	public static String MetricGroupDisplayNames_MOBILE_ERRORS;
	public static String MetricGroupDisplayNames_MOBILE_WEB_REQUEST_RESPONSE;
	public static String MetricGroupDisplayNames_PHP;
	/**
	 * Trailing whitespace after a declaration does not reach the key; the key is the Java
	 * identifier alone.
	 */
	public static String MetricGroupDisplayNames_PHP_ERRORS;	
	
	/**
	 * The PLUGIN_ ... _DEFAULT_NAME fields are plain texts like the rest; if a caller uses one as
	 * a default when no other name is set, the default is whatever the bundle holds for the
	 * current locale.
	 */
	public static String MetricGroupDisplayNames_PLUGIN_JBOSS_DEFAULT_NAME;
	public static String MetricGroupDisplayNames_PLUGIN_TOMCAT_DEFAULT_NAME;
	public static String MetricGroupDisplayNames_PLUGIN_WEB_SPHERE_DEFAULT_NAME;
	public static String MetricGroupDisplayNames_PLUGIN_WEBLOGIC_DEFAULT_NAME;
	
	/**
	 * Blank lines between groups of fields only group them for the reader; NLS sees one flat set
	 * of public static String fields.
	 */
	public static String MetricGroupDisplayNames_PROCESS_PERFORMANCE;
	public static String MetricGroupDisplayNames_PUREPATHS;
	public static String MetricGroupDisplayNames_REMOTING;
	public static String MetricGroupDisplayNames_RMI_COMPATIBLE;
	public static String MetricGroupDisplayNames_SERVLET;
	public static String MetricGroupDisplayNames_SERVLET_COMPATIBLE;
	/**
	 * Because every field is public and non-final, any code can overwrite a value after loading;
	 * such an assignment changes the text for every later reader in the same class loader.
	 */
	public static String MetricGroupDisplayNames_THRESHOLD_VIOLATIONS;
	public static String MetricGroupDisplayNames_TIER_SUBPATHS;
	public static String MetricGroupDisplayNames_TOMCAT_JMX;
	public static String MetricGroupDisplayNames_TRANSACTION;
	/**
	 * VIRTUAL_MACHINE and VIRTUAL_MACHINE_COMPATIBLE again form a pair of independent keys.
	 */
	public static String MetricGroupDisplayNames_VIRTUAL_MACHINE;
	public static String MetricGroupDisplayNames_VIRTUAL_MACHINE_COMPATIBLE;
	public static String MetricGroupDisplayNames_WEBLOGIC_JMX;
	public static String MetricGroupDisplayNames_WEBSERVER;
	public static String MetricGroupDisplayNames_WEBSERVICE;
	public static String MetricGroupDisplayNames_WEBSERVICE_COMPATIBLE;
	public static String MetricGroupDisplayNames_WEBSPHERE_PMI;
	/**
	 * The three WINDOWS_PERFORMANCE_MONITOR fields share a stem, but a missing key for one of them
	 * does not affect the other two.
	 */
	public static String MetricGroupDisplayNames_WINDOWS_PERFORMANCE_MONITOR;	
	public static String MetricGroupDisplayNames_WINDOWS_PERFORMANCE_MONITOR_CPU;		
	public static String MetricGroupDisplayNames_WINDOWS_PERFORMANCE_MONITOR_MEMORY;
	
	/**
	 * These three keys repeat the word METRICGROUP inside a name that already starts with
	 * MetricGroupDisplayNames_; the bundle entries must repeat it too, because the field name is
	 * used verbatim as the key.
	 */
	public static String MetricGroupDisplayNames_METRICGROUP_DB_MYSQL_PERFORMANCE;
	public static String MetricGroupDisplayNames_METRICGROUP_DB_ORACLE_PERFORMANCE;
	public static String MetricGroupDisplayNames_METRICGROUP_DB_SQLSERVER_PERFORMANCE;

	
	//Metric descriptions
	public static String MetricDescriptions_ANALYSISCACHE_ACCESS_TIME;
	/**
	 * The MetricDescriptions_ fields hold description texts under the same loading rules; the
	 * prefix only separates them from display names in the key space, so a display name and a
	 * description for one metric are two keys with two values.
	 */
	public static String MetricDescriptions_ANALYSISCACHE_HITS;
	public static String MetricDescriptions_ANALYSISCACHE_MISSES;
	public static String MetricDescriptions_ANALYSISCACHE_OLDEST_ENTRY_AGE;
	public static String MetricDescriptions_ANALYSISCACHE_SIZE;
	public static String MetricDescriptions_ANALYSISCACHE_SKIPPED_TIME;
	/**
	 * The ANALYSISCACHE_FRONTEND_ and ANALYSISCACHE_BACKEND_ fields form three matching pairs that
	 * differ only in the FRONTEND or BACKEND word; each of the six is a key of its own.
	 */
	public static String MetricDescriptions_ANALYSISCACHE_FRONTEND_QUEUE_SATURATION;
	public static String MetricDescriptions_ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE;
	public static String MetricDescriptions_ANALYSISCACHE_FRONTEND_QUEUE_WEIGHT;
	public static String MetricDescriptions_ANALYSISCACHE_BACKEND_QUEUE_SATURATION;
	public static String MetricDescriptions_ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE;
	public static String MetricDescriptions_ANALYSISCACHE_BACKEND_QUEUE_WEIGHT;
	/**
	 * The _BY_ANALYZER_CONFIGURATION and _BY_SYSTEMPROFILE fields have matching
	 * MetricDisplayNames_ fields with the same suffix further down, so a caller can fetch name and
	 * description by swapping the prefix for these three.
	 */
	public static String MetricDescriptions_ANALYSISCACHE_SIZE_BY_ANALYZER_CONFIGURATION;
	public static String MetricDescriptions_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE;
	public static String MetricDescriptions_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE;
	
	/**
	 * These six ANALYSISSTREAM_ description fields have display-name fields with the same six
	 * suffixes, in a different order; since NLS matches by name, the order difference has no
	 * effect.
	 */
	public static String MetricDescriptions_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SATURATION;
	public static String MetricDescriptions_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_WEIGHT;
	public static String MetricDescriptions_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SKIPPED_ITEMS;
	public static String MetricDescriptions_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SATURATION;
	public static String MetricDescriptions_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_WEIGHT;
	public static String MetricDescriptions_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SKIPPED_ITEMS;
	
	/**
	 * If a description text contains placeholders such as {0}, callers fill them with
	 * NLS.bind(Messages.field, args); the field itself always holds the raw, unformatted text.
	 */
	public static String MetricDescriptions_API_BREAKDOWN_CPU_DURATION;
	public static String MetricDescriptions_API_BREAKDOWN_CPU_TIME;
	public static String MetricDescriptions_API_BREAKDOWN_SYNCHRONIZATION_TIME;
	public static String MetricDescriptions_API_BREAKDOWN_TIME;
	public static String MetricDescriptions_API_BREAKDOWN_WAIT_TIME;
	/**
	 * The BROWSER_ description keys are unrelated to the BROWSER_PERF_ group keys as far as NLS is
	 * concerned; no lookup combines group and metric texts.
	 */
	public static String MetricDescriptions_BROWSER_DOMAINS_COUNT;
	public static String MetricDescriptions_BROWSER_JAVASCRIPT_COUNT;
	public static String MetricDescriptions_BROWSER_JAVASCRIPT_FUNCTION_COUNT;
	public static String MetricDescriptions_BROWSER_METRIC_DURATION;
	public static String MetricDescriptions_BROWSER_METRIC_JAVASCRIPT_ERROR_COUNT;
	public static String MetricDescriptions_BROWSER_METRIC_JAVASCRIPT_TIME;
	public static String MetricDescriptions_BROWSER_NETWORK_COUNT;
	public static String MetricDescriptions_BROWSER_NETWORK_SIZE;
	public static String MetricDescriptions_BROWSER_NETWORK_TIME;
	public static String MetricDescriptions_BROWSER_RENDERING_COUNT;
	public static String MetricDescriptions_BROWSER_RENDERING_TIME;
	public static String MetricDescriptions_BROWSER_SERVER_DB_COUNT;
	public static String MetricDescriptions_BROWSER_SERVER_EXCEPTIONS;
	public static String MetricDescriptions_BROWSER_SERVER_METHOD_COUNT;
	public static String MetricDescriptions_BROWSER_SERVER_REMOTING_COUNT;
	public static String MetricDescriptions_BROWSER_SERVER_TIME;
	/**
	 * MetricDescriptions_BT_VALUE and MetricDescriptions_BTT_VALUE two lines down differ by one
	 * letter; they are separate keys and can hold unrelated texts.
	 */
	public static String MetricDescriptions_BT_VALUE;
	public static String MetricDescriptions_BTT_DURATION;
	public static String MetricDescriptions_BTT_VALUE;

	/**
	 * A description field is only read where some code names it; the compiler cannot tell whether
	 * any caller uses a given field or whether its key exists in the bundle.
	 */
	public static String MetricDescriptions_BT_MOBILE_ACTION_NAME;
	public static String MetricDescriptions_CALCULATION_RATE;
	public static String MetricDescriptions_CICS_TRANSACTION;
	public static String MetricDescriptions_CLIENT_COMMUNICATION_THREADS;
	public static String MetricDescriptions_CLIENT_NUMBER_SOCKET_CONNECTIONS;
	/**
	 * The COLLECTOR_ description fields form the largest run in this part; adding one means adding
	 * the field here and the key to the base properties file, and translated files may add it
	 * later without breaking anything.
	 */
	public static String MetricDescriptions_COLLECTOR_CLASS_CACHE_ACCESSES;
	public static String MetricDescriptions_COLLECTOR_CLASS_CACHE_FILE_ADD_COUNT;
	public static String MetricDescriptions_COLLECTOR_CLASS_CACHE_SIZE;
	public static String MetricDescriptions_COLLECTOR_COMMITTED_VIRTUAL_MEMORY_SIZE;
	public static String MetricDescriptions_COLLECTOR_COMMUNICATION_THREADS;
	public static String MetricDescriptions_COLLECTOR_CONNECTED_AGENTS;
	public static String MetricDescriptions_COLLECTOR_FREE_PHYSICAL_MEMORY_SIZE;
	public static String MetricDescriptions_COLLECTOR_HEAP_MEMORY_COMMITTED;
	public static String MetricDescriptions_COLLECTOR_HEAP_MEMORY_COMMITTED_PERCENTAGE;
	public static String MetricDescriptions_COLLECTOR_HEAP_MEMORY_USED;
	public static String MetricDescriptions_COLLECTOR_INSTRUMENTOR_TIME;
	/**
	 * The COLLECTOR_JOB_CENTER_ fields share a long common stem, so a search for a single one
	 * should use the full name to avoid matching its siblings.
	 */
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_AVERAGE_WAIT_FOR_THREAD_TIME;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_BLOCKED_TIME;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_CPU_TIME;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_CURRENTLY_USED_THREADS;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_EXECUTION_TIME;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_HAD_TO_WAIT_FOR_THREAD;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_JOB_CANCELLATIONS;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_MAX_CONCURRENT_THREADS;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_MISSED_TRIGGERS;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_NEXT_TRIGGERS;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_NUMBER_JOB_EXECUTIONS;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_NUMBER_OF_BLOCKS;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_BLOCK_TIME;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_EXECUTION_TIME;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_WAIT_TIME;
	/**
	 * The key is spelled THREAD_UTILITZATION exactly as the field is; correcting the spelling in
	 * only one of the two places would leave the field with the not-found text.
	 */
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_THREAD_UTILITZATION;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_WAIT_COUNT;
	public static String MetricDescriptions_COLLECTOR_JOB_CENTER_WAIT_TIME;
	public static String MetricDescriptions_COLLECTOR_MAJOR_GC_ACTIVATIONS;
	public static String MetricDescriptions_COLLECTOR_MAJOR_GC_TIME;
	public static String MetricDescriptions_COLLECTOR_MINOR_GC_ACTIVATIONS;
	public static String MetricDescriptions_COLLECTOR_MINOR_GC_TIME;
	/**
	 * NLS assigns values to fields but never reads them back, so nothing here checks that a text
	 * has any particular form; a value can be empty if the bundle entry has nothing after the
	 * equals sign.
	 */
	public static String MetricDescriptions_COLLECTOR_NETWORK_SLOW;
	public static String MetricDescriptions_COLLECTOR_NUMBER_LOADED_CLASSES;
	public static String MetricDescriptions_COLLECTOR_PROCESS_CPU_TIME;
	public static String MetricDescriptions_COLLECTOR_RECEIVE_BUFFER_SATURATION;
	public static String MetricDescriptions_COLLECTOR_SEND_QUEUE_COMMITTED_SIZE;
	public static String MetricDescriptions_COLLECTOR_SEND_QUEUE_SATURATION;
	public static String MetricDescriptions_COLLECTOR_SEND_QUEUE_USED_SIZE;
	/**
	 * COLLECTOR_SOCKET_CONNETIONS must be spelled the same way in the bundle, for the same
	 * exact-match reason as the other unusual spellings in this class.
	 */
	public static String MetricDescriptions_COLLECTOR_SOCKET_CONNETIONS;
	public static String MetricDescriptions_COLLECTOR_TRANSFORMATION_COUNT;
	/**
	 * COLLECTORSIDE_RECEIVE_BUFFER_SATURATION and COLLECTOR_RECEIVE_BUFFER_SATURATION are two keys
	 * whose prefixes differ by one word; both are loaded independently.
	 */
	public static String MetricDescriptions_COLLECTORSIDE_RECEIVE_BUFFER_SATURATION;
	/**
	 * These twelve ELASTICSEARCHCONNECTOR_ description fields have display-name fields with
	 * exactly the same twelve suffixes, six ending in _BACKEND and six in _FRONTEND.
	 */
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_BACKEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_BACKEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_BACKEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_ERRORS_BACKEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_BACKEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_BACKEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_FRONTEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_FRONTEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_FRONTEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_ERRORS_FRONTEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_FRONTEND;
	public static String MetricDescriptions_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_FRONTEND;
	
	/**
	 * The ENDUSER_BT_ description keys start a run whose display names appear further down under
	 * names that do not always follow the same suffix, so each pairing has to be checked by name.
	 */
	public static String MetricDescriptions_ENDUSER_BT_PAGE_ACTION_NAME;
	public static String MetricDescriptions_ENDUSER_BT_PAGEACTION_ACTION_GROUP;
	public static String MetricDescriptions_ENDUSER_BT_PAGEACTION_APDEX_ZONE;
	public static String MetricDescriptions_ENDUSER_BT_PAGEACTION_CDN_HOTSPOT;
	/**
	 * Long compound names are no problem for NLS; properties keys have no practical length limit,
	 * and the field name is copied into the key as is.
	 */
	public static String MetricDescriptions_ENDUSER_BT_PAGEACTION_METRIC_BROWSER_WINDOW_SIZE;
	public static String MetricDescriptions_ENDUSER_BT_PAGEACTION_PERCEIVED_RENDER_TIME_SLOWEST_IMAGE;
	public static String MetricDescriptions_ENDUSER_BT_PAGEACTION_META_DATA;
	public static String MetricDescriptions_ENDUSER_BT_PAGEACTION_THIRD_PARTY_HOTSPOT;
	public static String MetricDescriptions_ENDUSER_ERRORS;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_APDEX;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_CDN_COUNT;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_CDN_DURATION;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_CLIENT_TIME;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_COUNT;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_DOM_READY;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_FULLY_LOADED;
	/**
	 * The NAVIGATION_TIMING_ fields differ only in their final word or words, for example CONNECT,
	 * DNS and SSL; each one is an independent key.
	 */
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_CONNECT;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DNS;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_DONE;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_INTERACTIVE;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_PROCESSING;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REDIRECTION;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST_START;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_RESPONSE;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_SSL;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_NETWORK_LATENCY;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_NETWORK_TIME;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_PERCEIVED_RENDER_TIME;
	/**
	 * The ADK_STRING and ADK_VALUE descriptions have display-name fields
	 * MetricDisplayNames_ADK_STRING and MetricDisplayNames_ADK_VALUE further down, which drop the
	 * ENDUSER_PAGEACTION_ part; only the suffix is shared.
	 */
	public static String MetricDescriptions_ENDUSER_PAGEACTION_ADK_STRING;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_ADK_VALUE;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_RESPONSE_TIME;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_SEQUENTIAL_COUNT;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_SERVER_TIME;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_SLOW_CDN_COUNT;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_SLOW_THIRD_PARTY_COUNT;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_SUBACTION_DURATION;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_THIRD_PARTY_COUNT;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_THIRD_PARTY_DURATION;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_TIME_TO_FIRST_BYTE;
	/**
	 * The W3C_RESOURCE_ description fields are paired with display-name fields that keep the full
	 * ENDUSER_PAGEACTION_ stem, unlike the ADK pair above.
	 */
	public static String MetricDescriptions_ENDUSER_PAGEACTION_W3C_RESOURCE_COUNT;
	public static String MetricDescriptions_ENDUSER_PAGEACTION_W3C_RESOURCE_TIMING;
	/**
	 * The ENDUSER_STREAMING_MEDIA_ descriptions are separate keys from the STREAMING_MEDIA_METRIC_
	 * descriptions later on; neither group inherits text from the other.
	 */
	public static String MetricDescriptions_ENDUSER_STREAMING_MEDIA_BUFFER_EVENTS;
	public static String MetricDescriptions_ENDUSER_STREAMING_MEDIA_BUFFER_RATIO;
	public static String MetricDescriptions_ENDUSER_STREAMING_MEDIA_BUFFER_TIME;
	public static String MetricDescriptions_ENDUSER_STREAMING_MEDIA_COUNT;
	public static String MetricDescriptions_ENDUSER_STREAMING_MEDIA_MEDIATYPE;
	public static String MetricDescriptions_ENDUSER_STREAMING_MEDIA_PLAY_RATIO;
	public static String MetricDescriptions_ENDUSER_STREAMING_MEDIA_URI;
	/**
	 * The ENDUSER_VISIT_ fields hold per-field texts; a caller that builds a key string at run
	 * time and looks it up elsewhere would not go through these fields, which are bound only by
	 * name at class initialization.
	 */
	public static String MetricDescriptions_ENDUSER_VISIT_APP_VERSION;
	public static String MetricDescriptions_ENDUSER_VISIT_AVERAGE_BANDWIDTH;
	public static String MetricDescriptions_ENDUSER_VISIT_AVERAGE_PAGE_ACTION_DURATION;
	public static String MetricDescriptions_ENDUSER_VISIT_BOUNCE_COUNT;
	public static String MetricDescriptions_ENDUSER_VISIT_CARRIER;
	public static String MetricDescriptions_ENDUSER_VISIT_CONNECTION_TYPE;
	public static String MetricDescriptions_ENDUSER_VISIT_CONVERSION_COUNT;
	public static String MetricDescriptions_ENDUSER_VISIT_CONVERSION_MEASURE;
	/**
	 * ENDUSER_VISIT_CRASH_COUNT and ENDUSER_VISIT_CONVERSION_MEASURE have display-name fields with
	 * the same suffix in the section below the metric-definition comment.
	 */
	public static String MetricDescriptions_ENDUSER_VISIT_CRASH_COUNT;
	public static String MetricDescriptions_ENDUSER_VISIT_COUNT;
	public static String MetricDescriptions_ENDUSER_VISIT_DURATION;
	public static String MetricDescriptions_ENDUSER_VISIT_EXIT_PAGE;
	public static String MetricDescriptions_ENDUSER_VISIT_FAILED_PAGE_ACTION_PERCENTAGE;
	public static String MetricDescriptions_ENDUSER_VISIT_FAILED_PAGE_ACTIONS_COUNT;
	public static String MetricDescriptions_ENDUSER_VISIT_GEO_INFO;
	public static String MetricDescriptions_ENDUSER_VISIT_IP_ADDRESS;
	public static String MetricDescriptions_ENDUSER_VISIT_LANDING_PAGE;
	public static String MetricDescriptions_ENDUSER_VISIT_OPERATING_SYSTEM;
	public static String MetricDescriptions_ENDUSER_VISIT_CLIENT_TYPE;
	public static String MetricDescriptions_ENDUSER_VISIT_PAGE_ACTION_COUNT;
	public static String MetricDescriptions_ENDUSER_VISIT_USER_AGENT;
	public static String MetricDescriptions_ENDUSER_VISIT_USER_EXPERIENCE;
	/**
	 * USER_EXPERIENCE_ZONE and USER_EXPERIENCE_ZONE_REASON are distinct keys; the shorter name is
	 * not a prefix lookup for the longer one.
	 */
	public static String MetricDescriptions_ENDUSER_VISIT_USER_EXPERIENCE_ZONE;
	public static String MetricDescriptions_ENDUSER_VISIT_USER_EXPERIENCE_ZONE_REASON;
	/**
	 * ENDUSER_VISITS_CONCURRENT uses the plural VISITS, unlike the ENDUSER_VISIT_ fields above it,
	 * and is matched exactly as written.
	 */
	public static String MetricDescriptions_ENDUSER_VISITS_CONCURRENT;
	
	/**
	 * The MOBILE_ACTION_ description fields are independent keys; the nearby BT_MOBILE_ACTION_
	 * fields use a different prefix and are loaded separately.
	 */
	public static String MetricDescriptions_MOBILE_ACTION_CUSTOM_VALUE;
	public static String MetricDescriptions_MOBILE_ACTION_DOUBLE_VALUE;
	public static String MetricDescriptions_MOBILE_ACTION_ERROR_CODE;
	public static String MetricDescriptions_MOBILE_ACTION_ERROR_EVENT_COUNT;
	public static String MetricDescriptions_MOBILE_ACTION_INTERNAL_EVENT;
	public static String MetricDescriptions_MOBILE_ACTION_INTERVAL_EVENT_DURATION;
	public static String MetricDescriptions_MOBILE_ACTION_NAMED_EVENT_COUNT;
	public static String MetricDescriptions_MOBILE_ACTION_STRING_VALUE_COUNT;
	public static String MetricDescriptions_MOBILE_ACTION_WEB_REQUEST_RESPONSE_TIME;
	/**
	 * BT_MOBILE_ACTION_CUSTOM_VALUE and MOBILE_ACTION_CUSTOM_VALUE are two keys for related names;
	 * the display-name field MetricDisplayNames_BT_MOBILE_ACTION_CUSTOM_VALUE further down pairs
	 * with this one by suffix.
	 */
	public static String MetricDescriptions_BT_MOBILE_ACTION_CUSTOM_VALUE;
	public static String MetricDescriptions_MOBILE_ERRORS;

	/**
	 * The PHP_ description keys sit beside the PHP group fields in the bundle only by naming
	 * convention; nothing enforces that a group has descriptions.
	 */
	public static String MetricDescriptions_PHP_ERRORS;
	public static String MetricDescriptions_PHP_METRIC_COMPILATION_TIME;

	/**
	 * The ERROR_DETECTION_ fields come in count and percentage pairs, each a key of its own.
	 */
	public static String MetricDescriptions_ERROR_DETECTION_FAILED_PAGE_ACTION_PERCENTAGE;
	public static String MetricDescriptions_ERROR_DETECTION_FAILED_PAGE_ACTIONS;
	public static String MetricDescriptions_ERROR_DETECTION_FAILED_TRANSACTION_PERCENTAGE;
	public static String MetricDescriptions_ERROR_DETECTION_FAILED_TRANSACTIONS;
	public static String MetricDescriptions_EXCEPTION_COUNT;
	/**
	 * The JDBC_ description fields match keys of the same spelling; the JDBC_COMPATIBLE group
	 * field above is not involved in their lookup.
	 */
	public static String MetricDescriptions_JDBC_CPU_TIME;
	public static String MetricDescriptions_JDBC_EXEC_COUNT;
	public static String MetricDescriptions_JDBC_PREPARATION_COUNT;
	public static String MetricDescriptions_JDBC_PREPARE_CPU_TIME;
	public static String MetricDescriptions_JDBC_PREPARE_TIME;
	public static String MetricDescriptions_JDBC_TIME;
	public static String MetricDescriptions_JMS_COUNT;
	public static String MetricDescriptions_JMS_DESTINATION;
	public static String MetricDescriptions_JMS_MESSAGE_SIZE;
	public static String MetricDescriptions_JMS_TIME;
	public static String MetricDescriptions_JNDI_COUNT;
	public static String MetricDescriptions_JNDI_CPU_TIME;
	public static String MetricDescriptions_JNDI_TIME;
	/**
	 * The key ends with an underscore, MetricDescriptions_LICENSE_, and the bundle entry must end
	 * with it too; without it the names no longer match.
	 */
	public static String MetricDescriptions_LICENSE_;
	public static String MetricDescriptions_LOGGING_COUNT;
	public static String MetricDescriptions_MEASURE_VIOLATION_COUNT;
	public static String MetricDescriptions_MEMORY_DUMP;
	/**
	 * The METHOD_ description fields include pairs such as METHOD_TIME and METHOD_TIME_PERCENTAGE;
	 * each percentage text is its own key, not derived from the plain one.
	 */
	public static String MetricDescriptions_METHOD_ARGUMENT_VALUE;
	public static String MetricDescriptions_METHOD_CLASSNAME_VALUE;
	public static String MetricDescriptions_METHOD_CPU_TIME;
	public static String MetricDescriptions_METHOD_CPU_TIME_PERCENTAGE;
	public static String MetricDescriptions_METHOD_EXECUTION_CPU_TIME;
	public static String MetricDescriptions_METHOD_EXECUTION_SUSPENSION_TIME;
	public static String MetricDescriptions_METHOD_EXECUTION_TIME;
	public static String MetricDescriptions_METHOD_EXECUTION_TIME_WITHOUT_SUSPENSION;
	public static String MetricDescriptions_METHOD_INVOCATIONS;
	public static String MetricDescriptions_METHOD_METHODNAME_VALUE;
	public static String MetricDescriptions_METHOD_RETURN_VALUE;
	/**
	 * METHOD_CUSTOM_EXTERNAL_CALL_PATTERN_VALUE pairs with a display-name field written in mixed
	 * case, MetricDisplayNames_CustomExternalCallPatternValue, so the two cannot be matched by
	 * swapping prefixes.
	 */
	public static String MetricDescriptions_METHOD_CUSTOM_EXTERNAL_CALL_PATTERN_VALUE;
	public static String MetricDescriptions_METHOD_SYNCHRONIZATION_TIME;
	public static String MetricDescriptions_METHOD_SYNCHRONIZATION_TIME_PERCENTAGE;
	public static String MetricDescriptions_METHOD_TIME;
	public static String MetricDescriptions_METHOD_TIME_PERCENTAGE;
	public static String MetricDescriptions_METHOD_WAIT_TIME;
	public static String MetricDescriptions_METHOD_WAIT_TIME_PERCENTAGE;
	/**
	 * The METRIC_ prefix is part of these keys; a lookup written without it, for example
	 * MetricDescriptions_FREE_MEMORY, would refer to a different, unrelated name.
	 */
	public static String MetricDescriptions_METRIC_COMMITTED_MEMORY;
	public static String MetricDescriptions_METRIC_CONNECTED_AGENTS;
	public static String MetricDescriptions_METRIC_CONNECTED_DOTNET_AGENTS;
	public static String MetricDescriptions_METRIC_CPU_PROCESS_TIME;
	public static String MetricDescriptions_METRIC_CPU_PROCESS_UTILIZATION;
	/**
	 * This is one of the longest keys; a line break in the middle of it in the properties file
	 * would need a trailing backslash, otherwise the key is cut and no longer matches.
	 */
	public static String MetricDescriptions_METRIC_DESCRIPTION_AGENT_AVAILABILITY_FOR_ALL_AGENT_HOST_COMBINATIONS;
	public static String MetricDescriptions_METRIC_FREE_MEMORY;
	public static String MetricDescriptions_METRIC_GC_CAUSED_SUSPENSION_TIME;
	public static String MetricDescriptions_METRIC_GC_CAUSED_SUSPENSIONS;
	public static String MetricDescriptions_METRIC_GARBAGE_COLLECTION_YOUNG_GEN_TIME;
	public static String MetricDescriptions_METRIC_GARBAGE_COLLECTION_OLD_GEN_TIME;
	public static String MetricDescriptions_METRIC_LOADED_CLASSES;
	public static String MetricDescriptions_METRIC_MAX_MEMORY;
	public static String MetricDescriptions_METRIC_MEMORY_POOL;
	public static String MetricDescriptions_METRIC_MEMORY_POOL_UTILIZATION;
	public static String MetricDescriptions_METRIC_MEMORY_POOL_USAGE_USED;
	public static String MetricDescriptions_METRIC_MEMORY_POOL_USAGE_COMMITTED;
	public static String MetricDescriptions_METRIC_MEMORY_UTILIZATION;
	/**
	 * METRIC_PREFIX_AGENT_HOURS is loaded like any other text; whatever part of the text a caller
	 * uses, the field always holds the full value from the bundle.
	 */
	public static String MetricDescriptions_METRIC_PREFIX_AGENT_HOURS;
	public static String MetricDescriptions_METRIC_SPECIFIC_GARBAGE_COLLECTION_TIME;
	public static String MetricDescriptions_METRIC_SPECIFIC_GC_ACTIVATIONS;
	public static String MetricDescriptions_METRIC_THREAD_COUNT;
	public static String MetricDescriptions_METRIC_TOTAL_GARBAGE_COLLECTION_TIME;
	public static String MetricDescriptions_METRIC_TOTAL_GC_ACTIVATIONS;
	public static String MetricDescriptions_METRIC_TOTAL_GC_UTILIZATION;
	public static String MetricDescriptions_METRIC_UNLOADED_CLASSES;
	/**
	 * METRIC_USERD_MEMORY is matched in the bundle with this exact spelling.
	 */
	public static String MetricDescriptions_METRIC_USERD_MEMORY;
	/**
	 * The PUREPATH_ description fields are separate keys; PUREPATH_NODE_COUNT has a display-name
	 * partner MetricDisplayNames_PUREPATH_NODE_COUNT further down.
	 */
	public static String MetricDescriptions_PUREPATH_CPU_DURATION;
	public static String MetricDescriptions_PUREPATH_NODE_COUNT;
	public static String MetricDescriptions_PUREPATH_DURATION;
	public static String MetricDescriptions_PUREPATH_DURATION_WITHOUT_SUSPENSION;
	public static String MetricDescriptions_PUREPATH_RESPONSE_TIME;
	public static String MetricDescriptions_PUREPATH_SUSPENSION_DURATION;
	/**
	 * The REMOTING_ fields include matching received/sent and serialization/deserialization pairs;
	 * each side is an independent key.
	 */
	public static String MetricDescriptions_REMOTING_BYTES_RECEIVED;
	public static String MetricDescriptions_REMOTING_BYTES_SENT;
	public static String MetricDescriptions_REMOTING_DESERIALIZATION_TIME;
	public static String MetricDescriptions_REMOTING_DESERIALIZED_OBJECTS;
	public static String MetricDescriptions_REMOTING_METRIC_COUNT;
	public static String MetricDescriptions_REMOTING_METRIC_TIME;
	public static String MetricDescriptions_REMOTING_OBJECTS_RECEIVED;
	public static String MetricDescriptions_REMOTING_OBJECTS_SENT;
	public static String MetricDescriptions_REMOTING_SERIALIZATION_TIME;
	public static String MetricDescriptions_REMOTING_SERIALIZED_OBJECTS;
	/**
	 * The REPOSITORY_ description keys do not share suffixes with the REPOSITORY_ display names
	 * further down, which use words such as WRITING and READING, so each pairing has to be
	 * followed by name.
	 */
	public static String MetricDescriptions_REPOSITORY_CLEANUP_TASK_TIME;
	public static String MetricDescriptions_REPOSITORY_INCIDENT_READ_TIME;
	public static String MetricDescriptions_REPOSITORY_INCIDENT_WRITE_TIME;
	public static String MetricDescriptions_REPOSITORY_MEASUREMENTS_READ_TIME;
	public static String MetricDescriptions_REPOSITORY_MEASUREMENTS_WRITE_PERCENTAGE;
	public static String MetricDescriptions_REPOSITORY_MEASUREMENTS_WRITE_TIME;
	/**
	 * Each _TIME field here has a _PERCENTAGE partner; both values are loaded as text and carry no
	 * numbers themselves.
	 */
	public static String MetricDescriptions_REPOSITORY_BASELINE_MEASUREMENTS_WRITE_TIME;
	public static String MetricDescriptions_REPOSITORY_BASELINE_MEASUREMENTS_WRITE_PERCENTAGE;
	public static String MetricDescriptions_REPOSITORY_DYNAMIC_MEASURES_WRITE_TIME;
	public static String MetricDescriptions_REPOSITORY_DYNAMIC_MEASURES_WRITE_PERCENTAGE;
	public static String MetricDescriptions_REPOSITORY_TEMPORARY_MEASUREMENTS_WRITE_TIME;
	public static String MetricDescriptions_REPOSITORY_TEMPORARY_MEASUREMENTS_WRITE_PERCENTAGE;
	public static String MetricDescriptions_REPOSITORY_NUMBER_MEASUREMENTS_WRITTEN;
	public static String MetricDescriptions_REPOSITORY_PERCENTILES_READ_TIME;
	public static String MetricDescriptions_REPOSITORY_PERCENTILES_WRITE_TIME;
	public static String MetricDescriptions_REPOSITORY_WRITING_INSERTS_PER_SECOND;
	public static String MetricDescriptions_REPOSITORY_SAVE_BASELINING_SETTINGS;
	/**
	 * This key starts with a double underscore after MetricDescriptions, and the bundle must use
	 * the same double underscore for the field to receive its text.
	 */
	public static String MetricDescriptions__REPOSITORY_READ_BASELINING_SETTINGS;
	public static String MetricDescriptions_REPOSITORY_TEMP_TABLE_SWITCH_TIME;
	/**
	 * The SERVER_ description fields form the largest run; adding, removing or renaming any of
	 * them changes which bundle keys are consumed, while unrelated fields keep their values.
	 */
	public static String MetricDescriptions_SERVER_ANALYZED_PUREPATHS_ALL_AGENTS;
	public static String MetricDescriptions_SERVER_AVAILABLE_AGENT_HOURS;
	public static String MetricDescriptions_SERVER_AVERAGE_MAJOR_GC_TIME;
	public static String MetricDescriptions_SERVER_AVERAGE_MAJOR_GC_TIME_LAST_INTERVAL;
	public static String MetricDescriptions_SERVER_COMMUNICATION_BYTES_TRANSPORTED;
	public static String MetricDescriptions_SERVER_COMMUNICATION_COMPRESSION_RATE;
	public static String MetricDescriptions_SERVER_CREATED_INCIDENTS_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_CYCLIC_EVENT_QUEUE_SIZE;
	/**
	 * The HOSTMETRICCENTER_ fields pair with display names that are spelled differently, one of
	 * them in mixed case as MetricDisplayNames_HostMetric_WorkerThreads.
	 */
	public static String MetricDescriptions_SERVER_HOSTMETRICCENTER_QUEUE_SIZE;
	public static String MetricDescriptions_SERVER_HOSTMETRICCENTER_WORKERTHREADS_COUNT;
	public static String MetricDescriptions_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_BT;
	public static String MetricDescriptions_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_TOPIC;
	public static String MetricDescriptions_SERVER_TOTAL_MEASURE_QUANTITIES_BT;
	public static String MetricDescriptions_SERVER_TOTAL_MEASURE_QUANTITIES_TOPIC;
	public static String MetricDescriptions_SERVER_FREE_DISKSPACE;
	public static String MetricDescriptions_SERVER_FREE_PHYSICAL_MEMORY_SIZE;
	public static String MetricDescriptions_SERVER_GC_ACTIVATIONS_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_GC_CAUSED_SUSPENSION_TIME_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_GC_CAUSED_SUSPENSIONS_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_GC_TIME;
	public static String MetricDescriptions_SERVER_GLOBAL_AGENT_TIME;
	public static String MetricDescriptions_SERVER_HEAP_MEMORY_COMMITTED;
	public static String MetricDescriptions_SERVER_HEAP_MEMORY_USAGE;
	public static String MetricDescriptions_SERVER_HEAP_MEMORY_UTILIZATION;
	public static String MetricDescriptions_SERVER_LOCKED_SESSION_SIZE;
	public static String MetricDescriptions_SERVER_MAJOR_GC_ACTIVATIONS;
	public static String MetricDescriptions_SERVER_MAJOR_GC_COLLECTION_TIME;
	public static String MetricDescriptions_SERVER_MEMORY_POOL;
	public static String MetricDescriptions_SERVER_MEMORY_POOL_UTILIZATION;
	/**
	 * MINOR_GC_ACTIVATION_TIME and MINOR_GC_ACTIVATIONS differ only in their last words; each is
	 * matched by its full name.
	 */
	public static String MetricDescriptions_SERVER_MINOR_GC_ACTIVATION_TIME;
	public static String MetricDescriptions_SERVER_MINOR_GC_ACTIVATIONS;
	public static String MetricDescriptions_SERVER_NUMBER_ALL_CONNECTIONS;
	public static String MetricDescriptions_SERVER_NUMBER_ANALYSIS_SERVER_CONNECTIONS;
	public static String MetricDescriptions_SERVER_CLIENT_NUMBER_BROADCAST_REQUESTS;
	public static String MetricDescriptions_SERVER_CPU_JVM_GC;
	public static String MetricDescriptions_SERVER_FRONTEND_LINK_NUMBER_BROADCAST_REQUESTS;
	public static String MetricDescriptions_SERVER_NUMBER_CLIENT_REQUESTS;
	public static String MetricDescriptions_SERVER_NUMBER_COLLECTOR_REQUESTS;
	public static String MetricDescriptions_SERVER_NUMBER_CONNECTED_AGENTS;
	public static String MetricDescriptions_SERVER_NUMBER_CONNECTED_CLIENTS;
	public static String MetricDescriptions_SERVER_NUMBER_CONNECTED_COLLECTORS;
	public static String MetricDescriptions_SERVER_NUMBER_CYCLIC_EVENT_ANALYZER_THREADS;
	public static String MetricDescriptions_SERVER_NUMBER_LOCKED_SESSIONS;
	public static String MetricDescriptions_SERVER_NUMBER_LICENSED_AGENTS;
	public static String MetricDescriptions_SERVER_NUMBER_OF_SESSIONS;
	public static String MetricDescriptions_SERVER_NUMBER_REALTIME_ANALYZER_THREADS;
	public static String MetricDescriptions_SERVER_NUMBER_RECORDED_PUREPATHS_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_NUMBER_SKIPPED_NOT_ANALYZED_PATHS;
	public static String MetricDescriptions_SERVER_NUMBER_UNRECORDED_PUREPATHS_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_NUMBER_UNRECORDED_VISITS_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_PERCENTILES_BUFFER_SIZE;
	public static String MetricDescriptions_SERVER_PERCENTILES_HIGH_QUEUE_SIZE;
	public static String MetricDescriptions_SERVER_PERCENTILES_LOW_QUEUE_SIZE;
	/**
	 * These keys contain a double underscore after SERVER_PERFORMANCE, unlike the single
	 * underscore in the fields that follow; the two forms are different keys.
	 */
	public static String MetricDescriptions_SERVER_PERFORMANCE__AUTOSENSOR_SUSPENSION_TIME;
	public static String MetricDescriptions_SERVER_PERFORMANCE__LOGGERNAME_STRINGCACHE_HITRATIO;
	public static String MetricDescriptions_SERVER_PERFORMANCE__WEBREQUEST_STRINGCACHE_HITRATIO;
	public static String MetricDescriptions_SERVER_PERFORMANCE__PUREPATH_LIFETIME;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AGENT_BUFFER_SATURATION;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AGENT_BUFFERS_USED;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AGENT_COLLECTOR_NETWORK_SLOW;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AGENT_WAIT_TIME;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AGENT_ZDC_BUFFER_SATURATION;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AUTOSENSOR_BYTES_READ_FROM_AGENT;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AUTOSENSOR_CPU_TIME;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AUTOSENSOR_RECORDS;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AUTOSENSOR_SIZE;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AUTOSENSOR_TIME;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AUTOSENSOR_TRANSACTIONS;
	public static String MetricDescriptions_SERVER_PERFORMANCE_AVERAGE_PUREPATH_LENGTH;
	public static String MetricDescriptions_SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT;
	public static String MetricDescriptions_SERVER_PERFORMANCE_BYTES_RECEIVED_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_PERFORMANCE_BYTES_SENT_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_PERFORMANCE_COMPLETED_PUREPATHS_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS;
	public static String MetricDescriptions_SERVER_PERFORMANCE_CONCURRENT_LINKED_ROOTPATHS;
	public static String MetricDescriptions_SERVER_PERFORMANCE_PENDING_LINKED_ROOTPATHS;
	public static String MetricDescriptions_SERVER_PERFORMANCE_INSTRUMENTATION_OVERHEAD;
	public static String MetricDescriptions_SERVER_PERFORMANCE_JDBC_ADO_STRINGCACHE_HIT_RATIO;
	public static String MetricDescriptions_SERVER_PERFORMANCE_LOGMESSAGE_STRINGCACHE_HITRATIO;
	/**
	 * MPS, TMPS and TPS are used here exactly as spelled; a bundle entry must use the same letters
	 * and case.
	 */
	public static String MetricDescriptions_SERVER_PERFORMANCE_MPS;
	public static String MetricDescriptions_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE;
	public static String MetricDescriptions_SERVER_PERFORMANCE_SKIPPED_EVENTS_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_PERFORMANCE_SKIPPED_PUREPATHS_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_PERFORMANCE_SUD_WAIT_TIME;
	public static String MetricDescriptions_SERVER_PERFORMANCE_TMPS;
	public static String MetricDescriptions_SERVER_PERFORMANCE_TPS;
	public static String MetricDescriptions_SERVER_PERFORMANCE_TRANSACTION_SAMPLING_TIME;
	public static String MetricDescriptions_SERVER_PERFORMANCE_TSC_SKIPPED_MEASUREMENTS_PER_SECOND;
	public static String MetricDescriptions_SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_ABSOLUTE;
	public static String MetricDescriptions_SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_DELTA;
	/**
	 * The INSTRUMENTATION_CACHE_ descriptions pair with the display-name fields of the same suffix
	 * that follow the SERVER_ display names below.
	 */
	public static String MetricDescriptions_SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_HITS;
	public static String MetricDescriptions_SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_MISSES;
	/**
	 * MetricDisplayNames_ fields start here although the section comment above names descriptions;
	 * NLS ignores comments and sections, so a field's prefix, not its position, decides which kind
	 * of text it holds.
	 */
	public static String MetricDisplayNames_SAVE_BASELINESETTINGS_TIME;
	public static String MetricDisplayNames_SERVER_ANALYSIS_SERVER_CONNECTIONS;
	public static String MetricDisplayNames_SERVER_ANALYZED_PATHS_PER_INTERVAL;
	public static String MetricDisplayNames_SERVER_AVAILABLE_AGENT_HOURS;
	public static String MetricDisplayNames_SERVER_AVG_GC_TIME_MAJOR;
	public static String MetricDisplayNames_SERVER_AVG_GC_TIME_PER_INTERVAL;
	/**
	 * The CLIENT_NUMBER_BROADCAST_REQUESTS display name matches the description with the same
	 * SERVER_ suffix above, so both texts can be fetched by swapping the prefix.
	 */
	public static String MetricDisplayNames_SERVER_CLIENT_NUMBER_BROADCAST_REQUESTS;	
	public static String MetricDisplayNames_SERVER_COMMITTED_VIRTUAL_MEMORY_SIZE;
	public static String MetricDisplayNames_SERVER_COMMUNICATION_BYTES_TRANSPORTED;
	public static String MetricDisplayNames_SERVER_COMMUNICATION_COMPRESSIONRATE;
	/**
	 * COMMUNICATION_SKIPPED_EXECPATHS is matched exactly as written, including the EXECPATHS word.
	 */
	public static String MetricDisplayNames_SERVER_COMMUNICATION_SKIPPED_EXECPATHS;
	public static String MetricDisplayNames_SERVER_CONNECTED_AGENTS;
	public static String MetricDisplayNames_SERVER_CONNECTED_DOTNET_AGENTS;
	public static String MetricDisplayNames_SERVER_CONNECTIONS;
	public static String MetricDisplayNames_SERVER_CPU_CLIENT_REQUESTS;
	public static String MetricDisplayNames_SERVER_CPU_EVENT_CORRELATION;
	public static String MetricDisplayNames_SERVER_CPU_JVM_GC_INTERNAL;
	public static String MetricDisplayNames_SERVER_CPU_JVM_GC_OLD;
	public static String MetricDisplayNames_SERVER_CPU_JVM_GC_YOUNG;
	public static String MetricDisplayNames_SERVER_CPU_REALTIME_ANALYSIS;
	public static String MetricDisplayNames_SERVER_CPU_REPOSITORY;
	public static String MetricDisplayNames_SERVER_CPU_SESSION_STORAGE;
	public static String MetricDisplayNames_SERVER_CPU_UEM_CORRELATION;
	public static String MetricDisplayNames_SERVER_CYCLIC_EVENT_QUEUE_SIZE;
	public static String MetricDisplayNames_SERVER_EXECPATH_BUFFER_NODE_COUNT;
	public static String MetricDisplayNames_SERVER_EXECPATH_BUFFER_SIZE;
	public static String MetricDisplayNames_SERVER_PERCENTILES_BUFFER_SIZE;
	public static String MetricDisplayNames_SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_HITS;
	public static String MetricDisplayNames_SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_MISSES;
	
	/**
	 * The PERM_GEN display names have descriptions with a different suffix,
	 * SERVER_PERM_GEN_SPACE_MAX and SERVER_PERM_GEN_SPACE_USED, so the pair cannot be joined by
	 * prefix alone.
	 */
	public static String MetricDisplayNames_SERVER_PERM_GEN_MAX;
	public static String MetricDisplayNames_SERVER_PERM_GEN_USED;
	public static String MetricDisplayNames_SERVER_PROCESS_CPU_UTILIZATION;
	public static String MetricDisplayNames_SERVER_TRANSACTIONS_PER_SECOND;
	public static String MetricDisplayNames_SERVER_TRANSACTIONS_PER_SECOND_RTA;
	
	/**
	 * The four PURE PATH length fields differ only in their range words, LESS_THAN_10,
	 * GREATER_EQUAL_10_LESS_THAN_100, GREATER_EQUAL_100_LESS_THAN_1000 and GREATER_EQUAL_1000; the
	 * range words are only names, and no numbers are parsed from them.
	 */
	public static String MetricDisplayNames_SERVER_PERCENTAGE_PUREPATH_LENGTH_LESS_THAN_10;
	public static String MetricDisplayNames_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_10_LESS_THAN_100;
	public static String MetricDisplayNames_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_100_LESS_THAN_1000;
	public static String MetricDisplayNames_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_1000;
	
	/**
	 * This DTD_ display name sits among the descriptions; like the others it is found by name, so
	 * its position has no effect.
	 */
	public static String MetricDisplayNames_DTD_SERVER_NONLINKABLE_ROOTPATHS;
	/**
	 * SERVER_PERFORMANCES_ uses the plural, unlike the SERVER_PERFORMANCE_ fields above, and is a
	 * different key.
	 */
	public static String MetricDescriptions_SERVER_PERFORMANCES_SENDBUFFER_QUEUE_USED_SIZE;
	public static String MetricDescriptions_SERVER_PERM_GEN_SPACE_MAX;
	public static String MetricDescriptions_SERVER_PERM_GEN_SPACE_USED;
	public static String MetricDescriptions_SERVER_PROCESS_CPU_TIME;
	public static String MetricDescriptions_SERVER_TRANSACTIONS_PER_SECOND;
	public static String MetricDescriptions_SERVER_TRANSACTIONS_PER_SECOND_RTA;
	public static String MetricDescriptions_SERVER_PERCENTAGE_PUREPATH_LENGTH_LESS_THAN_10;
	/**
	 * The description for the range from 10 to 100 is keyed
	 * MetricDescriptions_SERVER_PERCENTAGE_GREATER_EQUAL_10_LESS_THAN_100, without
	 * PUREPATH_LENGTH, while its display name and the other three descriptions include it; code
	 * that derives one key from another by swapping prefixes would not reach this one.
	 */
	public static String MetricDescriptions_SERVER_PERCENTAGE_GREATER_EQUAL_10_LESS_THAN_100;
	public static String MetricDescriptions_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_100_LESS_THAN_1000;
	public static String MetricDescriptions_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_1000;
	public static String MetricDescriptions_SERVER_PUREPATH_BUFFER_NODE_COUNT;
	public static String MetricDescriptions_SERVER_PUREPATH_BUFFER_SIZE;
	public static String MetricDescriptions_SERVER_REALTIME_ANALYZER_QUEUE_SIZE;
	public static String MetricDescriptions_SERVER_REALTIMEANALYZER_QUEUE_SATURATION;
	/**
	 * The SERVER_SESSION_STORAGE_ fields come in time, percentage, queue size and queue saturation
	 * variants, each its own key.
	 */
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_INCIDENT_PERCENTAGE;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_INCIDENT_TIME;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_PUREPATH_PERCENTAGE;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_SINGLE_PUREPATH_TIME;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_PUREPATH_TIME;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_QUEUE_SATURATION;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_VISIT_QUEUE_SATURATION;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_SINGLE_VISIT_WRITING_TIME;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_VISIT_WRITING_TIME;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_QUEUE_SIZE;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_VISIT_QUEUE_SIZE;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_TIME;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_TIMESERIES_PERCENTAGE;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_TIMESERIES_TIME;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_UPDATE_PERCENTAGE;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_UPDATE_TIME;
	public static String MetricDescriptions_SERVER_SESSION_STORAGE_UTILIZATION;		
	/**
	 * SERVER_SKIPPED_PUREPATHS_ALL_AGENTS and SERVER_ANALYZED_PUREPATHS_ALL_AGENTS are separate
	 * descriptions; one being absent from the bundle does not affect the other.
	 */
	public static String MetricDescriptions_SERVER_SKIPPED_PUREPATHS_ALL_AGENTS;
	public static String MetricDescriptions_SERVER_TIMESERIES_BUFFER_SIZE;
	public static String MetricDescriptions_SERVER_TIMESERIES_NOT_PUREPATH_BASED;
	public static String MetricDescriptions_SERVER_TIMESERIES_PUREPATH_BASED;
	public static String MetricDescriptions_SERVER_TOTAL_SESSION_SIZE;
	public static String MetricDescriptions_SERVER_UEM_VOLUME;
	public static String MetricDescriptions_SERVER_UEM_VOLUME_PERCENTAGE;
	public static String MetricDescriptions_SERVER_UEM_VISITS;
	public static String MetricDescriptions_SERVER_UEM_SPLIT_VISITS;
	public static String MetricDescriptions_SERVER_UEM_BOUNCES;
	public static String MetricDescriptions_SERVER_UEM_DYNATRACE_SYNTHETIC;
	public static String MetricDescriptions_SERVER_USED_AGENT_HOURS;
	public static String MetricDescriptions_SERVER_VIRTUAL_MEMORY_SIZE;
	/**
	 * SKIPPED_EVENTS_ALL_AGENTS_PER_INTERVAL and SKIPPED_EVENTS_DYNATRACE_SERVER_PER_INTERVAL lack
	 * the SERVER_ prefix used by their neighbors and are matched as written.
	 */
	public static String MetricDescriptions_SKIPPED_EVENTS_ALL_AGENTS_PER_INTERVAL;
	public static String MetricDescriptions_SKIPPED_EVENTS_DYNATRACE_SERVER_PER_INTERVAL;
	public static String MetricDescriptions_SERVER_PUREPATH_LENGTH;
	public static String MetricDescriptions_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL;
	public static String MetricDescriptions_NONLINKABLE_ROOTPATHS;
	public static String MetricDescriptions_TIER_SUBPATH_COUNT;
	public static String MetricDescriptions_TIER_SUBPATH_TIME;
	
	/**
	 * The WEBREQUEST_ description fields hold texts for request attributes; the display names for
	 * these keys mostly use numbered names further down, so their pairing is not visible from the
	 * names.
	 */
	public static String MetricDescriptions_WEBREQUEST_APPLICATION_ID;
	public static String MetricDescriptions_WEBREQUEST_BYTES_RECEIVED;
	public static String MetricDescriptions_WEBREQUEST_BYTES_SENT;
	public static String MetricDescriptions_WEBREQUEST_CLIENT_IP_ADDRESS;
	public static String MetricDescriptions_WEBREQUEST_CONTEXT_ATTRIBUTE_VALUE;
	public static String MetricDescriptions_WEBREQUEST_COOKIE_VALUE;
	/**
	 * WEBREQUEST_COOKIE_VALUE and WEBREQUEST_COOKIE_ALL_VALUE are two keys; the display-name field
	 * MetricDisplayNames_WEBREQUEST_COOKIE_ALL_VALUES ends in VALUES, so its suffix differs from
	 * this one by one letter.
	 */
	public static String MetricDescriptions_WEBREQUEST_COOKIE_ALL_VALUE;
	public static String MetricDescriptions_WEBREQUEST_COUNT;
	public static String MetricDescriptions_WEBREQUEST_GEO_INFO;
	public static String MetricDescriptions_WEBREQUEST_HEADER_VALUE;
	public static String MetricDescriptions_WEBREQUEST_PARAMETER_VALUE;
	public static String MetricDescriptions_WEBREQUEST_REQUEST_ATTRIBUTE_VALUE;
	public static String MetricDescriptions_WEBREQUEST_RESPONSE_HEADER_VALUE;
	public static String MetricDescriptions_WEBREQUEST_RESPONSE_STATUS_CODE;
	public static String MetricDescriptions_WEBREQUEST_METHOD;
	public static String MetricDescriptions_WEBREQUEST_SERVER_VARIABLE_VALUE;
	public static String MetricDescriptions_WEBREQUEST_SERVLET_NAME;
	public static String MetricDescriptions_WEBREQUEST_SESSION_ATTRIBUTE_VALUE;
	public static String MetricDescriptions_WEBREQUEST_TAGGED_HEADER_VALUE;
	public static String MetricDescriptions_WEBREQUEST_TIME;
	public static String MetricDescriptions_WEBREQUEST_URI_PATTERN_VALUE;
	public static String MetricDescriptions_WEBREQUEST_USER_AGENT;
	/**
	 * WEBREQUEST_RESPONSE_TIME and WEBREQUEST_TIME are separate descriptions; which one a caller
	 * shows depends only on the field it reads.
	 */
	public static String MetricDescriptions_WEBREQUEST_RESPONSE_TIME;
	
	/**
	 * The WEBSERVER_ fields describe thread and connection counts by name only; the values are
	 * plain text, and any units shown come from the bundle wording.
	 */
	public static String MetricDescriptions_WEBSERVER_ACTIVE_THREADS;
	public static String MetricDescriptions_WEBSERVER_IDLE_THREADS;
	public static String MetricDescriptions_WEBSERVER_MAX_THREADS;
	public static String MetricDescriptions_WEBSERVER_REQUEST_RATE;
	public static String MetricDescriptions_WEBSERVER_ACTIVE_CONNECTION;
	public static String MetricDescriptions_WEBSERVER_ACCEPT_CONNECTION;
	public static String MetricDescriptions_WEBSERVER_HANDLE_CONNECTION;
	public static String MetricDescriptions_WEBSERVER_DROPPED_CONNECTION;
	public static String MetricDescriptions_WEBSERVER_READ_CONNECTION;
	public static String MetricDescriptions_WEBSERVER_WRITE_CONNECTION;
	public static String MetricDescriptions_WEBSERVER_WAIT_CONNECTION;
	
	/**
	 * The WEBSERVER_ fields after the blank line continue the same group; the gap has no effect on
	 * loading.
	 */
	public static String MetricDescriptions_WEBSERVER_REQUESTS;
	public static String MetricDescriptions_WEBSERVER_STATUS;
	public static String MetricDescriptions_WEBSERVER_TRAFFIC;
	public static String MetricDescriptions_WEBSERVER_TRAFFIC_PER_REQUEST;
	public static String MetricDescriptions_WEBSERVER_TRAFFIC_PER_SECOND;
	/**
	 * The WEBSERVICE_ fields are paired by name with the WEBSERVICE group field only in the
	 * reader's mind; NLS links none of them.
	 */
	public static String MetricDescriptions_WEBSERVICE_BYTES_RECEIVED;
	public static String MetricDescriptions_WEBSERVICE_BYTES_SENT;
	public static String MetricDescriptions_WEBSERVICE_COUNT;
	public static String MetricDescriptions_WEBSERVICE_ENDPOINT_VALUE;
	public static String MetricDescriptions_WEBSERVICE_METHOD_VALUE;
	public static String MetricDescriptions_WEBSERVICE_TIME;
	
	/**
	 * These twenty-five HOSTPERF_ description fields have display-name fields with exactly the
	 * same twenty-five suffixes further down, in a different order, so name and description for
	 * any host metric can be fetched by swapping the prefix.
	 */
	public static String MetricDescriptions_HOSTPERF_CPU_IDLE;
	public static String MetricDescriptions_HOSTPERF_CPU_IO_WAIT;
	public static String MetricDescriptions_HOSTPERF_CPU_OTHER;
	public static String MetricDescriptions_HOSTPERF_CPU_SYSTEM;
	public static String MetricDescriptions_HOSTPERF_CPU_TOTAL;
	public static String MetricDescriptions_HOSTPERF_CPU_USER;
	public static String MetricDescriptions_HOSTPERF_DISK_AVAILABLE;
	public static String MetricDescriptions_HOSTPERF_DISK_USABLE;
	public static String MetricDescriptions_HOSTPERF_DISK_USED;
	public static String MetricDescriptions_HOSTPERF_DISK_UTILIZATION;
	public static String MetricDescriptions_HOSTPERF_DISKIO_BYTES_READ;
	public static String MetricDescriptions_HOSTPERF_DISKIO_BYTES_WRITE;
	public static String MetricDescriptions_HOSTPERF_DISKIO_READS;
	public static String MetricDescriptions_HOSTPERF_DISKIO_WRITES;
	public static String MetricDescriptions_HOSTPERF_LOAD;
	public static String MetricDescriptions_HOSTPERF_MEMORY_AVAILABLE;
	public static String MetricDescriptions_HOSTPERF_MEMORY_USABLE;
	public static String MetricDescriptions_HOSTPERF_MEMORY_USED;
	public static String MetricDescriptions_HOSTPERF_MEMORY_UTILIZATION;
	public static String MetricDescriptions_HOSTPERF_NETWORK_BANDWIDTH;
	public static String MetricDescriptions_HOSTPERF_NETWORK_BYTES_RECEIVED;
	public static String MetricDescriptions_HOSTPERF_NETWORK_BYTES_SENT;
	public static String MetricDescriptions_HOSTPERF_SWAP_FREE;
	public static String MetricDescriptions_HOSTPERF_SWAP_USED;
	public static String MetricDescriptions_HOSTPERF_PAGE_FAULTS;

	/**
	 * PREFIX_SERVER_AGENT_HOURS has a display-name field with the same suffix,
	 * MetricDisplayNames_PREFIX_SERVER_AGENT_HOURS; if either text is meant to be joined with
	 * another value, that joining happens in the caller.
	 */
	public static String MetricDescriptions_PREFIX_SERVER_AGENT_HOURS;
	
	/**
	 * The PROCPERF_ description fields use their own prefix; none of the display-name fields in
	 * this class carries the same prefix, so callers pairing them rely on other names.
	 */
	public static String MetricDescriptions_PROCPERF_CPULOAD;
	public static String MetricDescriptions_PROCPERF_CPUS_ONLINE;
	public static String MetricDescriptions_PROCPERF_CPU_REAL;
	public static String MetricDescriptions_PROCPERF_CPU_SYSTEM;
	public static String MetricDescriptions_PROCPERF_CPU_USER;
	public static String MetricDescriptions_PROCPERF_CPU_TOTAL;
	public static String MetricDescriptions_PROCPERF_GDI_OBJECTS;
	public static String MetricDescriptions_PROCPERF_GUI_RESOURCES;
	public static String MetricDescriptions_PROCPERF_HANDLE_COUNT;
	public static String MetricDescriptions_PROCPERF_IO_BYTES_READ;
	public static String MetricDescriptions_PROCPERF_IO_BYTES_WRITTEN;
	public static String MetricDescriptions_PROCPERF_IO_READS;
	public static String MetricDescriptions_PROCPERF_IO_WRITES;
	public static String MetricDescriptions_PROCPERF_MEMORY_CONSUMPTION;
	public static String MetricDescriptions_PROCPERF_PAGE_FAULTS;
	public static String MetricDescriptions_PROCPERF_THREAD_COUNT;
	public static String MetricDescriptions_PROCPERF_USER_OBJECTS;

	/**
	 * These fourteen DB_MYSQL_ description fields have display-name fields with exactly the same
	 * fourteen suffixes further down, in the same order.
	 */
	public static String MetricDescriptions_DB_MYSQL_EXECUTED_DELETES;
	public static String MetricDescriptions_DB_MYSQL_EXECUTED_INSERTS;
	public static String MetricDescriptions_DB_MYSQL_EXECUTED_QUERIES;
	public static String MetricDescriptions_DB_MYSQL_EXECUTED_SELECTS;
	public static String MetricDescriptions_DB_MYSQL_EXECUTED_UPDATES;
	public static String MetricDescriptions_DB_MYSQL_FILES_READ_BYTES;
	public static String MetricDescriptions_DB_MYSQL_FILES_WRITE_BYTES;
	public static String MetricDescriptions_DB_MYSQL_QCACHE_HITS;
	public static String MetricDescriptions_DB_MYSQL_QCACHE_LOW_MEM_PRUNES;
	public static String MetricDescriptions_DB_MYSQL_QCACHE_NUM_OF_QUERIES;
	public static String MetricDescriptions_DB_MYSQL_SESSION_COUNT_ACTIVE;
	public static String MetricDescriptions_DB_MYSQL_SESSION_COUNT_ALL;
	public static String MetricDescriptions_DB_MYSQL_TABLE_CACHE_HIT_RATE;
	public static String MetricDescriptions_DB_MYSQL_TOTAL_WAIT_TIME_PER_SEC;

	public static String MetricDescriptions_DB_ORACLE_BACKGROUND_CPU_USAGE;

    /**
     * Indentation with spaces instead of tabs has no effect; only the identifier counts as the
     * key.
     */
    public static String MetricDescriptions_DB_ORACLE_CLUSTER_CONFIGURED_NODES;
    public static String MetricDescriptions_DB_ORACLE_CLUSTER_CONNECTED_NODES;
    public static String MetricDescriptions_DB_ORACLE_CPU_IDLE;
    public static String MetricDescriptions_DB_ORACLE_CPU_OTHER_PROCESSES;

	public static String MetricDescriptions_DB_ORACLE_FOREGROUND_CPU_USAGE;
	/**
	 * The description keys use PHYSICAL here, while the matching display-name fields are spelled
	 * PHISICAL; each field matches only the bundle key with its own spelling, so swapping prefixes
	 * between the two does not work for these two metrics.
	 */
	public static String MetricDescriptions_DB_ORACLE_PHYSICAL_READ_BYTES;
	public static String MetricDescriptions_DB_ORACLE_PHYSICAL_WRITE_BYTES;
	public static String MetricDescriptions_DB_ORACLE_SESSION_COUNT_ACTIVE;
	public static String MetricDescriptions_DB_ORACLE_SESSION_COUNT_ALL;
	public static String MetricDescriptions_DB_ORACLE_TIMESPENT_CONNECTION_MANAGEMENT_TIME;
	public static String MetricDescriptions_DB_ORACLE_TIMESPENT_DB_TIME;
	public static String MetricDescriptions_DB_ORACLE_TIMESPENT_OTHER;
	public static String MetricDescriptions_DB_ORACLE_TIMESPENT_PLSQL_EXEC_TIME;
	public static String MetricDescriptions_DB_ORACLE_TIMESPENT_SQL_EXEC_TIME;
	public static String MetricDescriptions_DB_ORACLE_TIMESPENT_SQL_PARSE_TIME;
	public static String MetricDescriptions_DB_ORACLE_TOTAL_WAIT_TIME_PER_SEC;
	public static String MetricDescriptions_DB_ORACLE_USER_CALLS_COUNT;
	
	/**
	 * These fourteen DB_SQLSERVER_ description fields match the fourteen display-name fields of
	 * the same suffix further down one to one.
	 */
	public static String MetricDescriptions_DB_SQLSERVER_CPU_IDLE;
	public static String MetricDescriptions_DB_SQLSERVER_CPU_OTHER_PROCESSES;
	public static String MetricDescriptions_DB_SQLSERVER_CPU_USAGE;
	public static String MetricDescriptions_DB_SQLSERVER_DISK_BYTES_READ;
	public static String MetricDescriptions_DB_SQLSERVER_DISK_BYTES_WRITTEN;
	public static String MetricDescriptions_DB_SQLSERVER_GENERAL_STATS_PROCESSES_BLOCKED;
	public static String MetricDescriptions_DB_SQLSERVER_LOCKS_DEADLOCKS_PER_SEC;
	public static String MetricDescriptions_DB_SQLSERVER_LOCKS_LOCK_WAIT_TIME;
	public static String MetricDescriptions_DB_SQLSERVER_SESSION_COUNT_ALL;
	public static String MetricDescriptions_DB_SQLSERVER_SESSION_COUNT_RUNNING;
	public static String MetricDescriptions_DB_SQLSERVER_SQL_COMPILATIONS_PER_SEC;
	public static String MetricDescriptions_DB_SQLSERVER_SQL_RECOMPILATIONS_PER_SEC;
	public static String MetricDescriptions_DB_SQLSERVER_TOTAL_WAIT_TIME_PER_SEC;
	public static String MetricDescriptions_DB_SQLSERVER_USER_CALLS_COUNT;
	
	/**
	 * The DCRUM_ description fields have no display-name fields with the same suffix in this
	 * class; callers obtain their names from elsewhere.
	 */
	public static String MetricDescriptions_DCRUM_DATA_RECORDS;
	public static String MetricDescriptions_DCRUM_DATA_RECORDS_LIVE_PP;
	public static String MetricDescriptions_DCRUM_DATA_RECORDS_STORED_PP;
	public static String MetricDescriptions_DCRUM_DATA_RECORDS_WITHOUT_PP;
	public static String MetricDescriptions_DCRUM_DATA_STORED_PP_LOOKUP_FAILED;
	
	/**
	 * This key is MetricDescriptions_DTD_LOADBASELINE_UPDATE_TIME, without SERVER_, while the
	 * display name is MetricDisplayNames_DTD_SERVER_LOADBASELINE_UPDATE_TIME; the same kind of
	 * difference appears between NR_OF_UPDATES_BS_UMIS here and NR_OF_UPDATES_BSUMIS among the
	 * display names.
	 */
	public static String MetricDescriptions_DTD_LOADBASELINE_UPDATE_TIME;
	public static String MetricDescriptions_DTD_SERVER_ANALYZE_PATH_TIME;
	public static String MetricDescriptions_DTD_SERVER_BASELINE_UPDATE_TIME;
	public static String MetricDescriptions_DTD_SERVER_BASELINESBUFFER_SIZE;
	public static String MetricDescriptions_DTD_SERVER_ERRORBASELINE_UPDATE_TIME;
	public static String MetricDescriptions_DTD_SERVER_NR_IM_PROCESSED_MSMNTS;
	public static String MetricDescriptions_DTD_SERVER_NR_OF_UPDATES_BS_UMIS_PER_INTERVAL;
	public static String MetricDescriptions_DTD_SERVER_BASELINE_DELAYED_QUEUE_STATS;
	public static String MetricDescriptions_DTD_SERVER_POST_PROCESS_PATH_TIME;
	public static String MetricDescriptions_DTD_SERVER_PROCESS_DELAYED_TIME;
	public static String MetricDescriptions_DTD_SERVER_RETEST_MEASUREMENTS_TIME;
	public static String MetricDescriptions_DTD_SERVER_RTBASELINE_UPDATE_TIME;
	
	/**
	 * Seven of the nine FRONTEND_ descriptions share their suffix with a display-name field;
	 * CPU_USAGE and GC_COUNT here correspond by position to CPU_UTILIZATION and GC_ACTIVATIONS
	 * there, which are different keys.
	 */
	public static String MetricDescriptions_FRONTEND_ANALYZER_ACTIVITY;
	public static String MetricDescriptions_FRONTEND_BACKEND_BYTES_TRANSPORTED;
	public static String MetricDescriptions_FRONTEND_CLIENT_BYTES_TRANSPORTED;
	public static String MetricDescriptions_FRONTEND_CPU_USAGE;
	public static String MetricDescriptions_FRONTEND_GC_COUNT;
	public static String MetricDescriptions_FRONTEND_GC_TIME;
	public static String MetricDescriptions_FRONTEND_LINK_BYTES_TRANSPORTED;
	public static String MetricDescriptions_FRONTEND_MEMORY_USAGE;
	public static String MetricDescriptions_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER;
	
	/**
	 * The IMS_ descriptions, like the CICS_TRANSACTION one above, are loaded the same way as all
	 * others, with no special handling.
	 */
	public static String MetricDescriptions_IMS_APPLICATION;
	public static String MetricDescriptions_IMS_TRANSACTIONS;
	public static String MetricDescriptions_SERVER_RECENT_PP_CACHE_SIZE;

	/**
	 * This key is written in mixed case, MetricDescriptions_SkippedAlienPaths, and the
	 * display-name field MetricDisplayNames_SkippedAlienPaths uses the same casing; the bundle
	 * keys must match that case exactly.
	 */
	public static String MetricDescriptions_SkippedAlienPaths;
	public static String MetricDescriptions_STREAMING_MEDIA_METRIC_DURATION;
	public static String MetricDescriptions_STREAMING_MEDIA_METRIC_PLAYTIME;
	public static String MetricDescriptions_STREAMING_MEDIA_METRIC_VIEWED_PERCENTAGE;
	
	/**
	 * The UEM_ description fields pair with display-name fields using the same suffix in the later
	 * UEM_ block, except where the display names add words such as VISITS_DYNATRACE_SYNTHETIC.
	 */
	public static String MetricDescriptions_UEM_NUM_ACTIVE_VISITS;
	public static String MetricDescriptions_UEM_VISIT_ANALYSIS_TIME;
	public static String MetricDescriptions_UEM_VISIT_STORE_AGING_LOCK_TIME;
	public static String MetricDescriptions_UEM_ACTION_CORRELATION_TIME;
	public static String MetricDescriptions_UEM_DROPPED_ACTIONS;
	public static String MetricDescriptions_UEM_BEACONS_SERVER;
	
	/**
	 * MetricDescriptions_USER_ACTION_COUNT is the last description before the numbered display
	 * names; adding further descriptions after it is fine, since position never matters.
	 */
	public static String MetricDescriptions_USER_ACTION_COUNT;
	
	
	//Metric display names
	public static String MetricDisplayNames_100;
	/**
	 * In the numbered display names the number is just part of the key: this field receives the
	 * value of the key MetricDisplayNames_101 and nothing more; no ordering, range or arithmetic
	 * is applied to the digits.
	 */
	public static String MetricDisplayNames_101;
	public static String MetricDisplayNames_102;
	public static String MetricDisplayNames_103;
	public static String MetricDisplayNames_104;
	public static String MetricDisplayNames_105;
	public static String MetricDisplayNames_106;
	public static String MetricDisplayNames_107;
	public static String MetricDisplayNames_108;
	public static String MetricDisplayNames_109;
	public static String MetricDisplayNames_110;
	public static String MetricDisplayNames_111;
	public static String MetricDisplayNames_112;
	public static String MetricDisplayNames_113;
	public static String MetricDisplayNames_114;
	public static String MetricDisplayNames_115;
	public static String MetricDisplayNames_116;
	public static String MetricDisplayNames_117;
	public static String MetricDisplayNames_118;
	public static String MetricDisplayNames_119;
	public static String MetricDisplayNames_120;
	public static String MetricDisplayNames_121;
	public static String MetricDisplayNames_122;
	public static String MetricDisplayNames_123;
	public static String MetricDisplayNames_124;
	public static String MetricDisplayNames_125;
	public static String MetricDisplayNames_126;
	public static String MetricDisplayNames_127;
	public static String MetricDisplayNames_128;
	public static String MetricDisplayNames_129;
	public static String MetricDisplayNames_130;
	public static String MetricDisplayNames_131;
	public static String MetricDisplayNames_132;
	public static String MetricDisplayNames_133;
	public static String MetricDisplayNames_134;
	public static String MetricDisplayNames_135;
	public static String MetricDisplayNames_136;
	public static String MetricDisplayNames_137;
	public static String MetricDisplayNames_138;
	public static String MetricDisplayNames_139;
	public static String MetricDisplayNames_140;
	public static String MetricDisplayNames_141;
	public static String MetricDisplayNames_142;
	public static String MetricDisplayNames_143;
	public static String MetricDisplayNames_144;
	public static String MetricDisplayNames_145;
	public static String MetricDisplayNames_146;
	public static String MetricDisplayNames_147;
	public static String MetricDisplayNames_148;
	public static String MetricDisplayNames_149;
	public static String MetricDisplayNames_150;
	public static String MetricDisplayNames_151;
	public static String MetricDisplayNames_152;
	public static String MetricDisplayNames_153;
	public static String MetricDisplayNames_154;
	public static String MetricDisplayNames_155;
	public static String MetricDisplayNames_156;
	public static String MetricDisplayNames_157;
	public static String MetricDisplayNames_158;
	public static String MetricDisplayNames_159;
	public static String MetricDisplayNames_160;
	public static String MetricDisplayNames_161;
	public static String MetricDisplayNames_162;
	public static String MetricDisplayNames_163;
	public static String MetricDisplayNames_164;
	public static String MetricDisplayNames_165;
	public static String MetricDisplayNames_166;
	public static String MetricDisplayNames_167;
	public static String MetricDisplayNames_168;
	public static String MetricDisplayNames_169;
	public static String MetricDisplayNames_170;
	/**
	 * The numbering goes from 170 to 172 here; NLS neither requires nor checks that numbered keys
	 * are contiguous, since each field is looked up on its own.
	 */
	public static String MetricDisplayNames_172;
	public static String MetricDisplayNames_173;
	public static String MetricDisplayNames_174;
	public static String MetricDisplayNames_175;
	public static String MetricDisplayNames_176;
	public static String MetricDisplayNames_177;
	public static String MetricDisplayNames_178;
	public static String MetricDisplayNames_179;
	public static String MetricDisplayNames_180;
	public static String MetricDisplayNames_181;
	public static String MetricDisplayNames_182;
	public static String MetricDisplayNames_183;
	public static String MetricDisplayNames_184;
	public static String MetricDisplayNames_185;
	public static String MetricDisplayNames_186;
	public static String MetricDisplayNames_187;
	public static String MetricDisplayNames_188;
	public static String MetricDisplayNames_189;
	public static String MetricDisplayNames_190;
	public static String MetricDisplayNames_191;
	public static String MetricDisplayNames_192;
	public static String MetricDisplayNames_193;
	public static String MetricDisplayNames_194;
	public static String MetricDisplayNames_195;
	public static String MetricDisplayNames_196;
	public static String MetricDisplayNames_197;
	public static String MetricDisplayNames_198;
	public static String MetricDisplayNames_199;
	public static String MetricDisplayNames_200;
	public static String MetricDisplayNames_201;
	public static String MetricDisplayNames_202;
	/**
	 * MetricDisplayNames_CorrelationQueueSizes breaks the numbered run and is written in mixed
	 * case; its description MetricDescriptions_CorrelationQueueSizes uses the same casing, so the
	 * pair can be joined by prefix.
	 */
	public static String MetricDisplayNames_CorrelationQueueSizes;
	public static String MetricDisplayNames_204;
	public static String MetricDisplayNames_205;
	public static String MetricDisplayNames_206;
	public static String MetricDisplayNames_207;
	public static String MetricDisplayNames_208;
	public static String MetricDisplayNames_209;
	public static String MetricDisplayNames_210;
	public static String MetricDisplayNames_211;
	/**
	 * MetricDisplayNames_WEB_REQUEST_RESPONSE_TIME and MetricDisplayNames_WEBREQUEST_RESPONSE_TIME
	 * further down differ only by an underscore; they are two keys that may carry different texts.
	 */
	public static String MetricDisplayNames_WEB_REQUEST_RESPONSE_TIME;
	public static String MetricDisplayNames_WEBREQUEST_METRIC_METHOD;
	public static String MetricDisplayNames_212;
	public static String MetricDisplayNames_213;
	public static String MetricDisplayNames_214;
	public static String MetricDisplayNames_215;
	public static String MetricDisplayNames_216;
	public static String MetricDisplayNames_217;
	public static String MetricDisplayNames_218;
	public static String MetricDisplayNames_219;
	public static String MetricDisplayNames_220;
	public static String MetricDisplayNames_221;
	public static String MetricDisplayNames_222;
	public static String MetricDisplayNames_223;
	public static String MetricDisplayNames_224;
	public static String MetricDisplayNames_225;
	public static String MetricDisplayNames_226;
	/**
	 * This is the WEBREQUEST_ spelling without the extra underscore; it shares its suffix with
	 * MetricDescriptions_WEBREQUEST_RESPONSE_TIME.
	 */
	public static String MetricDisplayNames_WEBREQUEST_RESPONSE_TIME;
	public static String MetricDisplayNames_227;
	public static String MetricDisplayNames_228;
	public static String MetricDisplayNames_229;
	public static String MetricDisplayNames_230;
	public static String MetricDisplayNames_231;
	public static String MetricDisplayNames_232;
	public static String MetricDisplayNames_233;
	public static String MetricDisplayNames_234;
	public static String MetricDisplayNames_235;
	public static String MetricDisplayNames_236;
	public static String MetricDisplayNames_237;
	public static String MetricDisplayNames_238;
	/**
	 * The run jumps from 238 to 241; as elsewhere, no field is expected for a number that is not
	 * declared.
	 */
	public static String MetricDisplayNames_241;
	public static String MetricDisplayNames_242;
	public static String MetricDisplayNames_243;
	public static String MetricDisplayNames_244;
	public static String MetricDisplayNames_245;
	public static String MetricDisplayNames_246;
	public static String MetricDisplayNames_247;
	public static String MetricDisplayNames_248;
	public static String MetricDisplayNames_249;
	public static String MetricDisplayNames_250;
	public static String MetricDisplayNames_251;
	public static String MetricDisplayNames_252;
	public static String MetricDisplayNames_253;
	public static String MetricDisplayNames_254;
	public static String MetricDisplayNames_255;
	public static String MetricDisplayNames_256;
	public static String MetricDisplayNames_257;
	public static String MetricDisplayNames_258;
	public static String MetricDisplayNames_259;
	/**
	 * MetricDisplayNames_26 sits between 259 and 260, so the declaration order follows neither
	 * numeric value nor anything NLS depends on; the field still gets the value of key
	 * MetricDisplayNames_26.
	 */
	public static String MetricDisplayNames_26;
	public static String MetricDisplayNames_260;
	public static String MetricDisplayNames_261;
	public static String MetricDisplayNames_262;
	public static String MetricDisplayNames_263;
	public static String MetricDisplayNames_264;
	public static String MetricDisplayNames_265;
	public static String MetricDisplayNames_266;
	public static String MetricDisplayNames_267;
	public static String MetricDisplayNames_268;
	/**
	 * This mixed-case display name pairs with
	 * MetricDescriptions_METHOD_CUSTOM_EXTERNAL_CALL_PATTERN_VALUE only by meaning, not by a
	 * shared suffix.
	 */
	public static String MetricDisplayNames_CustomExternalCallPatternValue;
	public static String MetricDisplayNames_269;
	public static String MetricDisplayNames_270;
	public static String MetricDisplayNames_271;
	public static String MetricDisplayNames_272;
	public static String MetricDisplayNames_273;
	public static String MetricDisplayNames_274;
	public static String MetricDisplayNames_275;
	public static String MetricDisplayNames_276;
	public static String MetricDisplayNames_277;
	public static String MetricDisplayNames_278;
	public static String MetricDisplayNames_279;
	public static String MetricDisplayNames_280;
	public static String MetricDisplayNames_281;
	public static String MetricDisplayNames_282;
	public static String MetricDisplayNames_283;
	public static String MetricDisplayNames_284;
	public static String MetricDisplayNames_285;
	public static String MetricDisplayNames_286;
	public static String MetricDisplayNames_287;
	public static String MetricDisplayNames_288;
	public static String MetricDisplayNames_289;
	public static String MetricDisplayNames_290;
	public static String MetricDisplayNames_291;
	public static String MetricDisplayNames_292;
	public static String MetricDisplayNames_293;
	public static String MetricDisplayNames_294;
	public static String MetricDisplayNames_295;
	public static String MetricDisplayNames_296;
	public static String MetricDisplayNames_297;
	public static String MetricDisplayNames_298;
	public static String MetricDisplayNames_299;
	public static String MetricDisplayNames_300;
	public static String MetricDisplayNames_301;
	public static String MetricDisplayNames_302;
	public static String MetricDisplayNames_303;
	public static String MetricDisplayNames_304;
	public static String MetricDisplayNames_305;
	public static String MetricDisplayNames_306;
	public static String MetricDisplayNames_307;
	public static String MetricDisplayNames_308;
	public static String MetricDisplayNames_309;
	public static String MetricDisplayNames_310;
	public static String MetricDisplayNames_311;
	public static String MetricDisplayNames_312;
	public static String MetricDisplayNames_313;
	public static String MetricDisplayNames_314;
	public static String MetricDisplayNames_315;
	public static String MetricDisplayNames_316;
	public static String MetricDisplayNames_317;
	public static String MetricDisplayNames_318;
	public static String MetricDisplayNames_319;
	public static String MetricDisplayNames_320;
	public static String MetricDisplayNames_321;
	public static String MetricDisplayNames_322;
	public static String MetricDisplayNames_323;
	public static String MetricDisplayNames_324;
	public static String MetricDisplayNames_325;
	public static String MetricDisplayNames_326;
	public static String MetricDisplayNames_327;
	public static String MetricDisplayNames_328;
	public static String MetricDisplayNames_329;
	public static String MetricDisplayNames_330;
	public static String MetricDisplayNames_331;
	public static String MetricDisplayNames_332;
	/**
	 * This display name contains METRIC_ in the middle, while the description key is
	 * MetricDescriptions_ENDUSER_VISIT_USER_EXPERIENCE_ZONE_REASON without it; the two suffixes
	 * differ.
	 */
	public static String MetricDisplayNames_ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE_REASON;
	public static String MetricDisplayNames_333;
	public static String MetricDisplayNames_334;
	public static String MetricDisplayNames_335;
	public static String MetricDisplayNames_336;
	public static String MetricDisplayNames_337;
	public static String MetricDisplayNames_338;
	public static String MetricDisplayNames_339;
	public static String MetricDisplayNames_340;
	public static String MetricDisplayNames_341;
	public static String MetricDisplayNames_342;
	public static String MetricDisplayNames_343;
	public static String MetricDisplayNames_344;
	public static String MetricDisplayNames_345;
	public static String MetricDisplayNames_346;
	public static String MetricDisplayNames_347;
	public static String MetricDisplayNames_348;
	public static String MetricDisplayNames_349;
	public static String MetricDisplayNames_350;
	public static String MetricDisplayNames_351;
	public static String MetricDisplayNames_352;
	public static String MetricDisplayNames_353;
	public static String MetricDisplayNames_354;
	public static String MetricDisplayNames_355;
	public static String MetricDisplayNames_356;
	public static String MetricDisplayNames_357;
	public static String MetricDisplayNames_358;
	public static String MetricDisplayNames_359;
	public static String MetricDisplayNames_360;
	public static String MetricDisplayNames_361;
	public static String MetricDisplayNames_362;
	public static String MetricDisplayNames_364;
	public static String MetricDisplayNames_365;
	public static String MetricDisplayNames_366;
	public static String MetricDisplayNames_367;
	public static String MetricDisplayNames_368;
	public static String MetricDisplayNames_369;
	public static String MetricDisplayNames_370;
	public static String MetricDisplayNames_371;
	public static String MetricDisplayNames_372;
	public static String MetricDisplayNames_373;
	public static String MetricDisplayNames_374;
	public static String MetricDisplayNames_375;
	public static String MetricDisplayNames_376;
	public static String MetricDisplayNames_377;
	public static String MetricDisplayNames_378;
	public static String MetricDisplayNames_379;
	public static String MetricDisplayNames_380;
	public static String MetricDisplayNames_381;
	public static String MetricDisplayNames_382;
	public static String MetricDisplayNames_383;
	public static String MetricDisplayNames_384;
	public static String MetricDisplayNames_385;
	public static String MetricDisplayNames_386;
	public static String MetricDisplayNames_387;
	/**
	 * The numbered run jumps from 387 to 391 and again further on; each declared number is still
	 * loaded independently.
	 */
	public static String MetricDisplayNames_391;
	public static String MetricDisplayNames_392;
	public static String MetricDisplayNames_394;
	public static String MetricDisplayNames_395;
	public static String MetricDisplayNames_396;
	public static String MetricDisplayNames_397;
	public static String MetricDisplayNames_398;
	public static String MetricDisplayNames_399;
	public static String MetricDisplayNames_400;
	public static String MetricDisplayNames_401;
	public static String MetricDisplayNames_402;
	public static String MetricDisplayNames_403;
	public static String MetricDisplayNames_407;
	public static String MetricDisplayNames_408;
	public static String MetricDisplayNames_409;
	public static String MetricDisplayNames_410;
	public static String MetricDisplayNames_411;
	public static String MetricDisplayNames_412;
	public static String MetricDisplayNames_414;
	public static String MetricDisplayNames_415;
	public static String MetricDisplayNames_416;
	/**
	 * These two ENDUSER_BT_PAGEACTION_ display names share their suffix with description fields of
	 * the same name above.
	 */
	public static String MetricDisplayNames_ENDUSER_BT_PAGEACTION_PERCEIVED_RENDER_TIME_SLOWEST_IMAGE;
	public static String MetricDisplayNames_ENDUSER_BT_PAGEACTION_META_DATA;
	/**
	 * MetricDisplayNames_ACTION_GROUP has a shorter suffix than the description
	 * MetricDescriptions_ENDUSER_BT_PAGEACTION_ACTION_GROUP, so the pairing is by meaning and not
	 * by key.
	 */
	public static String MetricDisplayNames_ACTION_GROUP;
	public static String MetricDisplayNames_ADK_STRING;
	public static String MetricDisplayNames_ADK_VALUE;
	public static String MetricDisplayNames_ENDUSER_PAGEACTION_W3C_RESOURCE_COUNT;
	public static String MetricDisplayNames_ENDUSER_PAGEACTION_W3C_RESOURCE_TIMING;
	public static String MetricDisplayNames_WEBREQUEST_COOKIE_ALL_VALUES;
	/**
	 * MetricDisplayNames_AGENT_HOURS is separate from MetricDisplayNames_SERVER_USED_AGENT_HOURS
	 * and MetricDisplayNames_PREFIX_SERVER_AGENT_HOURS; all three are loaded on their own.
	 */
	public static String MetricDisplayNames_AGENT_HOURS;
	/**
	 * These two display names write ANALYSIS_CACHE with an underscore, while the descriptions use
	 * ANALYSISCACHE; the keys therefore do not line up by suffix.
	 */
	public static String MetricDisplayNames_ANALYSIS_CACHE_BACKEND_QUEUE_SATURATION;
	public static String MetricDisplayNames_ANALYSIS_CACHE_FRONTEND_QUEUE_SATURATION;
	/**
	 * This key reads BACKEND_CACHE_QUEUE_WEIGHT, while the description is
	 * ANALYSISCACHE_BACKEND_QUEUE_WEIGHT; the frontend pair below keeps the same suffix as its
	 * description.
	 */
	public static String MetricDisplayNames_ANALYSISCACHE_BACKEND_CACHE_QUEUE_WEIGHT;
	public static String MetricDisplayNames_ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE;
	public static String MetricDisplayNames_ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE;
	public static String MetricDisplayNames_ANALYSISCACHE_FRONTEND_QUEUE_WEIGHT;
	public static String MetricDisplayNames_ANALYSISCACHE_SIZE_BY_ANALYZER_CONFIGURATION;
	public static String MetricDisplayNames_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE;
	public static String MetricDisplayNames_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE;
	
	/**
	 * These six display names pair one to one by suffix with the ANALYSISSTREAM_ descriptions,
	 * listed here with BACKEND first.
	 */
	public static String MetricDisplayNames_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SATURATION;
	public static String MetricDisplayNames_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_WEIGHT;
	public static String MetricDisplayNames_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SKIPPED_ITEMS;
	public static String MetricDisplayNames_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SATURATION;
	public static String MetricDisplayNames_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_WEIGHT;
	public static String MetricDisplayNames_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SKIPPED_ITEMS;
	
	/**
	 * These twelve display names pair one to one by suffix with the ELASTICSEARCHCONNECTOR_
	 * descriptions above, in the same order.
	 */
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_BACKEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_BACKEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_BACKEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_ERRORS_BACKEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_BACKEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_BACKEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_FRONTEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_FRONTEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_FRONTEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_ERRORS_FRONTEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_FRONTEND;
	public static String MetricDisplayNames_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_FRONTEND;
	
	/**
	 * The numbers here appear out of order, 417 before 413 and 462 before 423; NLS resolves each
	 * field by name, so the sequence has no meaning.
	 */
	public static String MetricDisplayNames_417;
	public static String MetricDisplayNames_413;
	public static String MetricDisplayNames_420;
	public static String MetricDisplayNames_421;
	public static String MetricDisplayNames_422;
	public static String MetricDisplayNames_462;
	/**
	 * MetricDisplayNames_HostMetric_WorkerThreads mixes case inside the key; the bundle entry must
	 * use exactly these letters.
	 */
	public static String MetricDisplayNames_HostMetric_WorkerThreads;
	public static String MetricDisplayNames_463;
	public static String MetricDisplayNames_464;
	public static String MetricDisplayNames_465;
	public static String MetricDisplayNames_466;
	public static String MetricDisplayNames_467;
	public static String MetricDisplayNames_468;
	public static String MetricDisplayNames_469;
	public static String MetricDisplayNames_423;
	public static String MetricDisplayNames_424;
	public static String MetricDisplayNames_425;
	public static String MetricDisplayNames_427;
	public static String MetricDisplayNames_428;
	public static String MetricDisplayNames_432;
	public static String MetricDisplayNames_433;
	public static String MetricDisplayNames_434;
	public static String MetricDisplayNames_435;
	public static String MetricDisplayNames_436;
	public static String MetricDisplayNames_439;
	public static String MetricDisplayNames_440;
	public static String MetricDisplayNames_441;
	public static String MetricDisplayNames_442;
	public static String MetricDisplayNames_443;
	public static String MetricDisplayNames_444;
	public static String MetricDisplayNames_445;
	public static String MetricDisplayNames_446;
	public static String MetricDisplayNames_447;
	public static String MetricDisplayNames_448;
	public static String MetricDisplayNames_449;
	public static String MetricDisplayNames_450;
	public static String MetricDisplayNames_451;
	public static String MetricDisplayNames_454;
	public static String MetricDisplayNames_456;
	public static String MetricDisplayNames_457;
	public static String MetricDisplayNames_458;
	public static String MetricDisplayNames_459;
	public static String MetricDisplayNames_461;
	/**
	 * The numbers 96 to 99 follow 461; as with every numbered key, only the full name is matched.
	 */
	public static String MetricDisplayNames_96;
	public static String MetricDisplayNames_97;
	public static String MetricDisplayNames_98;
	public static String MetricDisplayNames_99;
	/**
	 * These twenty-five HOSTPERF_ display names pair with the HOSTPERF_ descriptions of the same
	 * suffix; NETWORK_BANDWIDTH comes first here but last in the descriptions, which has no
	 * effect.
	 */
	public static String MetricDisplayNames_HOSTPERF_NETWORK_BANDWIDTH;
	public static String MetricDisplayNames_HOSTPERF_CPU_IDLE;
	public static String MetricDisplayNames_HOSTPERF_CPU_TOTAL;
	public static String MetricDisplayNames_HOSTPERF_DISK_AVAILABLE;
	public static String MetricDisplayNames_HOSTPERF_DISK_USABLE;
	public static String MetricDisplayNames_HOSTPERF_DISK_USED;
	public static String MetricDisplayNames_HOSTPERF_DISK_UTILIZATION;
	public static String MetricDisplayNames_HOSTPERF_DISKIO_BYTES_READ;
	public static String MetricDisplayNames_HOSTPERF_DISKIO_BYTES_WRITE;
	public static String MetricDisplayNames_HOSTPERF_DISKIO_READS;
	public static String MetricDisplayNames_HOSTPERF_DISKIO_WRITES;
	public static String MetricDisplayNames_HOSTPERF_LOAD;
	public static String MetricDisplayNames_HOSTPERF_CPU_OTHER;
	public static String MetricDisplayNames_HOSTPERF_CPU_SYSTEM;
	public static String MetricDisplayNames_HOSTPERF_CPU_USER;
	public static String MetricDisplayNames_HOSTPERF_CPU_IO_WAIT;
	public static String MetricDisplayNames_HOSTPERF_NETWORK_BYTES_RECEIVED;
	public static String MetricDisplayNames_HOSTPERF_NETWORK_BYTES_SENT;
	public static String MetricDisplayNames_HOSTPERF_MEMORY_USABLE;
	public static String MetricDisplayNames_HOSTPERF_MEMORY_USED;
	public static String MetricDisplayNames_HOSTPERF_MEMORY_UTILIZATION;
	public static String MetricDisplayNames_HOSTPERF_MEMORY_AVAILABLE;
	public static String MetricDisplayNames_HOSTPERF_PAGE_FAULTS;
	public static String MetricDisplayNames_HOSTPERF_SWAP_FREE;
	public static String MetricDisplayNames_HOSTPERF_SWAP_USED;
	public static String MetricDisplayNames_METRIC_CONNECTED_DOTNET_AGENTS;
	/**
	 * METRIC_NAME_AGENT_AVAILABILITY has no description field with the same suffix; its
	 * description field, if any, is found by a different name.
	 */
	public static String MetricDisplayNames_METRIC_NAME_AGENT_AVAILABILITY;
	public static String MetricDisplayNames_METRIC_GARBAGE_COLLECTION_YOUNG_GEN_TIME;
	public static String MetricDisplayNames_METRIC_GARBAGE_COLLECTION_OLD_GEN_TIME;
	public static String MetricDisplayNames_METRIC_MEMORY_POOL_USAGE_COMMITTED;
	
	//Metrics out of metric definitions
	public static String MetricDisplayNames_SERVER_TOTAL_LOCKED_SESSION_SIZE;
	/**
	 * The fields below the comment on metric definitions are loaded exactly like the ones above
	 * it; the comment only groups them for the reader.
	 */
	public static String MetricDisplayNames_ENDUSER_VISIT_CRASH_COUNT;
	public static String MetricDisplayNames_ENDUSER_VISIT_CONVERSION_MEASURE;
	public static String MetricDisplayNames_PREFIX_SERVER_AGENT_HOURS;
	public static String MetricDisplayNames_SERVER_USED_AGENT_HOURS;
	/**
	 * The REPOSITORY_ display names use WRITING and READING words where the descriptions use WRITE
	 * and READ, so name and description pairs cannot be joined by prefix.
	 */
	public static String MetricDisplayNames_REPOSITORY_WRITING_INSERTS_PER_SECOND;
	public static String MetricDisplayNames_REPOSITORY_NR_WRITTEN_MEASUREMENTS;	
	public static String MetricDisplayNames_REPOSITORY_WRITING_MEASUREMENTS_TIME;
	public static String MetricDisplayNames_REPOSITORY_WRITING_MEASUREMENTS_PERC;
	public static String MetricDisplayNames_REPOSITORY_WRITING_DYNAMIC_MEASURES_TIME;
	/**
	 * The word WRITING appears twice in this key and in the two BASELINE keys below; the bundle
	 * keys must repeat it too.
	 */
	public static String MetricDisplayNames_REPOSITORY_WRITING_WRITING_DYNAMIC_MEASURES_PERC;
	public static String MetricDisplayNames_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_TIME;
	public static String MetricDisplayNames_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_PERC;
	public static String MetricDisplayNames_REPOSITORY_WRITING_WRITING_BASELINE_MEASUREMENTS_TIME;
	public static String MetricDisplayNames_REPOSITORY_WRITING_WRITING_BASELINE_MEASUREMENTS_PERC;
	public static String MetricDisplayNames_REPOSITORY_READING_MEASUREMENTS_TIME;
	public static String MetricDisplayNames_REPOSITORY_READING_INCIDENTS_TIME;
	public static String MetricDisplayNames_REPOSITORY_WRITING_INCIDENTS_TIME;
	public static String MetricDisplayNames_REPOSITORY_WRITING_PERCENTILES_TIME;
	public static String MetricDisplayNames_REPOSITORY_READING_PERCENTILES_TIME;
	public static String MetricDisplayNames_REPOSITORY_AGINGTASK_TIME;
	public static String MetricDisplayNames_REPOSITORY_SWITCH_TEMP_TABLES_TIME;	
	public static String MetricDisplayNames_SERVER_FRONTENDLINK_BROADCASTS;
	public static String MetricDisplayNames_SERVER_GLOBAL_AGENT_TIME;
	public static String MetricDisplayNames_SERVER_FREE_PHYSICAL_MEMORY_SIZE;
	public static String MetricDisplayNames_SERVER_FREE_DISKSPACE;
	public static String MetricDisplayNames_SERVER_UEM_LICENSE_VOLUME_PERCENTAGE;
	public static String MetricDisplayNames_SERVER_UEM_LICENSE_VOLUME;
	public static String MetricDisplayNames_SERVER_LICENSED_AGENTS;
	/**
	 * SERVER_INCIDIENTS_PER_INTERVAL is matched with this exact spelling.
	 */
	public static String MetricDisplayNames_SERVER_INCIDIENTS_PER_INTERVAL;
	public static String MetricDisplayNames_SERVER_SUSPENSION_COUNT;
	public static String MetricDisplayNames_SERVER_SUSPENSION_TIME;
	public static String MetricDisplayNames_SERVER_GC_ACTIVATION_MAJOR;
	public static String MetricDisplayNames_SERVER_GC_TIME_MAJOR;
	public static String MetricDisplayNames_SERVER_GC_ACTIVATIONS_MINOR;
	public static String MetricDisplayNames_SERVER_GC_TIME_MINOR;
	/**
	 * SERVERSIDE_SKIPPED_EVENTS_PER_INTERVAL and SERVER_SKIPPED_EVENTS_PER_INTERVAL differ by one
	 * word in the prefix and are loaded as two keys.
	 */
	public static String MetricDisplayNames_SERVERSIDE_SKIPPED_EVENTS_PER_INTERVAL;
	public static String MetricDisplayNames_SERVER_SKIPPED_EVENTS_PER_INTERVAL;
	public static String MetricDisplayNames_SERVER_SKIPPED_NOT_ANALYZED_PATHS_PER_INTERVAL;
	public static String MetricDisplayNames_SERVER_NOT_STORED_PATHS_PER_INTERVAL;
	public static String MetricDisplayNames_SERVER_STORED_PATHS_PER_INTERVAL;
	public static String MetricDisplayNames_SERVER_MPS;
	public static String MetricDisplayNames_SERVER_NUM_CYCLIC_EVENT_ANALYZER_THREADS;
	public static String MetricDisplayNames_SERVER_NUM_REALTIME_ANALYZER_THREADS;
	public static String MetricDisplayNames_SERVER_REALTIMEANALYZER_QUEUE_SIZE;
	public static String MetricDisplayNames_SERVER_REALTIMEANALYZER_QUEUE_SATURATION;

	/**
	 * SERVER_GC_ACTIVATIONS and SERVER_GC_TIME are separate from the MAJOR and MINOR variants
	 * above; each of them is its own key.
	 */
	public static String MetricDisplayNames_SERVER_GC_ACTIVATIONS;
	public static String MetricDisplayNames_SERVER_GC_TIME;
	public static String MetricDisplayNames_SERVER_NUMBER_OF_COLLECTORS;
	public static String MetricDisplayNames_SERVER_NUMBER_OF_LOCKED_SESSIONS;
	public static String MetricDisplayNames_SERVER_NUMBER_OF_SESSIONS;
	public static String MetricDisplayNames_SERVER_MEMORY_POOL_UTILIZATION;
	public static String MetricDisplayNames_SERVER_MEMORY_POOL;
	public static String MetricDisplayNames_SERVER_MEMORY_COMMITTED;
	public static String MetricDisplayNames_SERVER_MEMORY_USED;
	public static String MetricDisplayNames_SERVER_MEMORY_UTILIZATION;
	/**
	 * The SERVER_STORAGE_ display names drop the SESSION_ word that the matching descriptions
	 * keep, for example SERVER_STORAGE_QUEUE_SIZE versus SERVER_SESSION_STORAGE_QUEUE_SIZE.
	 */
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_UTILIZATION;
	public static String MetricDisplayNames_SERVER_STORAGE_QUEUE_SIZE;
	public static String MetricDisplayNames_SERVER_STORAGE_VISIT_QUEUE_SIZE;
	public static String MetricDisplayNames_SERVER_STORAGE_QUEUE_SATURATION;
	public static String MetricDisplayNames_SERVER_STORAGE_VISIT_QUEUE_SATURATION;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_SINGLE_VISIT_WRITING_TIME;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_VISIT_WRITING_TIME;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME;

	/**
	 * The session storage display names use WRITING_TIME and WRITING_SHARE, while the descriptions
	 * use TIME and PERCENTAGE, so the suffixes of a pair differ.
	 */
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_PUREPATH_WRITING_TIME;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_PUREPATH_WRITING_SHARE;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_INCIDENT_WRITING_TIME;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_INCIDENT_WRITING_SHARE;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_TIME;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_TIME;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_SHARE;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_UPDATE_WRITING_TIME;
	public static String MetricDisplayNames_SERVER_SESSION_STORAGE_UPDATE_WRITING_SHARE;
	public static String MetricDisplayNames_SERVER_TOTAL_SESSION_SIZE;
	public static String MetricDisplayNames_SERVER_TIMESERIES_BUFFER_SIZE;
	public static String MetricDisplayNames_SERVER_TIMESERIES_NOT_PATH_BASED;
	public static String MetricDisplayNames_SERVER_TIMESERIES_PATH_BASED;
	public static String MetricDisplayNames_ENDUSER_VISIT_LICENSE_COUNT;

	/**
	 * MetricDisplayNames_CORRELATION_QUEUE_SATURATION is written in capitals, while its nearest
	 * description, MetricDescriptions_CorrelationQueueSaturations, uses mixed case and a plural.
	 */
	public static String MetricDisplayNames_CORRELATION_QUEUE_SATURATION;
	/**
	 * The SERVER_UEM_NUM_ display names are independent keys; many of them have no description
	 * field with the same suffix in this class.
	 */
	public static String MetricDisplayNames_SERVER_UEM_NUM_BOUNCES;
	public static String MetricDisplayNames_SERVER_UEM_NUM_STREAMING_MEDIA_INFO_ERRORS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_LINKED_MOBILE_REQUESTS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_UNLINKED_REQUESTS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_LINKED_REQUESTS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_UNLINKED_MOBILE_REQUESTS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_ROOT_ACTIONS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_INTERNAL_ERRORS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_STREAMING_MEDIA_INFOS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_REQUESTS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_WEBSOCKET_REQUESTS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_REQUESTS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_PROCESSED_ACTIONS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_ACTIVE_STREAMING_MEDIA_INFOS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_ACTIVE_ACTIONS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_ENQUEUED_EVENTS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_ACTIVE_SESSIONS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_SPLIT_VISITS;
	public static String MetricDisplayNames_SERVER_UEM_NUM_VISITS_LICENSE;

	/**
	 * These three description fields follow the display names; placing descriptions after display
	 * names has no effect on loading.
	 */
	public static String MetricDescriptions_CorrelationQueueSaturations;
	public static String MetricDescriptions_CorrelationQueueSizes;
	/**
	 * MetricDescriptions_NUMBER_CONNECTED_DOTNET_AGENTS and
	 * MetricDescriptions_METRIC_CONNECTED_DOTNET_AGENTS earlier are two keys; the display name
	 * MetricDisplayNames_METRIC_CONNECTED_DOTNET_AGENTS shares its suffix with the earlier one.
	 */
	public static String MetricDescriptions_NUMBER_CONNECTED_DOTNET_AGENTS;
	
	/**
	 * TIME_TO_ANALYZE_PURE_PATH and TIME_TO_POST_PROCESS_PURE_PATH have descriptions under
	 * different names, such as MetricDescriptions_DTD_SERVER_ANALYZE_PATH_TIME; the pairing is not
	 * visible from the keys.
	 */
	public static String MetricDisplayNames_TIME_TO_ANALYZE_PURE_PATH;
	public static String MetricDisplayNames_TIME_TO_POST_PROCESS_PURE_PATH;
	public static String MetricDisplayNames_READ_BASELINESETTINGS_TIME;
	public static String MetricDisplayNames_NUM_PROCESSED_ACTION_PREVIEWS;
	public static String MetricDisplayNames_FRONTEND_CPU_UTILIZATION;
	public static String MetricDisplayNames_FRONTEND_GC_ACTIVATIONS;
	public static String MetricDisplayNames_FRONTEND_GC_TIME;
	public static String MetricDisplayNames_FRONTEND_MEMORY_USAGE;
	public static String MetricDisplayNames_FRONTEND_CLIENT_BYTES_TRANSPORTED;
	public static String MetricDisplayNames_FRONTEND_BACKEND_BYTES_TRANSPORTED;
	public static String MetricDisplayNames_FRONTEND_LINK_BYTES_TRANSPORTED;
	public static String MetricDisplayNames_FRONTEND_ANALYZER_ACTIVITY;
	public static String MetricDisplayNames_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER;
	/**
	 * EARLY_DISCARDED_PUREPATHS_PER_INTERVAL shares its suffix with a description field above, so
	 * both texts can be fetched by swapping the prefix.
	 */
	public static String MetricDisplayNames_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL;
	public static String MetricDisplayNames_PUREPATH_LENGTH_SERVER;
	public static String MetricDisplayNames_PUREPATH_NODE_COUNT;
	/**
	 * The UEM_ display names here pair with the UEM_ descriptions of the same suffix, for example
	 * UEM_BEACONS_SERVER and UEM_DROPPED_ACTIONS.
	 */
	public static String MetricDisplayNames_UEM_BEACONS_SERVER;
	public static String MetricDisplayNames_UEM_VISIT_STORE_AGING_LOCK_TIME;
	public static String MetricDisplayNames_UEM_VISIT_ANALYSIS_TIME;
	public static String MetricDisplayNames_UEM_ACTION_CORRELATION_TIME;
	public static String MetricDisplayNames_UEM_DROPPED_ACTIONS;
	public static String MetricDisplayNames_UEM_VISITS_DYNATRACE_SYNTHETIC;

	public static String MetricDisplayNames_SERVER_NOT_STORED_VISITS_PER_INTERVAL;
	public static String MetricDisplayNames_SERVER_NUMBER_CLIENT_REQUESTS;
	public static String MetricDisplayNames_SERVER_NUMBER_CLIENTS;
	public static String MetricDisplayNames_SERVER_NUMBER_COLLECTOR_REQUESTS;
	/**
	 * This display name pairs by suffix with MetricDescriptions_BT_MOBILE_ACTION_CUSTOM_VALUE; no
	 * display name with the plain MOBILE_ACTION_CUSTOM_VALUE suffix is declared.
	 */
	public static String MetricDisplayNames_BT_MOBILE_ACTION_CUSTOM_VALUE;
	/**
	 * The numbers 418 and 419 appear here, apart from the other numbered keys; their position does
	 * not change their lookup.
	 */
	public static String MetricDisplayNames_418;
	public static String MetricDisplayNames_419;
	/**
	 * The CDN_ display names use suffixes different from the ENDUSER_PAGEACTION_CDN_ descriptions,
	 * so the pairing has to be made by meaning.
	 */
	public static String MetricDisplayNames_CDN_CONTENT_COUNT;
	public static String MetricDisplayNames_CDN_CONTENT_LOAD_TIME;
	public static String MetricDisplayNames_CDN_HOT_SPOT;
	public static String MetricDisplayNames_CDN_SLOW_RESOURCE_COUNT;

	/**
	 * These fourteen DB_MYSQL_ display names pair one to one by suffix with the descriptions of
	 * the same suffix.
	 */
	public static String MetricDisplayNames_DB_MYSQL_EXECUTED_DELETES;
	public static String MetricDisplayNames_DB_MYSQL_EXECUTED_INSERTS;
	public static String MetricDisplayNames_DB_MYSQL_EXECUTED_QUERIES;
	public static String MetricDisplayNames_DB_MYSQL_EXECUTED_SELECTS;
	public static String MetricDisplayNames_DB_MYSQL_EXECUTED_UPDATES;
	public static String MetricDisplayNames_DB_MYSQL_FILES_READ_BYTES;
	public static String MetricDisplayNames_DB_MYSQL_FILES_WRITE_BYTES;
	public static String MetricDisplayNames_DB_MYSQL_QCACHE_HITS;
	public static String MetricDisplayNames_DB_MYSQL_QCACHE_LOW_MEM_PRUNES;
	public static String MetricDisplayNames_DB_MYSQL_QCACHE_NUM_OF_QUERIES;
	public static String MetricDisplayNames_DB_MYSQL_SESSION_COUNT_ACTIVE;
	public static String MetricDisplayNames_DB_MYSQL_SESSION_COUNT_ALL;
	public static String MetricDisplayNames_DB_MYSQL_TABLE_CACHE_HIT_RATE;
	public static String MetricDisplayNames_DB_MYSQL_TOTAL_WAIT_TIME_PER_SEC;
	public static String MetricDisplayNames_DB_ORACLE_BACKGROUND_CPU_USAGE;
	public static String MetricDisplayNames_DB_ORACLE_CLUSTER_CONFIGURED_NODES;
	public static String MetricDisplayNames_DB_ORACLE_CLUSTER_CONNECTED_NODES;
	public static String MetricDisplayNames_DB_ORACLE_CPU_IDLE;
	public static String MetricDisplayNames_DB_ORACLE_CPU_OTHER_PROCESSES;
	public static String MetricDisplayNames_DB_ORACLE_FOREGROUND_CPU_USAGE;
	/**
	 * PHISICAL is spelled this way only in the display-name keys; the descriptions use PHYSICAL,
	 * and each field matches only its own spelling.
	 */
	public static String MetricDisplayNames_DB_ORACLE_PHISICAL_READ_BYTES;
	public static String MetricDisplayNames_DB_ORACLE_PHISICAL_WRITE_BYTES;
	public static String MetricDisplayNames_DB_ORACLE_SESSION_COUNT_ACTIVE;
	public static String MetricDisplayNames_DB_ORACLE_SESSION_COUNT_ALL;
	public static String MetricDisplayNames_DB_ORACLE_TIMESPENT_CONNECTION_MANAGEMENT_TIME;
	public static String MetricDisplayNames_DB_ORACLE_TIMESPENT_DB_TIME;
	public static String MetricDisplayNames_DB_ORACLE_TIMESPENT_OTHER;
	public static String MetricDisplayNames_DB_ORACLE_TIMESPENT_PLSQL_EXEC_TIME;
	public static String MetricDisplayNames_DB_ORACLE_TIMESPENT_SQL_EXEC_TIME;
	public static String MetricDisplayNames_DB_ORACLE_TIMESPENT_SQL_PARSE_TIME;
	public static String MetricDisplayNames_DB_ORACLE_TOTAL_WAIT_TIME_PER_SEC;
	public static String MetricDisplayNames_DB_ORACLE_USER_CALLS_COUNT;
	/**
	 * These fourteen DB_SQLSERVER_ display names pair one to one by suffix with their
	 * descriptions.
	 */
	public static String MetricDisplayNames_DB_SQLSERVER_CPU_IDLE;
	public static String MetricDisplayNames_DB_SQLSERVER_CPU_OTHER_PROCESSES;
	public static String MetricDisplayNames_DB_SQLSERVER_CPU_USAGE;
	public static String MetricDisplayNames_DB_SQLSERVER_DISK_BYTES_READ;
	public static String MetricDisplayNames_DB_SQLSERVER_DISK_BYTES_WRITTEN;
	public static String MetricDisplayNames_DB_SQLSERVER_GENERAL_STATS_PROCESSES_BLOCKED;
	public static String MetricDisplayNames_DB_SQLSERVER_LOCKS_DEADLOCKS_PER_SEC;
	public static String MetricDisplayNames_DB_SQLSERVER_LOCKS_LOCK_WAIT_TIME;
	public static String MetricDisplayNames_DB_SQLSERVER_SESSION_COUNT_ALL;
	public static String MetricDisplayNames_DB_SQLSERVER_SESSION_COUNT_RUNNING;
	public static String MetricDisplayNames_DB_SQLSERVER_SQL_COMPILATIONS_PER_SEC;
	public static String MetricDisplayNames_DB_SQLSERVER_SQL_RECOMPILATIONS_PER_SEC;
	public static String MetricDisplayNames_DB_SQLSERVER_TOTAL_WAIT_TIME_PER_SEC;
	public static String MetricDisplayNames_DB_SQLSERVER_USER_CALLS_COUNT;

	/**
	 * Eight of these ten DTD_SERVER_ display names share their suffix with a description field;
	 * LOADBASELINE_UPDATE_TIME and NR_OF_UPDATES_BSUMIS_PER_INTERVAL are spelled differently from
	 * their description counterparts.
	 */
	public static String MetricDisplayNames_DTD_SERVER_BASELINE_UPDATE_TIME;
	public static String MetricDisplayNames_DTD_SERVER_BASELINESBUFFER_SIZE;
	public static String MetricDisplayNames_DTD_SERVER_ERRORBASELINE_UPDATE_TIME;
	public static String MetricDisplayNames_DTD_SERVER_LOADBASELINE_UPDATE_TIME;
	public static String MetricDisplayNames_DTD_SERVER_NR_IM_PROCESSED_MSMNTS;
	public static String MetricDisplayNames_DTD_SERVER_NR_OF_UPDATES_BSUMIS_PER_INTERVAL;
	public static String MetricDisplayNames_DTD_SERVER_PROCESS_DELAYED_TIME;
	public static String MetricDisplayNames_DTD_SERVER_BASELINE_DELAYED_QUEUE_STATS;
	public static String MetricDisplayNames_DTD_SERVER_RETEST_MEASUREMENTS_TIME;
	public static String MetricDisplayNames_DTD_SERVER_RTBASELINE_UPDATE_TIME;
	
	// Auxiliary Metrics
	public static String MetricDisplayNames_SkippedAlienPaths;

	/**
	 * Only three of these display names, STREAMING_MEDIA_METRIC_DURATION, _PLAYTIME and
	 * _VIEWED_PERCENTAGE, share a suffix with a description field; the rest correspond to
	 * ENDUSER_STREAMING_MEDIA_ descriptions under other names.
	 */
	public static String MetricDisplayNames_STREAMING_MEDIA_COUNT;
	public static String MetricDisplayNames_STREAMING_MEDIA_METRIC_BUFFER_EVENTS;
	public static String MetricDisplayNames_STREAMING_MEDIA_METRIC_BUFFER_RATIO;
	public static String MetricDisplayNames_STREAMING_MEDIA_METRIC_BUFFER_TIME;
	public static String MetricDisplayNames_STREAMING_MEDIA_METRIC_DURATION;
	public static String MetricDisplayNames_STREAMING_MEDIA_METRIC_PLAY_RATIO;
	public static String MetricDisplayNames_STREAMING_MEDIA_METRIC_PLAYTIME;
	public static String MetricDisplayNames_STREAMING_MEDIA_METRIC_URI;
	public static String MetricDisplayNames_STREAMING_MEDIA_METRIC_VIEWED_PERCENTAGE;

	/**
	 * The last field is keyed MetricDisplayNames_WEBREQUEST_STRING_CACHE_HITRATIO, while the
	 * related description is
	 * MetricDescriptions_SERVER_PERFORMANCE__WEBREQUEST_STRINGCACHE_HITRATIO; new fields can be
	 * added after it, since each is loaded by name wherever it appears.
	 */
	public static String MetricDisplayNames_WEBREQUEST_STRING_CACHE_HITRATIO;
    
    /**
     * static constructor to initialize messages
     */
    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
    
    /**
     * prevent instantiation 
     */
    private Messages() {
    }
}
