/*
 * Supplies the display text for predefined measures, plus a lookup that turns a measure key into
 * localized text. Each public constant copies a String from the Messages class, or for two of them
 * from IncidentRuleDisplayNames, when this class is first initialized. After every constant is
 * set, a private map is built by handing MeasureIdentifiers and this class to
 * RuntimeLocalizationUtil. getLocalizedString then passes that map and a caller's key back to the
 * same utility on every call. The JVM runs these static initializers once, top to bottom, before
 * any member is used, so the lookup never sees a partly built map.
 */
package com.dynatrace.diagnostics.server.shared.builtins;

import com.dynatrace.diagnostics.global.IncidentRuleDisplayNames;
import com.dynatrace.diagnostics.sdk.ui.utils.RuntimeLocalizationUtil;

import java.util.Map;

/**
 * Has only static members, and nothing is created or changed after class initialization. Callers
 * either read a constant directly or go through getLocalizedString. Each constant holds the String
 * reference its source field had at initialization. A later change to that source field is not
 * reflected here, and a source field that was null at that moment leaves the constant null.
 */
public class MeasureDisplayNames {

    /**
     * Each constant's name and its Messages key usually share a suffix but need not match exactly.
     * When tracing where a text comes from, search for the right-hand side rather than guessing
     * from the constant name.
     */
    public static final String PREDEF_MEASURE_FIRST_URI_PATH = Messages.MeasureDisplayNames_FIRST_URI_PART;
    public static final String PREDEF_MEASURE_WEBAPPLICATIONID = Messages.MeasureDisplayNames_WEBAPPLICATIONID;
    /**
     * Spider, robot, image and script/style requests each get their own entry. The NO_ and
     * positive spider forms read separate keys, so the two texts can be edited independently.
     */
    public static final String PREDEF_MEASURE_NO_SPIDER_REQUEST = Messages.MeasureDisplayNames_NO_SPIDER_REQUEST;
    public static final String PREDEF_MEASURE_SPIDER_REQUEST = Messages.MeasureDisplayNames_SPIDER_REQUEST;
    public static final String PREDEF_MEASURE_NO_ROBOT_REQUEST = Messages.MeasureDisplayNames_NO_ROBOT_REQUEST;
    /**
     * The image and JS/CSS entries exist only in their negated NO_ form in this class. Adding a
     * positive counterpart needs a new Messages key as well as a new constant here.
     */
    public static final String PREDEF_MEASURE_NO_IMAGE_REQUEST = Messages.MeasureDisplayNames_NO_IMAGE_REQUEST;
    public static final String PREDEF_MEASURE_NO_JS_CSS_REQUEST = Messages.MeasureDisplayNames_NO_JS_CSS_REQUEST;

    /**
     * Another NO_ / positive pair with two separate keys. Renaming one key leaves the other text
     * unchanged.
     */
    public static final String PREDEF_MEASURE_NO_SYNTHETIC_DT_REQUEST = Messages.MeasureDisplayNames_NO_SYNTHETIC_DT_REQUEST;
    public static final String PREDEF_MEASURE_SYNTHETIC_DT_REQUEST = Messages.MeasureDisplayNames_SYNTHETIC_DT_REQUEST;

    /**
     * These two constants read keys whose suffix matches the constant name. Keep that pattern when
     * adding neighbours, so a search finds both sides.
     */
    public static final String PREDEF_MEASURE_URI_PATTERN_VALUE = Messages.MeasureDisplayNames_URI_PATTERN_VALUE;
    public static final String PREDEF_MEASURE_WEBSERVICE_METHOD_NAME = Messages.MeasureDisplayNames_WEBSERVICE_METHOD_NAME;

    /**
     * The constant ends in REQUEST_COUNT, but the key it reads is NUMBER_OF_REQUESTS. Search by
     * the key when changing this text.
     */
    public static final String PREDEF_MEASURE_REQUEST_COUNT = Messages.MeasureDisplayNames_NUMBER_OF_REQUESTS;

