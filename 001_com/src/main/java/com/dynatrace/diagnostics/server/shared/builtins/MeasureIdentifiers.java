package com.dynatrace.diagnostics.server.shared.builtins;

import com.dynatrace.diagnostics.util.interfaces.Identifiers;

/**
 * measure name constants
 */
public interface MeasureIdentifiers extends Identifiers {

	/**
	 * Every field in this interface is implicitly public, static and final, and each is
	 * initialised with a string literal, which makes it a compile-time constant. The Java compiler
	 * copies such text into every class that reads it, so after a value changes, all users must be
	 * recompiled or they keep the old text. The string itself is the measure name, and matching
	 * with equals is sensitive to case and spaces. Two fields with the same text, such as the two
	 * "Bounce Rate" fields further down, refer to one interned String and cannot be told apart by
	 * value. A field declared here with the same name as one in Identifiers hides that field for
	 * code that refers to it through this interface.
	 */
	public static final String PREDEF_MEASURE_FIRST_URI_PATH = "First Uri Path Part";

	/**
	 * "Complete Uri Path" and "First Uri Path Part" above are separate values. If they were edited
	 * to the same text, they could no longer be told apart by value.
	 */
	public static final String PREDEF_MEASURE_COMPLETE_URI_PATH = "Complete Uri Path";

