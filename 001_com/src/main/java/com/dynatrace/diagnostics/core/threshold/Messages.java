/*
 * When the class loads, NLS fills each public static String field from the bundle entry that has
 * the same name.
 */
package com.dynatrace.diagnostics.core.threshold;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.threshold.messages"; //$NON-NLS-1$

	/**
	 * Used by ConfidenceInterval.toString, with the two formatted bounds as its arguments.
	 */
	public static String ConfidenceInterval_CONFIDENCE_INTERVAL_BOUNDS;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