    /**
     * PAGEACTION_COUNT and USER_ACTION_COUNT read two distinct keys, so they are separate texts
     * even if they show the same wording.
     */
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_COUNT = Messages.MeasureDisplayNames_ENDUSER_PAGEACTION_COUNT;
    public static final String PREDEF_MEASURE_USER_ACTION_COUNT = Messages.MeasureDisplayNames_USER_ACTION_COUNT;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_URL = Messages.MeasureDisplayNames_ENDUSER_PAGEACTION_URL;
    /**
     * The constant names end in _NAME, while their keys read NAME_OF_PAGE_ACTIONS and
     * NAME_OF_MOBILE_ACTIONS. The page and mobile variants are separate entries.
     */
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_NAME = Messages.MeasureDisplayNames_NAME_OF_PAGE_ACTIONS;
    public static final String PREDEF_MEASURE_ENDUSER_MOBILEACTION_NAME = Messages.MeasureDisplayNames_NAME_OF_MOBILE_ACTIONS;
    public static final String PREDEF_MEASURE_VISIT_UEDEX = Messages.MeasureDisplayNames_VISIT_UEDEX;
    public static final String PREDEF_MEASURE_VISIT_COUNT = Messages.MeasureDisplayNames_VISIT_COUNT;
    /**
     * These rate constants read the short keys BOUNCE_RATE, CRASH_RATE and CONVERSION_RATE. The
     * ENDUSER_VISIT_ rate constants further down read differently named VISIT_ keys, so the two
     * sets can hold different text.
     */
    public static final String PREDEF_MEASURE_VISIT_BOUNCE_RATE = Messages.MeasureDisplayNames_BOUNCE_RATE;
    public static final String PREDEF_MEASURE_VISIT_CRASH_RATE = Messages.MeasureDisplayNames_CRASH_RATE;
    public static final String PREDEF_MEASURE_VISIT_CONVERSION_RATE = Messages.MeasureDisplayNames_CONVERSION_RATE;
    /**
     * This is the only constant here whose key repeats the full PREDEF_MEASURE_ prefix inside the
     * Messages name.
     */
    public static final String PREDEF_MEASURE_VISIT_CONVERSION_MEASURE = Messages.MeasureDisplayNames_PREDEF_MEASURE_VISIT_CONVERSION_MEASURE;
    public static final String PREDEF_MEASURE_VISIT_FAILED_COUNT = Messages.MeasureDisplayNames_VISIT_FAILED_COUNT;
    public static final String PREDEF_MEASURE_VISIT_FAILED_RATE = Messages.MeasureDisplayNames_VISIT_FAILED_RATE;
    /**
     * The constant is PREDEF_MEASURE_VISIT_LICENSE_COUNT, but its key carries an ENDUSER_ prefix.
     * Look it up under that prefix in Messages.
     */
    public static final String PREDEF_MEASURE_VISIT_LICENSE_COUNT = Messages.MeasureDisplayNames_ENDUSER_VISIT_LICENSE_COUNT;
    /**
     * The visit attribute entries start here. Some keys keep the ENDUSER_ part of the constant
     * name and others drop it, for example the browser and OS keys versus VISIT_USER_EXPERIENCE.
     */
    public static final String PREDEF_MEASURE_ENDUSER_VISIT_BROWSER = Messages.MeasureDisplayNames_ENDUSER_VISIT_BROWSER;
    public static final String PREDEF_MEASURE_ENDUSER_VISIT_OS = Messages.MeasureDisplayNames_ENDUSER_VISIT_OS;
    public static final String PREDEF_MEASURE_ENDUSER_VISIT_OS_TYPE = Messages.MeasureDisplayNames_ENDUSER_VISIT_OS_TYPE;
    public static final String PREDEF_MEASURE_ENDUSER_VISIT_USER_EXPERIENCE = Messages.MeasureDisplayNames_VISIT_USER_EXPERIENCE;
    public static final String PREDEF_MEASURE_ENDUSER_VISIT_USER_EXPERIENCE_REASON = Messages.MeasureDisplayNames_VISIT_USER_EXPERIENCE_REASON;
    public static final String PREDEF_MEASURE_ENDUSER_VISIT_GEO_INFO = Messages.MeasureDisplayNames_VISIT_GEO_INFO;
    public static final String PREDEF_MEASURE_ENDUSER_VISIT_LANDINGPAGE = Messages.MeasureDisplayNames_VISIT_LANDING_PAGE;
    public static final String PREDEF_MEASURE_ENDUSER_VISIT_CLIENT_TYPE = Messages.MeasureDisplayNames_VISIT_CLIENT_TYPE;
    public static final String PREDEF_MEASURE_VISIT_APP_VERSION = Messages.MeasureDisplayNames_VISIT_APP_VERSION;

