/*
 * Exposes one display-name constant per built-in business transaction, each taken from a member of
 * Messages, and a map built from these together with the values in BusinessTransactionIdentifiers.
 * The field names here mirror those in BusinessTransactionIdentifiers, and both class objects are
 * passed to RuntimeLocalizationUtil.buildLocalizationMap when the class is initialized. The three
 * static methods all work on that one map: getLocalizedString hands it to RuntimeLocalizationUtil
 * for a key lookup, containsLocalizedName searches its values, and getLocalizationMap returns it
 * directly.
 */
package com.dynatrace.diagnostics.server.shared.builtins;

import com.dynatrace.diagnostics.sdk.ui.utils.RuntimeLocalizationUtil;

import java.util.Map;

/**
 * Provides display names for the different built-in BusinessTransactions and BusinessTransactionGroup.
 */
public class BusinessTransactionDisplayNames {

	 /**
	  * These fields are assigned from Messages during class initialization, in the order written,
	  * before localizedNames is built at the end of the field list.
	  */
	 public static final String PREDEF_BTM_ENDUSER_PAGEACTION_METRIC_GEO_INFO	=	Messages.BusinessTransactionDisplayNames_0;
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_GEO_INFO	=	Messages.BusinessTransactionDisplayNames_1;
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_OS	=	Messages.BusinessTransactionDisplayNames_2;
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_OS_TYPE	=	Messages.BusinessTransactionDisplayNames_3;
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_METRIC_BROWSER	=	Messages.BusinessTransactionDisplayNames_4;
	
	 public static final String PREDEF_BTM_ENDUSER_VISIT_LANDINGPAGES	=	Messages.BusinessTransactionDisplayNames_5;
	
	 /**
	  * The Messages members are not used in numeric order (this one is _29, placed between _5 and
	  * _6), so a suffix number says nothing about where a field sits in this class.
	  */
	 public static final String PREDEF_BTM_ENDUSER_VISIT_CHANNEL	=	Messages.BusinessTransactionDisplayNames_29;
	
	 public static final String PREDEF_BTM_ENDUSER_PAGEACTION_METRIC_APDEX_GEO	=	Messages.BusinessTransactionDisplayNames_6;

	 public static final String PREDEF_BTM_PAGE_ACTION_BY_THIRD_PARTY_HOTSPOT =	Messages.BusinessTransactionDisplayNames_7;
	 
	 public static final String PREDEF_BTM_PAGE_ACTION_BY_CDN_HOTSPOT =	Messages.BusinessTransactionDisplayNames_26;
	 
	 public static final String PREDEF_BTM_SYNTHETIC_WEB_REQUEST = Messages.BusinessTransactionDisplayNames_8;
	 
	 public static final String PREDEF_BTM_WEB_PAGE_REQUEST_TRANSACTION =	Messages.BusinessTransactionDisplayNames_9;
	 
	 public static final String PREDEF_BTM_WEB_SERVICE = Messages.BusinessTransactionDisplayNames_10;
	 
	 public static final String PREDEF_BTM_HTTP_RESPONSE_ERRORS_WARNINGS =	Messages.BusinessTransactionDisplayNames_11;
	 
	 public static final String PREDEF_BTM_LOG_ERRORS_WARNINGS = Messages.BusinessTransactionDisplayNames_12;
	 
	 public static final String PREDEF_BTM_EXCEPTIONS = Messages.BusinessTransactionDisplayNames_13;

	 public static final String PREDEF_BTM_ENDUSER_BROWSER_ERRORS = Messages.BusinessTransactionDisplayNames_BROWSER_ERRORS;

	 public static final String PREDEF_BTM_WEB_PAGE_REQUEST = Messages.BusinessTransactionDisplayNames_14;
	 
	 public static final String PREDEF_BTM_HADOOP_MAP_REDUCE_JOB_BY_JOB_NAME =	Messages.BusinessTransactionDisplayNames_15;
	 
	 public static final String PREDEF_BTM_HADOOP_MAP_REDUCE_JOB_BY_JOB_ID_AND_NAME =	Messages.BusinessTransactionDisplayNames_16;

	 public static final String PREDEF_BTM_GOMEZ_CONVERGENCE_ENDUSER_BROWSER_TIMING	=	Messages.BusinessTransactionDisplayNames_19;

	 public static final String PREDEF_BTM_GOMEZ_CONVERGENCE_LOAD_TEST_WEB_SERVER_TIME	=	Messages.BusinessTransactionDisplayNames_23;
	 
	 public static final String PREDEF_BTM_REAL_USER_VISITS		= Messages.BusinessTransactionDisplayNames_20;
	 
	 public static final String PREDEF_BTM_SYNTHETIC_USER_VISITS = Messages.BusinessTransactionDisplayNames_21;
	 
	 public static final String PREDEF_BTM_REAL_USER_PAGE_ACTIONS = Messages.BusinessTransactionDisplayNames_22;
	 
	 public static final String PREDEF_BTM_REAL_USER_ACTIONS = Messages.BusinessTransactionDisplayNames_18;
	 
