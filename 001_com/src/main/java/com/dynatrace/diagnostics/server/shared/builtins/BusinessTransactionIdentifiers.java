/*
 * Declares the identifier text of each built-in business transaction and transaction group as a
 * String constant, the value other code uses to name that transaction.
 * BusinessTransactionDisplayNames passes this interface's class object, together with its own, to
 * RuntimeLocalizationUtil.buildLocalizationMap, and its field names match the ones here. An entry
 * added here therefore needs a field of the same name there and in
 * BusinessTransactionDescriptions. As interface fields, the constants are public, static and final
 * whether or not those modifiers are written.
 */
package com.dynatrace.diagnostics.server.shared.builtins;

import com.dynatrace.diagnostics.util.interfaces.Identifiers;

/**
 * Provides keys for the different built-in BusinessTransactions and BusinessTransactionGroups.
 * If these values change, the localized display names need to change as well.
 */
public interface BusinessTransactionIdentifiers extends Identifiers
{
	/********************************************* Page Session Identifiers **********************************************/

	 public static final String PREDEF_BTM_PAGE_ACTION_BY_THIRD_PARTY_HOTSPOT = "Page Actions by Third Party Hotspot"; //$NON-NLS-1$
	 
	 /**
	  * Each value is a compile-time constant and is copied into every class that reads it, so a
	  * changed value only reaches that code once it is recompiled.
	  */
	 public static final String PREDEF_BTM_PAGE_ACTION_BY_CDN_HOTSPOT = "Page Actions by CDN Hotspot"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_ENDUSER_PAGEACTION_METRIC_APDEX_GEO = "Page Action Apdex by Country"; //$NON-NLS-1$
		 
	 public static final String PREDEF_BTM_SYNTHETIC_WEB_REQUEST = "Synthetic Web Requests by Timer Name"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_WEB_PAGE_REQUEST_TRANSACTION = "Web Page Requests by URI"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_WEB_SERVICE = "Web Service by Method"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_HTTP_RESPONSE_ERRORS_WARNINGS = "HTTP Errors/Warnings"; //$NON-NLS-1$
	
	 public static final String PREDEF_BTM_LOG_ERRORS_WARNINGS = "Logging Errors/Warnings"; //$NON-NLS-1$
	
	 /**
	  * Keep values distinct across the interface: two fields with the same text could not be told
	  * apart wherever the text itself is used as a key.
	  */
	 public static final String PREDEF_BTM_EXCEPTIONS = "PurePath Exceptions"; //$NON-NLS-1$


	 
	/** 
	 * all predefined page session based transactions
	 */
	 
	 public static final String PREDEF_BTM_ENDUSER_PAGEACTION_METRIC_GEO_INFO = "Page Actions by Apdex performance zone and Country"; //$NON-NLS-1$
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_GEO_INFO = "Visits by User Experience and Country"; //$NON-NLS-1$
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_OS = "Visits by Operating System"; //$NON-NLS-1$
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_OS_TYPE = "Visits by Operating System Type"; //$NON-NLS-1$
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_BROWSER = "Visits by Browser"; //$NON-NLS-1$
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_LANDINGPAGES = "Visits by Landing Pages"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_ENDUSER_VISIT_CHANNEL = "Visits by Channel"; //$NON-NLS-1$

	 public static final String PREDEF_BTM_ENDUSER_CRASH_RATE_BY_APP_VERSION = "Crashe Rate by App Version"; //$NON-NLS-1$
		 
	 public final static String PREDEF_BTM_ENDUSER_BROWSER_ERRORS 				=	"Browser Errors Count"; //$NON-NLS-1$
	 	
	 public static final String PREDEF_BTM_WEB_PAGE_REQUEST = "Web Page Requests"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_HADOOP_MAP_REDUCE_JOB_BY_JOB_NAME = "Hadoop MapReduce Job by Job Name"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_HADOOP_MAP_REDUCE_JOB_BY_JOB_ID_AND_NAME = "Hadoop MapReduce Job by Job ID and Job Name"; //$NON-NLS-1$

