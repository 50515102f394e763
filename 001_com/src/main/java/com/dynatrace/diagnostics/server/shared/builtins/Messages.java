/*
 * Holds localized display names for built-in business transactions and measures as public static
 * String fields, one per message key. When the class is first initialized, its static block hands
 * the bundle base name and this class to NLS.initializeMessages. NLS then loads the matching
 * properties file for the default locale, falling back to the base file, and writes each value
 * into the field whose name equals the key. Callers read the fields directly. No lookup method
 * exists, so a display name is only as current as the bundle content at class-initialization time.
 */
package com.dynatrace.diagnostics.server.shared.builtins;

import org.eclipse.osgi.util.NLS;

/**
 * Localized display names for built-in business transactions and measures, loaded from the messages bundle.
 * 
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle, resolved by NLS against this class's loader as messages.properties
	 * in the same package, plus locale-suffixed variants such as messages_de.properties. The
	 * trailing NON-NLS marker tells Eclipse externalization tooling that this literal is not
	 * user-visible text and must not be externalized itself.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.builtins.messages"; //$NON-NLS-1$

	/**
	 * Numbered keys are bound purely by name: the field BusinessTransactionDisplayNames_0 receives
	 * the value of the key with exactly that text. Renaming a field without renaming the key in
	 * every locale file leaves the field without a bundle value. NLS then stores a "missing
	 * message" placeholder string rather than null.
	 */
	public static String BusinessTransactionDisplayNames_0;

	public static String BusinessTransactionDisplayNames_1;

	public static String BusinessTransactionDisplayNames_2;

	/**
	 * The numbered fields are declared in string order, so _20 through _29 sit between _2 and _3.
	 * Binding is by field name, not position, so this order has no effect and new fields can go
	 * anywhere.
	 */
	public static String BusinessTransactionDisplayNames_20;

	public static String BusinessTransactionDisplayNames_21;

	public static String BusinessTransactionDisplayNames_22;

	public static String BusinessTransactionDisplayNames_23;

	public static String BusinessTransactionDisplayNames_24;

	public static String BusinessTransactionDisplayNames_25;

	public static String BusinessTransactionDisplayNames_26;

	public static String BusinessTransactionDisplayNames_27;

	public static String BusinessTransactionDisplayNames_28;

	public static String BusinessTransactionDisplayNames_29;

	/**
	 * Continues the numbered series after the _20 to _29 block. Whatever each number denotes is
	 * defined only by the properties files and the code that reads these fields, not here.
	 */
	public static String BusinessTransactionDisplayNames_3;

	public static String BusinessTransactionDisplayNames_4;

	public static String BusinessTransactionDisplayNames_5;

	public static String BusinessTransactionDisplayNames_6;

	public static String BusinessTransactionDisplayNames_7;

	public static String BusinessTransactionDisplayNames_8;

	public static String BusinessTransactionDisplayNames_9;

	/**
	 * Like every field in the class, this one must stay public, static and non-final. NLS assigns
	 * values reflectively and cannot write into a final field, so making it final would break
	 * loading for that key.
	 */
	public static String BusinessTransactionDisplayNames_10;

	public static String BusinessTransactionDisplayNames_11;

	public static String BusinessTransactionDisplayNames_12;

	public static String BusinessTransactionDisplayNames_13;

	public static String BusinessTransactionDisplayNames_14;

	public static String BusinessTransactionDisplayNames_15;

	public static String BusinessTransactionDisplayNames_16;

	public static String BusinessTransactionDisplayNames_17;

	public static String BusinessTransactionDisplayNames_18;

	public static String BusinessTransactionDisplayNames_19;

	/**
	 * Named keys for business transactions start here. They follow the same rule as the numbered
	 * ones: the suffix after the prefix must match the properties key character for character,
	 * including case.
	 */
	public static String BusinessTransactionDisplayNames_BROWSER_ERRORS;

	public static String BusinessTransactionDisplayNames_AUDIO_STREAM_COUNT_BY_URI;

	public static String BusinessTransactionDisplayNames_AUDIO_STREAM_COUNT_BY_COUNTRY;

	public static String BusinessTransactionDisplayNames_SYNTHETIC_PAGE_ACTIONS;

	public static String BusinessTransactionDisplayNames_SYNTHETIC_TRANSACTIONS;

	public static String BusinessTransactionDisplayNames_MOBILE_ACTIONS_BY_CLIENT_FAMILY;

	public static String BusinessTransactionDisplayNames_MOBILE_ACTIONS_BY_NAME;

	public static String BusinessTransactionDisplayNames_MOBILE_CRASHES;

	public static String BusinessTransactionDisplayNames_MOBILE_ERRORS;

	public static String BusinessTransactionDisplayNames_MOBILE_WEBREQUEST_ERRORS;

	public static String BusinessTransactionDisplayNames_PAGE_ACTIONS_BY_NAME;

	public static String BusinessTransactionDisplayNames_PHP_ERRORS;

	public static String BusinessTransactionDisplayNames_PAGE_ACTIONS_BY_CLIENT_FAMILY;

	public static String BusinessTransactionDisplayNames_VIDEO_STREAM_COUNT_BY_URI;

	public static String BusinessTransactionDisplayNames_VIDEO_STREAM_COUNT_BY_COUNTRY;

	/**
	 * Last business-transaction key. The MeasureDisplayNames_ prefix that follows keeps measure
	 * labels in a separate namespace inside the same single bundle file.
	 */
	public static String BusinessTransactionDisplayNames_ENDUSER_CRASH_RATE_BY_APP_VERSION;

	/**
	 * Measure display names start here. Each field is bound the same way as the
	 * business-transaction fields above. Adding a measure means adding both a field here and a key
	 * with the identical name to the base properties file. If the key is absent, NLS logs a
	 * missing-message warning and fills the field with a placeholder.
	 */
	public static String MeasureDisplayNames_BOUNCE_RATE;

	public static String MeasureDisplayNames_CRASH_RATE;

	public static String MeasureDisplayNames_BROWSER_SYNTAX_ERRORS;

	/**
	 * The BTVALUE_ group are keys for values attached to business transactions. Their names share
	 * a long common prefix, so a typo in any one of them silently produces a placeholder instead
	 * of a compile error.
	 */
	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_COMBINE_INPUT_RECORDS;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_COMBINE_OUTPUT_RECORDS;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_JOB_ID;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_JOB_NAME;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_MAP_INPUT_RECORDS;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_MAP_OUTPUT_RECORDS;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_PHASE;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_POOL;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_QUEUE;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_REDUCE_INPUT_RECORDS;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_REDUCE_OUTPUT_RECORDS;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_SPILLED_RECORDS;

	public static String MeasureDisplayNames_BTVALUE_HADOOP_MAPREDUCE_USER_NAME;

	/**
	 * ARTIFICIAL_ and the later NO_ARTIFICIAL_ keys come in pairs whose names differ only by the
	 * NO_ prefix. Each half of a pair is a separate key and needs its own entry in every locale
	 * file.
	 */
	public static String MeasureDisplayNames_ARTIFICIAL_REQUEST;

	public static String MeasureDisplayNames_ARTIFICIAL_ROBOT_REQUEST;

	public static String MeasureDisplayNames_ARTIFICIAL_SYNTHETIC_AGENT_REQUEST;

	public static String MeasureDisplayNames_CDN_DURATION;

	public static String MeasureDisplayNames_CDN_HOTSPOT;

	public static String MeasureDisplayNames_COMPLETE_URI_PATH;

	public static String MeasureDisplayNames_CONVERSION_RATE;

	public static String MeasureDisplayNames_CPU_TIME_TOTAL;

	public static String MeasureDisplayNames_CPU_UTILIZATION;

	public static String MeasureDisplayNames_DB_COUNT;

	public static String MeasureDisplayNames_DB_TIME;

	public static String MeasureDisplayNames_ENDUSER_ERRORS;

	public static String MeasureDisplayNames_ENDUSER_PAGEACTION_COUNT;

	public static String MeasureDisplayNames_ENDUSER_PAGEACTION_URL;

	public static String MeasureDisplayNames_ENDUSER_VISIT_BROWSER;

	public static String MeasureDisplayNames_ENDUSER_VISIT_LICENSE_COUNT;

	public static String MeasureDisplayNames_ENDUSER_VISIT_OS;

	public static String MeasureDisplayNames_ENDUSER_VISIT_OS_TYPE;

	public static String MeasureDisplayNames_EXCEPTION_DATABASE;

	public static String MeasureDisplayNames_EXCEPTION_UNHANDLED;

	public static String MeasureDisplayNames_EXCEPTION_UNHANDLED_INTERTIER;

	public static String MeasureDisplayNames_FIRST_URI_PART;

	public static String MeasureDisplayNames_GOMEZ_CLIENT_TYPE_GOMEZ;

	/**
	 * Header-related keys end in short uppercase suffixes. Keep those suffixes exactly as written,
	 * because they form part of the bundle key and are not expanded or derived anywhere in this
	 * class.
	 */
	public static String MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_AID;

	public static String MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_MID;

	public static String MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_NA;

	public static String MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_PID;

	public static String MeasureDisplayNames_GOMEZ_TAGGED_WEBREQUEST_HEADER_SN;

	public static String MeasureDisplayNames_GOMEZ_VISIT_BROWSER_FILTER;

	public static String MeasureDisplayNames_HADOOP_BLACKLISTED_TASK_TRACKERS;

	public static String MeasureDisplayNames_HADOOP_CLUSTER_UTILIZATION;

	public static String MeasureDisplayNames_HADOOP_COMPLETED_JOBS;

	public static String MeasureDisplayNames_HADOOP_EXECUTION_TIME;

	public static String MeasureDisplayNames_HADOOP_FAILED_JOBS;

	public static String MeasureDisplayNames_HADOOP_KILLED_JOBS;

	public static String MeasureDisplayNames_HADOOP_MAP_COMBINE_TIME;

	public static String MeasureDisplayNames_HADOOP_MAP_PROGRESS;

	public static String MeasureDisplayNames_HADOOP_MAP_TASK_INVOCATION;

	public static String MeasureDisplayNames_HADOOP_MAP_TASK_RECORD_INVOCATION;

	public static String MeasureDisplayNames_HADOOP_MAP_TIME;

	public static String MeasureDisplayNames_HADOOP_MAP_TOTAL_TIME;

	public static String MeasureDisplayNames_HADOOP_MERGE_TIME;

	public static String MeasureDisplayNames_HADOOP_PENDING_JOBS;

	public static String MeasureDisplayNames_HADOOP_QUICK_SORT_TIME;

	public static String MeasureDisplayNames_HADOOP_REDUCE_PROGRESS;

	public static String MeasureDisplayNames_HADOOP_REDUCE_TASK_INVOCATION;

	public static String MeasureDisplayNames_HADOOP_REDUCE_TASK_RECORD_INVOCATION;

	public static String MeasureDisplayNames_HADOOP_REDUCE_TIME;

	public static String MeasureDisplayNames_HADOOP_RUNNING_JOBS;

	public static String MeasureDisplayNames_HADOOP_SHUFFLE_INVOCATION;

	public static String MeasureDisplayNames_HADOOP_SHUFFLE_TIME;

	public static String MeasureDisplayNames_HADOOP_SORT_AND_SPILL_INVOCATION;

	public static String MeasureDisplayNames_HADOOP_SPILL_EXEC_TIME;

	public static String MeasureDisplayNames_HADOOP_SUBMITTED_JOBS;

	public static String MeasureDisplayNames_HADOOP_TASK_TRACKERS;

	public static String MeasureDisplayNames_HADOOP_TOTAL_CPU_TIME;

	public static String MeasureDisplayNames_HADOOP_TOTAL_TIME;

	/**
	 * The HDFS_ keys split reads into LOCAL, RACK and REMOTE variants, and each variant has its
	 * own bytes and time key. That makes six independent entries that must all exist for the group
	 * to display fully.
	 */
	public static String MeasureDisplayNames_HDFS_BYTES_READ_LOCAL;

	public static String MeasureDisplayNames_HDFS_BYTES_READ_RACK;

	public static String MeasureDisplayNames_HDFS_BYTES_READ_REMOTE;

	public static String MeasureDisplayNames_HDFS_TIME_READING_LOCAL;

	public static String MeasureDisplayNames_HDFS_TIME_READING_RACK;

	public static String MeasureDisplayNames_HDFS_TIME_READING_REMOTE;

	public static String MeasureDisplayNames_HOST_DISKIO_READS;

	public static String MeasureDisplayNames_HOST_DISKIO_WRITES;

	public static String MeasureDisplayNames_HOST_MEMORY_UTILIZATION;

	/**
	 * HTTP status keys embed the status class, such as 3XX, 4XX or 5XX, literally in the field
	 * name. The bundle key must use the same uppercase XX form.
	 */
	public static String MeasureDisplayNames_HTTP_3XX_ERROR_PAGE_REDIRECT;

	public static String MeasureDisplayNames_HTTP_4XX_BROKEN_INCOMING_LINK;

	public static String MeasureDisplayNames_HTTP_4XX_CSS_JS_NOT_FOUND;

	public static String MeasureDisplayNames_HTTP_4XX_ENTRY;

	public static String MeasureDisplayNames_HTTP_4XX_INTERNAL;

	public static String MeasureDisplayNames_HTTP_5XX_ENTRY;

	public static String MeasureDisplayNames_HTTP_5XX_INTERNAL;

	public static String MeasureDisplayNames_IMPORTANT_LOGS;

	public static String MeasureDisplayNames_PAGE_ACTION_REQUEST;

	/**
	 * PAGEACTION_ keys cover a long run of timing labels. They are sorted alphabetically here only
	 * by convention, and reordering them does not change which value each field receives.
	 */
	public static String MeasureDisplayNames_PAGEACTION_APDEX;

	public static String MeasureDisplayNames_PAGEACTION_APDEX_ZONE;

	public static String MeasureDisplayNames_PAGEACTION_APPLICATION;

	public static String MeasureDisplayNames_PAGEACTION_CLIENT_TIME;

	public static String MeasureDisplayNames_PAGEACTION_CONNECT_TIME;

	public static String MeasureDisplayNames_PAGEACTION_DESKTOP_BROWSER_REQUEST;

	public static String MeasureDisplayNames_PAGEACTION_DNS_TIME;

	public static String MeasureDisplayNames_PAGEACTION_DOCUMENT_INTERACTIVE_TIME;

	public static String MeasureDisplayNames_PAGEACTION_DOCUMENT_REQUEST_TIME;

	public static String MeasureDisplayNames_PAGEACTION_DOCUMENT_RESPONSE_TIME;

	public static String MeasureDisplayNames_PAGEACTION_DOM_LOAD_TIME;

	public static String MeasureDisplayNames_PAGEACTION_LOAD_TIME;

	public static String MeasureDisplayNames_PAGEACTION_MOBILE_BROWSER_REQUEST;

	public static String MeasureDisplayNames_PAGEACTION_NETWORK_TIME;

	public static String MeasureDisplayNames_PAGEACTION_PERCEIVED_RENDER_TIME;

	public static String MeasureDisplayNames_PAGEACTION_PROCESSING_TIME;

	public static String MeasureDisplayNames_PAGEACTION_REQUEST_DONE_TIME;

	public static String MeasureDisplayNames_PAGEACTION_REQUEST_START_TIME;

	public static String MeasureDisplayNames_PAGEACTION_RESPONSE_TIME;

	public static String MeasureDisplayNames_PAGEACTION_SERVER_TIME;

	public static String MeasureDisplayNames_PAGEACTION_SSL_TIME;

	/**
	 * Declaration order is no longer strictly alphabetical from here on. Because NLS matches by
	 * name, this has no runtime effect, but it means a maintainer cannot rely on sorted order to
	 * find a key.
	 */
	public static String MeasureDisplayNames_MEMORY_CONSUMPTION;

	public static String MeasureDisplayNames_MOBILE_APP_CRASHES;

	public static String MeasureDisplayNames_MOBILE_APP_ERRORS;

	public static String MeasureDisplayNames_MOBILE_APP_REQUEST;

	public static String MeasureDisplayNames_MOBILE_APP_WEBREQUEST_ERRORS;

	public static String MeasureDisplayNames_MOBILE_REQUEST;

	public static String MeasureDisplayNames_NAME_OF_MOBILE_ACTIONS;

	public static String MeasureDisplayNames_NAME_OF_PAGE_ACTIONS;

	public static String MeasureDisplayNames_NO_ARTIFICIAL_REQUEST;

	public static String MeasureDisplayNames_NO_ARTIFICIAL_ROBOT_REQUEST;

	public static String MeasureDisplayNames_NO_ARTIFICIAL_SYNTHETIC_AGENT_REQUEST;

	public static String MeasureDisplayNames_NO_IMAGE_REQUEST;

	public static String MeasureDisplayNames_NO_JS_CSS_REQUEST;

	public static String MeasureDisplayNames_NO_ROBOT_REQUEST;

	public static String MeasureDisplayNames_NO_SPIDER_REQUEST;

	public static String MeasureDisplayNames_NO_SYNTHETIC_DT_REQUEST;

	public static String MeasureDisplayNames_NUMBER_OF_REQUESTS;

	public static String MeasureDisplayNames_PHP_ERRORS;

	public static String MeasureDisplayNames_PIG_SCRIPT_ID;

	public static String MeasureDisplayNames_PIG_UDF_EXECUTION_TIME;

	public static String MeasureDisplayNames_PIG_UDF_TUPLE_SIZES;

	public static String MeasureDisplayNames_PREDEF_MEASURE_VISIT_CONVERSION_MEASURE;

	public static String MeasureDisplayNames_REDIRECTION_TIME;

	public static String MeasureDisplayNames_SPIDER_REQUEST;

	/**
	 * STREAMING_MEDIA_METRIC_ keys mostly come in AUDIO and VIDEO pairs with otherwise identical
	 * names. When adding a new metric to one side, the matching key usually needs adding on the
	 * other side too.
	 */
	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_URI;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_COUNT;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_COUNT;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_DURATION;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_DURATION;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_PLAYTIME;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_PLAYTIME;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_PLAY_RATIO;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_PLAY_RATIO;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_VIEWED_PERCENTAGE;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_VIEWED_PERCENTAGE;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_TIME;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_TIME;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_EVENTS;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_EVENTS;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_RATIO;

	public static String MeasureDisplayNames_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_RATIO;

	/**
	 * The SUD_HIGH_GC_ACTIVITY_ pair shares one prefix and differs only in its final part. Each
	 * still needs its own properties entry.
	 */
	public static String MeasureDisplayNames_SUD_HIGH_GC_ACTIVITY_CPU;

	public static String MeasureDisplayNames_SUD_HIGH_GC_ACTIVITY_GC;

	public static String MeasureDisplayNames_SYNTHETIC_DT_REQUEST;

	/**
	 * THIRD_PARTY_DURATION_ keys each name a specific external provider or category after the
	 * common prefix. These values are display labels only. Nothing in this class checks them
	 * against real provider names.
	 */
	public static String MeasureDisplayNames_THIRD_PARTY_DURATION;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_ADTECH;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_ADVERTISING;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_AKAMAI;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_AMAZON_S3;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_AMAZON_WEB_SERVICES;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_CDN;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_DOUBLECLICK;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_FACEBOOK;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_GOOGLE_AD;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_GOOGLE_ANALYTICS;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_GOOGLE_APIS;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_GOOGLE_PLUS;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_LINKEDIN;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_METRICS;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_TWITTER;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_YIELDMANAGER;

	public static String MeasureDisplayNames_THIRD_PARTY_DURATION_YUI_APIS;

	public static String MeasureDisplayNames_THIRD_PARTY_HOTSPOT;

	/**
	 * The spelling of this field name is matched literally against the bundle key. A rename has to
	 * be applied identically to the field and to the key in every locale file, or the field falls
	 * back to the NLS placeholder.
	 */
	public static String MeasureDisplayNames_THIRD_PARY_DURATION_AMAZON_CLOUD_FRONT;

	public static String MeasureDisplayNames_URI_PATTERN_VALUE;

	/**
	 * Fields are assigned once during static initialization. Because they are public and
	 * non-final, any code may later overwrite one, and that change is then seen by every reader in
	 * the same class loader.
	 */
	public static String MeasureDisplayNames_USER_ACTION_COUNT;

	public static String MeasureDisplayNames_VISIT_BOUNCE_RATE;

	public static String MeasureDisplayNames_VISIT_CRASH_RATE;

	public static String MeasureDisplayNames_VISIT_CLIENT_TYPE;

	public static String MeasureDisplayNames_VISIT_CONVERSION_COUNT;

	public static String MeasureDisplayNames_VISIT_CONVERSION_RATE;

	public static String MeasureDisplayNames_VISIT_COUNT;

	public static String MeasureDisplayNames_VISIT_FAILED_COUNT;

	public static String MeasureDisplayNames_VISIT_FAILED_RATE;

	public static String MeasureDisplayNames_VISIT_GEO_INFO;

	public static String MeasureDisplayNames_VISIT_LANDING_PAGE;

	/**
	 * Visit-level keys, the VISIT_ group, are separate from the similarly named page-action and
	 * measure keys above. For example, VISIT_BOUNCE_RATE and BOUNCE_RATE are two distinct entries
	 * that can hold different text.
	 */
	public static String MeasureDisplayNames_VISIT_UEDEX;

	public static String MeasureDisplayNames_VISIT_USER_EXPERIENCE;

	public static String MeasureDisplayNames_VISIT_USER_EXPERIENCE_REASON;

	public static String MeasureDisplayNames_VISIT_APP_VERSION;

	public static String MeasureDisplayNames_WEBAPPLICATIONID;

	public static String MeasureDisplayNames_WEBSERVICE_METHOD_NAME;

	/**
	 * The spelling of this field name is kept exactly as it stands, because NLS binds it to the
	 * bundle key of that same spelling. Changing it in one place only would stop the value from
	 * loading.
	 */
	public static String MeasureDisplayNames_STREAMING_OMEZ_USER_AGENT;

	public static String MeasureDisplayNames_SYNTHETIC_STEP_NAME;

	/**
	 * Final message field. The static initializer that follows runs after all field declarations,
	 * and NLS fills every field declared above it in one pass.
	 */
	public static String MeasureDisplayNames_SYNTHETIC_SCRIPT_NAME;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private because the class is only a holder of static fields. The static
	 * block above runs once, on first access to any field. The locale is therefore fixed at that
	 * moment, and a later change of the default locale does not reload these strings.
	 */
	private Messages() {
	}
}