    /**
     * Page-action measures each read a PAGEACTION_ key that mirrors the constant suffix, for
     * example LOAD_TIME to PAGEACTION_LOAD_TIME.
     */
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_APDEX = Messages.MeasureDisplayNames_PAGEACTION_APDEX;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_LOAD_TIME = Messages.MeasureDisplayNames_PAGEACTION_LOAD_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_RESPONSE_TIME = Messages.MeasureDisplayNames_PAGEACTION_RESPONSE_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_DOM_LOAD_TIME = Messages.MeasureDisplayNames_PAGEACTION_DOM_LOAD_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_CLIENT_TIME = Messages.MeasureDisplayNames_PAGEACTION_CLIENT_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_SERVER_TIME = Messages.MeasureDisplayNames_PAGEACTION_SERVER_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_NETWORK_TIME = Messages.MeasureDisplayNames_PAGEACTION_NETWORK_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_PERCEIVED_RENDER_TIME = Messages.MeasureDisplayNames_PAGEACTION_PERCEIVED_RENDER_TIME;

    /**
     * The long NAVIGATION_TIMING constant names map to short keys. This first one reads
     * REDIRECTION_TIME without the PAGEACTION_ prefix the rest carry, and REQUEST and RESPONSE
     * read DOCUMENT_REQUEST_TIME and DOCUMENT_RESPONSE_TIME.
     */
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REDIRECTION = Messages.MeasureDisplayNames_REDIRECTION_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DNS = Messages.MeasureDisplayNames_PAGEACTION_DNS_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_CONNECT = Messages.MeasureDisplayNames_PAGEACTION_CONNECT_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_SSL = Messages.MeasureDisplayNames_PAGEACTION_SSL_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST = Messages.MeasureDisplayNames_PAGEACTION_DOCUMENT_REQUEST_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_RESPONSE = Messages.MeasureDisplayNames_PAGEACTION_DOCUMENT_RESPONSE_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_PROCESSING = Messages.MeasureDisplayNames_PAGEACTION_PROCESSING_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST_START = Messages.MeasureDisplayNames_PAGEACTION_REQUEST_START_TIME;
    /**
     * DOCUMENT_DONE reads the key ending REQUEST_DONE_TIME, not a DOCUMENT_ key. Follow the
     * right-hand side when changing its text.
     */
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_DONE = Messages.MeasureDisplayNames_PAGEACTION_REQUEST_DONE_TIME;
    public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_INTERACTIVE = Messages.MeasureDisplayNames_PAGEACTION_DOCUMENT_INTERACTIVE_TIME;

    /**
     * HTTP status entries are grouped by status class. The keys use an upper-case XX, such as
     * HTTP_5XX_ENTRY, while the constants use lower-case xx, and the CSS/JS entry's constant name
     * contains 4xxx.
     */
    public static final String PREDEF_MEASURE_HTTP_RESPONSE_5xx_ENTRY_ERROR = Messages.MeasureDisplayNames_HTTP_5XX_ENTRY;
    public static final String PREDEF_MEASURE_HTTP_RESPONSE_5xx_INTERNAL_RESPONSE = Messages.MeasureDisplayNames_HTTP_5XX_INTERNAL;
    public static final String PREDEF_MEASURE_HTTP_RESPONSE_4xx_BROKEN_INCOMING_LINK = Messages.MeasureDisplayNames_HTTP_4XX_BROKEN_INCOMING_LINK;
    public static final String PREDEF_MEASURE_HTTP_RESPONSE_4xx_ON_ENTRY = Messages.MeasureDisplayNames_HTTP_4XX_ENTRY;
    public static final String PREDEF_MEASURE_HTTP_RESPONSE_4xx_INTERNAL_RESPONSE = Messages.MeasureDisplayNames_HTTP_4XX_INTERNAL;
    public static final String PREDEF_MEASURE_HTTP_RESPONSE_4xxx_CSS_OR_JS_NOT_FOUND = Messages.MeasureDisplayNames_HTTP_4XX_CSS_JS_NOT_FOUND;
    public static final String PREDEF_MEASURE_HTTP_RESPONSE_3xx_ERROR_PAGE_REDIRECT = Messages.MeasureDisplayNames_HTTP_3XX_ERROR_PAGE_REDIRECT;
    /**
     * The log and exception entries sit between the HTTP and apdex groups but read keys of their
     * own. The inter-tier exception constant ends in INTERTIER_CALL, while its key ends in
     * INTERTIER.
     */
    public static final String PREDEF_MEASURE_IMPORTANT_LOGS = Messages.MeasureDisplayNames_IMPORTANT_LOGS;
    public static final String PREDEF_MEASURE_EXCEPTION_UNHANDLED = Messages.MeasureDisplayNames_EXCEPTION_UNHANDLED;
    public static final String PREDEF_MEASURE_EXCEPTION_UNHANDLED_INTERTIER_CALL = Messages.MeasureDisplayNames_EXCEPTION_UNHANDLED_INTERTIER;
    public static final String PREDEF_MEASURE_EXCEPTION_ON_DATABASE = Messages.MeasureDisplayNames_EXCEPTION_DATABASE;
    /**
     * The apdex-zone and application entries are page-action attributes, kept apart from the
     * timing constants above.
     */
    public static final String PREDEF_MEASURE_PAGEACTION_APDEX_ZONE = Messages.MeasureDisplayNames_PAGEACTION_APDEX_ZONE;
    public static final String PREDEF_MEASURE_PAGEACTION_APPLICATION = Messages.MeasureDisplayNames_PAGEACTION_APPLICATION;