	 public static final String PREDEF_BTM_SYNTHETIC_USER_PAGE_ACTIONS = Messages.BusinessTransactionDisplayNames_17;
	 
	 public static final String PREDEF_BTM_SYNTHETIC_USER_ACTIONS = Messages.BusinessTransactionDisplayNames_24;

	 public static final String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_AUDIO_BY_URI 	 = Messages.BusinessTransactionDisplayNames_AUDIO_STREAM_COUNT_BY_URI;

	 public static final String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_AUDIO_BY_COUNTRY = Messages.BusinessTransactionDisplayNames_AUDIO_STREAM_COUNT_BY_COUNTRY;

	 public static final String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_VIDEO_BY_URI 	 = Messages.BusinessTransactionDisplayNames_VIDEO_STREAM_COUNT_BY_URI;

	 public static final String PREDEF_BTM_ENDUSER_STREAMING_MEDIA_VIDEO_BY_COUNTRY = Messages.BusinessTransactionDisplayNames_VIDEO_STREAM_COUNT_BY_COUNTRY;

	 public static final String PREDEF_BTM_ENDUSER_CRASH_RATE_BY_APP_VERSION = Messages.BusinessTransactionDisplayNames_ENDUSER_CRASH_RATE_BY_APP_VERSION;

	 public static final String PREDEF_BTM_MOBILE_ERRORS = Messages.BusinessTransactionDisplayNames_MOBILE_ERRORS;

	 public static final String PREDEF_BTM_MOBILE_WEBREQUEST_ERRORS = Messages.BusinessTransactionDisplayNames_MOBILE_WEBREQUEST_ERRORS;

	public static final String PREDEF_BTM_MOBILE_CRASHES = Messages.BusinessTransactionDisplayNames_MOBILE_CRASHES;

	public static final String PREDEF_BTM_MOBILE_APP_VISITS = Messages.BusinessTransactionDisplayNames_25;

	public static final String PREDEF_BTM_PHP_ERRORS = Messages.BusinessTransactionDisplayNames_PHP_ERRORS;

	public static final String PREDEF_BTM_PAGE_ACTIONS_BY_NAME = Messages.BusinessTransactionDisplayNames_PAGE_ACTIONS_BY_NAME;

	public static final String PREDEF_BTM_MOBILE_ACTIONS_BY_NAME = Messages.BusinessTransactionDisplayNames_MOBILE_ACTIONS_BY_NAME;

	public static final String PREDEF_BTM_PAGE_ACTIONS_BY_CLIENT_FAMILY = Messages.BusinessTransactionDisplayNames_PAGE_ACTIONS_BY_CLIENT_FAMILY;

	public static final String PREDEF_BTM_MOBILE_ACTIONS_BY_CLIENT_FAMILY = Messages.BusinessTransactionDisplayNames_MOBILE_ACTIONS_BY_CLIENT_FAMILY;

	public static final String PREDEF_BTM_PIG_EXECUTION_TIMES = Messages.BusinessTransactionDisplayNames_27;

	public static final String PREDEF_BTM_PIG_TUPLE_SIZES = Messages.BusinessTransactionDisplayNames_28;

	public static final String PREDEF_BTM_SYNTHETIC_PAGE_ACTIONS = Messages.BusinessTransactionDisplayNames_SYNTHETIC_PAGE_ACTIONS;

	/**
	 * Keep new constants above localizedNames: static fields are initialized in textual order, so
	 * a constant declared after it would not yet be assigned, unless it is a compile-time
	 * constant, when buildLocalizationMap is called with this class.
	 */
	public static final String PREDEF_BTM_SYNTHETIC_TRANSACTIONS = Messages.BusinessTransactionDisplayNames_SYNTHETIC_TRANSACTIONS;
	
	// maps the identifier values to their localized display names
	private static Map<String, String> localizedNames = RuntimeLocalizationUtil.getInstance().buildLocalizationMap(BusinessTransactionIdentifiers.class, BusinessTransactionDisplayNames.class);
	
	/**
	 * Delegates to RuntimeLocalizationUtil with the shared map; for example, a key equal to
	 * BusinessTransactionIdentifiers.PREDEF_BTM_ENDUSER_VISIT_METRIC_BROWSER, "Visits by Browser",
	 * is passed along with localizedNames. What comes back for a key the map lacks is decided by
	 * RuntimeLocalizationUtil, not here.
	 */
	public static String getLocalizedString(String key) {
		return RuntimeLocalizationUtil.getInstance().getLocalizedString(localizedNames, key);
	}
	
	/**
	 * Searches the map's values, not its keys, so it tells whether a string is a known display
	 * name. Passing an identifier such as "Visits by Browser" returns true only if that same text
	 * is also one of the display names.
	 */
	public static boolean containsLocalizedName(String name) {
		return localizedNames.containsValue(name);
	}

	/**
	 * Returns the field itself rather than a copy, so callers share the map that
	 * getLocalizedString and containsLocalizedName read; if the map is modifiable, a change made
	 * through the result is seen by both methods.
	 */
	public static Map<String, String> getLocalizationMap() {
		return localizedNames;
	}
	
	
}
