/*
 * Holds localized strings for error-detection labels and the two HTTP include/exclude option
 * texts. NLS.initializeMessages fills each public static String field from the bundle, matching
 * entries by field name, when the class is initialized. A field renamed here therefore needs the
 * same key in the bundle. The private constructor prevents instances.
 */
package com.dynatrace.diagnostics.server.shared.errordetection;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.errordetection.messages"; //$NON-NLS-1$

	public static String ErrorDetectionUtil_ERROR_STATE_ERROR;
	public static String ErrorDetectionUtil_ERROR_STATE_OK;
	public static String ErrorDetectionUtil_ERROR_STATE_WARNING;
	public static String ErrorDetectionUtil_ERROR_TYPE_BROWSER_ERRORS;
	public static String ErrorDetectionUtil_ERROR_TYPE_EXCEPTIONS;
	public static String ErrorDetectionUtil_ERROR_TYPE_HTTP_RESPONSE_CODES;
	public static String ErrorDetectionUtil_ERROR_TYPE_LOG_MESSAGES;
	public static String ErrorDetectionUtil_ERROR_TYPE_MOBILE_ERRORS;
	public static String ErrorDetectionUtil_ERROR_TYPE_PHP_ERRORS;
	public static String HTTPErrorConfigHelper_OPTION_IS_NONE_OF_THESE_RESPONSE_CODES;
	public static String HTTPErrorConfigHelper_OPTION_IS_ONE_OF_THESE_RESPONSE_CODES;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