    /**
     * These two read the ENDUSER_ERRORS and BROWSER_SYNTAX_ERRORS keys; the mobile and PHP error
     * texts are defined further down.
     */
    public static final String PREDEF_MEASURE_ENDUSER_ERRORS = Messages.MeasureDisplayNames_ENDUSER_ERRORS;
    public static final String PREDEF_MEASURE_BROWSER_SYNTAX_ERRORS = Messages.MeasureDisplayNames_BROWSER_SYNTAX_ERRORS;

    /**
     * HOTSPOT and DURATION are separate keys for both the third-party and the CDN groups.
     */
    public static final String PREDEF_MEASURE_THIRD_PARTY_HOTSPOT = Messages.MeasureDisplayNames_THIRD_PARTY_HOTSPOT;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION;
    public static final String PREDEF_MEASURE_CDN_HOTSPOT = Messages.MeasureDisplayNames_CDN_HOTSPOT;
    public static final String PREDEF_MEASURE_CDN_DURATION = Messages.MeasureDisplayNames_CDN_DURATION;

    /**
     * One duration text per named third-party source, each read from a matching
     * THIRD_PARTY_DURATION_ key. The cloud-front entry's key is spelled THIRD_PARY, so a search
     * for the full THIRD_PARTY spelling will not find it.
     */
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_FACEBOOK = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_FACEBOOK;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_LINKEDIN = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_LINKEDIN;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_TWITTER = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_TWITTER;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_GOOGLE_ANALYTICS = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_GOOGLE_ANALYTICS;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_GOOGLE_AD = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_GOOGLE_AD;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_GOOGLE_PLUS = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_GOOGLE_PLUS;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_AMAZON_S3 = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_AMAZON_S3;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_AKAMAI = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_AKAMAI;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_DOUBLECLICK = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_DOUBLECLICK;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_ADVERTISING = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_ADVERTISING;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_YIELDMANAGER = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_YIELDMANAGER;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_GOOGLE_APIS = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_GOOGLE_APIS;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_YUI_APIS = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_YUI_APIS;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_AMAZON_CLOUD_FRONT = Messages.MeasureDisplayNames_THIRD_PARY_DURATION_AMAZON_CLOUD_FRONT;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_AMAZON_WEB_SERVICES = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_AMAZON_WEB_SERVICES;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_ADTECH = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_ADTECH;

    /**
     * These two are category-level duration texts, distinct from the per-source entries above and
     * from the CDN_DURATION constant.
     */
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_CDN = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_CDN;
    public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_METRICS = Messages.MeasureDisplayNames_THIRD_PARTY_DURATION_METRICS;

    /**
     * These constants drop the PREDEF_MEASURE_ prefix and read short DB_COUNT and DB_TIME keys.
     */
    public static final String JDBC_MEASURE_EXEC_COUNT = Messages.MeasureDisplayNames_DB_COUNT;
    public static final String JDBC_MEASURE_TIME = Messages.MeasureDisplayNames_DB_TIME;

    /**
     * These also drop the prefix. Their VISIT_ keys differ from the ones read by the
     * PREDEF_MEASURE_VISIT_ rate constants above, and the conversion count has no PREDEF_ twin
     * here.
     */
    public static final String ENDUSER_VISIT_BOUNCE_RATE = Messages.MeasureDisplayNames_VISIT_BOUNCE_RATE;
    public static final String ENDUSER_VISIT_CRASH_RATE = Messages.MeasureDisplayNames_VISIT_CRASH_RATE;
    public static final String ENDUSER_VISIT_CONVERSION_RATE = Messages.MeasureDisplayNames_VISIT_CONVERSION_RATE;
    public static final String ENDUSER_VISIT_CONVERSION_COUNT = Messages.MeasureDisplayNames_VISIT_CONVERSION_COUNT;

