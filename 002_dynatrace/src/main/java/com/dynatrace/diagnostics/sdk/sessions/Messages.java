/*
 * Holds the localized display and help texts for ConfidentialStringType as public static fields.
 * Eclipse NLS fills these fields from the bundle named by BUNDLE_NAME when the class is first
 * loaded. Each field name must match a key in that bundle, and the class is never instantiated.
 */
package com.dynatrace.diagnostics.sdk.sessions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * NLS resolves this base name to messages.properties in this package, together with any
	 * locale-specific variants.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.sessions.messages"; //$NON-NLS-1$

	/**
	 * NLS assigns values by matching each field name to a bundle key, so renaming a field here
	 * also needs the key renamed in the properties file.
	 */
	public static String ConfidentialStringType_DISPLAY_METHOD_ARGUMENT;

	public static String ConfidentialStringType_HELP_METHOD_ARGUMENT;

	public static String ConfidentialStringType_DISPLAY_METHOD_RETURN;

	public static String ConfidentialStringType_HELP_METHOD_RETURN;

	/**
	 * Fields with no HELP partner belong to constants that pass an empty help text.
	 */
	public static String ConfidentialStringType_DISPLAY_LOGGING_MESSAGES;

	public static String ConfidentialStringType_DISPLAY_EXCEPTION;

	public static String ConfidentialStringType_DISPLAY_MESSAGING_SERVICE;

	public static String ConfidentialStringType_HELP_MESSAGING_SERVICE;

	public static String ConfidentialStringType_DISPLAY_CLIENT_IP;

	public static String ConfidentialStringType_DISPLAY_SERVLET_URI;

	public static String ConfidentialStringType_DISPLAY_SERVLET_QUERY;

	public static String ConfidentialStringType_DISPLAY_SERVLET_PARAMETERS;

	public static String ConfidentialStringType_HELP_SERVLET_PARAMETERS;

	public static String ConfidentialStringType_DISPLAY_ASP_URI;

	public static String ConfidentialStringType_DISPLAY_ASP_QUERY;

	public static String ConfidentialStringType_DISPLAY_ASP_PARAMETERS;

	public static String ConfidentialStringType_HELP_ASP_PARAMETERS;

	public static String ConfidentialStringType_DISPLAY_CLIENT_SIDE_URI;

	public static String ConfidentialStringType_HELP_CLIENT_SIDE_URI;

	public static String ConfidentialStringType_DISPLAY_CLIENT_SIDE_QUERY;

	public static String ConfidentialStringType_HELP_CLIENT_SIDE_QUERY;

	public static String ConfidentialStringType_DISPLAY_SQL_BIND_KEYS;

	public static String ConfidentialStringType_HELP_SQL_BIND_KEYS;

	public static String ConfidentialStringType_DISPLAY_SQL_BIND_VALUES;

	public static String ConfidentialStringType_HELP_SQL_BIND_VALUES;

	public static String ConfidentialStringType_DISPLAY_SQL_CONNECTION_PROPERTIES;

	public static String ConfidentialStringType_HELP_SQL_CONNECTION_PROPERTIES;

	public static String ConfidentialStringType_DISPLAY_DYNATRACE_INCIDENTS;

	public static String ConfidentialStringType_HELP_DYNATRACE_INCIDENTS;

	public static String ConfidentialStringType_DISPLAY_VISIT_TAG;
	
	static {
		// Runs once when the class loads, so the fields are filled before ConfidentialStringType
		// first reads them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Blocks instantiation, because the class only carries static fields.
	 */
	private Messages() {
	}
}