	/**
	 * The value contains a space and a lower-case "a" ("Webapplication Id"), which the field name
	 * does not show. Anything compared against it must use this exact spelling.
	 */
	public static final String PREDEF_MEASURE_WEBAPPLICATIONID = "Webapplication Id";
	/**
	 * Defines the predefined measure "No Spider Request".
	 */
	public static final String PREDEF_MEASURE_NO_SPIDER_REQUEST = "No Spider Request";
	/**
	 * Defines the predefined measure "Spider Request".
	 */
	public static final String PREDEF_MEASURE_SPIDER_REQUEST = "Spider Request";
	/**
	 * Defines the predefined measure "No Robot Request".
	 */
	public static final String PREDEF_MEASURE_NO_ROBOT_REQUEST = "No Robot Request";
	/**
	 * Defines the predefined measure "No Image Request".
	 */
	public static final String PREDEF_MEASURE_NO_IMAGE_REQUEST = "No Image Request";
	/**
	 * Defines the predefined measure "No JS, CSS Request".
	 */
	public static final String PREDEF_MEASURE_NO_JS_CSS_REQUEST = "No JS, CSS Request";
	/**
	 * Defines the predefined measure "No Synthetic dynaTrace Request".
	 */
	public static final String PREDEF_MEASURE_NO_SYNTHETIC_DT_REQUEST = "No Synthetic dynaTrace Request";
	/**
	 * Defines the predefined measure "Synthetic dynaTrace Request".
	 */
	public static final String PREDEF_MEASURE_SYNTHETIC_DT_REQUEST = "Synthetic dynaTrace Request";
	/**
	 * Defines the predefined measure "URI Pattern Value".
	 */
	public static final String PREDEF_MEASURE_URI_PATTERN_VALUE = "URI Pattern Value";
	/**
	 * Defines the predefined measure "Web Service Method Name".
	 */
	public static final String PREDEF_MEASURE_WEBSERVICE_METHOD_NAME = "Web Service Method Name";
	/**
	 * Defines the predefined measure "Number of Requests".
	 */
	public static final String PREDEF_MEASURE_REQUEST_COUNT = "Number of Requests";
	/**
	 * Defines the predefined measure "Page Action Count".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_COUNT = "Page Action Count";
	/**
	 * Defines the predefined measure "User Action Count".
	 */
	public static final String PREDEF_MEASURE_USER_ACTION_COUNT = "User Action Count";
	/**
	 * Defines the predefined measure "URL of Page Actions".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_URL = "URL of Page Actions";
	/**
	 * Defines the predefined measure "Name of Page Actions".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_NAME = "Name of Page Actions";
	/**
	 * Defines the predefined measure "Name of Mobile Actions".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_MOBILEACTION_NAME = "Name of Mobile Actions";
	/**
	 * Defines the predefined measure "User Experience".
	 */
	public static final String PREDEF_MEASURE_VISIT_UEDEX = "User Experience";
	/**
	 * Defines the predefined measure "Visit Count".
	 */
	public static final String PREDEF_MEASURE_VISIT_COUNT = "Visit Count";
	/**
	 * Defines the predefined measure "Bounce Rate".
	 */
	public static final String PREDEF_MEASURE_VISIT_BOUNCE_RATE = "Bounce Rate";
	/**
	 * Defines the predefined measure "Crash Rate".
	 */
	public static final String PREDEF_MEASURE_VISIT_CRASH_RATE = "Crash Rate";
	/**
	 * Defines the predefined measure "Conversion Rate".
	 */
	public static final String PREDEF_MEASURE_VISIT_CONVERSION_RATE = "Conversion Rate";
	/**
	 * Defines the predefined measure "Conversion Goal".
	 */
	public static final String PREDEF_MEASURE_VISIT_CONVERSION_MEASURE = "Conversion Goal";
	/**
	 * Defines the predefined measure "Failed Visit Count".
	 */
	public static final String PREDEF_MEASURE_VISIT_FAILED_COUNT = "Failed Visit Count";
	/**
	 * Defines the predefined measure "Failed Visit Rate".
	 */
	public static final String PREDEF_MEASURE_VISIT_FAILED_RATE = "Failed Visit Rate";
	/**
	 * Defines the predefined measure "Visits - App Version".
	 */
	public static final String PREDEF_MEASURE_VISIT_APP_VERSION = "Visits - App Version";
	/**
	 * Defines the predefined measure "License Visit Count".
	 */
	public static final String PREDEF_MEASURE_VISIT_LICENSE_COUNT = "License Visit Count";
	/**
	 * Defines the predefined measure "Browser of Visits".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_VISIT_BROWSER = "Browser of Visits";
	/**
	 * Defines the predefined measure "Operating System of Visits".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_VISIT_OS = "Operating System of Visits";
	/**
	 * Defines the predefined measure "Operating System Type of Visits".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_VISIT_OS_TYPE = "Operating System Type of Visits";
	/**
	 * Defines the predefined measure "User Experience of Visits".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_VISIT_USER_EXPERIENCE = "User Experience of Visits";
	/**
	 * Defines the predefined measure "User Experience of Visits Reason".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_VISIT_USER_EXPERIENCE_REASON = "User Experience of Visits Reason";
	/**
	 * Defines the predefined measure "Country of Visits".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_VISIT_GEO_INFO = "Country of Visits";
	/**
	 * Defines the predefined measure "Landing Page of Visits".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_VISIT_LANDINGPAGE = "Landing Page of Visits";
	/**
	 * Defines the predefined measure "Apdex of Page Actions".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_APDEX = "Apdex of Page Actions";
	/**
	 * Defines the predefined measure "Load Time".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_LOAD_TIME = "Load Time";
	/**
	 * Defines the predefined measure "Page Action Response Time".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_RESPONSE_TIME = "Page Action Response Time";
	/**
	 * Defines the predefined measure "Document load time".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_DOM_LOAD_TIME = "Document load time";
	/**
	 * Defines the predefined measure "Client Time".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_CLIENT_TIME = "Client Time";
	/**
	 * Defines the predefined measure "Server Time".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_SERVER_TIME = "Server Time";
	/**
	 * Defines the predefined measure "Network Time".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_NETWORK_TIME = "Network Time";
	/**
	 * Defines the predefined measure "Perceived Render Time".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_PERCEIVED_RENDER_TIME = "Perceived Render Time";

	/**
	 * The fields from here through "Document Interactive" share the NAVIGATION_TIMING part of
	 * their names, but their values have no common prefix. Nothing in a value's text marks it as
	 * part of this group. "URL redirection" also has a lower-case second word, unlike most values
	 * in this file.
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REDIRECTION = "URL redirection";

	/**
	 * "DNS", "Connect" and "SSL" are short, generic words, and each occurs only once among the
	 * values in this interface. A new constant that reuses one of them would be indistinguishable
	 * from it by value.
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DNS = "DNS";

	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_CONNECT = "Connect";

	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_SSL = "SSL";

	/**
	 * "Document request" and "Document response" keep their second word in lower case. Because
	 * equals is case-sensitive, "Document Request" would not match either of them.
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST = "Document request";

	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_RESPONSE = "Document response";

	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_PROCESSING = "Processing";

	/**
	 * "Request Start" differs from "Document request" in both capitalisation and wording, so the
	 * two values stay distinct.
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST_START = "Request Start";

	/**
	 * The field name ends in DOCUMENT_DONE, but the value is "Document Fetch Done". Code that
	 * matches on text must use the value, not a spelling derived from the field name.
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_DONE = "Document Fetch Done";

	/**
	 * This is the last field of the navigation timing group. Adding a member to the group only
	 * needs a new field, because nothing in this interface lists or counts the group's members.
	 */
	public static final String PREDEF_MEASURE_ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_INTERACTIVE = "Document Interactive";