    /**
     * The complete path is a separate key from FIRST_URI_PART, which backs the first-path constant
     * at the top.
     */
    public static final String PREDEF_MEASURE_COMPLETE_URI_PATH = Messages.MeasureDisplayNames_COMPLETE_URI_PATH;

    /**
     * This constant and the high-memory one below copy the String already held by
     * IncidentRuleDisplayNames instead of reading Messages. The measure and the incident rule
     * therefore show the same text at initialization, and editing Messages alone will not change
     * either one.
     */
    public static final String PREDEF_MEASURE_SUD_HIGH_CPU_USAGE = IncidentRuleDisplayNames.SUD_HIGH_CPU_USAGE;
    /**
     * The two high-GC entries split into CPU and GC variants with separate keys. They come from
     * Messages, unlike their CPU-usage and memory-usage neighbours.
     */
    public static final String PREDEF_MEASURE_SUD_HIGH_GC_ACTIVITY_CPU = Messages.MeasureDisplayNames_SUD_HIGH_GC_ACTIVITY_CPU;
    public static final String PREDEF_MEASURE_SUD_HIGH_GC_ACTIVITY_GC = Messages.MeasureDisplayNames_SUD_HIGH_GC_ACTIVITY_GC;
    public static final String PREDEF_MEASURE_SUD_HIGH_MEMORY_USAGE = IncidentRuleDisplayNames.SUD_HIGH_MEMORY_USAGE;

    /**
     * The BTVALUE_ job attribute constants read keys that repeat the BTVALUE_ prefix exactly.
     */
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_JOB_NAME = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_JOB_NAME;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_JOB_ID = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_JOB_ID;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_USER_NAME = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_USER_NAME;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_PHASE = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_PHASE;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_QUEUE = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_QUEUE;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_POOL = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_POOL;

    /**
     * Total and total-CPU time are distinct keys from the execution-time entry further down.
     */
    public static final String PREDEF_MEASURE_HADOOP_TOTAL_TIME = Messages.MeasureDisplayNames_HADOOP_TOTAL_TIME;
    public static final String PREDEF_MEASURE_HADOOP_TOTAL_CPU_TIME = Messages.MeasureDisplayNames_HADOOP_TOTAL_CPU_TIME;

    /**
     * Map-side timing entries; MAP_TIME and MAP_TOTAL_TIME are separate keys.
     */
    public static final String PREDEF_MEASURE_HADOOP_MAP_COMBINE_TIME = Messages.MeasureDisplayNames_HADOOP_MAP_COMBINE_TIME;
    public static final String PREDEF_MEASURE_HADOOP_QUICK_SORT_TIME = Messages.MeasureDisplayNames_HADOOP_QUICK_SORT_TIME;
    public static final String PREDEF_MEASURE_HADOOP_SPILL_EXEC_TIME = Messages.MeasureDisplayNames_HADOOP_SPILL_EXEC_TIME;
    public static final String PREDEF_MEASURE_HADOOP_SORT_AND_SPILL_INVOCATION = Messages.MeasureDisplayNames_HADOOP_SORT_AND_SPILL_INVOCATION;
    public static final String PREDEF_MEASURE_HADOOP_SHUFFLE_TIME = Messages.MeasureDisplayNames_HADOOP_SHUFFLE_TIME;
    public static final String PREDEF_MEASURE_HADOOP_MAP_TIME = Messages.MeasureDisplayNames_HADOOP_MAP_TIME;
    public static final String PREDEF_MEASURE_HADOOP_MAP_TOTAL_TIME = Messages.MeasureDisplayNames_HADOOP_MAP_TOTAL_TIME;

    /**
     * The reduce-side timing and invocation entries follow. The map-task invocation is listed here
     * beside the reduce-task one rather than with the map group.
     */
    public static final String PREDEF_MEASURE_HADOOP_REDUCE_TIME = Messages.MeasureDisplayNames_HADOOP_REDUCE_TIME;
    public static final String PREDEF_MEASURE_HADOOP_MERGE_TIME = Messages.MeasureDisplayNames_HADOOP_MERGE_TIME;
    public static final String PREDEF_MEASURE_HADOOP_REDUCE_TASK_INVOCATION = Messages.MeasureDisplayNames_HADOOP_REDUCE_TASK_INVOCATION;
    public static final String PREDEF_MEASURE_HADOOP_MAP_TASK_INVOCATION = Messages.MeasureDisplayNames_HADOOP_MAP_TASK_INVOCATION;