	 public static final String PREDEF_BTM_GOMEZ_CONVERGENCE_ENDUSER_BROWSER_TIMING	=	"Gomez Convergence Browser Timing"; //$NON-NLS-1$

	 public static final String PREDEF_BTM_GOMEZ_CONVERGENCE_LOAD_TEST_WEB_SERVER_TIME	=	"Gomez Convergence Load Test Web Server Time"; //$NON-NLS-1$
	 
	 /**
	  * Real and synthetic entries come in pairs with parallel wording, such as Real User Visits
	  * and Synthetic User Visits. Their values differ only in the first word, so they must be
	  * compared by their full text.
	  */
	 public static final String PREDEF_BTM_REAL_USER_VISITS		= "Real User Visits"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_SYNTHETIC_USER_VISITS = "Synthetic User Visits"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_REAL_USER_PAGE_ACTIONS = "Real User Page Actions"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_REAL_USER_ACTIONS = "Real User Actions"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_SYNTHETIC_USER_PAGE_ACTIONS = "Synthetic User Page Actions"; //$NON-NLS-1$
	 
	 public static final String PREDEF_BTM_SYNTHETIC_USER_ACTIONS = "Synthetic User Actions"; //$NON-NLS-1$
	 
	 /**
	  * From here down, the literals carry no //$NON-NLS-1$ marker, which Eclipse's string
	  * externalization check uses to skip a literal, so that check may report these lines.
	  */
	 public final static String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_AUDIO_BY_URI 	 = "Audio Stream - Count by URI";

	 public final static String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_AUDIO_BY_COUNTRY = "Audio Stream - Count by Country";

	 public final static String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_VIDEO_BY_URI 	 = "Video Stream - Count by URI";

	 public final static String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_VIDEO_BY_COUNTRY = "Video Stream - Count by Country";
	
	 public final static String PREDEF_BTM_MOBILE_ERRORS = "Mobile Errors Count";

	 public final static String PREDEF_BTM_MOBILE_WEBREQUEST_ERRORS = "Mobile WebRequest Errors Count";

	public final static String PREDEF_BTM_MOBILE_CRASHES = "Mobile Crashes Count";
	
	public final static String PREDEF_BTM_MOBILE_APP_VISITS = "Mobile App Visits";

	 public final static String PREDEF_BTM_PHP_ERRORS = "PHP Errors Count";

	 public final static String PREDEF_BTM_PAGE_ACTIONS_BY_NAME = "Page Actions by Name";

	 public final static String PREDEF_BTM_MOBILE_ACTIONS_BY_NAME = "Mobile Actions by Name";

	 public final static String PREDEF_BTM_PAGE_ACTIONS_BY_CLIENT_FAMILY = "Page Actions by Client Family";

	 public final static String PREDEF_BTM_MOBILE_ACTIONS_BY_CLIENT_FAMILY = "Mobile Actions by Client Family";

	 /**
	  * These two values start with PIG in capitals; since the text itself is the identifier, case
	  * matters wherever it is compared with String.equals.
	  */
	 public static final String PREDEF_BTM_PIG_EXECUTION_TIMES = "PIG execution times by UDF";
	 
	 public static final String PREDEF_BTM_PIG_TUPLE_SIZES = "PIG tuple sizes by UDF";

	 public final static String PREDEF_BTM_SYNTHETIC_PAGE_ACTIONS = "Synthetic Page Actions";
	 
	 /**
	  * Add new identifiers after this line, and give each one a field of the same name in
	  * BusinessTransactionDisplayNames and BusinessTransactionDescriptions.
	  */
	 public final static String PREDEF_BTM_SYNTHETIC_TRANSACTIONS = "Synthetic Transactions";
	 
}
