/*
 * Holds one String constant per built-in business transaction or transaction group, meant as its
 * description. Every field name here also appears in BusinessTransactionIdentifiers and
 * BusinessTransactionDisplayNames, so one name selects the identifier, display name and
 * description of the same transaction across the three types. The class has no methods or state
 * beyond these constants. Each constant is a compile-time constant and is copied into the code of
 * any class that reads it, so a changed value reaches that class only after it is recompiled too.
 */
package com.dynatrace.diagnostics.server.shared.builtins;

/**
 * Provides descriptions for the different built-in BusinessTransactions and BusinessTransactionGroup.
 */
@SuppressWarnings("deprecation")
public final class BusinessTransactionDescriptions
{
	 /**
	  * When adding a transaction, add a field of the same name here as well as in
	  * BusinessTransactionIdentifiers and BusinessTransactionDisplayNames, so the three sets of
	  * names stay aligned.
	  */
	 public static final String PREDEF_BTM_ENDUSER_PAGEACTION_METRIC_GEO_INFO = "";
	 
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_GEO_INFO = "";
	 
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_OS = "";
	 
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_OS_TYPE = "";
	 
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_BROWSER = "";
	 
	 public static final String PREDEF_BTM_ENDUSER_VISIT_LANDINGPAGES = "";
	 
	 public static final String PREDEF_BTM_ENDUSER_VISIT_CHANNEL = "";
	 
	 public static final String PREDEF_BTM_ENDUSER_PAGEACTION_METRIC_APDEX_GEO = "";
	 
	 public static final String PREDEF_BTM_ENDUSER_CRASH_RATE_BY_APP_VERSION = "";

	 public static final String PREDEF_BTM_PAGE_ACTION_BY_THIRD_PARTY_HOTSPOT = "";
	 
	 public static final String PREDEF_BTM_PAGE_ACTION_BY_CDN_HOTSPOT = "";
	 
	 public static final String PREDEF_BTM_SYNTHETIC_WEB_REQUEST = "";
	 
	 public static final String PREDEF_BTM_WEB_PAGE_REQUEST_TRANSACTION = "";
	 
	 public static final String PREDEF_BTM_WEB_SERVICE = "";
	 
	 public static final String PREDEF_BTM_HTTP_RESPONSE_ERRORS_WARNINGS = "";
	 
	 public static final String PREDEF_BTM_LOG_ERRORS_WARNINGS = "";
	 
	 public static final String PREDEF_BTM_EXCEPTIONS = "";

	 /**
	  * Written as final static rather than static final; the order of the modifiers makes no
	  * difference to the field.
	  */
	 public final static String PREDEF_BTM_ENDUSER_BROWSER_ERRORS 				=	"";
	 	
	 public static final String PREDEF_BTM_WEB_PAGE_REQUEST = "";
	 
	 public static final String PREDEF_BTM_HADOOP_MAP_REDUCE_JOB_BY_JOB_NAME = "";
	 
	 public static final String PREDEF_BTM_HADOOP_MAP_REDUCE_JOB_BY_JOB_ID_AND_NAME = "";

	 public static final String PREDEF_BTM_REAL_USER_VISITS = "";
	 
	 public static final String PREDEF_BTM_SYNTHETIC_USER_VISITS = "";
	 
	 public static final String PREDEF_BTM_REAL_USER_PAGE_ACTIONS = "";
	
	 public static final String PREDEF_BTM_REAL_USER_ACTIONS = "";
	 
	 public static final String PREDEF_BTM_SYNTHETIC_USER_PAGE_ACTIONS = "";
	 
	 public static final String PREDEF_BTM_SYNTHETIC_USER_ACTIONS = "";

	 public final static String PREDEF_BTM_GOMEZ_CONVERGENCE_ENDUSER_BROWSER_TIMING	=	"";

	 public final static String PREDEF_BTM_GOMEZ_CONVERGENCE_LOAD_TEST_WEB_SERVER_TIME	=	"";

	 public final static String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_AUDIO_BY_URI 	 = "";

	 public final static String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_AUDIO_BY_COUNTRY = "";

	 public final static String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_VIDEO_BY_URI 	 = "";

	 public final static String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_VIDEO_BY_COUNTRY = "";
	
	public final static String PREDEF_BTM_MOBILE_ERRORS = "";
	
	public final static String PREDEF_BTM_MOBILE_WEBREQUEST_ERRORS = "";

	public final static String PREDEF_BTM_MOBILE_CRASHES = "";

	public final static String PREDEF_BTM_MOBILE_APP_VISITS = "";

	 public final static String PREDEF_BTM_PHP_ERRORS = "";

	 public final static String PREDEF_BTM_PAGE_ACTIONS_BY_NAME = "";

	 public final static String PREDEF_BTM_MOBILE_ACTIONS_BY_NAME = "";

	 public final static String PREDEF_BTM_PAGE_ACTIONS_BY_CLIENT_FAMILY = "";

	 public final static String PREDEF_BTM_MOBILE_ACTIONS_BY_CLIENT_FAMILY = "";

	 public static final String PREDEF_BTM_PIG_EXECUTION_TIMES = "";
	 
	 public static final String PREDEF_BTM_PIG_TUPLE_SIZES = "";

	 public final static String PREDEF_BTM_SYNTHETIC_PAGE_ACTIONS = "";
	 
	 /**
	  * Field order has no effect on how these constants are read, since callers refer to them by
	  * name; new entries can go after this one.
	  */
	 public final static String PREDEF_BTM_SYNTHETIC_TRANSACTIONS = "";

}