    /**
     * The record-count entries again carry the BTVALUE_ prefix on both sides, one key per input,
     * output, combine and spill count.
     */
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_MAP_INPUT_RECORDS = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_MAP_INPUT_RECORDS;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_MAP_OUTPUT_RECORDS = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_MAP_OUTPUT_RECORDS;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_REDUCE_INPUT_RECORDS = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_REDUCE_INPUT_RECORDS;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_REDUCE_OUTPUT_RECORDS = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_REDUCE_OUTPUT_RECORDS;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_COMBINE_INPUT_RECORDS = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_COMBINE_INPUT_RECORDS;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_COMBINE_OUTPUT_RECORDS = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_COMBINE_OUTPUT_RECORDS;
    public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_SPILLED_RECORDS = Messages.MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_SPILLED_RECORDS;

    public static final String PREDEF_MEASURE_HADOOP_SHUFFLE_INVOCATION = Messages.MeasureDisplayNames_HADOOP_SHUFFLE_INVOCATION;
    /**
     * The constant names say TASK_REPORT_INVOCATION, while their keys say TASK_RECORD_INVOCATION.
     * Use the key names when searching Messages.
     */
    public static final String PREDEF_MEASURE_HADOOP_REDUCE_TASK_REPORT_INVOCATION = Messages.MeasureDisplayNames_HADOOP_REDUCE_TASK_RECORD_INVOCATION;
    public static final String PREDEF_MEASURE_HADOOP_MAP_TASK_REPORT_INVOCATION = Messages.MeasureDisplayNames_HADOOP_MAP_TASK_RECORD_INVOCATION;

    /**
     * Host disk, memory and CPU entries read keys without a HOST_ prefix for the CPU ones.
     */
    public static final String PREDEF_MEASURE_HOST_DISKIO_READS = Messages.MeasureDisplayNames_HOST_DISKIO_READS;
    public static final String PREDEF_MEASURE_HOST_DISKIO_WRITES = Messages.MeasureDisplayNames_HOST_DISKIO_WRITES;
    public static final String PREDEF_MEASURE_HOST_MEMORY_UTILIZATION = Messages.MeasureDisplayNames_HOST_MEMORY_UTILIZATION;
    public static final String PREDEF_MEASURE_CPU_UTILIZATION = Messages.MeasureDisplayNames_CPU_UTILIZATION;
    public static final String PREDEF_MEASURE_CPU_TIME_TOTAL = Messages.MeasureDisplayNames_CPU_TIME_TOTAL;

    /**
     * The execution-time and memory-consumption entries have keys that match their constant
     * suffixes.
     */
    public static final String PREDEF_MEASURE_HADOOP_EXECUTION_TIME = Messages.MeasureDisplayNames_HADOOP_EXECUTION_TIME;
    public static final String PREDEF_MEASURE_MEMORY_CONSUMPTION = Messages.MeasureDisplayNames_MEMORY_CONSUMPTION;

    public static final String PREDEF_MEASURE_HADOOP_CLUSTER_UTILIZATION = Messages.MeasureDisplayNames_HADOOP_CLUSTER_UTILIZATION;

    /**
     * Bytes-read and time-reading entries each come in local, rack and remote variants, with one
     * key apiece.
     */
    public static final String PREDEF_MEASURE_HDFS_BYTES_READ_LOCAL = Messages.MeasureDisplayNames_HDFS_BYTES_READ_LOCAL;
    public static final String PREDEF_MEASURE_HDFS_BYTES_READ_RACK = Messages.MeasureDisplayNames_HDFS_BYTES_READ_RACK;
    public static final String PREDEF_MEASURE_HDFS_BYTES_READ_REMOTE = Messages.MeasureDisplayNames_HDFS_BYTES_READ_REMOTE;
    public static final String PREDEF_MEASURE_HDFS_TIME_READING_LOCAL = Messages.MeasureDisplayNames_HDFS_TIME_READING_LOCAL;
    public static final String PREDEF_MEASURE_HDFS_TIME_READING_RACK = Messages.MeasureDisplayNames_HDFS_TIME_READING_RACK;
    public static final String PREDEF_MEASURE_HDFS_TIME_READING_REMOTE = Messages.MeasureDisplayNames_HDFS_TIME_READING_REMOTE;

    /**
     * Progress entries for the map and reduce phases are separate keys.
     */
    public static final String PREDEF_MEASURE_HADOOP_MAP_PROGRESS = Messages.MeasureDisplayNames_HADOOP_MAP_PROGRESS;
    public static final String PREDEF_MEASURE_HADOOP_REDUCE_PROGRESS = Messages.MeasureDisplayNames_HADOOP_REDUCE_PROGRESS;