	/**
	 * Defines the predefined measure "HTTP 5xx Response on Transaction Entry".
	 */
	public static final String PREDEF_MEASURE_HTTP_RESPONSE_5xx_ENTRY_ERROR = "HTTP 5xx Response on Transaction Entry";
	/**
	 * Defines the predefined measure "HTTP 5xx Response (internal)".
	 */
	public static final String PREDEF_MEASURE_HTTP_RESPONSE_5xx_INTERNAL_RESPONSE = "HTTP 5xx Response (internal)";
	/**
	 * Defines the predefined measure "Broken Incoming Links".
	 */
	public static final String PREDEF_MEASURE_HTTP_RESPONSE_4xx_BROKEN_INCOMING_LINK = "Broken Incoming Links";
	/**
	 * Defines the predefined measure "HTTP 4xx Response on Transaction Entry".
	 */
	public static final String PREDEF_MEASURE_HTTP_RESPONSE_4xx_ON_ENTRY = "HTTP 4xx Response on Transaction Entry";
	/**
	 * Defines the predefined measure "HTTP 4xx Response (internal)".
	 */
	public static final String PREDEF_MEASURE_HTTP_RESPONSE_4xx_INTERNAL_RESPONSE = "HTTP 4xx Response (internal)";
	/**
	 * Defines the predefined measure "CSS or JS Resource Not Found".
	 */
	public static final String PREDEF_MEASURE_HTTP_RESPONSE_4xxx_CSS_OR_JS_NOT_FOUND = "CSS or JS Resource Not Found";
	/**
	 * Defines the predefined measure "Error Page Redirect".
	 */
	public static final String PREDEF_MEASURE_HTTP_RESPONSE_3xx_ERROR_PAGE_REDIRECT = "Error Page Redirect";
	/**
	 * Defines the predefined measure "Important Loggings".
	 */
	public static final String PREDEF_MEASURE_IMPORTANT_LOGS = "Important Loggings";
	/**
	 * Defines the predefined measure "Unhandled Exceptions".
	 */
	public static final String PREDEF_MEASURE_EXCEPTION_UNHANDLED = "Unhandled Exceptions";
	/**
	 * Defines the predefined measure "Unhandled Inter-Tier Exceptions".
	 */
	public static final String PREDEF_MEASURE_EXCEPTION_UNHANDLED_INTERTIER_CALL = "Unhandled Inter-Tier Exceptions";
	/**
	 * Defines the predefined measure "Database Exceptions".
	 */
	public static final String PREDEF_MEASURE_EXCEPTION_ON_DATABASE = "Database Exceptions";
	/**
	 * Defines the predefined measure "Apdex performance zone for Page Actions".
	 */
	public static final String PREDEF_MEASURE_PAGEACTION_APDEX_ZONE = "Apdex performance zone for Page Actions";
	/**
	 * Defines the predefined measure "Application of Page Actions".
	 */
	public static final String PREDEF_MEASURE_PAGEACTION_APPLICATION = "Application of Page Actions";
	/**
	 * Defines the predefined measure "Count Browser Errors".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_ERRORS = "Count Browser Errors";
	/**
	 * Defines the predefined measure "JavaScript SyntaxError".
	 */
	public static final String PREDEF_MEASURE_BROWSER_SYNTAX_ERRORS = "JavaScript SyntaxError";
	/**
	 * Defines the predefined measure "Third party hotspot".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_HOTSPOT = "Third party hotspot";
	/**
	 * Defines the predefined measure "Third party content load time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION = "Third party content load time";
	/**
	 * Defines the predefined measure "CDN hotspot".
	 */
	public static final String PREDEF_MEASURE_CDN_HOTSPOT = "CDN hotspot";
	/**
	 * Defines the predefined measure "CDNcontent load time".
	 */
	public static final String PREDEF_MEASURE_CDN_DURATION = "CDNcontent load time";
	/**
	 * Defines the predefined measure "Facebook busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_FACEBOOK = "Facebook busy time";
	/**
	 * Defines the predefined measure "LinkedIn busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_LINKEDIN = "LinkedIn busy time";
	/**
	 * Defines the predefined measure "Twitter busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_TWITTER = "Twitter busy time";
	/**
	 * Defines the predefined measure "Google Analytics busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_GOOGLE_ANALYTICS = "Google Analytics busy time";
	/**
	 * Defines the predefined measure "Google Ad busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_GOOGLE_AD = "Google Ad busy time";
	/**
	 * Defines the predefined measure "Google Plus busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_GOOGLE_PLUS = "Google Plus busy time";
	/**
	 * Defines the predefined measure "Amazon S3 busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_AMAZON_S3 = "Amazon S3 busy time";
	/**
	 * Defines the predefined measure "Akamai busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_AKAMAI = "Akamai busy time";
	/**
	 * Defines the predefined measure "Doubleclick busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_DOUBLECLICK = "Doubleclick busy time";
	/**
	 * Defines the predefined measure "Advertising.com busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_ADVERTISING = "Advertising.com busy time";
	/**
	 * Defines the predefined measure "Yieldmanager Ads busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_YIELDMANAGER = "Yieldmanager Ads busy time";
	/**
	 * Defines the predefined measure "Google APIs busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_GOOGLE_APIS = "Google APIs busy time";
	/**
	 * Defines the predefined measure "YUI APIs busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_YUI_APIS = "YUI APIs busy time";
	/**
	 * Defines the predefined measure "Amazon Cloud Front busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_AMAZON_CLOUD_FRONT = "Amazon Cloud Front busy time";
	/**
	 * Defines the predefined measure "Amazon Web Services busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_AMAZON_WEB_SERVICES = "Amazon Web Services busy time";
	/**
	 * Defines the predefined measure "AdTech busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_ADTECH = "AdTech busy time";
	/**
	 * Defines the predefined measure "CDN busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_CDN = "CDN busy time";
	/**
	 * Defines the predefined measure "Metrics busy time".
	 */
	public static final String PREDEF_MEASURE_THIRD_PARTY_DURATION_METRICS = "Metrics busy time";
	/**
	 * Defines the predefined measure "MapReduce Job Name".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_JOB_NAME = "MapReduce Job Name";
	/**
	 * Defines the predefined measure "MapReduce Job ID".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_JOB_ID = "MapReduce Job ID";
	/**
	 * Defines the predefined measure "MapReduce User Name".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_USER_NAME = "MapReduce User Name";
	/**
	 * Defines the predefined measure "MapReduce Phase".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_PHASE = "MapReduce Phase";
	/**
	 * Defines the predefined measure "MapReduce Pool".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_POOL = "MapReduce Pool";
	/**
	 * Defines the predefined measure "MapReduce Queue".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_QUEUE = "MapReduce Queue";
	/**
	 * Defines the predefined measure "Total Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_TOTAL_TIME = "Total Time";
	/**
	 * Defines the predefined measure "Total CPU Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_TOTAL_CPU_TIME = "Total CPU Time";
	/**
	 * Defines the predefined measure "Map Combine Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_MAP_COMBINE_TIME = "Map Combine Time";
	/**
	 * Defines the predefined measure "Quick Sort Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_QUICK_SORT_TIME = "Quick Sort Time";
	/**
	 * Defines the predefined measure "Spill Exec Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_SPILL_EXEC_TIME = "Spill Exec Time";
	/**
	 * Defines the predefined measure "SortAndSpill Invocation".
	 */
	public static final String PREDEF_MEASURE_HADOOP_SORT_AND_SPILL_INVOCATION = "SortAndSpill Invocation";
	/**
	 * Defines the predefined measure "Shuffle Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_SHUFFLE_TIME = "Shuffle Time";
	/**
	 * Defines the predefined measure "Map Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_MAP_TIME = "Map Time";
	/**
	 * Defines the predefined measure "Map Total Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_MAP_TOTAL_TIME = "Map Total Time";
	/**
	 * Defines the predefined measure "Reduce Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_REDUCE_TIME = "Reduce Time";
	/**
	 * Defines the predefined measure "Merge Time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_MERGE_TIME = "Merge Time";
	/**
	 * Defines the predefined measure "Reduce Task Invocation".
	 */
	public static final String PREDEF_MEASURE_HADOOP_REDUCE_TASK_INVOCATION = "Reduce Task Invocation";
	/**
	 * Defines the predefined measure "Map Task Invocation".
	 */
	public static final String PREDEF_MEASURE_HADOOP_MAP_TASK_INVOCATION = "Map Task Invocation";
	/**
	 * Defines the predefined measure "Map Task Report Invocation".
	 */
	public static final String PREDEF_MEASURE_HADOOP_MAP_TASK_REPORT_INVOCATION = "Map Task Report Invocation";
	/**
	 * Defines the predefined measure "Reduce Task Report Invocation".
	 */
	public static final String PREDEF_MEASURE_HADOOP_REDUCE_TASK_REPORT_INVOCATION = "Reduce Task Report Invocation";
	/**
	 * Defines the predefined measure "Shuffle Invocation".
	 */
	public static final String PREDEF_MEASURE_HADOOP_SHUFFLE_INVOCATION = "Shuffle Invocation";
	/**
	 * Defines the predefined measure "Map input records".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_MAP_INPUT_RECORDS = "Map input records";
	/**
	 * Defines the predefined measure "Map output records".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_MAP_OUTPUT_RECORDS = "Map output records";
	/**
	 * Defines the predefined measure "Reduce input records".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_REDUCE_INPUT_RECORDS = "Reduce input records";
	/**
	 * Defines the predefined measure "Reduce output records".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_REDUCE_OUTPUT_RECORDS = "Reduce output records";
	/**
	 * Defines the predefined measure "Combine input records".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_COMBINE_INPUT_RECORDS = "Combine input records";
	/**
	 * Defines the predefined measure "Combine output records".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_COMBINE_OUTPUT_RECORDS = "Combine output records";
	/**
	 * Defines the predefined measure "Spilled records".
	 */
	public static final String PREDEF_MEASURE_BTVALUE_HADOOP_MAPREDUCE_SPILLED_RECORDS = "Spilled records";
	/**
	 * Defines the predefined measure "Disk I/O Read Operations per Second".
	 */
	public static final String PREDEF_MEASURE_HOST_DISKIO_READS = "Disk I/O Read Operations per Second";
	/**
	 * Defines the predefined measure "Disk I/O Write Operations per Second".
	 */
	public static final String PREDEF_MEASURE_HOST_DISKIO_WRITES = "Disk I/O Write Operations per Second";
	/**
	 * Defines the predefined measure "Memory Utilization".
	 */
	public static final String PREDEF_MEASURE_HOST_MEMORY_UTILIZATION = "Memory Utilization";
	/**
	 * Defines the predefined measure "CPU load".
	 */
	public static final String PREDEF_MEASURE_CPU_UTILIZATION = "CPU load";
	/**
	 * Defines the predefined measure "CPU time total".
	 */
	public static final String PREDEF_MEASURE_CPU_TIME_TOTAL = "CPU time total";
	/**
	 * Defines the predefined measure "Process execution time".
	 */
	public static final String PREDEF_MEASURE_HADOOP_EXECUTION_TIME = "Process execution time";
	/**
	 * Defines the predefined measure "Memory Consumption".
	 */
	public static final String PREDEF_MEASURE_MEMORY_CONSUMPTION = "Memory Consumption";
	/**
	 * Defines the predefined measure "Cluster Utilization".
	 */
	public static final String PREDEF_MEASURE_HADOOP_CLUSTER_UTILIZATION = "Cluster Utilization";
	/**
	 * Defines the predefined measure "HDFS Bytes Read Local".
	 */
	public static final String PREDEF_MEASURE_HDFS_BYTES_READ_LOCAL = "HDFS Bytes Read Local";
	/**
	 * Defines the predefined measure "HDFS Bytes Read Rack".
	 */
	public static final String PREDEF_MEASURE_HDFS_BYTES_READ_RACK = "HDFS Bytes Read Rack";
	/**
	 * Defines the predefined measure "HDFS Bytes Read Remote".
	 */
	public static final String PREDEF_MEASURE_HDFS_BYTES_READ_REMOTE = "HDFS Bytes Read Remote";
	/**
	 * Defines the predefined measure "HDFS Time Reading Local".
	 */
	public static final String PREDEF_MEASURE_HDFS_TIME_READING_LOCAL = "HDFS Time Reading Local";
	/**
	 * Defines the predefined measure "HDFS Time Reading Rack".
	 */
	public static final String PREDEF_MEASURE_HDFS_TIME_READING_RACK = "HDFS Time Reading Rack";
	/**
	 * Defines the predefined measure "HDFS Time Reading Remote".
	 */
	public static final String PREDEF_MEASURE_HDFS_TIME_READING_REMOTE = "HDFS Time Reading Remote";
	/**
	 * Defines the predefined measure "Map Progress".
	 */
	public static final String PREDEF_MEASURE_HADOOP_MAP_PROGRESS = "Map Progress";
	/**
	 * Defines the predefined measure "Reduce Progress".
	 */
	public static final String PREDEF_MEASURE_HADOOP_REDUCE_PROGRESS = "Reduce Progress";
	/**
	 * Defines the predefined measure "Task Trackers".
	 */
	public static final String PREDEF_MEASURE_HADOOP_TASK_TRACKERS = "Task Trackers";
	/**
	 * Defines the predefined measure "Blacklisted Task Trackers".
	 */
	public static final String PREDEF_MEASURE_HADOOP_BLACKLISTED_TASK_TRACKERS = "Blacklisted Task Trackers";
	/**
	 * Defines the predefined measure "Submitted Jobs".
	 */
	public static final String PREDEF_MEASURE_HADOOP_SUBMITTED_JOBS = "Submitted Jobs";
	/**
	 * Defines the predefined measure "Running Jobs".
	 */
	public static final String PREDEF_MEASURE_HADOOP_RUNNING_JOBS = "Running Jobs";
	/**
	 * Defines the predefined measure "Completed Jobs".
	 */
	public static final String PREDEF_MEASURE_HADOOP_COMPLETED_JOBS = "Completed Jobs";
	/**
	 * Defines the predefined measure "Failed Jobs".
	 */
	public static final String PREDEF_MEASURE_HADOOP_FAILED_JOBS = "Failed Jobs";
	/**
	 * Defines the predefined measure "Killed Jobs".
	 */
	public static final String PREDEF_MEASURE_HADOOP_KILLED_JOBS = "Killed Jobs";
	/**
	 * Defines the predefined measure "Pending Jobs".
	 */
	public static final String PREDEF_MEASURE_HADOOP_PENDING_JOBS = "Pending Jobs";
	/**
	 * Defines the predefined measure "Pig Script ID".
	 */
	public static final String PREDEF_MEASURE_PIG_SCRIPT_ID = "Pig Script ID";
	/**
	 * Defines the predefined measure "Pig UDF Execution Time".
	 */
	public static final String PREDEF_MEASURE_PIG_UDF_EXEC_TIME = "Pig UDF Execution Time";
	/**
	 * Defines the predefined measure "Pig UDF Tuple Sizes".
	 */
	public static final String PREDEF_MEASURE_PIG_UDF_TUPLE_SIZE = "Pig UDF Tuple Sizes";
	/**
	 * Defines the predefined measure "No Artificial Request".
	 */
	public static final String PREDEF_MEASURE_NO_ARTIFICIAL_REQUEST = "No Artificial Request";
	/**
	 * Defines the predefined measure "No Artificial Robot Request".
	 */
	public static final String PREDEF_MEASURE_NO_ARTIFICIAL_ROBOT_REQUEST = "No Artificial Robot Request";
	/**
	 * Defines the predefined measure "No Artificial Synthetic Agent Request".
	 */
	public static final String PREDEF_MEASURE_NO_ARTIFICIAL_SYNTHETIC_AGENT_REQUEST = "No Artificial Synthetic Agent Request";
	/**
	 * Defines the predefined measure "Artificial Request".
	 */
	public static final String PREDEF_MEASURE_ARTIFICIAL_REQUEST = "Artificial Request";
	/**
	 * Defines the predefined measure "Artificial Robot Request".
	 */
	public static final String PREDEF_MEASURE_ARTIFICIAL_ROBOT_REQUEST = "Artificial Robot Request";
	/**
	 * Defines the predefined measure "Artificial Synthetic Agent Request".
	 */
	public static final String PREDEF_MEASURE_ARTIFICIAL_SYNTHETIC_AGENT_REQUEST = "Artificial Synthetic Agent Request";
	/**
	 * Defines the predefined measure "Browser of Visits Filter".
	 */
	public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_ENDUSER_VISIT_BROWSER_FILTER = "Browser of Visits Filter";
	/**
	 * Defines the predefined measure "Web Requests - Tagged Header Value (AI)".
	 */
	public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_AID = "Web Requests - Tagged Header Value (AI)";
	/**
	 * Defines the predefined measure "Web Requests - Tagged Header Value (MI)".
	 */
	public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_MID = "Web Requests - Tagged Header Value (MI)";
	/**
	 * Defines the predefined measure "Web Requests - Tagged Header Value (PI)".
	 */
	public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_PID = "Web Requests - Tagged Header Value (PI)";
	/**
	 * Defines the predefined measure "Web Requests - Tagged Header Value (NA)".
	 */
	public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_NA = "Web Requests - Tagged Header Value (NA)";
	/**
	 * Defines the predefined measure "Web Requests - Tagged Header Value (SN)".
	 */
	public static final String PREDEF_MEASURE_GOMEZ_CONVERGENCE_TAGGED_wEB_REQUEST_HEADER_SN = "Web Requests - Tagged Header Value (SN)";
	/**
	 * Defines the predefined measure "Client Type Gomez".
	 */
	public static final String PREDEF_MEASURE_GOMEZ_CONVERVERGENCE_CLIENT_TYPE_GOMEZ = "Client Type Gomez";
	/**
	 * Defines the predefined measure "Client Type of Visits".
	 */
	public static final String PREDEF_MEASURE_ENDUSER_VISIT_CLIENT_TYPE = "Client Type of Visits";
	/**
	 * Defines the predefined measure "Mobile App Request".
	 */
	public static final String PREDEF_MEASURE_MOBILE_APP_REQUEST = "Mobile App Request";
	/**
	 * Defines the predefined measure "Page Action Request".
	 */
	public static final String PREDEF_MEASURE_PAGE_ACTION_REQUEST = "Page Action Request";
	/**
	 * Defines the predefined measure "Page Action Desktop Browser Request".
	 */
	public static final String PREDEF_MEASURE_PAGE_ACTION_DESKTOP_BROWSER_REQUEST = "Page Action Desktop Browser Request";
	/**
	 * Defines the predefined measure "Page Action Mobile Browser Request".
	 */
	public static final String PREDEF_MEASURE_PAGE_ACTION_MOBILE_BROWSER_REQUEST = "Page Action Mobile Browser Request";
	/**
	 * Defines the predefined measure "Gomez User Agent".
	 */
	public static final String PREDEF_MEASURE_GOMEZ_USER_AGENT = "Gomez User Agent";
	/**
	 * Defines the predefined measure "Synthetic Step Name".
	 */
	public static final String PREDEF_MEASURE_SYNTHETIC_STEP_NAME = "Synthetic Step Name";
	/**
	 * Defines the predefined measure "Synthetic Script Name".
	 */
	public static final String PREDEF_MEASURE_SYNTHETIC_SCRIPT_NAME = "Synthetic Script Name";
	/**
	 * Defines the predefined measure "DB Count".
	 */
	public static final String JDBC_MEASURE_EXEC_COUNT = "DB Count";
	/**
	 * Defines the predefined measure "DB Time".
	 */
	public static final String JDBC_MEASURE_TIME = "DB Time";
	/**
	 * Defines the predefined measure "Bounce Rate".
	 */
	public static final String ENDUSER_VISIT_BOUNCE_RATE = "Bounce Rate";
	/**
	 * Defines the predefined measure "Crash Rate".
	 */
	public static final String ENDUSER_VISIT_CRASH_RATE = "Crash Rate";
	/**
	 * Defines the predefined measure "Conversion Rate".
	 */
	public static final String ENDUSER_VISIT_CONVERSION_RATE = "Conversion Rate";
	/**
	 * Defines the predefined measure "Conversion Count".
	 */
	public static final String ENDUSER_VISIT_CONVERSION_COUNT = "Conversion Count";
	/**
	 * Defines the predefined measure "High CPU Usage for Application Process".
	 */
	public static final String PREDEF_MEASURE_SUD_HIGH_CPU_USAGE = "High CPU Usage for Application Process";
	/**
	 * Defines the predefined measure "SUD High GC Activity - CPU Utilization".
	 */
	public static final String PREDEF_MEASURE_SUD_HIGH_GC_ACTIVITY_CPU = "SUD High GC Activity - CPU Utilization";
	/**
	 * Defines the predefined measure "SUD High GC Activity - GC Utilization".
	 */
	public static final String PREDEF_MEASURE_SUD_HIGH_GC_ACTIVITY_GC = "SUD High GC Activity - GC Utilization";
	/**
	 * Defines the predefined measure "High Memory Usage for Application Process".
	 */
	public static final String PREDEF_MEASURE_SUD_HIGH_MEMORY_USAGE = "High Memory Usage for Application Process";

