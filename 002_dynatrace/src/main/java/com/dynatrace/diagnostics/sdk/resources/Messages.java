/*
 * Holds localized labels for instrumentation states. When the class is first loaded, Eclipse NLS
 * fills each public static String field from the properties bundle named by BUNDLE_NAME, matching
 * each field name to a key.
 */
package com.dynatrace.diagnostics.sdk.resources;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file, which NLS resolves per locale. Renaming a field below
	 * needs the same key renamed in that file.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.resources.messages"; //$NON-NLS-1$
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_AGENT_INCOMPATIBLE;
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_AGENT_LIMIT_REACHED;
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_AGENT_NOT_MAPPED;
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_LOW_MEMORY;
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_NO_STARTUP_CONNECTION;
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_NO_TICKCOUNT_EVENTS_LONG;
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_RUNTIME_LOW_COLLECTOR_MEMORY;
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_SLOW_TRANSFORMATION;
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_STARTUP_LOW_COLLECTOR_MEMORY;
	public static String BaseConstants_INSTRUMENTATION_STATE_DISABLED_TRANSFORMATION_FAILED;
	public static String BaseConstants_INSTRUMENTATION_STATE_ENABLED;
	public static String BaseConstants_INSTRUMENTATION_STATE_NOT_INSTRUMENTED_EXTENDED_STATE;
	public static String BaseConstants_INSTRUMENTATION_STATE_UNKNOWN;

	static {
		// Runs once at class load, so the fields are set before any code can read them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances are made; callers use only the static fields.
	 */
	private Messages() {
	}
}