    /**
     * Tracker and job-state count entries each have one key. Adding a job state needs both a key
     * and a constant.
     */
    public static final String PREDEF_MEASURE_HADOOP_TASK_TRACKERS = Messages.MeasureDisplayNames_HADOOP_TASK_TRACKERS;
    public static final String PREDEF_MEASURE_HADOOP_BLACKLISTED_TASK_TRACKERS = Messages.MeasureDisplayNames_HADOOP_BLACKLISTED_TASK_TRACKERS;
    public static final String PREDEF_MEASURE_HADOOP_SUBMITTED_JOBS = Messages.MeasureDisplayNames_HADOOP_SUBMITTED_JOBS;
    public static final String PREDEF_MEASURE_HADOOP_RUNNING_JOBS = Messages.MeasureDisplayNames_HADOOP_RUNNING_JOBS;
    public static final String PREDEF_MEASURE_HADOOP_COMPLETED_JOBS = Messages.MeasureDisplayNames_HADOOP_COMPLETED_JOBS;
    public static final String PREDEF_MEASURE_HADOOP_FAILED_JOBS = Messages.MeasureDisplayNames_HADOOP_FAILED_JOBS;
    public static final String PREDEF_MEASURE_HADOOP_KILLED_JOBS = Messages.MeasureDisplayNames_HADOOP_KILLED_JOBS;
    public static final String PREDEF_MEASURE_HADOOP_PENDING_JOBS = Messages.MeasureDisplayNames_HADOOP_PENDING_JOBS;

    /**
     * The constant names say EXEC_TIME and TUPLE_SIZE, while their keys say EXECUTION_TIME and
     * TUPLE_SIZES.
     */
    public static final String PREDEF_MEASURE_PIG_SCRIPT_ID = Messages.MeasureDisplayNames_PIG_SCRIPT_ID;
    public static final String PREDEF_MEASURE_PIG_UDF_EXEC_TIME = Messages.MeasureDisplayNames_PIG_UDF_EXECUTION_TIME;
    public static final String PREDEF_MEASURE_PIG_UDF_TUPLE_SIZE = Messages.MeasureDisplayNames_PIG_UDF_TUPLE_SIZES;

    /**
     * Three negated and three positive ARTIFICIAL_ entries, each with its own key. These are
     * separate from the spider, robot and synthetic entries near the top, even where the wording
     * overlaps.
     */
    public static final String PREDEF_MEASURE_NO_ARTIFICIAL_REQUEST = Messages.MeasureDisplayNames_NO_ARTIFICIAL_REQUEST;
    public static final String PREDEF_MEASURE_NO_ARTIFICIAL_ROBOT_REQUEST = Messages.MeasureDisplayNames_NO_ARTIFICIAL_ROBOT_REQUEST;
    public static final String PREDEF_MEASURE_NO_ARTIFICIAL_SYNTHETIC_AGENT_REQUEST = Messages.MeasureDisplayNames_NO_ARTIFICIAL_SYNTHETIC_AGENT_REQUEST;
    public static final String PREDEF_MEASURE_ARTIFICIAL_REQUEST = Messages.MeasureDisplayNames_ARTIFICIAL_REQUEST;
    public static final String PREDEF_MEASURE_ARTIFICIAL_ROBOT_REQUEST = Messages.MeasureDisplayNames_ARTIFICIAL_ROBOT_REQUEST;
    public static final String PREDEF_MEASURE_ARTIFICIAL_SYNTHETIC_AGENT_REQUEST = Messages.MeasureDisplayNames_ARTIFICIAL_SYNTHETIC_AGENT_REQUEST;

    /**
     * The desktop and mobile browser variants read PAGEACTION_ keys, while the plain page-action
     * entry reads PAGE_ACTION_REQUEST.
     */
    public static final String PREDEF_MEASURE_MOBILE_APP_REQUEST = Messages.MeasureDisplayNames_MOBILE_APP_REQUEST;
    public static final String PREDEF_MEASURE_PAGE_ACTION_REQUEST = Messages.MeasureDisplayNames_PAGE_ACTION_REQUEST;
    public static final String PREDEF_MEASURE_PAGE_ACTION_DESKTOP_BROWSER_REQUEST = Messages.MeasureDisplayNames_PAGEACTION_DESKTOP_BROWSER_REQUEST;
    public static final String PREDEF_MEASURE_PAGE_ACTION_MOBILE_BROWSER_REQUEST = Messages.MeasureDisplayNames_PAGEACTION_MOBILE_BROWSER_REQUEST;