	/**
	 * Defines the predefined measure "Audio Stream - Count".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_COUNT = "Audio Stream - Count";

	/**
	 * Defines the predefined measure "Video Stream - Count".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_COUNT = "Video Stream - Count";

	/**
	 * Defines the predefined measure "Audio Stream - Length".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_DURATION = "Audio Stream - Length";

	/**
	 * Defines the predefined measure "Video Stream - Length".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_DURATION = "Video Stream - Length";

	/**
	 * Defines the predefined measure "Audio Stream - Play Time".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_PLAYTIME = "Audio Stream - Play Time";

	/**
	 * Defines the predefined measure "Video Stream - Play Time".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_PLAYTIME = "Video Stream - Play Time";

	/**
	 * Defines the predefined measure "Audio Stream - Viewed Percentage".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_VIEWED_PERCENTAGE = "Audio Stream - Viewed Percentage";

	/**
	 * Defines the predefined measure "Video Stream - Viewed Percentage".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_VIEWED_PERCENTAGE = "Video Stream - Viewed Percentage";

	/**
	 * Defines the predefined measure "Audio Stream - Rebuffer Time".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_TIME = "Audio Stream - Rebuffer Time";

	/**
	 * Defines the predefined measure "Video Stream - Rebuffer Time".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_TIME = "Video Stream - Rebuffer Time";

	/**
	 * Defines the predefined measure "Audio Stream - Rebuffer Events".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_EVENTS = "Audio Stream - Rebuffer Events";

	/**
	 * Defines the predefined measure "Video Stream - Rebuffer Events".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_EVENTS = "Video Stream - Rebuffer Events";

	/**
	 * Defines the predefined measure "Audio Stream - Rebuffer Ratio".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_BUFFER_RATIO = "Audio Stream - Rebuffer Ratio";

	/**
	 * Defines the predefined measure "Video Stream - Rebuffer Ratio".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_BUFFER_RATIO = "Video Stream - Rebuffer Ratio";

	/**
	 * Defines the predefined measure "Audio Stream - Play Ratio".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_AUDIO_PLAY_RATIO = "Audio Stream - Play Ratio";

	/**
	 * Defines the predefined measure "Video Stream - Play Ratio".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_VIDEO_PLAY_RATIO = "Video Stream - Play Ratio";

	/**
	 * Defines the predefined measure "Media Stream - URI".
	 */
	public static final String PREDEF_MEASURE_STREAMING_MEDIA_METRIC_URI = "Media Stream - URI";

	/**
	 * Defines the predefined measure "Mobile App Crashes".
	 */
	public static final String PREDEF_MEASURE_MOBILE_APP_CRASHES = "Mobile App Crashes";

	/**
	 * Defines the predefined measure "Mobile App Errors".
	 */
	public static final String PREDEF_MEASURE_MOBILE_APP_ERRORS = "Mobile App Errors";

	/**
	 * Defines the predefined measure "Mobile App WebRequest Errors".
	 */
	public static final String PREDEF_MEASURE_MOBILE_APP_WEBREQUEST_ERRORS = "Mobile App WebRequest Errors";

	/**
	 * Defines the predefined measure "PHP Errors".
	 */
	public static final String PREDEF_MEASURE_PHP_ERRORS = "PHP Errors";
}
