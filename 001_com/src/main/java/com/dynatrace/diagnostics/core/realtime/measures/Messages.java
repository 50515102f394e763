/*
 * Supplies the localized display texts used for measure settings in the user interface. The static
 * initializer calls Eclipse NLS, which fills each public static String field from the messages
 * bundle whose key matches the field name. Other code reads these fields directly, as the
 * MethodGroupMeasurement enum does for its display names.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS looks up this base name as a properties bundle in this package. The NON-NLS marker only
	 * keeps Eclipse's string externalization check from flagging the literal.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.realtime.measures.messages"; //$NON-NLS-1$
	/**
	 * NLS binds each field by its exact name, so renaming a field without renaming its bundle key
	 * leaves that field without its text.
	 */
	public static String EndUserPageActionMeasure_LOAD_ACTION_SPLITTING;
	public static String EndUserStreamingMediaMeasure_MEDIA_TYPE_ALL;
	public static String EndUserStreamingMediaMeasure_MEDIA_TYPE_AUDIO;
	public static String EndUserStreamingMediaMeasure_MEDIA_TYPE_VIDEO;
	public static String ExceptionMeasure_CAPTURED_WITHIN_TRANSACTION;
	public static String ExceptionMeasure_LEAVING_TRANSACTION;
	public static String ExceptionMeasure_ON_DATABASE_CALLS;
	public static String ExceptionMeasure_ON_INTER_TIER_CALLS;
	public static String Measure_CONTAINS;
	public static String Measure_ENDS;
	public static String Measure_EQUALS;
	public static String Measure_EVALUATION_LOWERCASE_STRING_VALUE;
	public static String Measure_EVALUATION_NUMERIC_VALUE;
	public static String Measure_EVALUATION_OCCURRENCE;
	public static String Measure_EVALUATION_STRING_VALUE;
	public static String Measure_EVALUATION_REGEX_KEY_VALUE_PAIR;
	public static String Measure_GREATER;
	public static String Measure_LOWER;
	public static String Measure_NOT_CONTAINS;
	public static String Measure_NOT_ENDS;
	public static String Measure_NOT_EQUALS;
	public static String Measure_NOT_REGEX;
	public static String Measure_NOT_STARTS;
	public static String Measure_REGEX;
	public static String Measure_STARTS;
	/**
	 * The MethodMeasure_ texts become the display names of MethodGroupMeasurement constants when
	 * that enum initializes.
	 */
	public static String MethodMeasure_CPU_TIME;
	public static String MethodMeasure_EXEC_CPU_TIME;
	public static String MethodMeasure_EXEC_TIME;
	public static String MethodMeasure_NONE;
	public static String MethodMeasure_SYNC_TIME;
	public static String MethodMeasure_TIME;
	public static String MethodMeasure_VALUE;
	public static String MethodMeasure_WAIT_TIME;
	public static String WebrequestMeasure_OPERATING_SYSTEM_DETAIL_LEVEL_FAMILY;
	public static String WebrequestMeasure_OPERATING_SYSTEM_DETAIL_LEVEL_VERSION;
	public static String WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_NONE;
	public static String WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_REQUEST_BYTES;
	public static String WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_RESPONSE_BYTES;
	public static String WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_TIME;
	public static String WebrequestMeasure_SERVLET_GROUP_MEASUREMENT_VALUE;
	public static String WebrequestMeasure_TAGGING_ALL;
	public static String WebrequestMeasure_TAGGING_TAGGED;
	public static String WebrequestMeasure_TAGGING_UNTAGGED;
	public static String WebrequestMeasure_USER_AGENT_DETAIL_LEVEL_CLIENT_TYPE;
	public static String WebrequestMeasure_USER_AGENT_DETAIL_LEVEL_FAMILY;
	public static String WebrequestMeasure_USER_AGENT_DETAIL_LEVEL_USER_AGENT;
	public static String WebrequestMeasure_USER_AGENT_DETAIL_LEVEL_VERSION;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances, because all access goes through the static
	 * fields.
	 */
	private Messages() {
	}
}