    /**
     * The constant names in this group keep their mixed-case spellings, such as wEB and
     * CONVERVERGENCE. The keys use the TAGGED_WEBREQUEST_HEADER_ form, so the names on the two
     * sides differ in spelling.
     */
    public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_ENDUSER_VISIT_BROWSER_FILTER = Messages.MeasureDisplayNames_GOMEZ_VISIT_BROWSER_FILTER;
    public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_AID = Messages.MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_AID;
    public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_MID = Messages.MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_MID;
    public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_PID = Messages.MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_PID;
    public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_NA = Messages.MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_NA;
    public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_SN = Messages.MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_SN;
    public static final String PREDEF_MEASURE_GOMEZ_CONVERVERGENCE_CLIENT_TYPE_GOMEZ = Messages.MeasureDisplayNames_GOMEZ_CLIENT_TYPE_GOMEZ;

    /**
     * Streaming media entries come in audio and video pairs for each metric, with the URI as a
     * single shared entry. Adding a metric usually needs both halves.
     */
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_COUNT = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_COUNT;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_COUNT = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_COUNT;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_DURATION = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_DURATION;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_DURATION = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_DURATION;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_PLAYTIME = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_PLAYTIME;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_PLAYTIME = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_PLAYTIME;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_VIEWED_PERCENTAGE = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_VIEWED_PERCENTAGE;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_VIEWED_PERCENTAGE = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_VIEWED_PERCENTAGE;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_TIME = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_TIME;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_TIME = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_TIME;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_EVENTS = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_EVENTS;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_EVENTS = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_EVENTS;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_RATIO = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_RATIO;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_RATIO = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_RATIO;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_PLAY_RATIO = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_PLAY_RATIO;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_PLAY_RATIO = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_PLAY_RATIO;
    public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_URI = Messages.MeasureDisplayNames_STREAMING_MEDIA_METRIC_URI;
    /**
     * The mobile error, crash and web-request error entries and the PHP error entry each have a
     * distinct key, separate from the browser error entries above.
     */
    public static final String PREDEF_MEASURE_MOBILE_APP_ERRORS = Messages.MeasureDisplayNames_MOBILE_APP_ERRORS;
    public static final String PREDEF_MEASURE_MOBILE_APP_CRASHES = Messages.MeasureDisplayNames_MOBILE_APP_CRASHES;
    public static final String PREDEF_MEASURE_MOBILE_APP_WEBREQUEST_ERRORS = Messages.MeasureDisplayNames_MOBILE_APP_WEBREQUEST_ERRORS;
    public static final String PREDEF_MEASURE_PHP_ERRORS = Messages.MeasureDisplayNames_PHP_ERRORS;

    /**
     * The key read here is STREAMING_OMEZ_USER_AGENT, which shares no prefix with the constant
     * name.
     */
    public static final String PREDEF_MEASURE_GOMEZ_USER_AGENT = Messages.MeasureDisplayNames_STREAMING_OMEZ_USER_AGENT;

    /**
     * Step and script names are the last public constants. Any constant added after the map field
     * below would still be null while the map is being built.
     */
    public static final String PREDEF_MEASURE_SYNTHETIC_STEP_NAME = Messages.MeasureDisplayNames_SYNTHETIC_STEP_NAME;
    public static final String PREDEF_MEASURE_SYNTHETIC_SCRIPT_NAME = Messages.MeasureDisplayNames_SYNTHETIC_SCRIPT_NAME;

    /**
     * Static fields are initialized in textual order. Placing this field after every constant
     * means all of them already hold their values when buildLocalizationMap runs with this class.
     * The map is assigned only here and is shared by every call to getLocalizedString.
     */
    private static Map<String, String> localizationMap = RuntimeLocalizationUtil.getInstance().buildLocalizationMap(MeasureIdentifiers.class, MeasureDisplayNames.class);

    /**
     * The JVM completes this class's initialization before this method first runs, so the map
     * already exists here. The result for an unknown or null key, and how the locale is chosen,
     * are decided inside RuntimeLocalizationUtil, not in this class.
     */
    public static String getLocalizedString(final String key) {
        // Unlike the constants, which are fixed when the class is initialized, this lookup is
        // repeated on every call with the shared map.
        return RuntimeLocalizationUtil.getInstance().getLocalizedString(localizationMap, key);
    }
}
